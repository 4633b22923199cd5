/*
 * Uploads local backups to an FTPS server when its alarm fires. The task reloads the connection
 * settings on a background thread and connects. It then unzips each backup zip from the public
 * Downloads "Backup" folder, newest first, uploads the extracted tree into one timestamped sync
 * directory and deletes the extracted copy. uploadFolder recurses through each tree and calls
 * reconnectFTP when a transfer drops the connection. The result goes to FtpSettings when the run
 * ends.
 */
package at.chaos.wellnesmanagement.utility.scheduled_services.ftp;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import at.chaos.wellnesmanagement.R;
import at.chaos.wellnesmanagement.ui.settings.FtpSettings;
import at.chaos.wellnesmanagement.utility.ApplicationContext;
import at.chaos.wellnesmanagement.utility.DateTimeParser;
import at.chaos.wellnesmanagement.utility.Logger;
import at.chaos.wellnesmanagement.utility.SharedPreferencesManager;
import at.chaos.wellnesmanagement.utility.ZipUtility;
import at.chaos.wellnesmanagement.utility.scheduled_services.BaseTimedExecutionService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPSClient;

public class FtpSyncService extends BaseTimedExecutionService {
    public static final String TAG = "FtpSyncService";
    public static final String DESCRIPTION = ApplicationContext.getContext().getString(R.string.synchronizing_data);

    // Read again at the start of each sync, so changed settings apply without a restart
    private static String ftpHost;
    /**
     * The port comes from a string preference that defaults to "21". A non-numeric value throws
     * NumberFormatException, which is caught below and reported as a failed sync.
     */
    private static int ftpPort;
    private static String ftpUser;
    private static String ftpPassword;
    /**
     * Computed once at class load. The folder holds the zips and, briefly, their extracted copies.
     */
    private static final String BACKUP_FOLDER_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/Backup";
    /**
     * One static worker thread serves every run, so two triggers close together upload one after
     * the other rather than in parallel.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * The base service posts this on the main thread. It only queues the real work on the executor
     * and returns at once, keeping network I/O off the main thread.
     */
    public static Runnable task = () -> {
        executor.execute(() -> {
            if (!ApplicationContext.Application.isAutomaticFtpSyncEnabled()) {
                Logger.logInfo("No automatic sync -> Service disabled", TAG);
                return;
            }

            FTPSClient ftpClient = createFTPClient();
            boolean success = true;
            try {
                Context context = ApplicationContext.getContext();
                ftpHost = SharedPreferencesManager.get(context, "pref_ftp_sync_host", "");
                ftpPort = Integer.parseInt(SharedPreferencesManager.get(context, "pref_ftp_sync_port", "21"));
                ftpUser = SharedPreferencesManager.get(context, "pref_ftp_sync_user", "");
                ftpPassword = SharedPreferencesManager.get(context, "pref_ftp_sync_password", "");
                String remoteDir = SharedPreferencesManager.get(context, "pref_ftp_sync_remote_dir", "");
                ftpClient.setConnectTimeout(30000);
                connectAndLogin(ftpClient);
                // The keep-alive interval is in seconds, so a long transfer sends a NOOP on the
                // control connection every 300 seconds.
                ftpClient.setControlKeepAliveTimeout(300);
                ftpClient.setDataTimeout(30000);
                // Passive mode lets the client open the data connections. reconnectFTP sets it
                // again after its own login.
                ftpClient.enterLocalPassiveMode();

                File backupFolder = new File(BACKUP_FOLDER_PATH);
                if (!(backupFolder.exists() && backupFolder.isDirectory())) {
                    Logger.logWarning("Backup folder does not exist or is not a directory.", TAG);
                    // A return inside the try still runs finally, which disconnects and reports
                    // the sync with success still true.
                    return;
                }

                File[] files = backupFolder.listFiles();
                if (files == null || files.length == 0) {
                    Logger.logWarning("No backups found to upload.", TAG);
                    return;
                }

                // Sorts newest first by modification time, so a zip changed yesterday uploads
                // before one from last week.
                Arrays.sort(files, Comparator.comparingLong((File f) -> f.lastModified()).reversed());

                String timeStamp = DateTimeParser.formatBackupDate(new Date());

                // With remoteDir "/backups" this gives "/backups/sync_" plus the timestamp. An
                // empty remoteDir places the directory at "/sync_..." on the server root.
                String remoteSyncDir = remoteDir + "/sync_" + timeStamp;
                // makeDirectory also returns false when the directory already exists, so the run
                // continues either way.
                if (!ftpClient.makeDirectory(remoteSyncDir)) {
                    Logger.logWarning("Failed to create directory or already exists: " + remoteSyncDir, TAG);
                } else {
                    Logger.logWarning("Directory created successfully: " + remoteSyncDir, TAG);
                }
                // The result is not checked, because the uploads below use full paths.
                ftpClient.changeWorkingDirectory(remoteSyncDir);

                for (File file : files) {
                    if (file.getName().contains("trashed")) continue;

                    // The extracted folder sits beside the zip and takes its name without ".zip".
                    // For example, "b1.zip" unzips into backupFolder/b1 and is uploaded as
                    // remoteSyncDir/b1.
                    File unzippedFolder = new File(backupFolder, file.getName().replace(".zip", ""));
                    ZipUtility.unzipFile(file.getAbsolutePath(), unzippedFolder.getAbsolutePath());
                    // Full path, so the uploads still land here after a reconnect
                    String remoteFolderPath = remoteSyncDir + "/" + unzippedFolder.getName();

                    Logger.logInfo("Uploading unzipped folder: " + unzippedFolder.getName() + " to " + remoteFolderPath, TAG);
                    // A failed backup marks the run as failed, but the loop goes on to the
                    // remaining backups.
                    if (!uploadFolder(ftpClient, unzippedFolder, remoteFolderPath)) {
                        success = false;
                    }

                    // Only the extracted copy is deleted; the zip stays for later runs.
                    deleteFolder(unzippedFolder);
                }

                ftpClient.logout();
                ftpClient.disconnect();
                Logger.logInfo(success ? "FTP sync completed successfully." : "FTP sync completed with failed uploads.", TAG);
            } catch (IOException | NumberFormatException e) {
                Logger.logException(e, "task", TAG);
                success = false;
            }
            finally {
                // Also reached after early returns and exceptions. After the normal logout and
                // disconnect, isConnected is false, so this step is skipped.
                if (ftpClient.isConnected()) {
                    try {
                        ftpClient.disconnect();
                    } catch (IOException e) {
                        Logger.logException(e, "task", TAG);
                    }
                }
                // success is true unless an exception occurred or an upload failed.
                FtpSettings.notifySyncSummaryChanged(ApplicationContext.getContext(), success);
            }
        });
    };

    /**
     * Reads the static host, port, user and password, so the task must load them before the first
     * call. A rejected login becomes an IOException, so callers handle it like a network error.
     */
    private static void connectAndLogin(FTPSClient ftpClient) throws IOException {
        ftpClient.connect(ftpHost, ftpPort);
        if (!ftpClient.login(ftpUser, ftpPassword)) {
            throw new IOException("FTP login failed");
        }
        // Protect the data connections as well, not only the control connection
        ftpClient.execPBSZ(0);
        ftpClient.execPROT("P");
    }

    /**
     * The listener logs every command and reply with the thread name and epoch milliseconds, so a
     * run can be traced in the log.
     */
    private static FTPSClient createFTPClient() {
        FTPSClient ftpClient = new FTPSClient();
        ftpClient.addProtocolCommandListener(new ProtocolCommandListener() {
            @Override
            public void protocolCommandSent(ProtocolCommandEvent event) {
                // Keep the password out of the log
                String message = "PASS".equalsIgnoreCase(event.getCommand()) ? "PASS ******" : event.getMessage();
                Logger.logInfo(String.format("[%s][%d] Command sent : [%s]-%s", Thread.currentThread().getName(), System.currentTimeMillis(), event.getCommand(), message), TAG);
            }

            @Override
            public void protocolReplyReceived(ProtocolCommandEvent event) {
                Logger.logInfo(String.format("[%s][%d] Reply received : %s", Thread.currentThread().getName(), System.currentTimeMillis(), event.getMessage()), TAG);
            }
        });
        return ftpClient;
    }


    /**
     * Android instantiates the service through this constructor. It installs this class's task,
     * flag and description into the base's shared static fields.
     */
    public FtpSyncService() {
        BaseTimedExecutionService.task = task;
        // Read when the service is created, not when the class was loaded
        BaseTimedExecutionService.isServiceEnabled = ApplicationContext.Application.isAutomaticFtpSyncEnabled();
        BaseTimedExecutionService.description = DESCRIPTION;
    }

    public FtpSyncService(Context context) {
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Returns false if any file of the folder could not be uploaded.
     */
    private static boolean uploadFolder(FTPSClient ftpClient, File localFolder, String remoteFolderPath) throws IOException {
        // Mirrors the local tree. For a folder holding a.txt and sub/b.txt, it stores
        // remoteFolderPath/a.txt, creates remoteFolderPath/sub and stores b.txt there. A failed
        // file is logged and not retried.
        boolean success = true;
        if (!ftpClient.makeDirectory(remoteFolderPath)) {
            Logger.logWarning("Failed to create directory or already exists: " + remoteFolderPath, TAG);
        }

        File[] files = localFolder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    String remoteFilePath = remoteFolderPath + "/" + file.getName();
                    try (BufferedInputStream inputStream = new BufferedInputStream(Files.newInputStream(file.toPath()))) {
                        // Set before every file because a new session after a reconnect starts in
                        // ASCII type, which would alter line endings in binary data.
                        ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                        if (!ftpClient.storeFile(remoteFilePath, inputStream)) {
                            Logger.logWarning("Upload failed: " + file.getName(), TAG);
                            success = false;
                        } else {
                            Logger.logInfo("Successfully uploaded: " + file.getName(), TAG);
                        }
                    } catch (IOException e) {
                        Logger.logException(e, "uploadFolder", TAG);
                        success = false;
                        // Reconnects only when the exception dropped the connection; an open
                        // connection is reused for the next file.
                        if (!ftpClient.isConnected()) {
                            reconnectFTP(ftpClient);
                        }
                    }
                } else if (file.isDirectory()) {
                    // A failure anywhere in a subfolder marks the whole folder as failed.
                    if (!uploadFolder(ftpClient, file, remoteFolderPath + "/" + file.getName())) {
                        success = false;
                    }
                }
            }
        }
        return success;
    }

    /**
     * Errors are only logged, so the caller moves on to the next file whether or not the reconnect
     * worked.
     */
    private static void reconnectFTP(FTPSClient ftpClient) {
        try {
            if (ftpClient.isConnected()) {
                ftpClient.logout();
                ftpClient.disconnect();
            }
            ftpClient.setControlKeepAliveTimeout(300);
            ftpClient.setConnectTimeout(30000);
            ftpClient.setDataTimeout(30000);
            connectAndLogin(ftpClient);
            ftpClient.enterLocalPassiveMode();
            Logger.logInfo("Reconnected to FTP server.", TAG);
        } catch (IOException e) {
            Logger.logException(e, "reconnectFTP", TAG);
        }
    }

    /**
     * Deletes depth first, because a directory can be deleted only once it is empty. Failures are
     * logged and not passed to the caller.
     */
    private static void deleteFolder(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteFolder(file);
                } else {
                    if (file.delete()) {
                        Logger.logInfo(file.getAbsolutePath() + " deleted successfully", TAG);
                    } else {
                        Logger.logInfo(file.getAbsolutePath() + " deletion failed", TAG);
                    }
                }
            }
        }

        if (folder.delete()) {
            Logger.logInfo(folder.getAbsolutePath() + " deleted successfully", TAG);
        } else {
            Logger.logInfo(folder.getAbsolutePath() + " deletion failed", TAG);
        }
    }
}
