/*
 * Lets the user pick a daily time for a scheduled job from the settings screen. The constructor
 * reads the class names of a service and of a scheduler, plus a key prefix, from the layout's app
 * attributes. A click creates one instance of each class through its Context constructor and opens
 * a 24-hour time picker preset from the stored hour and minute. On confirmation it stores the new
 * time, has the scheduler schedule the task under the service's simple class name and shows the
 * time in the summary.
 */
package at.chaos.wellnesmanagement.preferences;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import at.chaos.wellnesmanagement.R;
import at.chaos.wellnesmanagement.utility.SharedPreferencesManager;
import at.chaos.wellnesmanagement.utility.scheduled_services.BaseScheduler;

public class TimePickerPreference extends Preference {

    private Object timedExecutionServiceInstance = null;
    private Object timedExecutionScheduleInstance = null;
    private String timedExecutionServiceClassName;
    private String timedExecutionSchedulerClassName;
    private String preferencePrefix;

    public TimePickerPreference(Context context, AttributeSet attr) {
        super(context, attr);

        // Without attributes all three stay null; a click then fails to load the classes and shows
        // no dialog.
        if (attr != null) {
            timedExecutionServiceClassName = attr.getAttributeValue("http://schemas.android.com/apk/res-auto",
                    "timedExecutionServiceClassName");
            timedExecutionSchedulerClassName = attr.getAttributeValue("http://schemas.android.com/apk/res-auto",
                    "timedExecutionScheduledClassName");
            preferencePrefix = attr.getAttributeValue("http://schemas.android.com/apk/res-auto",
                    "preferencePrefix");
        }
    }

    @Override
    protected void onClick() {
        super.onClick();

        // With prefix "sauna" the keys are "pref_sauna_scheduled_hour" and
        // "pref_sauna_scheduled_minute".
        String hourKey = "pref_" + preferencePrefix + "_scheduled_hour";
        String minuteKey = "pref_" + preferencePrefix + "_scheduled_minute";

        int hour = SharedPreferencesManager.get(getContext(), hourKey, 12);
        // Both default to 12, so the picker opens at 12:12 when nothing is stored.
        int minute = SharedPreferencesManager.get(getContext(), minuteKey, 12);

        try {
            timedExecutionServiceInstance = Class.forName(timedExecutionServiceClassName).getDeclaredConstructor(Context.class).newInstance(this.getContext());
            timedExecutionScheduleInstance = Class.forName(timedExecutionSchedulerClassName).getDeclaredConstructor(Context.class).newInstance(this.getContext());
        } catch (Exception e) {
            // Any reflection failure, such as an unknown class name or no constructor taking a
            // Context, ends the click silently with no dialog.
            return;
        }

        new TimePickerDialog(this.getContext(), (view, hourOfDay, minute1) -> {
            SharedPreferencesManager.put(getContext(), hourKey, hourOfDay);
            SharedPreferencesManager.put(getContext(), minuteKey, minute1);
            ((BaseScheduler)timedExecutionScheduleInstance).scheduleTask(hourOfDay, minute1, timedExecutionServiceInstance.getClass().getSimpleName());
            super.setSummary(String.format(
                    getContext().getString(R.string.next_planned_execution_02d_02d),
                    hourOfDay,
                    minute1));
        }, hour, minute, true).show();
    }
}
