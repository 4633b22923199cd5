/*
 * Receives the alarm broadcasts set by BaseScheduler and maps the "Tag" extra to a service. The
 * FTP sync tag starts FtpSyncService, and the backup tag starts AutomaticBackupService.
 */
package at.chaos.wellnesmanagement.utility.scheduled_services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import at.chaos.wellnesmanagement.utility.scheduled_services.backup.AutomaticBackupService;
import at.chaos.wellnesmanagement.utility.scheduled_services.ftp.FtpSyncService;

public class TimedExecutionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without a tag are ignored.
        if (intent == null || !intent.hasExtra("Tag"))
            return;

        String tag = intent.getStringExtra("Tag");
        Intent serviceIntent = null;
        // Any other tag leaves serviceIntent null, so nothing is started.
        switch (tag) {
            case FtpSyncService.TAG: // "FtpSyncService"
                serviceIntent = new Intent(context, FtpSyncService.class);
                break;
            case AutomaticBackupService.TAG: // "AutomaticBackupService"
                serviceIntent = new Intent(context, AutomaticBackupService.class);
                break;
        }

        if (serviceIntent != null) {
            context.startService(serviceIntent);
        }
    }
}
