/*
 * Lists recent log entries from the database in a RecyclerView. onCreateView inflates the binding
 * first and then runs its three setup steps in order: the layout manager, the filter adapter, and
 * the loading of the logs. Loading must come after inflation because it writes into
 * binding.recyclerView. Rows get an empty click callback, so tapping an entry does nothing, and
 * the binding is cleared when the view is destroyed.
 */
package at.chaos.wellnesmanagement.ui.logs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import at.chaos.wellnesmanagement.database.DatabaseService;
import at.chaos.wellnesmanagement.databinding.FragmentLogViewerBinding;
import at.chaos.wellnesmanagement.models.LogEntry;
import at.chaos.wellnesmanagement.models.LogEntryType;
import at.chaos.wellnesmanagement.utility.adabter.LogEntryRecyclerViewAdapter;

import java.util.List;

public class LogViewerFragment extends Fragment {

    private FragmentLogViewerBinding binding;
    private LogEntryRecyclerViewAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentLogViewerBinding.inflate(inflater, container, false);

        setupRecyclerView();
        setupFilters();
        loadLogs();

        return binding.getRoot();
    }

    private void setupRecyclerView() {
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void setupFilters() {
        // Builds a spinner adapter with one item per LogEntryType constant, in declaration order,
        // using the platform's default spinner layouts.
        ArrayAdapter<LogEntryType> adapter = new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_spinner_item, LogEntryType.values());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    private void loadLogs() {
        // getRecentLogEntries decides which entries appear; the list is read once per view
        // creation and is not refreshed while the screen is shown.
        List<LogEntry> logs = DatabaseService.getInstance(getContext()).getRecentLogEntries();
        // The position callback is left empty, so log rows do not react to taps.
        adapter = new LogEntryRecyclerViewAdapter(requireContext(), requireActivity(), position -> {
        });
        adapter.setItems(logs);
        binding.recyclerView.setAdapter(adapter);
        // The adapter is attached before notifyDataSetChanged, so the RecyclerView draws every row
        // from the new items.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }
}
