/*
 * Edits one stored product and its inventory amount through a form. onCreate loads both using the
 * "ProductId" argument, and onCreateView passes them to EditProductViewModel through its factory
 * and fills the fields from its LiveData. Submit copies the field texts into the view model,
 * validates them, applies the spinner's type, saves and moves to the products screen; cancel only
 * navigates. Two preferences decide whether the code row and the scanner icon appear.
 */
package at.chaos.wellnesmanagement.ui.edit_product;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import at.chaos.wellnesmanagement.database.DatabaseService;
import at.chaos.wellnesmanagement.databinding.FragmentProductCreateBinding;
import at.chaos.wellnesmanagement.models.InventoryAmount;
import at.chaos.wellnesmanagement.models.Product;
import at.chaos.wellnesmanagement.models.ProductType;
import at.chaos.wellnesmanagement.utility.SharedPreferencesManager;

import java.util.Objects;
import java.util.UUID;

public class EditProductFragment extends Fragment {
    private EditProductViewModel viewModel;
    private FragmentProductCreateBinding binding;
    private Product product;
    private InventoryAmount inventoryAmount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Both lookups use the same id, so the product and its amount belong together; the
            // view model later writes both back in one update.
            var productId = getArguments().getString("ProductId");
            product = DatabaseService.getInstance(requireContext()).getProductById(UUID.fromString(productId));
            inventoryAmount = DatabaseService.getInstance(requireContext()).getAmount(UUID.fromString(productId));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        var viewModelFactory = new EditProductViewModelFactory(product, inventoryAmount);
        // ViewModelProvider keeps one instance per fragment, so the factory and the product it
        // carries are used only when no instance exists yet.
        viewModel = new ViewModelProvider(this, viewModelFactory).get(EditProductViewModel.class);

        binding = FragmentProductCreateBinding.inflate(inflater, container, false);
        var root = binding.getRoot();

        // false is passed as the default for both flags.
        var requireProductCode = SharedPreferencesManager.get(requireContext(), "pref_require_product_code", false);
        var enableQrCodeScanner = SharedPreferencesManager.get(requireContext(), "pref_enable_qr_code_scanner", false);

        // check if usage of product code is enforced and if none was passed
        if (!requireProductCode && Objects.equals(viewModel.getCode().getValue(), "")) {
            // if not hide the label and the view
            binding.etCode.setVisibility(View.GONE);
            binding.imageView.setVisibility(View.GONE);
            binding.codeLabel.setVisibility(View.GONE);
        } else {
            // The code row shows when codes are required or the product already has one; e.g. with
            // the requirement off and code "ABC" it still shows, and the scanner icon follows its
            // own flag.
            binding.codeLabel.setVisibility(View.VISIBLE);
            binding.etCode.setVisibility(View.VISIBLE);
            if (enableQrCodeScanner) {
                binding.imageView.setVisibility(View.VISIBLE);
            } else {
                binding.imageView.setVisibility(View.GONE);
            }
        }

        binding.btnSubmit.setOnClickListener(v -> {
            viewModel.setName(binding.etName.getText().toString());
            viewModel.setDescription(binding.etDescription.getText().toString());
            // Text that is no number becomes a value validate() rejects with its message.
            try {
                viewModel.setPrice(Double.parseDouble(binding.etPrice.getText().toString()));
            } catch (NumberFormatException e) {
                viewModel.setPrice(-1);
            }
            viewModel.setCode(binding.etCode.getText().toString());
            try {
                viewModel.setAmount(Integer.parseInt(binding.etAmount.getText().toString()));
            } catch (NumberFormatException e) {
                // 0 fails the amount check, which only accepts values above zero.
                viewModel.setAmount(0);
            }
            if (!viewModel.validate(requireContext())) return;
            // The spinner position is read as a ProductType ordinal, here and when the selection
            // is restored below, so the spinner entries must be in enum order; the type is set
            // only once validation has passed.
            viewModel.setType(ProductType.fromOrdinal(binding.spinnerType.getSelectedItemPosition()));
            // save shows its own error toast on failure, so returning here keeps the user on the
            // form with the entered values.
            if (!viewModel.save(requireContext())) return;
            viewModel.navigateToProducts(requireContext());
        });

        binding.etName.setText(viewModel.getName().getValue());
        binding.etDescription.setText(viewModel.getDescription().getValue());
        // The price is shown through Double.toString, so 12 appears as "12.0".
        binding.etPrice.setText(viewModel.getPrice().getValue().toString());
        // set codes only if requireProductCode is set, or
        // if the code from product is not empty
        if (requireProductCode || !Objects.equals(viewModel.getCode().getValue(), "")) {
            binding.etCode.setText(viewModel.getCode().getValue());
        } else {
            // otherwise set the text to empty
            binding.etCode.setText("");
        }
        // Amount and type are read as non-null, relying on the view model's constructor having set
        // them from the loaded entities.
        binding.etAmount.setText(viewModel.getAmount().getValue().toString());
        binding.spinnerType.setSelection(Objects.requireNonNull(viewModel.getType().getValue()).ordinal());
        // based on the selection of the type spinner
        // this OnItemSelectedListener shows or hides the amount
        binding.spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only visibility changes here; submit still reads the amount field's text
                // whatever the type.
                if (Product.hasNoAmount(ProductType.fromOrdinal(position))) {
                    binding.amountLabel.setVisibility(View.GONE);
                    binding.etAmount.setVisibility(View.GONE);
                } else {
                    binding.amountLabel.setVisibility(View.VISIBLE);
                    binding.etAmount.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        binding.btnCancel.setOnClickListener(v -> viewModel.navigateToProducts(requireContext()));

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so the binding is dropped here to release the view
        // tree; it must not be used after this.
        binding = null;
    }
}
