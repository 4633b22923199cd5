package at.chaos.wellnesmanagement.ui.settings;

import static at.chaos.wellnesmanagement.TestSupport.clickPreference;
import static at.chaos.wellnesmanagement.TestSupport.context;
import static at.chaos.wellnesmanagement.TestSupport.openCategory;
import static at.chaos.wellnesmanagement.TestSupport.put;
import static at.chaos.wellnesmanagement.ui.settings.DataManagementTest.backups;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import at.chaos.wellnesmanagement.MainActivity;
import at.chaos.wellnesmanagement.R;
import at.chaos.wellnesmanagement.TestSupport;
import at.chaos.wellnesmanagement.utility.SharedPreferencesManager;
import at.chaos.wellnesmanagement.utility.scheduled_services.ftp.FtpSyncService;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipInputStream;

/** FTP check and sync against Apache FtpServer on 127.0.0.1 with explicit TLS (AUTH TLS). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FtpSyncTest {
    /**
     * Chosen once when the class loads, so every test's server and the port preference written in
     * setUp agree.
     */
    private static final int PORT = TestSupport.freePort();
    /**
     * Static, so only the first setUp of the class runs keytool and later tests reuse the same
     * key.
     */
    private static File keystore;
    private FtpServer server;
    private File home;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
        if (keystore == null) {
            keystore = File.createTempFile("ftps", ".p12");
            // The empty temp file is removed so that keytool creates the PKCS12 store itself
            // rather than finding an existing empty file.
            keystore.delete();
            keystore.deleteOnExit();
            // Runs the keytool of the JVM running the tests; the store and key passwords must
            // match the one given to SslConfigurationFactory below.
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "ftp", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-validity", "2",
                    "-keystore", keystore.getPath(), "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
            // A non-zero exit stops setup here instead of surfacing later as an unexplained TLS
            // failure.
            assertEquals(0, keytool.waitFor());
        }
        // Both users get this folder as home, and the sync test reads the uploaded tree from it
        // directly.
        home = new File(context().getCacheDir(), "ftphome");
        home.mkdirs();
        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(keystore);
        ssl.setKeystorePassword("changeit");
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(PORT);
        // The listener is not set to implicit SSL, so clients connect in plain text and must
        // upgrade with AUTH TLS.
        listener.setSslConfiguration(ssl.createSslConfiguration());
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        // Neither the password nor the backups may pass unencrypted
        factory.getFtplets().put("tls", new DefaultFtplet() {
            @Override
            public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException, IOException {
                // USER passes only on an already secured control session, STOR only when its data
                // connection is secured, and every other command passes; a USER sent before AUTH
                // TLS gets 534.
                if (request.getCommand().equals("USER") ? session.isSecure() : !request.getCommand().equals("STOR") || session.getDataConnection().isSecure())
                    return FtpletResult.DEFAULT;
                session.write(new DefaultFtpReply(534, "TLS needed"));
                // SKIP keeps the server from running the refused command after the 534 reply.
                return FtpletResult.SKIP;
            }
        });
        // Both users share the password; "reader" gets no write permission, so an upload as reader
        // fails while its login succeeds.
        for (String name : new String[] {"salon", "reader"}) {
            BaseUser user = new BaseUser();
            user.setName(name);
            user.setPassword("s3cret");
            user.setHomeDirectory(home.getPath());
            if (name.equals("salon")) user.setAuthorities(List.<Authority>of(new WritePermission()));
            factory.getUserManager().save(user);
        }
        server = factory.createServer();
        server.start();

        // Every test starts from these values and overrides single keys.
        put("pref_enable_ftp_sync", true);
        put("pref_enable_automatic_ftp_sync", true);
        put("pref_ftp_sync_host", "127.0.0.1");
        put("pref_ftp_sync_port", String.valueOf(PORT));
        put("pref_ftp_sync_user", "salon");
        put("pref_ftp_sync_password", "s3cret");
    }

    @After
    public void tearDown() {
        // Stopping releases PORT so the next setUp can bind it again.
        server.stop();
    }

    @Test
    public void checkConnectionIsAvailableOnlyWithTheRightPasswordOnAnOpenPort() {
        MainActivity activity = TestSupport.launch();
        PreferenceFragmentCompat screen = openCategory(activity, R.string.synchronisation);
        // Each row gives the password, the port, the expected dialog text and the expected
        // summary; the third row uses another free port where nothing listens, the fourth an empty
        // port.
        String[][] cases = {
                {"s3cret", String.valueOf(PORT), "FTP connection successful", "Status available"},
                {"wrong", String.valueOf(PORT), "FTP connection failed", "Status unavailable"},
                {"s3cret", String.valueOf(TestSupport.freePort()), "FTP connection failed", "Status unavailable"},
                {"s3cret", "", "FTP connection failed", "Status unavailable"}};
        for (String[] c : cases) {
            put("pref_ftp_sync_password", c[0]);
            put("pref_ftp_sync_port", c[1]);
            clickPreference(screen, "pref_ftp_sync_check_connection");
            // The check runs asynchronously, so the test polls for its result dialog.
            TestSupport.waitFor(() -> TestSupport.dialog() != null, 20000);

            assertTrue(TestSupport.texts(TestSupport.dialog()).contains(c[2]));
            assertEquals(c[3], screen.findPreference("pref_ftp_sync_check_connection").getSummary());
            // The screen summary and the stored value must both carry the result.
            assertEquals(c[3], SharedPreferencesManager.get(context(), "pref_ftp_sync_check_connection", ""));
            ((AlertDialog) TestSupport.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The dialog is dismissed first so that the next row's wait cannot be met by this
            // row's dialog.
            TestSupport.idle();
        }

        // Leaving the screen while the check runs: the result is still stored
        put("pref_ftp_sync_port", String.valueOf(PORT));
        clickPreference(screen, "pref_ftp_sync_check_connection");
        // Switching category replaces the synchronisation screen while the check is still running.
        openCategory(activity, R.string.data_management);
        // Only the stored value is checked here, as no synchronisation screen is left to show a
        // result.
        TestSupport.waitFor(() -> SharedPreferencesManager.get(context(), "pref_ftp_sync_check_connection", "").equals("Status available"), 20000);
    }

    /** The last-sync summary as the screen shows it, once it matches the stored one. */
    private static String lastSync(PreferenceFragmentCompat screen) {
        // String.valueOf turns a null summary into "null" instead of throwing.
        String shown = String.valueOf(screen.findPreference("pref_ftp_sync_last_sync").getSummary());
        // Gives "" while the screen and the stored value disagree, so waits end only when both
        // show the same result.
        return shown.equals(SharedPreferencesManager.get(context(), "pref_ftp_sync_last_sync_summary", "")) ? shown : "";
    }

    /** FtpSyncService keeps the first test's Backup folder, so one test runs all its ways. */
    @Test
    public void launchAlarmAndSyncNowUploadEveryBackupUnzippedOrReportAFailedLoginUploadOrServer() throws Exception {
        // Lets the shadow report that exact alarms may be scheduled.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        put("pref_enable_backup", true);
        MainActivity activity = TestSupport.launch();
        // Pressing pref_backup is expected to create one backup file, which backups() returns.
        clickPreference(openCategory(activity, R.string.data_management), "pref_backup");
        File backup = backups()[0];
        // A second backup with a fixed name, so the sync has two files to upload.
        Files.copy(backup.toPath(), new File(backup.getParentFile(), "2020_01_01_08_00_00.zip").toPath());
        PreferenceFragmentCompat screen = openCategory(activity, R.string.synchronisation);
        AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        // An alarm left from before runs while automatic sync is off, then it is on again
        put("pref_enable_automatic_ftp_sync", false);
        Robolectric.buildService(FtpSyncService.class).create().startCommand(0, 1);
        put("pref_enable_automatic_ftp_sync", true);

        // Exactly two alarms must be scheduled by now; each PendingIntent is then sent and idle
        // lets its work run.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) alarm.operation.send();
        TestSupport.idle();
        Intent service;
        while (!(service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).getComponent().getClassName().equals(FtpSyncService.class.getName()));
        Robolectric.buildService(FtpSyncService.class, service).create().startCommand(0, 1);
        TestSupport.waitFor(() -> lastSync(screen).endsWith("Status success"), 20000);

        File[] syncs = home.listFiles();
        assertEquals(1, syncs.length);
        // One sync run makes exactly one folder, named sync_ followed by six digit groups.
        assertTrue(syncs[0].getName(), syncs[0].getName().matches("sync_\\d{4}(_\\d\\d){5}"));
        // Listed in the same order as the sorted upload listing, so the fresh backup's name must
        // sort after the fixed one.
        String[] names = {"2020_01_01_08_00_00", backup.getName().replace(".zip", "")};
        String[] uploaded = syncs[0].list();
        Arrays.sort(uploaded);
        assertArrayEquals(names, uploaded);
        byte[] db;
        // The first zip entry is the database; each uploaded folder must hold those same bytes at
        // databases/wellnes.db, so backups are uploaded unzipped.
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(backup.toPath()))) {
            zip.getNextEntry();
            db = zip.readAllBytes();
        }
        for (String name : names) assertArrayEquals(db, Files.readAllBytes(new File(syncs[0], name + "/databases/wellnes.db").toPath()));
        // The sync leaves both local backups in place.
        assertEquals(2, backups().length);

        // Each row gives the preference, the value that breaks the sync and the value restored
        // afterwards; "reader" can log in but not upload.
        String[][] failures = {{"pref_ftp_sync_password", "wrong", "s3cret"}, {"pref_ftp_sync_port", "", String.valueOf(PORT)},
                {"pref_ftp_sync_user", "reader", "salon"}};
        for (String[] failure : failures) {
            put(failure[0], failure[1]);
            // Clearing the stored summary makes lastSync return "" until a new result is stored
            // and shown, so an earlier failure cannot end the wait.
            put("pref_ftp_sync_last_sync_summary", "");
            clickPreference(screen, "pref_ftp_sync_last_sync");
            TestSupport.waitFor(() -> lastSync(screen).endsWith("Status failure"), 20000);
            put(failure[0], failure[2]);
        }
        put("pref_ftp_sync_last_sync_summary", "");
        server.stop();
        // With the server stopped nothing accepts the connection; tearDown's second stop follows.
        clickPreference(screen, "pref_ftp_sync_last_sync");
        TestSupport.waitFor(() -> lastSync(screen).endsWith("Status failure"), 20000);
    }
}
