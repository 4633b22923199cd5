/*
 * Gives static access to the application context and the current activity, and reads app settings
 * through SharedPreferencesManager. onCreate stores the running Application instance in a static
 * field. Every static accessor, including those of the nested Application class, reaches the
 * context through getContext, so none of them may run before onCreate. The activity passed to
 * setActivity is held only weakly, so it can still be garbage collected.
 */
package at.chaos.wellnesmanagement.utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.ref.WeakReference;

public class ApplicationContext extends android.app.Application {

    public static final String TAG = ApplicationContext.class.getSimpleName();
    private static WeakReference<Activity> currentActivity;
    private static ApplicationContext instance;

    public static void setActivity(Activity activity) {
        ApplicationContext.currentActivity = new WeakReference<>(activity);
    }

    /**
     * Returns null when setActivity was never called or when the referenced activity has already
     * been collected.
     */
    public static Activity getActivity() {
        if (currentActivity != null) {
            return currentActivity.get();
        } else {
            return null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Throws NullPointerException if called before onCreate has stored the instance.
     */
    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static class Application {

        /**
         * Computed once, when this nested class is first loaded, so that first use must come after
         * onCreate. For a package named p the value is p.provider, the FileProvider authority used
         * for backup and update files.
         */
        public static final String PACKAGE_AUTHORITY = ApplicationContext.getContext().getPackageName() + ".provider";

        public static boolean isFlatRateModeEnabled() {
            return SharedPreferencesManager.get(ApplicationContext.getContext(), "pref_is_flat_rate", true);
        }

        public static boolean showNameOnInvoice() {
            return SharedPreferencesManager.get(ApplicationContext.getContext(), "pref_show_name_in_invoice", false);
        }

        public static boolean showPhoneNumberOnInvoice() {
            return SharedPreferencesManager.get(ApplicationContext.getContext(), "pref_show_phone_number_in_invoice", false);
        }

        public static boolean showMailAddressOnInvoice() {
            return SharedPreferencesManager.get(ApplicationContext.getContext(), "pref_show_mail_address", false);
        }

        public static boolean isAutomaticBackupEnabled() {
            return SharedPreferencesManager.get(ApplicationContext.getContext(), "pref_enable_backup", false);
        }

        public static boolean isFtpSyncEnabled() {
            return SharedPreferencesManager.get(ApplicationContext.getContext(), "pref_enable_ftp_sync", false);
        }

        public static boolean isAutomaticFtpSyncEnabled() {
            // The automatic flag is read only when FTP sync itself is on; otherwise the result is
            // false.
            return isFtpSyncEnabled() && SharedPreferencesManager.get(ApplicationContext.getContext(), "pref_enable_automatic_ftp_sync", false);
        }

        public static String getAppVersion() {
            try {
                return ApplicationContext.getContext().getPackageManager().getPackageInfo(ApplicationContext.getContext().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.logException(e, "getAppVersion", TAG);
            }
            // "-" is returned as the version text when the package lookup fails.
            return "-";
        }

        public static boolean isCardPaymentEnabled() {
            return SharedPreferencesManager.get(ApplicationContext.getContext(), "pref_is_card_payment_enabled", false);
        }

        public static boolean isInfoLoggingEnabled() {
            return SharedPreferencesManager.get(ApplicationContext.getContext(), "pref_is_info_logging_enabled", false);
        }
    }
}
