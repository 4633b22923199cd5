/*
 * Turns the settings into one unique periodic WorkManager job, or cancels that job when the sync
 * is switched off. The job runs ErpSyncWorker daily at the chosen time, once a network is
 * connected. update is the entry point, and delayUntil only computes the wait before the first
 * run.
 */
package at.chaos.wellnesmanagement.erp;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Plans the daily synchronisation with the accounting programme and switches it off when it is
 * turned off in the settings. Without a network the upload waits until there is one again.
 */
public final class ErpSchedule {
    public static final String WORK_NAME = "erp_sync";

    private ErpSchedule() {
    }

    /** Plans the synchronisation following the settings. Keeps an existing plan unless replaceExisting. */
    public static void update(Context context, boolean replaceExisting) {
        ErpSettings settings = new ErpSettings(context);
        WorkManager workManager = WorkManager.getInstance(context);
        if (!settings.isEnabled()) {
            workManager.cancelUniqueWork(WORK_NAME);
            return;
        }
        long delay = delayUntil(System.currentTimeMillis(),
                settings.getHour(), settings.getMinute());
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(
                ErpSyncWorker.class, 1, TimeUnit.DAYS)
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .setConstraints(new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build())
                .addTag(WORK_NAME)
                .build();
        // KEEP leaves an existing plan, and its old time of day, untouched. A changed time
        // therefore only takes effect when replaceExisting is true.
        workManager.enqueueUniquePeriodicWork(WORK_NAME,
                replaceExisting
                        ? ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE
                        : ExistingPeriodicWorkPolicy.KEEP,
                request);
    }

    /** How long after the given moment the next run at the given time of day starts. */
    static long delayUntil(long now, int hour, int minute) {
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(now);
        next.set(Calendar.HOUR_OF_DAY, hour);
        next.set(Calendar.MINUTE, minute);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // Example: at 23:45 with a target of 23:30, today's 23:30 has passed, so the next run is
        // tomorrow at 23:30, 23 h 45 min away. A target equal to now also moves to tomorrow, so
        // the delay is never zero. Adding a calendar day keeps the wall clock time across daylight
        // saving changes.
        if (next.getTimeInMillis() <= now) {
            next.add(Calendar.DAY_OF_YEAR, 1);
        }
        return next.getTimeInMillis() - now;
    }
}
