/*
 * Builds the product settings screen. It has a switch for requiring product codes, an entry that
 * opens a revenue overview dialog from the database, and a card payment switch that enables the
 * payment fee field. Stored values set the starting state, and change listeners write new values
 * back through SharedPreferencesManager. The fee field's summary setup and its enabling switch
 * install listeners on different preferences, so their order does not change the result.
 */
package at.chaos.wellnesmanagement.ui.settings;

import android.os.Bundle;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import at.chaos.wellnesmanagement.R;
import at.chaos.wellnesmanagement.database.DatabaseService;
import at.chaos.wellnesmanagement.utility.ApplicationContext;
import at.chaos.wellnesmanagement.utility.DialogBuilder;
import at.chaos.wellnesmanagement.utility.Logger;
import at.chaos.wellnesmanagement.utility.SharedPreferencesManager;

public class ProductSettingsFragment extends PreferenceFragmentCompat {
    public static final String TAG = "ProductSettingsFragment";  //$NON-NLS$

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_product, rootKey);

        SwitchPreferenceCompat requireProductCode = findPreference("pref_require_product_code");  // $NON-NLS$
        if (requireProductCode != null) {
            // The stored value, false when unset, overrides whatever checked state the switch
            // loaded itself.
            boolean currentValue = SharedPreferencesManager.get(requireContext(), "pref_require_product_code", false);  // $NON-NLS$
            requireProductCode.setChecked(currentValue);
            // Only the stored flag changes. No other preference on this screen depends on this
            // switch.
            requireProductCode.setOnPreferenceChangeListener((preference, newValue) -> {
                boolean isEnabled = (boolean) newValue;
                SharedPreferencesManager.put(requireContext(), "pref_require_product_code", isEnabled);  // $NON-NLS$
                return true;
            });
        }

        Preference showRevenueOverviewPreference = findPreference("pref_revenue_overview");  // $NON-NLS$
        if (showRevenueOverviewPreference != null) {
            showRevenueOverviewPreference.setOnPreferenceClickListener(preference -> {
                try {
                    // The overview is fetched at tap time on the main thread, using the
                    // application context. Any failure in the query or the dialog is logged, and
                    // the tap still counts as handled.
                    DialogBuilder.showRevenueOverviewDialog(DatabaseService.getInstance(ApplicationContext.getContext()).getRevenueOverview());
                } catch (Exception e) {
                    Logger.logException(e, "showRevenueOverviewPreference", TAG);  // $NON-NLS$
                }
                return true;
            });
        }

        // The "2.8" fallback is only shown as summary and is not stored.
        updateEditTextSummary("pref_payment_fee", "2.8");  // $NON-NLS$
        // The fee field is editable only while card payment is on. An unset flag reads false, so
        // the field starts disabled.
        setupPreferenceToggle("pref_is_card_payment_enabled", "pref_payment_fee");  // $NON-NLS$
    }

    /**
     * No inversion and empty texts, so the switch keeps its XML title and summary.
     */
    private void setupPreferenceToggle(String preferenceKey, String dependentKey) {
        setupPreferenceToggle(preferenceKey, dependentKey, false, "", "", "", "");  // $NON-NLS$
    }

    /**
     * Same toggle logic as the helper on the general screen. The two are separate copies, so
     * changing one does not change the other.
     */
    private void setupPreferenceToggle(String preferenceKey, String dependentKey, boolean invert, String titleTrue, String summaryTrue, String titleFalse, String summaryFalse) {
        SwitchPreferenceCompat switchPreference = findPreference(preferenceKey);
        Preference dependentPreference = findPreference(dependentKey);

        if (switchPreference == null || dependentPreference == null) return;

        boolean isEnabled = SharedPreferencesManager.get(requireContext(), preferenceKey, false);
        if (!titleTrue.isEmpty() && !titleFalse.isEmpty()) switchPreference.setTitle(isEnabled ? titleTrue : titleFalse);
        if (!summaryTrue.isEmpty() && !summaryFalse.isEmpty()) switchPreference.setSummary(isEnabled ? summaryTrue : summaryFalse);
        switchPreference.setChecked(invert ? !isEnabled : isEnabled);
        dependentPreference.setEnabled(invert ? !isEnabled : isEnabled);

        switchPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean isFlagEnabled = (boolean) newValue;
            SharedPreferencesManager.put(requireContext(), preferenceKey, isFlagEnabled);
            if (!titleTrue.isEmpty() && !titleFalse.isEmpty()) switchPreference.setTitle(isFlagEnabled ? titleTrue : titleFalse);
            if (!summaryTrue.isEmpty() && !summaryFalse.isEmpty()) switchPreference.setSummary(isFlagEnabled ? summaryTrue : summaryFalse);
            // With invert false, as used here, switching card payment off stores false and
            // disables the fee field.
            dependentPreference.setEnabled(invert ? !isFlagEnabled : isFlagEnabled);
            return true;
        });
    }

    // Bearbeitbare Summary
    private void updateEditTextSummary(String key, String defaultValue) {
        // Same text helper as the other screens: an empty stored or entered fee shows the default
        // as summary.
        EditTextPreference preference = findPreference(key);
        if (preference == null) return;

        String savedValue = String.valueOf(SharedPreferencesManager.get(requireContext(), key, defaultValue));
        preference.setSummary(savedValue.isEmpty() ? defaultValue : savedValue);

        preference.setOnPreferenceChangeListener((preference1, newValue) -> {
            // The entered text is stored as typed, for example "3,5". This screen does not parse
            // or check it as a number.
            SharedPreferencesManager.put(requireContext(), key, newValue);
            preference.setSummary((newValue != null && !newValue.toString().isEmpty()) ? newValue.toString() : defaultValue);
            return true;
        });
    }
}
