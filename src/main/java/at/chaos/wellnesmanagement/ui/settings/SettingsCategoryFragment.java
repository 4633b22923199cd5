/*
 * Shows the list of settings categories and hosts the selected category's screen in the
 * preference_fragment container. The selected position is stored under pref_settings_selection, so
 * reopening restores the last category. The adapter reports taps through updateSettingsCategory.
 * That method marks the row, stores the position, maps the row's title to a settings screen by
 * comparing it with the same string resources used to build the list, and replaces the container's
 * content.
 */
package at.chaos.wellnesmanagement.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.chaos.wellnesmanagement.R;
import at.chaos.wellnesmanagement.databinding.FragmentCategoryListBinding;
import at.chaos.wellnesmanagement.models.SettingsCategory;
import at.chaos.wellnesmanagement.ui.logs.LogViewerFragment;
import at.chaos.wellnesmanagement.utility.SharedPreferencesManager;
import at.chaos.wellnesmanagement.utility.adabter.SettingsRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class SettingsCategoryFragment extends Fragment {
    public static final String TAG = "SettingsCategoryFragment";
    private FragmentCategoryListBinding binding;
    /**
     * The order of this list defines the positions that are stored and passed back by the adapter.
     */
    public List<SettingsCategory> settingsCategories;
    public SettingsRecyclerViewAdapter settingsRecyclerViewAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentCategoryListBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        // Position 0, the first category, when nothing is stored. The value must be below the list
        // size, because updateSettingsCategory indexes the list with it.
        int savedState = SharedPreferencesManager.get(requireContext(), "pref_settings_selection", 0);

        RecyclerView recyclerView = binding.categories;
        recyclerView.setLayoutManager(new LinearLayoutManager(super.getActivity()));
        // Each title added below must equal one of the strings compared in updateSettingsCategory,
        // ignoring case. Otherwise selecting it stores position 0 and leaves the current screen in
        // place.
        settingsCategories = new ArrayList<>();

        // Kategorien hinzufügen
        settingsCategories.add(new SettingsCategory(R.drawable.ic_general, getString(R.string.general), getString(R.string.rechnungsdaten_uid_mwst)));
        settingsCategories.add(new SettingsCategory(R.drawable.ic_personal, getString(R.string.personal), getString(R.string.name_address_contact_information)));
        settingsCategories.add(new SettingsCategory(R.drawable.ic_printer, getString(R.string.printer), getString(R.string.adresse_port)));
        settingsCategories.add(new SettingsCategory(R.drawable.ic_products_settings, getString(R.string.product), getString(R.string.code_ein_ausblenden)));
        settingsCategories.add(new SettingsCategory(R.drawable.ic_system, getString(R.string.system), getString(R.string.version_updates)));
        settingsCategories.add(new SettingsCategory(R.drawable.ic_data_management, getString(R.string.data_management), getString(R.string.automatische_sicherungen_produkte_importieren_sicherung_wiederherstellen)));
        settingsCategories.add(new SettingsCategory(R.drawable.ic_ftp, getString(R.string.synchronisation), getString(R.string.benutzername_host_einstellungen_automatische_synchronisation)));
        settingsCategories.add(new SettingsCategory(R.drawable.ic_log, getString(R.string.log_files), getString(R.string.view_info_debug_warning_and_error_logs)));
        settingsCategories.add(new SettingsCategory(R.drawable.ic_sync, getString(R.string.erp), getString(R.string.erp_subtitle)));

        // savedState lets the adapter highlight the restored row. Taps call updateSettingsCategory
        // with the tapped position.
        settingsRecyclerViewAdapter = new SettingsRecyclerViewAdapter(requireContext(), requireActivity(), savedState, this::updateSettingsCategory);
        settingsRecyclerViewAdapter.setItems(settingsCategories);
        recyclerView.setAdapter(settingsRecyclerViewAdapter);

        // Loads the restored category's screen on every view creation, which also writes the same
        // position back to storage.
        updateSettingsCategory(savedState);

        return root;
    }

    private void updateSettingsCategory(int position) {
        settingsRecyclerViewAdapter.setSelectedPosition(position);
        SharedPreferencesManager.put(requireContext(), "pref_settings_selection", position);

        // With nine categories, any position outside 0 to 8 throws IndexOutOfBoundsException here.
        String selectedTitle = settingsCategories.get(position).getTitle();

        Fragment fragment;
        // Titles are compared with getString of the same resources used for the list, so the match
        // holds in any app language. Equal titles, ignoring case, resolve to the first matching
        // branch.
        if (selectedTitle.equalsIgnoreCase(getString(R.string.general))) {
            fragment = new GeneralSettingsFragment();
        } else if (selectedTitle.equalsIgnoreCase(getString(R.string.personal))) {
            fragment = new PersonalSettings();
        } else if (selectedTitle.equalsIgnoreCase(getString(R.string.printer))) {
            fragment = new PrinterSettings();
        } else if (selectedTitle.equalsIgnoreCase(getString(R.string.product))) {
            fragment = new ProductSettingsFragment();
        } else if (selectedTitle.equalsIgnoreCase(getString(R.string.system))) {
            fragment = new SystemSettings();
        } else if (selectedTitle.equalsIgnoreCase(getString(R.string.data_management))) {
            fragment = new DataManagementSettings();
        } else if (selectedTitle.equalsIgnoreCase(getString(R.string.synchronisation))) {
            fragment = new FtpSettings();
        } else if (selectedTitle.equalsIgnoreCase(getString(R.string.log_files))) {
            fragment = new LogViewerFragment();
        } else if (selectedTitle.equalsIgnoreCase(getString(R.string.erp))) {
            fragment = new ErpSettingsFragment();
        } else {
            // No match: position 0 is stored for the next opening, but the row stays marked and
            // the container keeps its current screen.
            SharedPreferencesManager.put(requireContext(), "pref_settings_selection", 0);
            return;
        }

        // replace removes the screen currently in the container, so only one settings screen shows
        // at a time. The transaction is not added to the back stack.
        getParentFragmentManager().beginTransaction().replace(R.id.preference_fragment, fragment).commit();
    }
}
