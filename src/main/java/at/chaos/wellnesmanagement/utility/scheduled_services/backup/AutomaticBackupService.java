/*
 * Foreground service that creates a backup and exports preferences when its alarm fires, then
 * reports the outcome to the data-management settings. Its no-argument constructor installs its
 * task, description and enabled flag into the shared static fields of BaseTimedExecutionService,
 * which onStartCommand reads.
 */
package at.chaos.wellnesmanagement.utility.scheduled_services.backup;

import android.content.Context;
import android.content.Intent;

import at.chaos.wellnesmanagement.R;
import at.chaos.wellnesmanagement.ui.settings.DataManagementSettings;
import at.chaos.wellnesmanagement.utility.ApplicationContext;
import at.chaos.wellnesmanagement.utility.BackupService;
import at.chaos.wellnesmanagement.utility.Logger;
import at.chaos.wellnesmanagement.utility.scheduled_services.BaseTimedExecutionService;

import java.io.IOException;

public class AutomaticBackupService extends BaseTimedExecutionService {
    public static final String TAG = "AutomaticBackupService";
    /**
     * Resolved once when the class loads, so the application context must already be available by
     * then.
     */
    public static final String DESCRIPTION = ApplicationContext.getContext().getString(R.string.automaatic_backup_is_being_created);

    public static Runnable task = () -> {
        // Checked again when the task runs, so a backup disabled after the service was created is
        // skipped.
        if (!ApplicationContext.Application.isAutomaticBackupEnabled()) return;

        Context context = ApplicationContext.getContext();
        boolean success = true;
        try {
            BackupService.createBackupAndExportPreferences(context);
        } catch (IOException e) {
            Logger.logException(e, "AutomaticBackupTimedExecutionService", TAG);
            success = false;
        } finally {
            // Runs whether or not the backup threw, so the settings summary always receives the
            // result.
            DataManagementSettings.notifyBackupSummaryChanged(context, success);
        }
    };

    public AutomaticBackupService() {
        BaseTimedExecutionService.task = task;
        BaseTimedExecutionService.description = DESCRIPTION;
        // Read when the service is created, not when the class was loaded
        BaseTimedExecutionService.isServiceEnabled = ApplicationContext.Application.isAutomaticBackupEnabled();
    }

    /**
     * Sets none of the shared static fields.
     */
    public AutomaticBackupService(Context context) {
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
