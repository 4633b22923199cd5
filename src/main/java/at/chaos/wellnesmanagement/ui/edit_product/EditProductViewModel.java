/*
 * Holds the editable fields of one product and its inventory amount as LiveData, validates them
 * and writes them back. The constructor copies the current values from the Product and
 * InventoryAmount it is given; the fragment then overwrites them with form input through the
 * setters, calls validate, sets the type and calls save. save copies the fields into those same
 * entity objects before persisting, so the instances passed in are changed in place.
 */
package at.chaos.wellnesmanagement.ui.edit_product;

import android.content.Context;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import at.chaos.wellnesmanagement.R;
import at.chaos.wellnesmanagement.database.DatabaseService;
import at.chaos.wellnesmanagement.models.InventoryAmount;
import at.chaos.wellnesmanagement.models.Product;
import at.chaos.wellnesmanagement.models.ProductType;
import at.chaos.wellnesmanagement.utility.Navigator;
import at.chaos.wellnesmanagement.utility.SharedPreferencesManager;

import java.util.Objects;

public class EditProductViewModel extends ViewModel {
    public static final String TAG = "EditProductViewModel";
    /**
     * The instances loaded by the fragment and passed through the factory; save writes into them.
     */
    private final Product product;
    private final InventoryAmount inventoryAmount;
    private final MutableLiveData<String> name;
    private final MutableLiveData<String> description;
    private final MutableLiveData<ProductType> type;
    private final MutableLiveData<Double> price;
    private final MutableLiveData<String> code;
    private final MutableLiveData<Integer> amount;

    /**
     * Both arguments must be non-null, since every field is read from them here.
     */
    public EditProductViewModel(Product product, InventoryAmount inventoryAmount) {
        this.product = product;
        this.inventoryAmount = inventoryAmount;
        this.name = new MutableLiveData<>();
        this.description = new MutableLiveData<>();
        this.type = new MutableLiveData<>();
        this.price = new MutableLiveData<>();
        this.code = new MutableLiveData<>();
        this.amount = new MutableLiveData<>();

        name.setValue(product.getName());
        description.setValue(product.getDescription());
        type.setValue(product.getType());
        price.setValue(product.getPrice());
        code.setValue(product.getCode());
        amount.setValue(inventoryAmount.getAmount());
    }

    public void navigateToProducts(Context context) {
        // Goes to the products destination of the app's navigation graph through Navigator.
        Navigator.navigateTo(context, R.id.navigation_products);
    }

    /**
     * Mutates the shared entity objects, then persists product and amount in one call. Any
     * exception shows a toast and returns false, so callers can stay on the form.
     */
    public boolean save(Context context) {
        try {
            product.setName(name.getValue());
            product.setDescription(description.getValue());
            product.setPrice(price.getValue());
            product.setCode(code.getValue());
            product.setType(type.getValue());
            inventoryAmount.setAmount(amount.getValue());
            DatabaseService.getInstance(context).updateProduct(product, inventoryAmount);
            return true;
        } catch (Exception e) {
            // inform the user that saving failed
            Toast.makeText(context, R.string.there_was_an_error_saving_the_product_please_restart_the_app_and_try_again, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Checks name, price, code and amount in that order and stops at the first failure with its
     * own toast; e.g. an empty name together with price -1 shows only the name message. Returns
     * true when all pass.
     */
    public boolean validate(Context context) {
        // check if name is not null or empty
        if (name.getValue() == null || name.getValue().isEmpty()) {
            Toast.makeText(context, R.string.please_enter_a_valid_name, Toast.LENGTH_SHORT).show();
            return false;
        }
        // check if price is set and not negative
        try {
            // Zero is an accepted price; only null or negative values fail, including the -1 the
            // fragment stores for unparsable text.
            if (price.getValue() == null || price.getValue() < 0) {
                Toast.makeText(context, R.string.please_enter_a_valid_price, Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }

        // The preference is read on each call, so a change in settings applies to the next submit.
        var requireProductCode = SharedPreferencesManager.get(context, "pref_require_product_code", false);
        // When codes are optional, any value passes, even an empty one.
        if (requireProductCode && (code.getValue() == null || code.getValue().isEmpty())) {
            Toast.makeText(context, R.string.please_enter_a_valid_code, Toast.LENGTH_SHORT).show();
            return false;
        }

        try {
            // The amount must be at least 1; the 0 the fragment stores for unparsable text fails
            // here.
            if (amount.getValue() == null || Objects.equals(amount.getValue(), "") || amount.getValue() <= 0) {
                Toast.makeText(context, R.string.please_enter_a_valid_amount, Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }

        return true;
    }

    public MutableLiveData<String> getName() {
        return name;
    }

    public void setName(String name) {
        // LiveData.setValue must run on the main thread, as all these setters do when called from
        // the fragment's click listener.
        this.name.setValue(name);
    }

    public MutableLiveData<String> getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description.setValue(description);
    }

    public MutableLiveData<ProductType> getType() {
        return type;
    }

    public void setType(ProductType type) {
        this.type.setValue(type);
    }

    public MutableLiveData<Double> getPrice() {
        return price;
    }

    /**
     * The primitive is boxed, so getPrice never holds null after this setter has run.
     */
    public void setPrice(double price) {
        this.price.setValue(price);
    }

    public MutableLiveData<String> getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code.setValue(code);
    }

    public MutableLiveData<Integer> getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount.setValue(amount);
    }
}
