/*
 * Base for short foreground services that run one shared Runnable when started. A subclass's
 * no-argument constructor fills the static task, description and enabled flag. onStartCommand then
 * checks the flag, shows a foreground notification on the channel created in onCreate, posts the
 * task to the main thread and stops the service 30 seconds later.
 */
package at.chaos.wellnesmanagement.utility.scheduled_services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import at.chaos.wellnesmanagement.R;

public abstract class BaseTimedExecutionService extends Service {
    /**
     * These fields are static, so every subclass shares them; they hold whatever the most recently
     * constructed subclass set.
     */
    protected static Runnable task;

    protected static String description;
    protected static boolean isServiceEnabled;
    private static final String CHANNEL_ID = "TimedExecutionServiceChannel";

    public BaseTimedExecutionService() {
    }

    public BaseTimedExecutionService(Runnable task) {
        BaseTimedExecutionService.task = task;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The channel must exist before onStartCommand builds a notification with CHANNEL_ID.
        createNotificationChannel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Either the subclass's feature is disabled or no constructor set a task. In both cases
        // the service stops without entering the foreground.
        if (!isServiceEnabled || task == null) {
            stopSelf();
            return Service.START_NOT_STICKY;
        }

        String appName = getString(R.string.app_name);
        String yourAppIsRunningInTheBackground = getString(R.string.your_app_is_running_in_the_background);
        // A null or empty description falls back to the generic background-running text.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(appName)
                .setContentText((description != null && !description.isEmpty()) ? description : yourAppIsRunningInTheBackground)
                .setSmallIcon(R.drawable.ic_sync)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        Notification notification = notificationBuilder.build();

        startForeground(1, notification);

        // Ensure the task runs on the main thread
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(task);

        // Stop the service after the task is (assuming) completed
        Handler stopHandler = new Handler(Looper.getMainLooper());
        // The stop fires 30 seconds after the post, whatever state the task is in.
        stopHandler.postDelayed(this::stopSelf, 30000);

        return Service.START_STICKY;
    }

    private void createNotificationChannel() {
        String name = getString(R.string.timed_execution_services);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
