/*
 * Builds the general settings screen from an XML resource and binds its preferences to values kept
 * through SharedPreferencesManager. Four display switches each enable or disable one dependent
 * field, and six text fields show their stored value, or a default, as summary. The flat-rate
 * switch disables the tax value and UID fields while it is on. Each setup first reads the stored
 * value to set the starting UI state, then installs a change listener that writes the new value
 * back and refreshes the same UI state, so storage and screen stay in step.
 */
package at.chaos.wellnesmanagement.ui.settings;

import android.os.Bundle;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import at.chaos.wellnesmanagement.R;
import at.chaos.wellnesmanagement.utility.SharedPreferencesManager;

public class GeneralSettingsFragment extends PreferenceFragmentCompat {
    public static final String TAG = "GeneralSettingsFragment"; //$NON-NLS-1$

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Must run first, because every findPreference call below searches the hierarchy this
        // creates.
        setPreferencesFromResource(R.xml.settings_general, rootKey);

        // Each pair links a switch key to the field it controls. With the short overload the field
        // is enabled exactly when the switch is on, and a key missing from the XML leaves that
        // pair unwired.
        setupPreferenceToggle("pref_show_name_in_invoice", "pref_user_name");
        setupPreferenceToggle("pref_show_phone_number_in_invoice", "pref_phone");
        setupPreferenceToggle("pref_show_mail_address", "pref_mail_address");
        setupPreferenceToggle("pref_show_sterilisation_protocol_id", "pref_steri_protocol_id");

        // These defaults only fill the summary when nothing is stored or the stored text is empty.
        // updateEditTextSummary never writes them to storage.
        updateEditTextSummary("pref_uid_number", "UID1234423432413");  // $NON-NLS$
        updateEditTextSummary("pref_invoice_title", "Green Valley");  // $NON-NLS$
        updateEditTextSummary("pref_invoice_subtitle", "Die Wellness Oase");  // $NON-NLS$
        updateEditTextSummary("pref_company_url", "www.greenvalley.example");  // $NON-NLS$
        updateEditTextSummary("pref_tax_value", getString(R.string.default_tax_value));  // $NON-NLS$
        // pref_steri_protocol_id is also the dependent of a switch above, so it gets both an
        // enabled state from that switch and its own summary listener here.
        updateEditTextSummary("pref_steri_protocol_id", getString(R.string.one));  // $NON-NLS$

        SwitchPreferenceCompat isFlatratePreference = findPreference("pref_is_flat_rate");  // $NON-NLS$
        EditTextPreference taxValuePreference = findPreference("pref_tax_value");  // $NON-NLS$
        EditTextPreference uidNumberPreference = findPreference("pref_uid_number");  // $NON-NLS$

        // If any of the three preferences is absent, the whole flat-rate wiring is skipped: the
        // switch gets no listener and both fields keep their XML enabled state.
        if (isFlatratePreference == null || taxValuePreference == null || uidNumberPreference == null) return;

        // The stored flag, not the switch's own state, decides the checked state and which fields
        // are editable. Default is on, as ApplicationContext reads it for invoices and receipts.
        boolean isFlatRateEnabled = SharedPreferencesManager.get(requireContext(), "pref_is_flat_rate", true);  // $NON-NLS$

        isFlatratePreference.setChecked(isFlatRateEnabled);
        taxValuePreference.setEnabled(!isFlatRateEnabled);
        uidNumberPreference.setEnabled(!isFlatRateEnabled);

        // The listener captures both fields, which is why they are looked up and null-checked
        // above. Example: switching flat rate on stores true and disables tax value and UID
        // together.
        isFlatratePreference.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean isFlatrate = (Boolean) newValue;
            SharedPreferencesManager.put(requireContext(), "pref_is_flat_rate", isFlatrate);

            taxValuePreference.setEnabled(!isFlatrate);
            uidNumberPreference.setEnabled(!isFlatrate);

            return true;
        });
    }

    /**
     * No inversion and empty texts, so the switch keeps its XML title and summary and the
     * dependent simply follows the switch.
     */
    private void setupPreferenceToggle(String preferenceKey, String dependentKey) {
        setupPreferenceToggle(preferenceKey, dependentKey, false, "", "", "", "");  // $NON-NLS$
    }

    /**
     * Reads the stored flag, with false as the fallback, and applies it to the switch and the
     * dependent, then keeps both updated on change. With invert the dependent is enabled while the
     * flag is false.
     */
    private void setupPreferenceToggle(String preferenceKey, String dependentKey, boolean invert, String titleTrue, String summaryTrue, String titleFalse, String summaryFalse) {
        SwitchPreferenceCompat switchPreference = findPreference(preferenceKey);
        Preference dependentPreference = findPreference(dependentKey);

        if (switchPreference == null || dependentPreference == null) return;

        boolean isEnabled = SharedPreferencesManager.get(requireContext(), preferenceKey, false);
        // Both variants must be non-empty. Example: titleTrue "On" with an empty titleFalse leaves
        // the XML title unchanged.
        if (!titleTrue.isEmpty() && !titleFalse.isEmpty()) switchPreference.setTitle(isEnabled ? titleTrue : titleFalse);
        if (!summaryTrue.isEmpty() && !summaryFalse.isEmpty()) switchPreference.setSummary(isEnabled ? summaryTrue : summaryFalse);
        switchPreference.setChecked(invert ? !isEnabled : isEnabled);
        dependentPreference.setEnabled(invert ? !isEnabled : isEnabled);

        switchPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean isFlagEnabled = (boolean) newValue;
            SharedPreferencesManager.put(requireContext(), preferenceKey, isFlagEnabled);
            if (!titleTrue.isEmpty() && !titleFalse.isEmpty()) switchPreference.setTitle(isFlagEnabled ? titleTrue : titleFalse);
            if (!summaryTrue.isEmpty() && !summaryFalse.isEmpty()) switchPreference.setSummary(isFlagEnabled ? summaryTrue : summaryFalse);
            dependentPreference.setEnabled(invert ? !isFlagEnabled : isFlagEnabled);
            // Returning true accepts the change, so the switch's checked state matches the value
            // just stored.
            return true;
        });
    }

    /**
     * Shows the stored text as summary, or defaultValue when that text is empty, and keeps the
     * summary updated on each edit.
     */
    private void updateEditTextSummary(String key, String defaultValue) {
        EditTextPreference preference = findPreference(key);
        if (preference == null) return;

        // defaultValue is passed as the fallback, so an unset key shows the default. An empty
        // stored string is caught on the next line.
        String savedValue = String.valueOf(SharedPreferencesManager.get(requireContext(), key, defaultValue));
        preference.setSummary(savedValue.isEmpty() ? defaultValue : savedValue);

        preference.setOnPreferenceChangeListener((preference1, newValue) -> {
            // newValue is stored as given, even when empty. Only the summary falls back. Example:
            // clearing the tax value stores an empty text but shows the default tax string again.
            SharedPreferencesManager.put(requireContext(), key, newValue);
            preference.setSummary((newValue != null && !newValue.toString().isEmpty()) ? newValue.toString() : defaultValue);
            return true;
        });
    }
}
