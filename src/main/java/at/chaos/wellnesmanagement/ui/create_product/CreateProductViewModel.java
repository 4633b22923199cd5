package at.chaos.wellnesmanagement.ui.create_product;

import android.content.Context;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import at.chaos.wellnesmanagement.R;
import at.chaos.wellnesmanagement.database.DatabaseService;
import at.chaos.wellnesmanagement.models.Product;
import at.chaos.wellnesmanagement.models.ProductType;
import at.chaos.wellnesmanagement.utility.Navigator;
import at.chaos.wellnesmanagement.utility.SharedPreferencesManager;

import java.util.Objects;

/**
 * ViewModel for the creation of a new product.
 * Allows the validation of a product, saving it and navigating to the product overview.
 */
public class CreateProductViewModel extends ViewModel {
    public final static String TAG = "CreateProductViewModel";

    private final MutableLiveData<String> name;
    private final MutableLiveData<String> description;
    private final MutableLiveData<String> type;
    private final MutableLiveData<String> price;
    private final MutableLiveData<String> code;
    private final MutableLiveData<String> amount;

    /**
     * Every field starts as an empty string, never null.
     */
    public CreateProductViewModel() {
        name = new MutableLiveData<>();
        description = new MutableLiveData<>();
        type = new MutableLiveData<>();
        price = new MutableLiveData<>();
        code = new MutableLiveData<>();
        amount = new MutableLiveData<>();
        this.name.setValue("");
        description.setValue("");
        type.setValue("");
        price.setValue("");
        code.setValue("");
        amount.setValue("");
    }

    /**
     * Navigates to the product overview page.
     *
     * @param context Current context
     */
    public void navigateToProducts(Context context) {
        Navigator.navigateTo(
                context,
                R.id.navigation_products
        );
    }

    /**
     * Saves a new product to the database.
     *
     * @param context The current context
     */
    public void save(Context context) {
        Product product;
        try {
            // The type string is a spinner position and is turned back into a ProductType by
            // ordinal.
            ProductType type = ProductType.fromOrdinal(Integer.parseInt(Objects.requireNonNull(this.type.getValue())));
            product = new Product(
                    name.getValue(),
                    description.getValue(),
                    Double.parseDouble(Objects.requireNonNull(price.getValue())),
                    type,
                    code.getValue()
            );
            // amount was checked to be a positive int by validate. A parse failure here falls into
            // the catch below.
            DatabaseService.getInstance(context).createProduct(product, Integer.parseInt(amount.getValue()));
        } catch (Exception ex) {
            Toast.makeText(context, R.string.there_was_an_error_saving_the_product_please_restart_the_app_and_try_again, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Validates the product to check if all fields were inputted correctly.
     *
     * @param context    The current context
     * @return If the product was validated successfully or not
     */
    public boolean validate(Context context) {
        // Null and empty names are rejected. Whitespace-only names pass this check.
        if (name.getValue() == null || name.getValue().isEmpty()) {
            Toast.makeText(context, R.string.please_enter_a_valid_name, Toast.LENGTH_SHORT).show();
            return false;
        }

        try {
            // A null price becomes -1 and is rejected. Zero is accepted and negatives are
            // rejected.
            double priceValue = price.getValue() != null ? Double.parseDouble(price.getValue()) : -1;

            if (priceValue < 0) {
                Toast.makeText(context, R.string.please_enter_a_valid_price, Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }

        // The code is only checked when codes are required. The fragment passes null otherwise.
        if (SharedPreferencesManager.get(context, "pref_require_product_code", false) && (code.getValue() == null || code.getValue().isEmpty())) {
            Toast.makeText(context, R.string.please_enter_a_valid_code, Toast.LENGTH_SHORT).show();
            return false;
        }

        try {
            // Null or empty amounts become 0 and are rejected, so the amount must be at least 1.
            int amountValue = 0;
            if (amount.getValue() != null && !Objects.equals(amount.getValue(), "")) {
                amountValue = Integer.parseInt(amount.getValue());
            }

            if (amountValue <= 0) {
                Toast.makeText(context, R.string.please_enter_a_valid_amount, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        catch (NumberFormatException ignored) { return false; }

        return true;
    }

    /**
     * Gets the live data object for the product name.
     * @return Live data object for the product name
     */
    public MutableLiveData<String> getName() {
        return name;
    }

    /**
     * Set's the value for the product name.
     * @param value The value to set
     */
    public void setName(String value) {
        this.name.setValue(value);
    }

    /**
     * Gets the live data object for the product description.
     * @return The live data object for the product description
     */
    public MutableLiveData<String> getDescription() {
        return description;
    }

    /**
     * Sets the value for the product description.
     * @param value The value to set
     */
    public void setDescription(String value) {
        this.description.setValue(value);
    }

    /**
     * Gets the live data object for the product type.
     * @return The live data object for the product type
     */
    public MutableLiveData<String> getType() {
        return type;
    }

    /**
     * Sets the value for the product type.
     * @param value The value to set
     */
    public void setType(String value) {
        this.type.setValue(value);
    }

    /**
     * Gets the live data object for the product price.
     * @return The live data object for the product price
     */
    public MutableLiveData<String> getPrice() {
        return price;
    }

    /**
     * Sets the value for the product price.
     * @param value The value to set
     */
    public void setPrice(String value) {
        this.price.setValue(value);
    }

    /**
     * Gets the live data object for the product code.
     * @return The live data object for the product code
     */
    public MutableLiveData<String> getCode() {
        return code;
    }

    /**
     * Sets the value for the product code
     * @param code The value to set
     */
    public void setCode(String code) {
        this.code.setValue(code);
    }

    /**
     * Gets the live data object for the amount of the product.
     * @return The live data object for the amount of the product
     */
    public MutableLiveData<String> getAmount() {
        return amount;
    }

    /**
     * Sets the value for the amount of the product.
     * @param value The value to set
     */
    public void setAmount(String value) {
        this.amount.setValue(value);
    }
}
