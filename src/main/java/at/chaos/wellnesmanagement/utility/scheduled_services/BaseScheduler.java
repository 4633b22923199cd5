/*
 * Schedules a one-shot exact wake-up alarm that broadcasts to TimedExecutionReceiver at the next
 * occurrence of a given hour and minute. The alarm carries a tag in the "Tag" extra, and the
 * receiver uses it to pick the service to start. Subclasses implement scheduleFromPreferences to
 * read the time from their own preferences and pass it to scheduleTask.
 */
package at.chaos.wellnesmanagement.utility.scheduled_services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import at.chaos.wellnesmanagement.R;

import java.util.Calendar;

public abstract class BaseScheduler {

    private final Context context;

    protected BaseScheduler(Context context) {
        this.context = context;
    }


    protected abstract void scheduleFromPreferences(String tag);

    public void scheduleTask(int hour, int minute, String tag) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, TimedExecutionReceiver.class);
        intent.putExtra("Tag", tag);
        // The request code is the tag's hash. Scheduling again with the same tag therefore yields
        // an equal PendingIntent, and the alarm manager replaces the earlier alarm instead of
        // adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, tag.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);

        // A time already past today moves to tomorrow. At 14:30, a request for 12:00 fires at
        // 12:00 the next day, while a request for 15:00 still fires today.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (alarmManager.canScheduleExactAlarms()) {
                // Exact scheduling allowed
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            } else {
                // Inform user
                Toast.makeText(context, context.getString(R.string.unable_to_schedule_task), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Below Android 12 exact alarms need no permission
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }
}
