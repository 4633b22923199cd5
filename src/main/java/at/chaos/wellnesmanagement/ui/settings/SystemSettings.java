/*
 * Builds the system settings screen. It shows the app version and the device's IP address, starts
 * an update check on tap, keeps the update URL editable, and mirrors the info logging switch into
 * SharedPreferencesManager. Version and IP are read once when the screen is created and are not
 * refreshed while it stays open.
 */
package at.chaos.wellnesmanagement.ui.settings;

import android.os.Bundle;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import at.chaos.wellnesmanagement.R;
import at.chaos.wellnesmanagement.utility.ApplicationContext;
import at.chaos.wellnesmanagement.utility.ApplicationUpdater;
import at.chaos.wellnesmanagement.utility.NetworkUtility;
import at.chaos.wellnesmanagement.utility.SharedPreferencesManager;

public class SystemSettings extends PreferenceFragmentCompat {
    public static final String TAG = "SystemSettings";  //$NON-NLS$

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_system, rootKey);

        Preference versionNumber = findPreference("pref_version_number"); // $NON-NLS$
        if (versionNumber != null) {
            versionNumber.setSummary(ApplicationContext.Application.getAppVersion());
        }

        Preference checkForUpdate = findPreference("pref_check_for_update"); // $NON-NLS$
        if (checkForUpdate != null) {
            checkForUpdate.setOnPreferenceClickListener(preference -> {
                // The tap counts as handled whatever the update check's outcome.
                ApplicationUpdater.checkForUpdate();
                return true;
            });
        }

        // This default is shown as summary only when nothing is stored; it is never written.
        updateEditTextSummary("pref_update_url", "https://api.github.com/repos/example-owner/example-repo/releases/latest"); // $NON-NLS$

        Preference ipAddress = findPreference("pref_ip"); // $NON-NLS$
        if (ipAddress != null) {
            ipAddress.setSummary(NetworkUtility.getIpAddress());
        }

        SwitchPreferenceCompat isInfoLoggingEnabledPreference = findPreference("pref_is_info_logging_enabled"); // $NON-NLS$
        if (isInfoLoggingEnabledPreference != null) {
            // Here the switch's own checked state is the source, unlike the other switches on
            // these screens. It is copied into storage on every creation, replacing any value
            // stored another way.
            boolean isInfoLoggingEnabled = isInfoLoggingEnabledPreference.isChecked();
            SharedPreferencesManager.put(requireContext(), "pref_is_info_logging_enabled", isInfoLoggingEnabled); // $NON-NLS$
            // Each toggle stores the new state, so storage matches the switch both after creation
            // and after changes.
            isInfoLoggingEnabledPreference.setOnPreferenceChangeListener((preference, newValue) -> {
                SharedPreferencesManager.put(requireContext(), "pref_is_info_logging_enabled", (boolean) newValue); // $NON-NLS$
                return true;
            });
        }
    }

    // Bearbeitbare Einstellungen (EditTextPreference)
    private void updateEditTextSummary(String key, String defaultValue) {
        // Same text helper as on the other settings screens. Clearing the URL shows the default
        // address again as summary.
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
