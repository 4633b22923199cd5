package at.chaos.wellnesmanagement.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import at.chaos.wellnesmanagement.R;
import at.chaos.wellnesmanagement.databinding.FragmentSettingsBinding;

/**
 * Settings tab: the category list on the left, the chosen category's screen on the right. Both
 * are child fragments, so the category list replaces the right pane through its parent fragment
 * manager.
 */
public class SettingsFragment extends Fragment {

    private FragmentSettingsBinding binding;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentSettingsBinding.inflate(inflater, container, false);

        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.category_list, new SettingsCategoryFragment()).commit();
        }

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }
}
