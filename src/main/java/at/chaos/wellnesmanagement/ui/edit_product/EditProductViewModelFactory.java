/*
 * Lets ViewModelProvider build an EditProductViewModel with the product and inventory amount the
 * fragment loaded, which the default no-argument creation could not supply.
 */
package at.chaos.wellnesmanagement.ui.edit_product;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import at.chaos.wellnesmanagement.models.InventoryAmount;
import at.chaos.wellnesmanagement.models.Product;

public class EditProductViewModelFactory implements ViewModelProvider.Factory {
    private final Product product;
    private final InventoryAmount amount;

    public EditProductViewModelFactory(Product product, InventoryAmount amount) {
        this.product = product;
        this.amount = amount;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Any other requested class is refused with an IllegalArgumentException.
        if (modelClass.isAssignableFrom(EditProductViewModel.class)) {
            @SuppressWarnings("unchecked")
            T t = (T) new EditProductViewModel(product, amount);
            return t;
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
