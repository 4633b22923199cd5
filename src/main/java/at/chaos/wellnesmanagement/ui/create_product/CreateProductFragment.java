/*
 * Builds the product form: the code field and scanner image appear only when the preferences
 * require a product code, and the amount field is hidden for types that have no amount. On submit
 * every field is copied into the view-model as text, validated there, then saved before returning
 * to the product list; cancel returns without saving.
 */
package at.chaos.wellnesmanagement.ui.create_product;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import at.chaos.wellnesmanagement.databinding.FragmentProductCreateBinding;
import at.chaos.wellnesmanagement.models.Product;
import at.chaos.wellnesmanagement.models.ProductType;
import at.chaos.wellnesmanagement.utility.SharedPreferencesManager;

/**
 * Fragment for the manual creation of products.
 */
public class CreateProductFragment extends Fragment {
    private CreateProductViewModel viewModel;
    private FragmentProductCreateBinding binding;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        viewModel = new ViewModelProvider(this).get(CreateProductViewModel.class);

        binding = FragmentProductCreateBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        // Both preferences are read once per view, so a change takes effect only when the view is
        // recreated.
        boolean requireQrCode = SharedPreferencesManager.get(requireContext(), "pref_require_product_code", false);
        boolean enableQrCodeScanner = SharedPreferencesManager.get(requireContext(), "pref_enable_qr_code_scanner", false);

        if (requireQrCode) {
            binding.codeLabel.setVisibility(View.VISIBLE);
            binding.etCode.setVisibility(View.VISIBLE);

            if (enableQrCodeScanner)
                binding.imageView.setVisibility(View.VISIBLE);
            else binding.imageView.setVisibility(View.GONE);
        } else {
            binding.etCode.setVisibility(View.GONE);
            binding.imageView.setVisibility(View.GONE);
            binding.codeLabel.setVisibility(View.GONE);
        }


        binding.btnSubmit.setOnClickListener(view -> {
            viewModel.setName(binding.etName.getText().toString());
            viewModel.setDescription(binding.etDescription.getText().toString());
            viewModel.setPrice(binding.etPrice.getText().toString());
            // Without a required code, null is stored, so leftover text in the hidden field never
            // reaches the saved product.
            if (requireQrCode)
                viewModel.setCode(binding.etCode.getText().toString());
            else
                viewModel.setCode(null);
            // Types with no amount get a fixed "1", because their amount field is hidden and
            // validate rejects an empty or non-positive amount.
            if (Product.hasNoAmount(ProductType.fromOrdinal(binding.spinnerType.getSelectedItemPosition()))) {
                viewModel.setAmount("1");
            } else
                viewModel.setAmount(binding.etAmount.getText().toString());
            // The spinner position is passed as text; save parses it back through
            // ProductType.fromOrdinal, so spinner entries must follow the enum order.
            viewModel.setType(String.valueOf(binding.spinnerType.getSelectedItemPosition()));

            // validate has already shown its own toast, except for an unparsable price or amount,
            // so the form simply stays open.
            if (!viewModel.validate(requireContext()))
                return;

            // save catches its own errors and shows a toast, so navigation happens even when
            // saving failed.
            viewModel.save(requireContext());
            viewModel.navigateToProducts(requireContext());
        });

        binding.spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (Product.hasNoAmount(ProductType.fromOrdinal(position))) {
                    binding.amountLabel.setVisibility(View.GONE);
                    binding.etAmount.setVisibility(View.GONE);
                } else {
                    binding.amountLabel.setVisibility(View.VISIBLE);
                    binding.etAmount.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        binding.btnCancel.setOnClickListener(view -> viewModel.navigateToProducts(requireContext()));

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding stops the fragment from holding the destroyed view tree.
        binding = null;
    }
}
