/*
 * Schedules the automatic backup alarm at the time stored in preferences, defaulting to 12:00 when
 * the hour or minute was never saved.
 */
package at.chaos.wellnesmanagement.utility.scheduled_services.backup;

import android.content.Context;

import at.chaos.wellnesmanagement.utility.SharedPreferencesManager;
import at.chaos.wellnesmanagement.utility.scheduled_services.BaseScheduler;

public class AutomaticBackupScheduler extends BaseScheduler {
    /**
     * A separate reference is kept because the base class's context field is private.
     */
    private final Context context;

    public AutomaticBackupScheduler(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void scheduleFromPreferences(String tag) {
        super.scheduleTask(
                SharedPreferencesManager.get(context, "pref_automatic_backup_scheduled_hour", 12),
                SharedPreferencesManager.get(context, "pref_automatic_backup_scheduled_minute", 0),
                tag
        );
    }
}
