/*
 * Settings screen for manual backup, backup import, CSV product import and the automatic-backup
 * switch. The last backup result is stored as summary text under "pref_last_backup_time". Both the
 * backup click handler and notifyBackupSummaryChanged write it, and the latter broadcasts
 * "UPDATE_BACKUP_PREFERENCE" so that a resumed instance reads the text again. The receiver is
 * registered in onResume and unregistered in onPause. The file-picker launchers are created in
 * field initializers, which run before the fragment is created, as the Activity Result API
 * requires. Importing a backup ends by restarting the app process.
 */
package at.chaos.wellnesmanagement.ui.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import at.chaos.wellnesmanagement.MainActivity;
import at.chaos.wellnesmanagement.R;
import at.chaos.wellnesmanagement.utility.BackupService;
import at.chaos.wellnesmanagement.utility.DateTimeParser;
import at.chaos.wellnesmanagement.utility.DialogBuilder;
import at.chaos.wellnesmanagement.utility.Logger;
import at.chaos.wellnesmanagement.utility.SharedPreferencesManager;

import java.io.IOException;
import java.util.Date;

public class DataManagementSettings extends PreferenceFragmentCompat {

    /**
     * The tag passed to Logger.logException for failures on this screen.
     */
    public static final String TAG = "DataManagementSettings";

    private BroadcastReceiver backupUpdateReceiver;
    private Preference backupPreference;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_data_management, rootKey);

        // The "pref_enable_backup" switch enables or disables the "pref_backup_time" preference.
        setupPreferenceToggle("pref_enable_backup", "pref_backup_time");

        backupPreference = findPreference("pref_backup");

        // Set the initial summary from SharedPreferences
        String lastBackupTime = SharedPreferencesManager.get(requireContext(),"pref_last_backup_time", getString(R.string.last_backup_status));

        backupPreference.setSummary(lastBackupTime);

        if (backupPreference != null) {
            // The backup runs inside the click handler itself. The summary joins last_backup, the
            // formatted time, a line break and a success or failure status. Returning false leaves
            // the click unconsumed, so the preference's default click handling still runs.
            backupPreference.setOnPreferenceClickListener(preference -> {
                String lastBackupTimeFinal = getString(R.string.last_backup_status);
                // The time is taken before the backup starts, so the summary shows the start time.
                String timeStr = DateTimeParser.formatDateTime(new Date());
                try {
                    BackupService.createBackupAndExportPreferences(requireContext());
                    lastBackupTimeFinal = getString(R.string.last_backup)+ timeStr + "\n" + getString(R.string.status_success);
                    backupPreference.setSummary(lastBackupTimeFinal);
                } catch (Exception e) {
                    Logger.logException(e, "exportDatabase", TAG);
                    lastBackupTimeFinal = getString(R.string.last_backup) + timeStr + "\n" + getString(R.string.status_failure);
                } finally {
                    // Storing the text in the finally block means the summary survives recreation
                    // of the screen, whatever the outcome.
                    SharedPreferencesManager.put(requireContext(), "pref_last_backup_time", lastBackupTimeFinal);
                    backupPreference.setSummary(lastBackupTimeFinal);
                }
                return false;
            });
        }

        importPreference = findPreference("pref_import");
        if (importPreference != null) {
            importPreference.setOnPreferenceClickListener(preference -> {
                // The GetContent contract with "application/zip" limits the picker to zip files;
                // the result arrives in backupFilePickerLauncher's callback.
                backupFilePickerLauncher.launch("application/zip");
                return false;
            });
        }

        Preference backupTimePreference = findPreference("pref_backup_time");

        if (backupTimePreference != null) {
            // The defaults 12 and 0 apply when no schedule is stored; the two values fill the
            // format string of the next_planned_execution resource.
            int scheduledHour = SharedPreferencesManager.get(getContext(), "pref_automatic_backup_scheduled_hour", 12);
            int scheduledMinute = SharedPreferencesManager.get(getContext(), "pref_automatic_backup_scheduled_minute", 0);
            backupTimePreference.setSummary(String.format(getString(R.string.next_planned_execution_02d_02d), scheduledHour, scheduledMinute));
        }

        Preference importCSVPreference = findPreference("pref_import_csv");
        if (importCSVPreference != null) {
            importCSVPreference.setOnPreferenceClickListener(preference -> {
                csvFilePickerLauncher.launch("text/*");
                return false;
            });
        }
    }

    /**
     * Reads the stored switch state, defaulting to false, and applies it to both the switch and
     * the dependent preference. The change listener stores the new value and enables or disables
     * the dependent preference; returning true lets the switch accept the change. If either
     * preference is missing, nothing is wired.
     */
    private void setupPreferenceToggle(String toggleKey, String preferenceKey) {
        SwitchPreferenceCompat toggle = findPreference(toggleKey);
        Preference preference = findPreference(preferenceKey);

        if (toggle != null && preference != null) {
            boolean isEnabled = SharedPreferencesManager.get(requireContext(), toggleKey, false);
            toggle.setChecked(isEnabled);
            preference.setEnabled(isEnabled);

            toggle.setOnPreferenceChangeListener((prefKey, newValue) -> {
                boolean isChecked = (boolean) newValue;
                SharedPreferencesManager.put(requireContext(), toggleKey, isChecked);
                preference.setEnabled(isChecked);
                return true;
            });
        }
    }

    /**
     * Set in onCreatePreferences and read by the backup picker callback when the picker is
     * dismissed.
     */
    private Preference importPreference;

    /**
     * Holds the URI picked by the user so that startImport can read it.
     */
    private Uri backupUri = null;
    private final ActivityResultLauncher<String> backupFilePickerLauncher =
            registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
                // A null URI means the picker was closed without a choice, so only the summary is
                // reset to the stored import text.
                if (uri != null) {
                    backupUri = uri;
                    startImport();
                } else {
                    // Handle the case where no file was picked
                    // Retrieve saved timestamp from SharedPreferences or default value
                    String lastImportTime = SharedPreferencesManager.get(requireContext(), "pref_last_import_time", getString(R.string.last_import));

                    importPreference.setSummary(lastImportTime);
                }
            });

    /**
     * Imports the chosen backup and shows a toast for the result. The progress dialog that calls
     * restartMainActivity is shown in the finally block, so a failed import also leads to a
     * restart. Only IOException is caught; other exceptions still reach the finally block before
     * they propagate.
     */
    private void startImport() {
        try {
            BackupService.importBackupManually(backupUri);
            Toast.makeText(requireContext(), R.string.import_successful, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Logger.logException(e, "startImport", TAG);
            Toast.makeText(requireContext(), R.string.import_failed_restoring_system, Toast.LENGTH_SHORT).show();
        } finally {
            DialogBuilder.showProgressDialog(requireContext(), getString(R.string.restarting_the_app), this::restartMainActivity);
        }
    }

    /**
     * Starts MainActivity in a new task and then finishes the current activity if the context is
     * one. Runtime.exit(0) then ends the process, so the new activity comes up in a fresh process
     * without the old process's in-memory state.
     */
    public void restartMainActivity() {
        final Context context = requireContext();

        // Restart the main activity
        Intent intent = new Intent(context, MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        if (context instanceof Activity) {
            ((Activity) context).finish();
        }

        // Exit the current process
        Runtime.getRuntime().exit(0);
    }

    /**
     * Looks the preference up again and shows the stored summary text; it is called from the
     * broadcast receiver.
     */
    private void updateBackupPreference() {
        Preference backupPreference = findPreference("pref_backup");
        if (backupPreference != null) {
            String lastBackupTime = SharedPreferencesManager.get(getContext(), "pref_last_backup_time", getString(R.string.last_backup_status));
            backupPreference.setSummary(lastBackupTime);
        }
    }

    /**
     * Builds the same summary text as the backup click handler, stores it, and broadcasts the
     * change. Because the method is static, it needs only a Context. If no instance is resumed,
     * the stored text still appears the next time onCreatePreferences runs.
     */
    public static void notifyBackupSummaryChanged(Context context, boolean success) {

        String lastBackupTime;
        String timeStr = DateTimeParser.formatDateTime(new Date());

        if (success){
            lastBackupTime = context.getString(R.string.last_backup)+ timeStr + "\n" + context.getString(R.string.status_success);
        } else {
            lastBackupTime = context.getString(R.string.last_backup) + timeStr + "\n" + context.getString(R.string.status_failure);
        }
        SharedPreferencesManager.put(context, "pref_last_backup_time", lastBackupTime);

        Intent intent = new Intent("UPDATE_BACKUP_PREFERENCE");
        // The broadcast reaches this screen only between onResume and onPause, while the receiver
        // is registered.
        context.sendBroadcast(intent);
    }

    /**
     * Holds the picked CSV URI so that startCSVImport can read it.
     */
    private Uri csvUri = null;
    private final ActivityResultLauncher<String> csvFilePickerLauncher =
            registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
                if (uri != null) {
                    csvUri = uri;
                    startCSVImport();
                }
            });

    /**
     * A backup is created before the CSV import. If either step throws, success becomes false and
     * importLatestBackup is called; a failure of that restore is only logged. For example, a CSV
     * parse error stores the failure text in the backup summary.
     */
    private void startCSVImport() {
        boolean success = true;
        try {
            BackupService.createBackupAndExportPreferences(requireContext());
            BackupService.importProductsFromCSV(requireContext(), csvUri);
        } catch (Exception e) {
            success= false;
            Logger.logException(e, "startCSVImport", TAG);
            try {
                BackupService.importLatestBackup();
            } catch (IOException restoreException) {
                Logger.logException(restoreException, "startCSVImport", TAG);
            }
        } finally {
            // Reports the outcome through the backup summary, and the broadcast updates this
            // screen if it is resumed.
            notifyBackupSummaryChanged(requireContext(), success);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is created on each resume, which pairs with the unregister call in
        // onPause.
        backupUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("UPDATE_BACKUP_PREFERENCE".equals(intent.getAction())) {
                    updateBackupPreference();
                }
            }
        };
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(requireContext(), backupUpdateReceiver, new IntentFilter("UPDATE_BACKUP_PREFERENCE"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }




    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a pause with no receiver created yet.
        if (backupUpdateReceiver != null) {
            requireContext().unregisterReceiver(backupUpdateReceiver);
        }
    }
}
