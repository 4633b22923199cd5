/*
 * Shows the invoices from the database in a scrolling list and opens an invoice's detail screen
 * when a row is tapped. onCreateView creates the view model, loads the invoices by calling
 * getAllInvoices with "Number" and false, and gives that one list to both the adapter and the view
 * model. Because of this, a position reported by the adapter can be used as an index into the view
 * model's list. The invoices are fetched only when the view is created, and onDestroyView drops
 * the binding.
 */
package at.chaos.wellnesmanagement.ui.invoices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.chaos.wellnesmanagement.database.DatabaseService;
import at.chaos.wellnesmanagement.databinding.FragmentInvoicesBinding;
import at.chaos.wellnesmanagement.models.Invoice;
import at.chaos.wellnesmanagement.utility.adabter.InvoicesRecyclerViewAdapter;

import java.util.List;

public class InvoicesFragment extends Fragment {

    private FragmentInvoicesBinding binding;
    public InvoicesViewModel viewModel;

    public InvoicesRecyclerViewAdapter invoicesRecyclerViewAdapter;
    public List<Invoice> invoices;


    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A ViewModelProvider scoped to this fragment returns the same InvoicesViewModel instance
        // across configuration changes of the fragment.
        viewModel = new ViewModelProvider(this).get(InvoicesViewModel.class);
        binding = FragmentInvoicesBinding.inflate(inflater, container, false);
        View root = binding.getRoot();
        RecyclerView recyclerView = binding.invoices;
        recyclerView.setLayoutManager(new LinearLayoutManager(super.getActivity()));
        // The callback receives the tapped row's position, and the view model looks that index up
        // in its own list.
        this.invoicesRecyclerViewAdapter = new InvoicesRecyclerViewAdapter(super.getContext(), super.getActivity(), (position -> {
            viewModel.navigateToDetailFragment(requireContext(),position);
        }));
        this.invoices = DatabaseService.getInstance(requireContext()).getAllInvoices("Number", false);
        this.invoicesRecyclerViewAdapter.setItems(this.invoices);
        recyclerView.setAdapter(this.invoicesRecyclerViewAdapter);
        // This must be the same list the adapter shows; the view model starts with an empty list,
        // so a tap before this call would index past its end.
        this.viewModel.setInvoices(this.invoices);
        this.invoicesRecyclerViewAdapter.notifyDataSetChanged();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so the binding is cleared to release the view
        // hierarchy.
        binding = null;
    }
}
