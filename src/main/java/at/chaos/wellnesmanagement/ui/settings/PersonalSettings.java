/*
 * Builds the personal settings screen and binds contact and address text fields, plus the
 * sterilisation protocol id, to stored values. Each field shows its value, or a default, as
 * summary. The country list shows a readable country name for the stored code, found by matching
 * the code against two parallel string arrays. Both helpers set the summary once from storage,
 * then refresh it through a change listener that also writes the new value.
 */
package at.chaos.wellnesmanagement.ui.settings;

import android.os.Bundle;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import at.chaos.wellnesmanagement.R;
import at.chaos.wellnesmanagement.utility.SharedPreferencesManager;

public class PersonalSettings extends PreferenceFragmentCompat {
    public static final String TAG = "PersonalSettings";  //$NON-NLS$

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_personal, rootKey);

        updateEditTextSummary("pref_user_name", getString(R.string.default_summary));  // $NON-NLS$
        updateEditTextSummary("pref_phone", getString(R.string.default_summary));  // $NON-NLS$
        updateEditTextSummary("pref_mail_address", getString(R.string.default_summary));  // $NON-NLS$
        updateEditTextSummary("pref_address_street", getString(R.string.default_summary));  // $NON-NLS$
        updateEditTextSummary("pref_address_postal", getString(R.string.default_summary));  // $NON-NLS$
        updateEditTextSummary("pref_address_city", getString(R.string.default_summary));  // $NON-NLS$
        // The same key is also wired on the general screen with R.string.one as its default, so
        // both screens show the same fallback.
        updateEditTextSummary("pref_steri_protocol_id", getString(R.string.one));  // $NON-NLS$
        // When the stored code is not found in the arrays, the summary shows the literal "AT" text
        // rather than a country name.
        updateCountryListPreferenceSummary("pref_address_country", "AT");  // $NON-NLS$
    }

    /**
     * Same pattern as the other settings screens: an empty stored text shows defaultValue, and
     * each edit is stored before the summary is refreshed.
     */
    private void updateEditTextSummary(String key, String defaultValue) {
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

    private void updateCountryListPreferenceSummary(String key, String defaultValue) {
        ListPreference listPreference = findPreference(key);
        if (listPreference == null) return;

        // When nothing is stored, this falls back to the list's own current value, so the summary
        // follows the XML default selection if there is one.
        String savedValue = SharedPreferencesManager.get(requireContext(), key, listPreference.getValue());
        String countryName = getCountryNameByCode(savedValue);
        listPreference.setSummary(countryName == null ? defaultValue : countryName);

        listPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            // The code is stored, not the display name. The name is looked up again only to build
            // the summary.
            String selectedCountryCode = newValue.toString();
            SharedPreferencesManager.put(requireContext(), key, selectedCountryCode);
            String selectedCountryName = getCountryNameByCode(selectedCountryCode);
            listPreference.setSummary(selectedCountryName != null ? selectedCountryName : defaultValue);
            return true;
        });
    }

    /**
     * Linear search over the codes. Index i in country_values must match index i in country_names,
     * or the wrong name is returned. A null or unknown code, for example "XX", gives null, and
     * callers then show the default.
     */
    private String getCountryNameByCode(String code) {
        String[] countryNames = getResources().getStringArray(R.array.country_names);
        String[] countryCodes = getResources().getStringArray(R.array.country_values);

        for (int i = 0; i < countryCodes.length; i++) {
            if (countryCodes[i].equals(code)) {
                return countryNames[i]; // Gib den lesbaren Namen zurück
            }
        }
        return null; // Fallback, falls der Code nicht gefunden wird
    }
}
