/*
 * Robolectric tests for the data management settings screen: a manual backup into
 * Downloads/Backup, restoring such a backup, CSV product import and the scheduled automatic
 * backup. Static helpers list the backup zips and answer a pending GET_CONTENT request the way the
 * system picker would. Another helper lists product names. Each test starts from a fresh database.
 * The restore tests call freshDatabase again before reading product names, and they expect the
 * content of whichever database the import left in place.
 */
package at.chaos.wellnesmanagement.ui.settings;

import static at.chaos.wellnesmanagement.TestSupport.clickPreference;
import static at.chaos.wellnesmanagement.TestSupport.context;
import static at.chaos.wellnesmanagement.TestSupport.openCategory;
import static at.chaos.wellnesmanagement.TestSupport.db;
import static at.chaos.wellnesmanagement.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import at.chaos.wellnesmanagement.MainActivity;
import at.chaos.wellnesmanagement.R;
import at.chaos.wellnesmanagement.TestSupport;
import at.chaos.wellnesmanagement.models.Product;
import at.chaos.wellnesmanagement.models.ProductType;
import at.chaos.wellnesmanagement.utility.SharedPreferencesManager;
import at.chaos.wellnesmanagement.utility.scheduled_services.backup.AutomaticBackupService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class DataManagementTest {

    @Before
    public void setUp() {
        TestSupport.freshDatabase();
    }

    /**
     * listFiles gives null when the folder is missing or is not a directory, for example after the
     * CSV test replaces the folder with a plain file. Returning an empty array keeps callers'
     * length checks and loops working.
     */
    static File[] backups() {
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Backup").listFiles();
        return files == null ? new File[0] : files;
    }

    /** What the system picker does: hands the chosen file back to the waiting launcher. */
    static void pick(MainActivity activity, File file) {
        // Takes the next activity started for a result and fails unless it is a GET_CONTENT
        // request. It answers with RESULT_OK and the file URI as data, then idles so the app's
        // result handler runs.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    static List<String> productNames() {
        List<String> names = new ArrayList<>();
        // Deleted products are left out and names come sorted ascending, so tests can compare
        // against List.of in alphabetical order.
        for (Product product : db().getAllNonDeletedProducts("Name", true)) names.add(product.getName());
        return names;
    }

    /** Backs up a database holding Lavender oil, then adds Rose cream; returns the data management screen. */
    static PreferenceFragmentCompat backUpLavenderOilThenAddRoseCream() {
        // Only Lavender oil is in the backup. Rose cream is added after it and exists only in the
        // live database, so the product list later shows which database is in place.
        db().createProduct(new Product("Lavender oil", "", 9.5, ProductType.Cosmetics, ""), 4);
        PreferenceFragmentCompat screen = openCategory(TestSupport.launch(), R.string.data_management);
        clickPreference(screen, "pref_backup");
        db().createProduct(new Product("Rose cream", "", 12, ProductType.Cosmetics, ""), 2);
        return screen;
    }

    @Test
    public void createBackupZipsTheDatabaseFolderIntoDownloadsBackup() throws Exception {
        db().createProduct(new Product("Lavender oil", "", 9.5, ProductType.Cosmetics, ""), 4);
        MainActivity activity = TestSupport.launch();
        PreferenceFragmentCompat screen = openCategory(activity, R.string.data_management);

        clickPreference(screen, "pref_backup");

        File[] zips = backups();
        assertEquals(1, zips.length);
        // The file name must be a four-digit group followed by five two-digit groups, each after
        // an underscore, ending in .zip.
        assertTrue(zips[0].getName(), zips[0].getName().matches("\\d{4}(_\\d\\d){5}\\.zip"));
        StringBuilder content = new StringBuilder();
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(zips[0].toPath()))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                // ISO-8859-1 maps every byte to one char, so the binary SQLite file can be
                // searched for the product name as plain text.
                content.append(entry.getName()).append('\n').append(new String(zip.readAllBytes(), StandardCharsets.ISO_8859_1));
            }
        }
        // The first entry must be the database file under a databases/ prefix.
        assertTrue(content.toString().startsWith("databases/wellnes.db\n"));
        assertTrue(content.toString().contains("Lavender oil"));

        Preference backup = screen.findPreference("pref_backup");
        String summary = backup.getSummary().toString();
        // The summary shows the last backup time and the status on a second line. The same string
        // must be stored under pref_last_backup_time.
        assertTrue(summary, summary.matches("Last backup: \\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d\nStatus success"));
        assertEquals(summary, SharedPreferencesManager.get(context(), "pref_last_backup_time", ""));
    }

    @Test
    public void importBackupRestoresTheBackedUpDatabaseAndAsksForTheRestart() {
        PreferenceFragmentCompat screen = backUpLavenderOilThenAddRoseCream();
        MainActivity activity = (MainActivity) screen.requireActivity();

        clickPreference(screen, "pref_import");
        pick(activity, backups()[0]);

        assertEquals(context().getString(R.string.import_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.dialog() instanceof ProgressDialog);
        // Reopened before reading names; the restored database holds only Lavender oil, so Rose
        // cream is gone.
        TestSupport.freshDatabase();
        assertEquals(List.of("Lavender oil"), productNames());
    }

    @Test
    public void aBrokenOrUnreadableBackupLeavesTheCurrentDatabaseInPlace() throws Exception {
        PreferenceFragmentCompat screen = backUpLavenderOilThenAddRoseCream();
        MainActivity activity = (MainActivity) screen.requireActivity();
        byte[] zip = Files.readAllBytes(backups()[0].toPath());
        File broken = new File(context().getCacheDir(), "broken.zip");
        // The first half of a real backup gives a truncated zip. The second pass picks a file that
        // does not exist at all.
        Files.write(broken.toPath(), Arrays.copyOf(zip, zip.length / 2));
        File dbFolder = context().getDatabasePath("wellnes.db").getParentFile();

        for (File picked : new File[] {broken, new File(context().getCacheDir(), "missing.zip")}) {
            clickPreference(screen, "pref_import");
            pick(activity, picked);

            assertEquals(context().getString(R.string.import_failed_restoring_system), ShadowToast.getTextOfLatestToast());
            assertTrue(TestSupport.dialog() instanceof ProgressDialog);
            // Arrays.asList would throw on a null list, so the temp folder under the database
            // directory must exist and be left empty.
            assertEquals(List.of(), Arrays.asList(new File(dbFolder, "temp").list()));
            TestSupport.freshDatabase();
            // Both products remain, so the failed import did not replace the live database.
            assertEquals(List.of("Lavender oil", "Rose cream"), productNames());
        }
    }

    @Test
    public void csvImportStoresValidRowsWithStockAfterABackup() throws Exception {
        MainActivity activity = TestSupport.launch();
        PreferenceFragmentCompat screen = openCategory(activity, R.string.data_management);
        File csv = new File(context().getCacheDir(), "products.csv");
        // Header plus three rows. The row with only three fields is skipped, so two products are
        // imported. The expected name "Hand cream rose" is the name and description joined, and
        // the lower-case type "creme" is still accepted.
        Files.writeString(csv.toPath(), "name;description;amount;price;type\nHair wax;strong;3;7.5;Styling\n"
                + "too;short;1\nHand cream;rose;5;12.0;creme\n");

        clickPreference(screen, "pref_import_csv");
        pick(activity, csv);

        assertEquals("Successfully imported 2 products", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Hair wax", "Hand cream rose"), productNames());
        // The first product by name is Hair wax, whose stock must be the amount column, 3.
        assertEquals(3, db().getAmount(db().getAllNonDeletedProducts("Name", true).get(0).getId()).getAmount());
        // A backup is made before the import, so exactly one zip exists afterwards.
        assertEquals(1, backups().length);

        // Comb is a valid row, but Brush has a non-numeric price. Neither is stored, so one bad
        // row refuses the whole file.
        Files.writeString(csv.toPath(), "name;description;amount;price;type\nComb;;1;2.0;Styling\nBrush;;1;a lot;Styling\n");
        clickPreference(screen, "pref_import_csv");
        pick(activity, csv);

        assertEquals(List.of("Hair wax", "Hand cream rose"), productNames());
        assertEquals("Unable to import products", ShadowToast.getTextOfLatestToast());

        // No backup can be made, and there is none to restore: the database stays as it is
        File backupFolder = backups()[0].getParentFile();
        for (File zip : backups()) zip.delete();
        backupFolder.delete();
        // A plain file at the folder's path keeps the backup folder from being created, so the
        // pre-import backup fails.
        Files.writeString(backupFolder.toPath(), "");
        clickPreference(screen, "pref_import_csv");
        pick(activity, csv);

        assertEquals(List.of("Hair wax", "Hand cream rose"), productNames());
        // The failed backup is recorded in the last backup status even though no import happened.
        assertTrue(SharedPreferencesManager.get(context(), "pref_last_backup_time", "").endsWith("Status failure"));
    }

    @Test
    public void automaticBackupIsScheduledAtThePickedTimeAndItsAlarmMakesABackup() throws Exception {
        // Without this, the shadow alarm manager would refuse exact alarms.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        MainActivity activity = TestSupport.launch();
        PreferenceFragmentCompat screen = openCategory(activity, R.string.data_management);

        // An alarm left from before runs while automatic backup is off
        Robolectric.buildService(AutomaticBackupService.class).create().startCommand(0, 1);
        assertEquals(0, backups().length);
        // Backup is enabled first, then the time picker is opened and set to 07:45.
        clickPreference(screen, "pref_enable_backup");
        clickPreference(screen, "pref_backup_time");
        TimePickerDialog picker = (TimePickerDialog) TestSupport.dialog();
        picker.updateTime(7, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(7, (int) SharedPreferencesManager.get(context(), "pref_automatic_backup_scheduled_hour", 0));
        assertEquals(45, (int) SharedPreferencesManager.get(context(), "pref_automatic_backup_scheduled_minute", 0));
        assertEquals("Next planned execution: 07:45", screen.findPreference("pref_backup_time").getSummary().toString());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // Compared as minutes of the day: 7 * 60 + 45 = 465.
        assertEquals(7 * 60 + 45, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));

        // Firing the PendingIntent only records the started service; Robolectric does not run it.
        // So the recorded intent is handed to a service built by hand.
        alarm.operation.send();
        idle();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(AutomaticBackupService.class, service).create().startCommand(0, 1);
        idle();

        assertEquals(1, backups().length);
        // The backup run by the alarm updates the manual backup preference's summary on the open
        // screen.
        assertTrue(screen.findPreference("pref_backup").getSummary().toString().endsWith("Status success"));

        // With the alarm cancelled, a new launch must schedule it again at the same time. The
        // comparison is at second precision, so millisecond drift is ignored.
        alarms.cancel(alarm.operation);
        TestSupport.launch();
        assertEquals(alarm.triggerAtTime / 1000, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime / 1000);
    }
}
