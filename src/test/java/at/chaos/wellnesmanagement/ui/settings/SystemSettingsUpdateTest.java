/*
 * Drives the update check in the system settings against a ReleaseServer that serves files from a
 * temporary folder, and in one test against an HttpServer built in the test or an unreachable
 * proxy. setUp points pref_update_url at the server's /releases/latest; checkAndAccept clicks the
 * check, waits for the offer dialog and presses Yes, and complete sends the download-complete
 * broadcast for a request id. The tests cover the enqueued download and its destination under
 * Downloads/Update, the rejection of a missing or unsigned file, and the same-version, no-APK,
 * unreachable-host and default-URL outcomes.
 */
package at.chaos.wellnesmanagement.ui.settings;

import static at.chaos.wellnesmanagement.TestSupport.context;
import static at.chaos.wellnesmanagement.TestSupport.dialog;
import static at.chaos.wellnesmanagement.TestSupport.idle;
import static at.chaos.wellnesmanagement.TestSupport.put;
import static at.chaos.wellnesmanagement.TestSupport.texts;
import static at.chaos.wellnesmanagement.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import at.chaos.wellnesmanagement.R;
import at.chaos.wellnesmanagement.TestSupport;
import at.chaos.wellnesmanagement.utility.Constants;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import standins.ReleaseServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SystemSettingsUpdateTest {
    /**
     * A fresh folder for each test, served as the release folder; release() writes into it.
     */
    @Rule
    public TemporaryFolder releases = new TemporaryFolder();
    private ReleaseServer server;
    /**
     * Null at the start of each test, since JUnit creates a new instance per test; checkAndAccept
     * opens the screen on first use and then reuses it.
     */
    private PreferenceFragmentCompat system;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
        // Bound to a free port and closed in tearDown.
        server = new ReleaseServer(TestSupport.freePort(), releases.getRoot());
        put("pref_update_url", "http://127.0.0.1:" + server.port() + "/releases/latest");
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void newerVersionIsOfferedAndYesEnqueuesTheDownloadIntoDownloadsUpdate() throws Exception {
        release("wellnes-1.1.0.apk");
        // 1.1.0 is newer than an installed 1.0.10; a leftover of an earlier download has the same name.
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).versionName = "1.0.10";
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Update/wellnes-1.1.0.apk");
        apk.getParentFile().mkdirs();
        // A file left at the destination, which the assertions below require to be gone once the
        // request is enqueued.
        Files.write(apk.toPath(), "old".getBytes(StandardCharsets.UTF_8));

        ShadowDownloadManager downloads = checkAndAccept("New version available: 1.1.0");

        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals("http://127.0.0.1:" + server.port() + "/download/wellnes-1.1.0.apk", shadowOf(request).getUri().toString());
        // The request must target Downloads/Update under the same file name as the release.
        assertEquals(apk, new File(shadowOf(request).getDestination().getPath()));
        assertFalse("the leftover is gone, so the download keeps the path the install step opens", apk.exists());
        // After Yes the progress dialog replaces the offer.
        assertTrue(dialog() instanceof ProgressDialog);
    }

    @Test
    public void downloadCompleteWithAMissingOrForeignSignedFileGivesDownloadFailedAndInstallsNothing() throws Exception {
        release("wellnes-1.1.0.apk");

        checkAndAccept("New version available: 1.1.0");
        // Ids 0 and 1 stand for the first and second enqueued requests; at this point nothing
        // exists at the destination.
        complete(0);
        // Splitting at "\nOk" drops the button text, leaving the title and message.
        assertEquals("Error\nDownload failed", texts(dialog()).split("\nOk")[0]);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The second time the download manager has fetched the (unsigned) file from the release host.
        DownloadManager.Request request = checkAndAccept("New version available: 1.1.0").getRequest(1);
        // The shadow download manager transfers nothing, so the test fetches the served bytes and
        // writes them where the request points; they are plain text, not a signed APK.
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.copy(in, new File(shadowOf(request).getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        complete(1);
        assertEquals("Error\nDownload failed", texts(dialog()).split("\nOk")[0]);
        // Drains every started activity; none may be a VIEW intent that would open the installer.
        for (Intent started; (started = shadowOf((android.app.Application) context()).getNextStartedActivity()) != null; )
            assertNotEquals("nothing handed to the installer", Intent.ACTION_VIEW, started.getAction());
    }

    @Test
    public void sameVersionNoApkAssetAndUnreachableHostEachEndAsTheCodeSays() throws Exception {
        // A release named for 1.0.0 must yield the no-update dialog.
        release("wellnes-1.0.0.apk");
        system = TestSupport.openCategory(TestSupport.launch(), R.string.system);
        TestSupport.clickPreference(system, "pref_check_for_update");
        waitFor(() -> dialog() != null, 20000);
        assertTrue(texts(dialog()).startsWith("No update available\nYou already have the latest version"));
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Port 0 lets the system pick a free loopback port, read back with getAddress.
        HttpServer host = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        host.createContext("/", exchange -> {
            // The tag "v2.0.0" must be offered as 2.0.0, and the only asset is not an .apk.
            byte[] body = ("{\"tag_name\":\"v2.0.0\",\"assets\":[{\"name\":\"notes.txt\",\"browser_download_url\":\"http://127.0.0.1/notes.txt\"}]}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        host.start();
        try {
            put("pref_update_url", "http://127.0.0.1:" + host.getAddress().getPort() + "/");
            checkAndAccept("New version available: 2.0.0");
            assertEquals("Error\nAPK file not found in release", texts(dialog()).split("\nOk")[0]);
            ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            host.stop(0);
        }

        // A free port where nothing listens, so the request fails.
        put("pref_update_url", "http://127.0.0.1:" + TestSupport.freePort() + "/releases/latest");
        TestSupport.clickPreference(system, "pref_check_for_update");
        // No dialog is expected; the failure shows up only as a log entry with the description
        // checkForUpdate.
        waitFor(() -> TestSupport.db().getRecentLogEntries().stream().anyMatch(e -> "checkForUpdate".equals(e.getDescription())), 20000);
        assertNull(dialog());

        // A cleared update URL asks the default endpoint, through a proxy where nothing listens.
        put("pref_update_url", "");
        // An array, so the anonymous selector can hand the asked URI back to the test.
        URI[] asked = new URI[1];
        ProxySelector saved = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                asked[0] = uri;
                // The proxy points at a free loopback port, so the request fails without leaving
                // the machine, after the URI has been recorded.
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), TestSupport.freePort())));
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            TestSupport.clickPreference(system, "pref_check_for_update");
            waitFor(() -> asked[0] != null, 20000);
            // The URI asked must be exactly Constants.UPDATE_URL.
            assertEquals(Constants.UPDATE_URL, asked[0].toString());
        } finally {
            // Restores the JVM-wide selector so later tests connect directly again.
            ProxySelector.setDefault(saved);
        }
    }

    private void release(String name) throws Exception {
        // Text rather than an APK; only the file name carries the version.
        Files.write(new File(releases.getRoot(), name).toPath(), ("apk of " + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Check for update from the system settings, wait for the offer with the title, press Yes. */
    private ShadowDownloadManager checkAndAccept(String title) {
        if (system == null) system = TestSupport.openCategory(TestSupport.launch(), R.string.system);
        TestSupport.clickPreference(system, "pref_check_for_update");
        // The wait requires this title followed by "A new version is available.", so an error or
        // no-update dialog does not end it.
        waitFor(() -> dialog() != null && texts(dialog()).startsWith(title + "\nA new version is available."), 20000);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return shadowOf((DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** The download manager's broadcast that the download with this id has ended. */
    private static void complete(long id) {
        // Stands in for the system's broadcast that the download with this id has ended, and idle
        // lets the app handle it.
        context().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
    }
}
