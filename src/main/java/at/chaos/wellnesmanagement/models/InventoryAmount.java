/*
 * Tracks the stock count of one product as an ORMLite row. Only the product's Id is stored in the
 * table, and the Product itself is loaded on demand through DatabaseService. Callers change the
 * count with add and take, and fetch the linked product with getProduct or requireProduct.
 */
package at.chaos.wellnesmanagement.models;

import android.content.Context;

import at.chaos.wellnesmanagement.database.DatabaseService;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.UUID;

@DatabaseTable(tableName = "InventoryAmounts")
public class InventoryAmount {

    public static final String TAG = InventoryAmount.class.getSimpleName();

    @DatabaseField(columnName = "Id", generatedId = true, dataType = DataType.UUID, canBeNull = false)
    private UUID id;

    @DatabaseField(columnName = "ProductId", dataType = DataType.UUID, canBeNull = false)
    private UUID productId;

    /**
     * Not a database column, so it is null after a row is loaded until getProduct(Context) or
     * requireProduct fills it.
     */
    private Product product;

    @DatabaseField(columnName = "Amount", dataType = DataType.INTEGER, canBeNull = false)
    private int amount;

    public InventoryAmount() {
    }

    public InventoryAmount(UUID productId, int initialAmount){
        this.productId = productId;
        this.amount = initialAmount;
    }

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    /**
     * Throws instead of returning null when no product matches productId.
     */
    public Product requireProduct(Context context) {
        var result = getProduct(context);
        if (result == null)
            throw new IllegalArgumentException("Cannot find a item with the fiven Id '" + productId + "'");

        product = result;
        return result;
    }

    public Product getProduct(Context context) {
        if (product == null)
            product = DatabaseService.getInstance(context).getProductById(productId);

        return product;
    }

    public UUID getProductId() {
        return productId;
    }

    public void setProductId(UUID productId) {
        this.productId = productId;
    }

    /**
     * Returns only the cached product and does no lookup, so it is null until a Context overload
     * has run.
     */
    public Product getProduct() {
        return product;
    }

    public void take(int amount) {
        // Taking more than is stocked, e.g. 5 from 3, sets the amount to zero before throwing
        // ArithmeticException, so the count changes even though the call fails.
        if (this.amount - amount < 0) {
            this.amount = 0;
            throw new ArithmeticException();
        }

        this.amount -= amount;
    }

    /**
     * No bound is checked, so a negative argument lowers the count without the zero check that
     * take applies.
     */
    public void add(int newAmount) {
        amount += newAmount;
    }

    public int getAmount() {
        return this.amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
