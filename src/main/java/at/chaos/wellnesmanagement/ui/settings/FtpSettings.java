/*
 * Provides the FTP synchronisation settings screen, with change listeners that write values
 * straight to SharedPreferencesManager. A master switch enables or disables every dependent
 * preference, and the time preference stays usable only while both the master switch and the
 * automatic-sync switch are on. Connection checks log in over FTPS on a single-thread executor,
 * store the outcome and show it in the check summary, with a dialog only for user-started checks.
 * The static notifySyncSummaryChanged stores a last-sync text and broadcasts it; a receiver
 * registered while the fragment is resumed reloads that text into the sync summary.
 */
package at.chaos.wellnesmanagement.ui.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import at.chaos.wellnesmanagement.R;
import at.chaos.wellnesmanagement.utility.ApplicationContext;
import at.chaos.wellnesmanagement.utility.DateTimeParser;
import at.chaos.wellnesmanagement.utility.DialogBuilder;
import at.chaos.wellnesmanagement.utility.Logger;
import at.chaos.wellnesmanagement.utility.SharedPreferencesManager;
import at.chaos.wellnesmanagement.utility.scheduled_services.ftp.FtpSyncService;

import java.io.IOException;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;
import org.apache.commons.net.ftp.FTPSClient;

public class FtpSettings extends PreferenceFragmentCompat {

    public static final String TAG = "FtpSettings";

    /**
     * Runs connection checks one at a time off the main thread.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BroadcastReceiver ftpSyncReceiver;
    /**
     * Kept as a field so the callbacks posted by checkFtpConnection can update the check summary.
     */
    private Preference checkFtpConnectionPreference;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_ftp, rootKey);

        EditTextPreference ftpHostPreference = findPreference("pref_ftp_sync_host");
        EditTextPreference ftpPortPreference = findPreference("pref_ftp_sync_port");
        EditTextPreference ftpUserPreference = findPreference("pref_ftp_sync_user");
        EditTextPreference ftpPasswordPreference = findPreference("pref_ftp_sync_password");

        checkFtpConnectionPreference = findPreference("pref_ftp_sync_check_connection");
        Preference timePreference = findPreference("pref_ftp_sync_time");
        Preference syncPreference = findPreference("pref_ftp_sync_last_sync");

        SwitchPreferenceCompat autoSyncPref = findPreference("pref_enable_automatic_ftp_sync");
        // Both preferences must exist; the switch and the time preference start from the stored
        // flag, which defaults to false.
        if (autoSyncPref != null && timePreference != null) {
            boolean isSyncEnabled = SharedPreferencesManager.get(requireContext(), "pref_enable_automatic_ftp_sync", false);
            autoSyncPref.setChecked(isSyncEnabled);
            timePreference.setEnabled(isSyncEnabled);

            // The listener persists the new value itself and makes the time preference follow it.
            autoSyncPref.setOnPreferenceChangeListener((preference, newValue) -> {
                SharedPreferencesManager.put(requireContext(), "pref_enable_automatic_ftp_sync", (Boolean) newValue);
                timePreference.setEnabled((Boolean) newValue);

                return true;
            });
        }

        SwitchPreferenceCompat enableFtpSyncPref = findPreference("pref_enable_ftp_sync");
        if (enableFtpSyncPref != null) {
            boolean initialValue = SharedPreferencesManager.get(requireContext(), "pref_enable_ftp_sync", false);
            enableFtpSyncPref.setChecked(initialValue);
            // Runs after the automatic-sync switch was set from storage above, because
            // togglePreferences reads that switch's checked state.
            togglePreferences(initialValue);

            enableFtpSyncPref.setOnPreferenceChangeListener((preference, newValue) -> {
                boolean isEnabled = (Boolean) newValue;
                // Preferences are toggled first, then the new master flag is stored.
                togglePreferences(isEnabled);
                SharedPreferencesManager.put(requireContext(), "pref_enable_ftp_sync", isEnabled);
                return true;
            });
        }

        // Each call sets the initial summary and installs the change listener for one field, with
        // its fallback text taken from a string resource.
        updateEditTextSummary("pref_ftp_sync_host", getString(R.string._127_0_0_1));
        updateEditTextSummary("pref_ftp_sync_port", getString(R.string._21));
        updateEditTextSummary("pref_ftp_sync_user", getString(R.string.default_username));
        updateEditTextSummary("pref_ftp_sync_password", getString(R.string.empty));

        Preference checkConnectionPreference = findPreference("pref_ftp_sync_check_connection");
        if (checkConnectionPreference != null) {
            // On every creation the check summary starts as unknown, not as the last stored
            // result.
            checkConnectionPreference.setSummary(getString(R.string.status_unknown));

            checkConnectionPreference.setOnPreferenceClickListener(preference -> {
                checkFtpConnection(true);
                return true;
            });
        }

        // When FTP sync is enabled, opening the screen runs a check that updates the summary
        // without showing a dialog.
        if (ApplicationContext.Application.isFtpSyncEnabled()) {
            checkFtpConnectionSilently();
        }

        if (syncPreference != null) {
            syncPreference.setOnPreferenceClickListener(preference -> {
                // Calls run() on FtpSyncService.task directly from the click listener.
                FtpSyncService.task.run();
                return true;
            });
        }

        if (timePreference != null) {
            // The schedule defaults to 12:00 when no hour or minute is stored.
            int hour = SharedPreferencesManager.get(getContext(), "pref_ftp_sync_scheduled_hour", 12);
            int minute = SharedPreferencesManager.get(getContext(), "pref_ftp_sync_scheduled_minute", 0);
            timePreference.setSummary(String.format(getString(R.string.ftp_synchronisation_is_scheduled_for_23_30), hour, minute));
        }

        updateSyncPreference();
    }

    /**
     * Every listed key must exist, or requireNonNull throws a NullPointerException. Disabling
     * turns everything off; enabling turns everything on, then narrows the time preference to the
     * automatic-sync state.
     */
    private void togglePreferences(boolean isEnabled) {
        Objects.<Preference>requireNonNull(findPreference("pref_ftp_sync_host")).setEnabled(isEnabled);
        Objects.<Preference>requireNonNull(findPreference("pref_ftp_sync_port")).setEnabled(isEnabled);
        Objects.<Preference>requireNonNull(findPreference("pref_ftp_sync_user")).setEnabled(isEnabled);
        Objects.<Preference>requireNonNull(findPreference("pref_ftp_sync_password")).setEnabled(isEnabled);
        Objects.<Preference>requireNonNull(findPreference("pref_enable_automatic_ftp_sync")).setEnabled(isEnabled);
        Objects.<Preference>requireNonNull(findPreference("pref_ftp_sync_last_sync")).setEnabled(isEnabled);
        Objects.<Preference>requireNonNull(findPreference("pref_ftp_sync_check_connection")).setEnabled(isEnabled);
        Objects.<Preference>requireNonNull(findPreference("pref_ftp_sync_time")).setEnabled(isEnabled);

        if (isEnabled) {
            // With the master switch on but automatic sync off, the time preference ends up
            // disabled.
            boolean autoSyncEnabled = Objects.requireNonNull((SwitchPreferenceCompat) findPreference("pref_enable_automatic_ftp_sync")).isChecked();
            Objects.<Preference>requireNonNull(findPreference("pref_ftp_sync_time")).setEnabled(autoSyncEnabled);
        }
    }

    /**
     * The password summary always shows the hidden-password text. Other fields show the stored
     * value, or defaultValue when it is empty.
     */
    private void updateEditTextSummary(String key, String defaultValue) {
        EditTextPreference preference = findPreference(key);
        if (preference != null) {
            // String.valueOf turns any stored type into text for the summary.
            String value = String.valueOf(SharedPreferencesManager.get(requireContext(), key, defaultValue));

            if (key.equals("pref_ftp_sync_password")) {
                preference.setSummary(getString(R.string.hidden_password));
            } else {
                preference.setSummary(value.isEmpty() ? defaultValue : value);
            }

            preference.setOnPreferenceChangeListener((pref, newValue) -> {
                // The new value is stored under the same key. An empty entry, for example an
                // emptied port, makes the summary fall back to defaultValue.
                SharedPreferencesManager.put(requireContext(), key, newValue);
                if (key.equals("pref_ftp_sync_password")) {
                    preference.setSummary(getString(R.string.hidden_password));
                } else {
                    preference.setSummary(newValue == null || newValue.toString().isEmpty() ? defaultValue : newValue.toString());
                }
                return true;
            });
        }
    }

    private void checkFtpConnectionSilently() {
        checkFtpConnection(false);
    }

    private void checkFtpConnection(boolean showDialog) {
        // Taken now, so a check that ends after the screen was left still stores its result
        Context context = requireContext();
        executorService.execute(() -> {
            // Settings are read inside the task, so a check uses the values stored when it starts
            // running, not when it was queued.
            String host = SharedPreferencesManager.get(context, "pref_ftp_sync_host", context.getString(R.string._127_0_0_1));
            String port = SharedPreferencesManager.get(context, "pref_ftp_sync_port", context.getString(R.string._21));
            String user = SharedPreferencesManager.get(context, "pref_ftp_sync_user", context.getString(R.string.default_username));
            String password = SharedPreferencesManager.get(context, "pref_ftp_sync_password", context.getString(R.string.empty));

            FTPSClient ftpsClient = createFTPSClient();
            boolean success = false;

            try {
                // A non-numeric port such as "abc" throws NumberFormatException, which is logged
                // and leaves success false.
                ftpsClient.connect(host, Integer.parseInt(port));
                ftpsClient.enterLocalPassiveMode();
                // Passive mode is set after connecting; the check succeeds only if login returns
                // true.
                success = ftpsClient.login(user, password);
            } catch (IOException | NumberFormatException e) {
                Logger.logException(e, "checkFtpConnection", TAG);
            } finally {
                // Logout and disconnect run even when connect failed; an IOException from them is
                // logged and does not change the result.
                try {
                    ftpsClient.logout();
                    ftpsClient.disconnect();
                } catch (IOException e) {
                    Logger.logException(e, "checkFtpConnection", TAG);
                }
            }

            // Copied into a final variable so the posted lambda can capture it.
            final boolean isConnected = success;

            mainHandler.post(() -> {
                if (isConnected) {
                    // The dialog needs both a user-started check and an attached fragment. The
                    // stored status and the summary are updated in either case.
                    if (showDialog && isAdded()) {
                        DialogBuilder.showMessageDialog(requireContext(),
                                getString(R.string.success),
                                getString(R.string.ftp_connection_successful),
                                getString(R.string.ok));
                    }
                    SharedPreferencesManager.put(context, "pref_ftp_sync_check_connection", context.getString(R.string.status_available));
                    checkFtpConnectionPreference.setSummary(context.getString(R.string.status_available));
                } else {
                    if (showDialog && isAdded()) {
                        DialogBuilder.showMessageDialog(requireContext(),
                                getString(R.string.ftp_connection_error),
                                getString(R.string.ftp_connection_failed),
                                getString(R.string.ok));
                    }
                    SharedPreferencesManager.put(context, "pref_ftp_sync_check_connection", context.getString(R.string.status_unavailable));
                    checkFtpConnectionPreference.setSummary(context.getString(R.string.status_unavailable));
                }
            });
        });
    }

    /**
     * Attaches a listener that logs every command sent and every reply received, with the thread
     * name and a millisecond timestamp.
     */
    private static FTPSClient createFTPSClient() {
        FTPSClient ftpsClient = new FTPSClient();
        ftpsClient.addProtocolCommandListener(new ProtocolCommandListener() {
            @Override
            public void protocolCommandSent(ProtocolCommandEvent event) {
                // Keep the password sent with PASS out of the log
                String message = "PASS".equalsIgnoreCase(event.getCommand()) ? "PASS *******" : event.getMessage();
                String logMessage = String.format("[%s][%d] Command sent : [%s]-%s",
                        Thread.currentThread().getName(),
                        System.currentTimeMillis(),
                        event.getCommand(),
                        message);
                Logger.logInfo(logMessage, TAG);
            }

            @Override
            public void protocolReplyReceived(ProtocolCommandEvent event) {
                String logMessage = String.format("[%s][%d] Reply received : %s",
                        Thread.currentThread().getName(),
                        System.currentTimeMillis(),
                        event.getMessage());
                Logger.logInfo(logMessage, TAG);
            }
        });
        return ftpsClient;
    }

    /**
     * Static, so sync code can call it without a fragment. The text is the last-sync label, the
     * current date and time, a newline and the success or failure status. It is stored before
     * broadcasting because the receiver reads it back from storage.
     */
    public static void notifySyncSummaryChanged(Context context, boolean syncResult) {
        String formattedDate = DateTimeParser.formatDateTime(new Date());
        String summaryText = context.getString(R.string.last_sync) +
                formattedDate + "\n" +
                context.getString(syncResult ? R.string.status_success : R.string.status_failure);

        SharedPreferencesManager.put(context, "pref_ftp_sync_last_sync_summary", summaryText);
        // The receiver that handles this action is registered as not exported, so it updates only
        // while some instance is resumed.
        context.sendBroadcast(new Intent("UPDATE_FTP_SYNC_PREFERENCE"));
    }

    private void updateSyncPreference() {
        Preference syncPreference = findPreference("pref_ftp_sync_last_sync");
        if (syncPreference != null) {
            // Falls back to the default status text until a first summary has been stored.
            String summary = SharedPreferencesManager.get(getContext(), "pref_ftp_sync_last_sync_summary", getString(R.string.default_sync_Status));
            syncPreference.setSummary(summary);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is created on each resume and registered for the action broadcast by
        // notifySyncSummaryChanged.
        ftpSyncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("UPDATE_FTP_SYNC_PREFERENCE".equals(intent.getAction())) {
                    updateSyncPreference();
                }
            }
        };
        ContextCompat.registerReceiver(
                requireContext(),
                ftpSyncReceiver,
                new IntentFilter("UPDATE_FTP_SYNC_PREFERENCE"),
                ContextCompat.RECEIVER_NOT_EXPORTED
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A running check still finishes
        executorService.shutdown();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered on pause, so broadcasts sent while paused are not seen; the summary is
        // otherwise refreshed only when the screen is created.
        if (ftpSyncReceiver != null) {
            requireContext().unregisterReceiver(ftpSyncReceiver);
        }
    }
}
