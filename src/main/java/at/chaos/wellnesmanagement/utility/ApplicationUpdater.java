/*
 * Checks a remote release description for a newer app version and, if the user agrees, downloads
 * and installs it. checkForUpdate fetches the JSON on a worker thread, and processResponse
 * compares versions on the main thread. It then either reports that there is no update or shows
 * the confirmation dialog. Accepting starts downloadApk, which queues the file with the system
 * DownloadManager; a broadcast receiver waits for that download's completion and hands over to
 * installApk. installApk launches the system installer only when the file exists and has the same
 * signing certificates as the installed app.
 */
package at.chaos.wellnesmanagement.utility;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import at.chaos.wellnesmanagement.R;
import at.chaos.wellnesmanagement.models.UpdateInfo;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationUpdater {

    private static final String TAG = ApplicationUpdater.class.getSimpleName();

    private static final String UPDATE_DIRECTORY = "Update";

    /**
     * Set by downloadApk and dismissed by the completion receiver; a second download started
     * before the first finishes replaces the reference.
     */
    private static ProgressDialog progressDialog;

    public static void checkForUpdate() {
        // Without a current activity there is nowhere to show dialogs, so the check ends silently.
        Activity activity = ApplicationContext.getActivity();
        if (activity == null) return;

        try {
            // The "pref_update_url" preference overrides the built-in endpoint. A cleared (empty)
            // one falls back to it, as the settings screen shows.
            String storedUrl = SharedPreferencesManager.get(activity, "pref_update_url", Constants.UPDATE_URL);
            String url = storedUrl.isEmpty() ? Constants.UPDATE_URL : storedUrl;
            // The request runs off the main thread because Android forbids network access there.
            // The result is posted back to the main looper for the dialogs. The executor is shut
            // down right away, so its thread ends once the check has run.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                try {
                    UpdateInfo updateInfo = receiveUpdateInfo(url);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> processResponse(updateInfo, activity));

                } catch (Exception e) {
                    // Network and JSON failures on the worker thread are only logged, and no
                    // dialog reaches the user. The outer catch covers only failures before the
                    // task is handed to the executor.
                    Logger.logException(e, "checkForUpdate", TAG);
                }
            });
            executor.shutdown();
        } catch (Exception e) {
            activity.runOnUiThread(() -> DialogBuilder.showMessageDialog(activity, activity.getString(R.string.error), activity.getString(R.string.failed_to_check_for_updates), "Ok"));
            Logger.logException(e, "checkForUpdate", TAG);
        }
    }

    private static void processResponse(UpdateInfo updateInfo, Activity activity) {
        int[] currentVersion = parseVersion(ApplicationContext.Application.getAppVersion());
        int[] latestVersion = parseVersion(updateInfo.getVersion());
        // Part by part as numbers, so 1.3.0 is newer than 1.2.10. A missing part counts as 0.
        int order = 0;
        for (int i = 0; order == 0 && i < Math.max(latestVersion.length, currentVersion.length); i++) {
            // Example: latest 2.0 against current 2.0.0 compares 2=2, 0=0, then the missing part 0
            // against 0, so order stays 0 and the no-update message is shown. Latest 2.1 against
            // 2.0.9 stops at the second part with 1 > 0.
            order = Integer.compare(i < latestVersion.length ? latestVersion[i] : 0, i < currentVersion.length ? currentVersion[i] : 0);
        }

        if (order > 0) {
            activity.runOnUiThread(() -> showUpdateDialog(activity, updateInfo));
        } else {
            activity.runOnUiThread(() -> DialogBuilder.showMessageDialog(activity, activity.getString(R.string.no_update_available), activity.getString(R.string.you_already_have_the_latest_version), activity.getString(R.string.ok)));
        }
    }

    // Turns a dotted version like "1.2.3" into its numbers (1, 2, 3)
    private static int[] parseVersion(String version) {
        // A part that is not a plain integer, such as 3-beta, makes parseInt throw
        // NumberFormatException; an empty string gives one empty part and throws as well.
        return Arrays.stream(version.split("\\.")).mapToInt(Integer::parseInt).toArray();
    }

    private static UpdateInfo receiveUpdateInfo(String url) throws IOException, JSONException {
        HttpURLConnection connection;
        connection = (HttpURLConnection) new URL(url).openConnection();

        connection.setRequestMethod("GET");
        // Asks for the JSON media type of the GitHub REST API, which the default update endpoint
        // serves.
        connection.setRequestProperty("Accept", "application/vnd.github.v3+json");
        // getInputStream throws IOException for an error status, which ends in the worker catch of
        // checkForUpdate.
        Scanner scanner = new Scanner(connection.getInputStream());
        StringBuilder response = new StringBuilder();
        while (scanner.hasNext()) {
            // Lines are joined without separators, which JSON tolerates because a line break can
            // only be whitespace between tokens.
            response.append(scanner.nextLine());
        }
        scanner.close();
        return UpdateInfo.createFromJson(new JSONObject(response.toString()));
    }

    private static void showUpdateDialog(Activity activity, UpdateInfo updateInfo) {
        // Only the Yes button gets a listener. It downloads when updateInfo.isValid() holds and
        // otherwise reports that the release has no APK file.
        DialogBuilder.showConfirmationDialog(activity, activity.getString(R.string.new_version_available, updateInfo.getTag()), activity.getString(R.string.a_new_version_is_available_do_you_want_to_download_and_install_it), activity.getString(R.string.yes), activity.getString(R.string.no), (dialog, which) -> {
            try {
                if (updateInfo.isValid()) {
                    downloadApk(activity, updateInfo);
                } else {
                    DialogBuilder.showMessageDialog(activity, activity.getString(R.string.error), activity.getString(R.string.apk_file_not_found_in_release), activity.getString(R.string.ok));
                }
            } catch (Exception e) {
                DialogBuilder.showMessageDialog(activity, activity.getString(R.string.error), activity.getString(R.string.failed_to_get_apk_url), activity.getString(R.string.ok));
                Logger.logException(e, "showUpdateDialog", TAG);
            }
        }, null);
    }

    private static void downloadApk(Activity activity, final UpdateInfo updateInfo) {

        // A plain spinner with no byte progress; it stays up until the completion broadcast for
        // this download arrives.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(activity.getString(R.string.downloading));
        progressDialog.setMessage(activity.getString(R.string.please_wait_while_the_update_is_being_downloaded));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(updateInfo.getUrl()));
        request.setTitle(activity.getString(R.string.downloading_update));
        request.setDescription(activity.getString(R.string.updating_the_app));
        File downloadsDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File updateDirectory = new File(downloadsDirectory, UPDATE_DIRECTORY);

        if (!updateDirectory.exists()) {
            // mkdir creates only the Update level, so this relies on the public Downloads
            // directory already existing.
            updateDirectory.mkdir();
        }
        // installApk rebuilds this same Downloads/Update/<name> path. Both places must stay
        // identical, so a leftover file of that name is deleted first; else the download manager
        // would write to a renamed file.
        new File(updateDirectory, updateInfo.getName()).delete();
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, UPDATE_DIRECTORY + "/" + updateInfo.getName());
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

        if (manager != null) {
            // The returned id singles out this download among all completions the system
            // broadcasts.
            final long downloadId = manager.enqueue(request);
            ContextCompat.registerReceiver(activity, new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The receiver hears every finished download on the device. -1 is the default
                    // when the extra is missing, and no enqueued download has that id.
                    long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    if (id == downloadId) {
                        progressDialog.dismiss();
                        installApk(activity, updateInfo);
                        // Unregistering after the matching broadcast stops the receiver from
                        // firing again and drops its reference to the activity.
                        activity.unregisterReceiver(this);
                    }
                }
            }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED);
        }
    }

    private static void installApk(Activity activity, UpdateInfo updateInfo) {
        File downloadsDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File apkFile = new File(downloadsDirectory, UPDATE_DIRECTORY + "/" + updateInfo.getName());

        // A missing file and a signer mismatch both end in the same download-failed message, and
        // the installer is not launched in either case.
        if (!apkFile.exists() || !hasSameSignerAsInstalledApp(activity, apkFile)) {
            DialogBuilder.showMessageDialog(activity, activity.getString(R.string.error), activity.getString(R.string.download_failed), activity.getString(R.string.ok));
            return;
        }

        Uri apkUri = FileProvider.getUriForFile(ApplicationContext.getContext(), ApplicationContext.Application.PACKAGE_AUTHORITY, apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            DialogBuilder.showMessageDialog(activity, activity.getString(R.string.error), activity.getString(R.string.installation_failed), activity.getString(R.string.ok));
            Logger.logException(e, "installApk", TAG);
        }
    }

    private static boolean hasSameSignerAsInstalledApp(Context context, File apkFile) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES;
        try {
            // Reads the package name and signing data straight from the downloaded archive without
            // installing it; null means the file is not a readable APK.
            PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkFile.getAbsolutePath(), flags);
            if (archiveInfo == null || !packageName.equals(archiveInfo.packageName)) {
                return false;
            }
            Signature[] downloaded = signaturesOf(archiveInfo);
            Signature[] installed = signaturesOf(packageManager.getPackageInfo(packageName, flags));
            // The signer sets are compared as wholes, so every installed signer must appear in the
            // archive, no extra one may, and order does not matter. An archive with no signers is
            // rejected.
            return downloaded != null && installed != null && downloaded.length > 0
                    && new HashSet<>(Arrays.asList(downloaded)).equals(new HashSet<>(Arrays.asList(installed)));
        } catch (Exception e) {
            Logger.logException(e, "hasSameSignerAsInstalledApp", TAG);
            // Any failure, including a lookup error for the installed package, counts as a
            // mismatch.
            return false;
        }
    }

    private static Signature[] signaturesOf(PackageInfo info) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android P on, the certificates that signed the APK contents come from
            // signingInfo; earlier versions fill the signatures array requested with
            // GET_SIGNATURES.
            return info.signingInfo == null ? null : info.signingInfo.getApkContentsSigners();
        }
        return info.signatures;
    }
}
