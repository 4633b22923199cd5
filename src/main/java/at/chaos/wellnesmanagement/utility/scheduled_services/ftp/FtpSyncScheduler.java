/*
 * Schedules the FTP sync alarm at the hour and minute stored in preferences, falling back to 12:00
 * when either is missing.
 */
package at.chaos.wellnesmanagement.utility.scheduled_services.ftp;

import android.content.Context;

import at.chaos.wellnesmanagement.utility.SharedPreferencesManager;
import at.chaos.wellnesmanagement.utility.scheduled_services.BaseScheduler;

public class FtpSyncScheduler extends BaseScheduler {
    public static final String TAG = "FtpSyncScheduler";
    /**
     * A separate reference is needed because the base class keeps its context private.
     */
    private final Context context;


    public FtpSyncScheduler(Context context) {
        super(context);

        this.context = context;
    }


    @Override
    public void scheduleFromPreferences(String tag) {
        super.scheduleTask(
                SharedPreferencesManager.get(context, "pref_ftp_sync_scheduled_hour", 12),
                SharedPreferencesManager.get(context, "pref_ftp_sync_scheduled_minute", 0),
                tag
        );
    }
}
