/*
 * Shows the products from getAllNonDeletedProducts in a list. Tapping a row opens the edit screen
 * for that product, and the add button opens the create screen. onCreateView fetches the products
 * with "Name" and true and hands the one list to both the adapter and the view model. Both click
 * paths call view model methods, which pass the context on to Navigator. The list is loaded only
 * in onCreateView, and the binding is released in onDestroyView.
 */
package at.chaos.wellnesmanagement.ui.products;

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
import at.chaos.wellnesmanagement.databinding.FragmentProductsBinding;
import at.chaos.wellnesmanagement.models.Product;
import at.chaos.wellnesmanagement.utility.adabter.ProductInventoryRecyclerViewAdapter;

import java.util.List;

public class ProductsFragment extends Fragment {

    private FragmentProductsBinding binding;
    public ProductsViewModel viewModel;

    public ProductInventoryRecyclerViewAdapter productInventoryRecyclerViewAdapter;
    public List<Product> products;

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(ProductsViewModel.class);
        binding = FragmentProductsBinding.inflate(inflater, container, false);
        View root = binding.getRoot();
        RecyclerView recyclerView = binding.products;
        // A vertical linear layout places one product row under another.
        recyclerView.setLayoutManager(new LinearLayoutManager(super.getActivity()));
        // The callback gets the adapter position of the tapped row, and the view model resolves it
        // against the list from setProducts.
        this.productInventoryRecyclerViewAdapter = new ProductInventoryRecyclerViewAdapter(super.getContext(), super.getActivity(), (position -> {
            viewModel.navigateToDetailFragment(requireContext(), position);
        }));
        // The fetch happens once here, so changes made on the edit or create screens show up only
        // when this view is created again.
        this.products = DatabaseService.getInstance(requireContext()).getAllNonDeletedProducts("Name", true);
        this.productInventoryRecyclerViewAdapter.setItems(this.products);
        recyclerView.setAdapter(this.productInventoryRecyclerViewAdapter);
        // setProducts stores the list that navigateToDetailFragment indexes. It must be the same
        // list as the adapter's, so a click edits the product shown.
        this.viewModel.setProducts(this.products);
        // notifyDataSetChanged redraws all rows after setItems has replaced the adapter's items.
        this.productInventoryRecyclerViewAdapter.notifyDataSetChanged();

        // The add button navigates without arguments, because a new product has no id yet.
        binding.addProduct.setOnClickListener(v -> {
            viewModel.navigateToCreateProductFragment(requireContext());
        });

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding stops the fragment from holding a destroyed view hierarchy.
        binding = null;
    }
}
