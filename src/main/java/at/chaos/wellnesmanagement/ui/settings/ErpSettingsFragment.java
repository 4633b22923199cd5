/*
 * Provides the ERP synchronisation settings screen. A DatabaseStore, set as the screen's
 * preference data store, routes the values of the XML-inflated preferences to
 * SharedPreferencesManager. Change listeners validate the URL and start date, reschedule through
 * ErpSchedule and refresh the time summary. Connection checks run on a single-thread executor and
 * post their result back to the main thread. The last-sync summary is refreshed from stored state
 * when the screen is created and whenever the sync-changed broadcast arrives while the fragment is
 * resumed, between onResume and onPause.
 */
package at.chaos.wellnesmanagement.ui.settings;

import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDataStore;
import androidx.preference.PreferenceFragmentCompat;

import at.chaos.wellnesmanagement.R;
import at.chaos.wellnesmanagement.erp.ErpClient;
import at.chaos.wellnesmanagement.erp.ErpSchedule;
import at.chaos.wellnesmanagement.erp.ErpSettings;
import at.chaos.wellnesmanagement.erp.ErpSync;
import at.chaos.wellnesmanagement.utility.DialogBuilder;
import at.chaos.wellnesmanagement.utility.QrCodeInputUtility;
import at.chaos.wellnesmanagement.utility.SharedPreferencesManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ErpSettingsFragment extends PreferenceFragmentCompat {

    public static final String TAG = "ErpSettingsFragment";
    /**
     * Key shared by the click listener in onCreatePreferences and by updateTime, which both look
     * up the schedule-time preference.
     */
    private static final String TIME = "pref_erp_sync_time";

    /**
     * One thread, so connection checks run one after another; it is shut down by onDestroy or
     * awaitBackgroundTasks.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BroadcastReceiver syncReceiver;

    /**
     * Builds a new ErpSettings on every call, so each caller reads the values stored at that
     * moment.
     */
    private ErpSettings settings() {
        return new ErpSettings(requireContext());
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Set before inflating, so the inflated preferences load and persist their values through
        // DatabaseStore.
        getPreferenceManager().setPreferenceDataStore(new DatabaseStore(requireContext()));
        setPreferencesFromResource(R.xml.settings_erp, rootKey);

        Preference enabled = findPreference("pref_enable_erp_sync");
        if (enabled != null)
            enabled.setOnPreferenceChangeListener((p, v) -> {
                Context appContext = requireContext().getApplicationContext();
                // Posted rather than run inline because a change listener runs before the new
                // value is persisted; by the time the posted block runs, ErpSchedule and
                // updateTime see the new enabled flag.
                mainHandler.post(() -> {
                    ErpSchedule.update(appContext, false);
                    updateTime();
                });
                return true;
            });

        EditTextPreference url = findPreference("pref_erp_url");
        if (url != null) {
            url.setOnBindEditTextListener(e -> e.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI));
            url.setSummaryProvider(p -> ((EditTextPreference) p).getText());
            // Returning false rejects the edit so the value is not stored; accept shows a toast in
            // that case.
            url.setOnPreferenceChangeListener((p, v) -> accept(ErpSettings.isValidUrl(String.valueOf(v))));
        }

        Preference key = findPreference("pref_erp_api_key");
        if (key != null) {
            new QrCodeInputUtility(this).configurePreference(key, "pref_erp_api_key", R.string.erp_api_key,
                    R.string.erp_api_key_dialog, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // The summary never shows the key itself: an empty stored key gives an empty summary,
            // and any other value gives the hidden-key text.
            key.setSummaryProvider(p -> SharedPreferencesManager.get(requireContext().getApplicationContext(), "pref_erp_api_key", "").isEmpty()
                    ? "" : getString(R.string.erp_api_key_hidden));
        }

        EditTextPreference startDate = findPreference("pref_erp_start_date");
        if (startDate != null) {
            startDate.setSummaryProvider(p -> {
                String value = ((EditTextPreference) p).getText();
                return value == null || value.trim().isEmpty() ? getString(R.string.erp_start_date_default) : value;
            });
            startDate.setOnPreferenceChangeListener((p, v) -> {
                String value = String.valueOf(v);
                // A blank start date is accepted; a non-blank one must parse, so "abc" is rejected
                // while "" or "   " passes.
                if (!value.trim().isEmpty() && ErpSettings.parseDate(value) == null) return accept(false);
                // Every accepted start date, blank included, resets the synced-until mark to 0.
                settings().setSyncedUntil(0L);
                return true;
            });
        }

        Preference time = findPreference(TIME);
        if (time != null) time.setOnPreferenceClickListener(p -> {
            ErpSettings current = settings();
            // The 24-hour picker opens on the stored hour and minute; picking a time goes through
            // setTime.
            new TimePickerDialog(requireContext(), (d, h, m) -> setTime(h, m),
                    current.getHour(), current.getMinute(), true).show();
            return true;
        });

        Preference check = findPreference("pref_erp_check_connection");
        if (check != null) {
            // Shows the last stored check result, or the unknown status if no check has been
            // stored yet.
            check.setSummary(settings().getState("pref_erp_check_connection", getString(R.string.status_unknown)));
            check.setOnPreferenceClickListener(p -> {
                checkConnection();
                return true;
            });
        }

        Preference sync = findPreference("pref_erp_last_sync");
        if (sync != null) sync.setOnPreferenceClickListener(p -> {
            ErpSync.runInBackground(requireContext());
            return true;
        });
        updateTime();
        updateSyncSummary();
    }

    /**
     * Passes the verdict through unchanged so change listeners can return it directly, and shows a
     * toast only for invalid values.
     */
    private boolean accept(boolean valid) {
        if (!valid) Toast.makeText(requireContext(), R.string.erp_invalid_value, Toast.LENGTH_SHORT).show();
        return valid;
    }

    /**
     * Both time parts are stored before ErpSchedule.update runs, then the summary is redrawn from
     * the new values.
     */
    void setTime(int hour, int minute) {
        SharedPreferencesManager.put(requireContext(), "pref_erp_sync_scheduled_hour", hour);
        SharedPreferencesManager.put(requireContext(), "pref_erp_sync_scheduled_minute", minute);
        ErpSchedule.update(requireContext(), true);
        updateTime();
    }

    private void updateTime() {
        Preference time = findPreference(TIME);
        if (time == null) return;
        ErpSettings settings = settings();
        time.setSummary(String.format(getString(R.string.erp_sync_scheduled_for), settings.getHour(), settings.getMinute()));
        // The time picker is usable only while sync is enabled.
        time.setEnabled(settings.isEnabled());
    }

    private void checkConnection() {
        // Both contexts and the settings are taken on the main thread, because requireContext
        // throws once the fragment is detached.
        Context appContext = requireContext().getApplicationContext();
        Context context = requireContext();
        ErpSettings settings = settings();
        executor.execute(() -> {
            ErpClient client = ErpClient.of(settings);
            // An unconfigured client is never pinged, because && short-circuits; any ping result
            // other than 200 counts as unavailable.
            boolean ok = client.isConfigured() && client.ping() == 200;
            String status = appContext.getString(ok ? R.string.status_available : R.string.status_unavailable);
            // The status is stored on the worker thread before posting, so it is kept even if the
            // fragment is gone when the check ends.
            settings.setState("pref_erp_check_connection", status);
            mainHandler.post(() -> {
                // The dialog and the summary update happen only while the fragment is still
                // attached.
                if (isAdded()) {
                    DialogBuilder.showMessageDialog(context,
                            appContext.getString(ok ? R.string.success : R.string.erp_unreachable),
                            appContext.getString(ok ? R.string.erp_connection_successful : R.string.erp_connection_failed),
                            appContext.getString(R.string.ok));
                    Preference check = findPreference("pref_erp_check_connection");
                    if (check != null) check.setSummary(status);
                }
            });
        });
    }

    private void updateSyncSummary() {
        Preference sync = findPreference("pref_erp_last_sync");
        if (sync != null) sync.setSummary(settings().getState("pref_erp_last_sync", getString(R.string.erp_default_status)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is made on each resume and registered as not exported, so only broadcasts
        // from inside the app reach it.
        syncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("at.chaos.wellnesmanagement.ERP_SYNC_CHANGED".equals(intent.getAction())) updateSyncSummary();
            }
        };
        ContextCompat.registerReceiver(requireContext(), syncReceiver,
                new IntentFilter("at.chaos.wellnesmanagement.ERP_SYNC_CHANGED"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared after unregistering so a second pause does not try to unregister it again.
        if (syncReceiver != null) {
            requireContext().unregisterReceiver(syncReceiver);
            syncReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        executor.shutdown();
    }

    /**
     * Stops new submissions, then waits up to timeoutMillis; returns true only if every queued
     * check finished in time. No further checks can run afterwards.
     */
    boolean awaitBackgroundTasks(long timeoutMillis) throws InterruptedException {
        executor.shutdown();
        return executor.awaitTermination(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Adapts the PreferenceDataStore callbacks for strings and booleans to
     * SharedPreferencesManager.
     */
    private static final class DatabaseStore extends PreferenceDataStore {
        private final Context context;

        DatabaseStore(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public void putString(String key, String value) {
            // Null is stored as an empty string and other values are trimmed, so " abc " is stored
            // as "abc".
            SharedPreferencesManager.put(context, key, value == null ? "" : value.trim());
        }

        @Override
        public String getString(String key, String defaultValue) {
            // A null default is replaced by "" for the lookup; if the lookup still returns null,
            // the caller's original default is returned.
            Object value = SharedPreferencesManager.get(context, key, defaultValue == null ? "" : defaultValue);
            return value == null ? defaultValue : String.valueOf(value);
        }

        @Override
        public void putBoolean(String key, boolean value) {
            SharedPreferencesManager.put(context, key, value);
        }

        @Override
        public boolean getBoolean(String key, boolean defaultValue) {
            Object value = SharedPreferencesManager.get(context, key, defaultValue);
            // A stored value that is not a Boolean is parsed from its text: "TRUE" gives true,
            // while "1" or "yes" give false.
            return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
        }
    }
}
