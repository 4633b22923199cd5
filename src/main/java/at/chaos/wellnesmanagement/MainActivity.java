/*
 * Sets up the app's main screen: it starts the automatic backup and FTP sync schedulers when their
 * preference flags are on, refreshes the ERP schedule, inflates the layout and connects the bottom
 * navigation and action bar to one navigation controller. After that it asks for storage and
 * notification permissions as a chain. Each answer is logged in onRequestPermissionsResult, which
 * then asks for the next missing permission. On every resume the activity stores itself in
 * ApplicationContext.
 */
package at.chaos.wellnesmanagement;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import at.chaos.wellnesmanagement.databinding.ActivityMainBinding;
import at.chaos.wellnesmanagement.erp.ErpSchedule;
import at.chaos.wellnesmanagement.utility.ApplicationContext;
import at.chaos.wellnesmanagement.utility.Logger;
import at.chaos.wellnesmanagement.utility.scheduled_services.backup.AutomaticBackupScheduler;
import at.chaos.wellnesmanagement.utility.scheduled_services.backup.AutomaticBackupService;
import at.chaos.wellnesmanagement.utility.scheduled_services.ftp.FtpSyncScheduler;
import at.chaos.wellnesmanagement.utility.scheduled_services.ftp.FtpSyncService;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MainActivity extends AppCompatActivity {
    public static final String TAG = "MainActivity";
    private ActivityMainBinding binding;

    // Request codes
    private static final int REQUEST_WRITE_STORAGE = 112;
    /**
     * These codes must rise in the same order in which the permissions are asked, because
     * requestPermissions skips any permission whose code is not above the answered one. For
     * example, once 113 is answered, only the notification request (114) can follow.
     */
    private static final int REQUEST_READ_STORAGE = 113;
    private static final int REQUEST_POST_NOTIFICATIONS = 114;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each scheduler starts only when its flag is on. This runs on every onCreate, including
        // when the activity is recreated.
        if (ApplicationContext.Application.isAutomaticBackupEnabled()) {
            new AutomaticBackupScheduler(this).scheduleFromPreferences(AutomaticBackupService.TAG);
        }

        if (ApplicationContext.Application.isAutomaticFtpSyncEnabled()) {
            new FtpSyncScheduler(this).scheduleFromPreferences(FtpSyncService.TAG);
        }

        ErpSchedule.update(this, false);

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        View root = binding.getRoot();

        setContentView(root);

        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_create_invoice, R.id.navigation_invoices, R.id.navigation_products, R.id.navigation_settings)
                .build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_activity_main);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        // This only sets the starting state. The destination listener below sets the Up arrow
        // again on every navigation change.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        navController.addOnDestinationChangedListener((controller, destination, arguments) -> {
            int id = destination.getId();

            // Only the single-invoice destination shows the Up arrow. The four tabs given to
            // appBarConfiguration are top-level, so the arrow is hidden there.
            if (id == R.id.navigation_invoice) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } else {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
        });
        NavigationUI.setupWithNavController(binding.navView, navController);

        // 0 is below every request code, so the chain begins with the first permission that is
        // still missing.
        requestPermissions(0);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // This pops the navigation back stack first and falls back to the default handling only
        // when there is nothing to pop.
        return Navigation.findNavController(this, R.id.nav_host_fragment_activity_main).navigateUp() || super.onSupportNavigateUp();
    }

    /**
     * Each permission gets its own request and code, so each result carries one permission and
     * only index 0 is checked. One request is shown at a time, because a request made while
     * another is open is denied at once: only permissions whose code comes after the answered
     * one are asked, and each result asks for the next.
     */
    private void requestPermissions(int answeredRequestCode) {
        // The storage checks run on every API level. Whether the system shows a dialog for them is
        // up to the platform.
        if (answeredRequestCode < REQUEST_WRITE_STORAGE && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_WRITE_STORAGE);
            return;
        }

        if (answeredRequestCode < REQUEST_READ_STORAGE && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, REQUEST_READ_STORAGE);
            return;
        }

        // POST_NOTIFICATIONS exists only from API 33 (TIRAMISU), so older devices end the chain
        // here. This is the last step, so no return is needed.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) && answeredRequestCode < REQUEST_POST_NOTIFICATIONS &&
            (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.POST_NOTIFICATIONS }, REQUEST_POST_NOTIFICATIONS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs in onResume rather than onCreate, so the stored activity is set again each
        // time this instance comes back to the foreground.
        ApplicationContext.setActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_WRITE_STORAGE) {
            // An empty result array, as when the request is cancelled, is logged as denied. Only
            // index 0 is read, because each request carries one permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.logInfo("Write external media - permission granted", TAG);
            } else {
                Logger.logWarning("Write external media - permission denied", TAG);
            }
        }

        if (requestCode == REQUEST_READ_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.logInfo("Read external media - permission granted", TAG);
            } else {
                Logger.logWarning("Read external media - permission denied", TAG);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && requestCode == REQUEST_POST_NOTIFICATIONS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.logInfo("Post notifications - permission granted", TAG);
            } else {
                Logger.logWarning("Post notifications - permission denied", TAG);
            }
        }

        // A denial does not stop the chain. For example, an answer to 112 calls
        // requestPermissions(112), which skips the write check (112 < 112 is false) and goes on to
        // the read check. A code above 114 asks for nothing more.
        requestPermissions(requestCode);
    }
}
