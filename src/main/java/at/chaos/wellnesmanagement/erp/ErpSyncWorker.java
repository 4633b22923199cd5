/*
 * This is the job that ErpSchedule plans. Each run calls ErpSync.run without force, so a
 * switched-off sync does nothing, and the run's result becomes the worker result.
 */
package at.chaos.wellnesmanagement.erp;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Runs the scheduled synchronisation with the accounting programme.
 */
public class ErpSyncWorker extends Worker {
    public ErpSyncWorker(Context context, WorkerParameters parameters) {
        super(context, parameters);
    }

    @Override
    public ListenableWorker.Result doWork() {
        // A missing configuration, an unreachable programme, or any rejected or skipped invoice
        // reports failure.
        return ErpSync.run(getApplicationContext(), false)
                ? ListenableWorker.Result.success()
                : ListenableWorker.Result.failure();
    }
}
