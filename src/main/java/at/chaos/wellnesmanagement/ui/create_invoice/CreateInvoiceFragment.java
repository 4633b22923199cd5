/*
 * Screen for building an invoice from two lists: the available products, filtered by a spinner,
 * and the rows of the invoice being built. Tapping a product calls addOneToInvoice, which adds or
 * increments a ProductInfo row and takes one unit from the product's InventoryAmount; tapping a
 * row calls removeOneFromInvoice, which reverses that. After each change the view model recomputes
 * the total, which is observed into the total label, and toggleButtons enables create and cancel
 * only while rows exist. Create hands the work to the view model and, when it calls back, clears
 * the rows and reloads stock and products from the database; cancel reloads and clears as well.
 */
package at.chaos.wellnesmanagement.ui.create_invoice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.chaos.wellnesmanagement.database.DatabaseService;
import at.chaos.wellnesmanagement.databinding.FragmentCreateInvoiceBinding;
import at.chaos.wellnesmanagement.models.InventoryAmount;
import at.chaos.wellnesmanagement.models.Product;
import at.chaos.wellnesmanagement.models.ProductInfo;
import at.chaos.wellnesmanagement.models.ProductType;
import at.chaos.wellnesmanagement.utility.Formatter;
import at.chaos.wellnesmanagement.utility.adabter.ProductInfosRecyclerViewAdapter;
import at.chaos.wellnesmanagement.utility.adabter.ProductsRecyclerViewAdapter;

import java.util.ArrayList;

public class CreateInvoiceFragment extends Fragment {

    private CreateInvoiceViewModel viewModel;

    private FragmentCreateInvoiceBinding binding;

    public ProductsRecyclerViewAdapter productsRecyclerViewAdapter;
    public ProductInfosRecyclerViewAdapter productInfosRecyclerViewAdapter;

    private ArrayList<InventoryAmount> inventoryAmounts;
    private ArrayList<ProductInfo> productInfos;
    private ArrayList<Product> products;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        viewModel = new ViewModelProvider(this).get(CreateInvoiceViewModel.class);

        binding = FragmentCreateInvoiceBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        // adapter for all products
        RecyclerView recyclerView = binding.products;

        recyclerView.setLayoutManager(new LinearLayoutManager(super.getActivity()));

        // addOneToInvoice treats the index it receives from this adapter as a position in
        // products.
        productsRecyclerViewAdapter =
                new ProductsRecyclerViewAdapter(
                        super.getContext(),
                        super.getActivity(),
                        this::addOneToInvoice);


        // Position 0 means all products; any other position p selects ProductType ordinal p - 1,
        // e.g. position 2 gives ordinal 1.
        binding.spinnerFilter.setSelection(0);

        binding.spinnerFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // Each selection reloads products from the database, so addOneToInvoice
                    // indexes into the currently filtered list.
                    products = (ArrayList<Product>) DatabaseService.getInstance(requireContext())
                            .getAllAvailableProducts("Name", true);

                    productsRecyclerViewAdapter.setItems(products);
                    productsRecyclerViewAdapter.notifyDataSetChanged();
                } else {
                    ProductType productType = ProductType.fromOrdinal(position - 1);
                    products = (ArrayList<Product>) DatabaseService.getInstance(requireContext())
                            .getAvailableProductsWithType(productType, "Name", true);

                    productsRecyclerViewAdapter.setItems(products);
                    productsRecyclerViewAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        products = (ArrayList<Product>) DatabaseService.getInstance(requireContext()).getAllAvailableProducts("Name", true);
        // inventoryAmounts is reloaded only here and in updateAvailableAmount; between reloads,
        // adding and removing adjust these objects through take and add.
        inventoryAmounts = (ArrayList<InventoryAmount>) DatabaseService.getInstance(requireContext()).getAllInventoryAmounts();

        productsRecyclerViewAdapter.setItems(products);
        productsRecyclerViewAdapter.setInventoryAmounts(inventoryAmounts);

        recyclerView.setAdapter(productsRecyclerViewAdapter);

        viewModel.setProducts(products);
        productsRecyclerViewAdapter.notifyItemRangeInserted(0, products.size());


        // adapter for products in invoice (receipt)
        RecyclerView recyclerViewProductInfos = binding.productInfos;

        recyclerViewProductInfos.setLayoutManager(new LinearLayoutManager(super.getActivity()));

        productInfosRecyclerViewAdapter =
                new ProductInfosRecyclerViewAdapter(
                        super.getContext(),
                        super.getActivity(),
                        this::removeOneFromInvoice);

        // The fragment object can outlive its view, so a list kept from an earlier view is emptied
        // and the new view starts with no rows.
        if (productInfos == null) {
            productInfos = new ArrayList<>();
        } else {
            productInfos.clear();
        }

        productInfosRecyclerViewAdapter.setItems(productInfos);

        recyclerViewProductInfos.setAdapter(productInfosRecyclerViewAdapter);

        // The view model gets this list once; after each change the fragment calls updateTotal
        // instead of passing the list again.
        viewModel.setProductInfos(productInfos);

        viewModel
                .getTotal()
                .observe(
                        getViewLifecycleOwner(),
                        total -> binding.invoiceTotalPrice.setText(Formatter.formatToTwoDigitDouble(total, "€")));

        // Computes the total for the still-empty list so the label is set from the start.
        viewModel.updateTotal();

        binding.invoiceButtonCreate.setOnClickListener(view -> {
            // Copy taken before the callback clears productInfos, so invoicedProductInfos.size()
            // still holds the old row count.
            ArrayList<ProductInfo> invoicedProductInfos = new ArrayList<>(productInfos);

            // Clearing, the stock reload and the row notification run only when the view model
            // invokes this callback.
            viewModel
                .createInvoice(requireContext(), () -> {
                    clearInvoiceProducts();
                    updateAvailableAmount();
                    productInfosRecyclerViewAdapter.notifyItemRangeChanged(0, invoicedProductInfos.size());
                });
        });

        // Reloading from the database replaces the InventoryAmount objects that were adjusted
        // while building the invoice.
        binding.invoiceButtonCancel.setOnClickListener(view -> {
            updateAvailableAmount();
            clearInvoiceProducts();
        });

        toggleButtons();

        return root;
    }

    private void addOneToInvoice(int index, InventoryAmount amount) {
        Product product = products.get(index);

        // only one discount per invoice
        if (productInfos.stream().anyMatch(
                p -> p.requireProduct(requireContext()).getType() == ProductType.Discount) &&
                product.getType() == ProductType.Discount)
            return;

        // Rows are matched by product id; a match gets one more unit and the method returns before
        // a new row can be added.
        for (int j = 0, infosSize = productInfos.size(); j < infosSize; j++) {
            ProductInfo info = productInfos.get(j);

            if (product.getId().equals(info.getProductId())) {
                info.addOne();

                decreaseAmount(amount);

                if (amount != null && amount.getAmount() == 0)
                    productsRecyclerViewAdapter.notifyItemChanged(index);

                viewModel.updateTotal();
                toggleButtons();

                productInfosRecyclerViewAdapter.notifyItemChanged(j);
                productsRecyclerViewAdapter.notifyItemChanged(index);

                return;
            }
        }

        // No row for this product yet: take a unit and append a new row at the end of
        // productInfos.
        decreaseAmount(amount);

        productInfos.add(new ProductInfo(product));
        productInfosRecyclerViewAdapter.notifyItemInserted(productInfos.size() - 1);

        viewModel.updateTotal();
        toggleButtons();

        productsRecyclerViewAdapter.notifyItemChanged(index);
    }

    /**
     * A null amount or a product flagged by hasNoAmount is left untouched; an ArithmeticException
     * from take is ignored, so the product is still added to the invoice.
     */
    private void decreaseAmount(InventoryAmount amount) {
        boolean hasNoAmount = amount != null && amount.requireProduct(requireContext()).hasNoAmount();
        if (!hasNoAmount && amount != null) {
            try{
                amount.take(1);
            } catch (ArithmeticException ignored) {}
        }
    }

    /**
     * Mirror of decreaseAmount for removals, with the same null, hasNoAmount and exception
     * handling.
     */
    private void increaseAmount(InventoryAmount amount) {
        boolean hasNoAmount = amount != null && amount.requireProduct(requireContext()).hasNoAmount();
        if (!hasNoAmount && amount != null) {
            try{
                amount.add(1);
            } catch (ArithmeticException ignored) {}
        }
    }

    private void removeOneFromInvoice(int index) {
        try {
            ProductInfo info = productInfos.get(index);

            info.takeOne();

            InventoryAmount amount = null;

            // Finds the inventory entry for the row's product by id; amount stays null when there
            // is none, and increaseAmount then does nothing.
            for (InventoryAmount inventoryAmount : inventoryAmounts) {
                if (inventoryAmount.requireProduct(requireContext()).getId().equals(info.requireProduct(requireContext()).getId())) {
                    amount = inventoryAmount;
                    break;
                }
            }

            increaseAmount(amount);

            // A row that reaches 0 units is removed, and the rows after it are refreshed because
            // their positions shift down by one.
            if (info.getAmount() == 0) {
                productInfos.remove(index);
                productInfosRecyclerViewAdapter.notifyItemRemoved(index);
                productInfosRecyclerViewAdapter.notifyItemRangeChanged(index, productInfos.size());
            } else {
                productInfosRecyclerViewAdapter.notifyItemChanged(index);
            }

            viewModel.updateTotal();
            toggleButtons();

            // Refreshes the product's entry only if it is in the current, possibly filtered,
            // products list.
            for (int j = 0, productsSize = products.size(); j < productsSize; j++) {
                Product p = products.get(j);

                if (p.getId().equals(info.getProductId())) {
                    productsRecyclerViewAdapter.notifyItemChanged(j);
                    return;
                }
            }
        } catch (Exception ignored) {}
    }

    private void clearInvoiceProducts() {
        productInfos.clear();
        viewModel.updateTotal();
        toggleButtons();
        productInfosRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Reloads inventory amounts and products from the database and rebinds the product adapter to
     * both.
     */
    private void updateAvailableAmount() {
        inventoryAmounts = (ArrayList<InventoryAmount>) DatabaseService.getInstance(requireContext()).getAllInventoryAmounts();
        products = (ArrayList<Product>) DatabaseService.getInstance(requireContext()).getAllAvailableProducts("Name", true);
        // Uses the same spinner mapping as the listener, so the reloaded list matches the chosen
        // filter.
        int index = binding.spinnerFilter.getSelectedItemPosition();
        if (index == 0) {
            products = (ArrayList<Product>) DatabaseService.getInstance(requireContext())
                    .getAllAvailableProducts("Name", true);

        } else {
            ProductType productType = ProductType.fromOrdinal(index - 1);
            products = (ArrayList<Product>) DatabaseService.getInstance(requireContext())
                    .getAvailableProductsWithType(productType, "Name", true);
        }

        productsRecyclerViewAdapter.setItems(products);
        productsRecyclerViewAdapter.setInventoryAmounts(inventoryAmounts);

        productsRecyclerViewAdapter.notifyDataSetChanged();
    }

    private void toggleButtons() {
        // Create and cancel share one state: enabled exactly while the invoice has at least one
        // row.
        boolean createEnabled = !productInfos.isEmpty();
        binding.invoiceButtonCreate.setEnabled(createEnabled);
        binding.invoiceButtonCancel.setEnabled(createEnabled);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // binding must not be used again until the next onCreateView sets it.
        binding = null;
    }
}
