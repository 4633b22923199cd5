/*
 * Builds the printer settings screen: an editable IP address and port, and a preference that tests
 * whether a TCP connection to that address can be opened. Each check reads address and port from
 * storage on a background executor and tries to connect within three seconds. It then posts the
 * outcome to the main thread, where the status text is stored and shown as summary. A silent check
 * runs when the screen is created, and tapping the check preference runs one that also shows a
 * result dialog. The context field must be set before any check is queued.
 */
package at.chaos.wellnesmanagement.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import at.chaos.wellnesmanagement.R;
import at.chaos.wellnesmanagement.utility.DialogBuilder;
import at.chaos.wellnesmanagement.utility.Logger;
import at.chaos.wellnesmanagement.utility.SharedPreferencesManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PrinterSettings extends PreferenceFragmentCompat {
    public static final String TAG = "PrinterSettings";
    /**
     * Set in onCreatePreferences. The background task uses this field instead of requireContext,
     * which throws once the fragment is detached.
     */
    private Context context = null;
    /**
     * Socket connects block, so checks run off the main thread, one after another on a single
     * thread. It is shut down when the screen is destroyed.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so runnables posted to it can update preferences and show dialogs.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_printer, rootKey);
        // Must come before checkPrinterConnection below, which reads this field on the executor
        // thread.
        this.context = requireContext();

        // Initialisierung der Standardwerte und Listener
        updateEditTextSummary("pref_printer_ip", getString(R.string.default_printer_ip)); // $NON-NLS$
        updateEditTextSummary("pref_printer_port", getString(R.string.default_printer_port)); // $NON-NLS$

        Preference checkConnection = findPreference("pref_printer_check_connection"); // $NON-NLS$
        if (checkConnection != null) {
            // Shows the status stored by the previous check, or the unknown-status text if no
            // check has stored one yet.
            checkConnection.setSummary(SharedPreferencesManager.get(requireContext(), "pref_printer_available", requireContext().getString(R.string.status_unknown))); // $NON-NLS$
            checkConnection.setOnPreferenceClickListener(preference -> {
                try {
                    // true requests a result dialog. Exceptions thrown while queuing, such as a
                    // rejected task after the executor was shut down, are logged instead of
                    // propagating.
                    checkPrinterConnection(true);
                } catch (Exception e) {
                    Logger.logException(e, "onCreatePreferences", TAG);  // $NON-NLS$
                }
                return true;
            });
        }

        // Prüfen, ob der Drucker verfügbar ist
        try {
            // A silent check on every creation refreshes the stored status without showing a
            // dialog.
            checkPrinterConnection(false);
        } catch (Exception e) {
            Logger.logException(e, "onCreatePreferences", TAG);  // $NON-NLS$
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A check still running finishes and stores its result; then the thread ends.
        executorService.shutdown();
    }

    private void checkPrinterConnection(boolean showMessage) {
        executorService.execute(() -> {
            // Values are read inside the task, so a check queued after an edit uses the newly
            // saved address and port.
            String ipAddress = SharedPreferencesManager.get(context, "pref_printer_ip", context.getString(R.string.default_printer_ip));  // $NON-NLS$
            String port = SharedPreferencesManager.get(context, "pref_printer_port", context.getString(R.string.default_printer_port));  // $NON-NLS$

            // status starts as unknown and title and message as the success texts. Every path
            // below replaces status, and only the failure paths replace title and message.
            String status = context.getString(R.string.status_unknown);
            String title = context.getString(R.string.connection_successful);
            String message = context.getString(R.string.connection_to_printer_established);

            try {
                // A failed lookup throws UnknownHostException. That is an IOException, but it lies
                // outside the inner try, so the outer catch logs it as an exception rather than a
                // warning.
                InetAddress address = InetAddress.getByName(ipAddress);

                try (Socket socket = new Socket()) {
                    // Integer.parseInt throws NumberFormatException for a non-numeric port, and
                    // InetSocketAddress rejects ports outside 0 to 65535 with
                    // IllegalArgumentException. Neither is an IOException, so both reach the outer
                    // catch. Example: port "abc" gives the unavailable status and an exception log
                    // entry. The socket is closed by try-with-resources as soon as the test ends.
                    socket.connect(new InetSocketAddress(address, Integer.parseInt(port)), 3000); // Timeout nach 3 Sekunden
                    status = context.getString(R.string.status_available);
                    Logger.logInfo("Connection to printer established. Address: " + ipAddress + ":" + port, TAG);  // $NON-NLS$
                } catch (IOException e) {
                    status = context.getString(R.string.status_unavailable);
                    title = context.getString(R.string.connection_failed);
                    message = context.getString(R.string.printer_is_not_available);
                    Logger.logWarning("Connection to printer could not be established. Address: " + ipAddress + ":" + port, TAG);  // $NON-NLS$
                }
            } catch (Exception e) {
                Logger.logException(e, "checkPrinterConnection", TAG);  // $NON-NLS$

                status = context.getString(R.string.status_unavailable);
                title = context.getString(R.string.connection_failed);
                message = context.getString(R.string.printer_is_not_available);
            }

            // Benutzer-Feedback auf dem Hauptthread
            String finalStatus = status;
            String finalTitle = title;
            String finalMessage = message;

            // The status is both stored and set as the summary, so the next opening shows it
            // before a new check finishes. The dialog only shows while the screen is still added.
            mainHandler.post(() -> {
                if (showMessage && isAdded()) DialogBuilder.showMessageDialog(context, finalTitle, finalMessage, getString(R.string.ok));

                // Zusammenfassung aktualisieren
                SharedPreferencesManager.put(context, "pref_printer_available", finalStatus);
                // Runs on the main thread after the check. requireNonNull throws if the check
                // preference is missing from the loaded XML.
                Objects.<Preference>requireNonNull(findPreference("pref_printer_check_connection")).setSummary(finalStatus); // $NON-NLS$
            });
        });
    }

    // Bearbeitbare Einstellungen (EditTextPreference)
    private void updateEditTextSummary(String key, String defaultValue) {
        // Editing IP or port stores the value but starts no new check. The status summary only
        // changes after the next check.
        EditTextPreference preference = findPreference(key);
        if (preference == null) return;

        String savedValue = String.valueOf(SharedPreferencesManager.get(requireContext(), key, defaultValue));
        preference.setSummary(savedValue.isEmpty() ? defaultValue : savedValue);

        preference.setOnPreferenceChangeListener((preference1, newValue) -> {
            SharedPreferencesManager.put(requireContext(), key, newValue);
            preference.setSummary((newValue != null && !newValue.toString().isEmpty()) ? newValue.toString() : defaultValue);
            return true;
        });
    }
}
