/*
 * Represents one line of an invoice: a product and how many units were sold. Only the product's Id
 * is persisted, and the Product object is loaded lazily and cached. While no invoice Id is set,
 * the total follows the product's current price. Once setInvoiceId has been called, the stored
 * total is returned unchanged.
 */
package at.chaos.wellnesmanagement.models;

import android.content.Context;

import at.chaos.wellnesmanagement.database.DatabaseService;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.UUID;

@DatabaseTable(tableName = "ProductInfos")
public class ProductInfo {
    public static final String TAG = ProductInfo.class.getSimpleName();

    @DatabaseField(columnName = "Id", generatedId = true, dataType = DataType.UUID, canBeNull = false)
    private UUID id;

    @DatabaseField(columnName = "InvoiceId", dataType = DataType.UUID, canBeNull = false)
    private UUID invoiceId;

    @DatabaseField(columnName = "Total", dataType = DataType.DOUBLE, canBeNull = false)
    private double total;

    private Product product;

    @DatabaseField(columnName = "Amount", dataType = DataType.INTEGER, canBeNull = false)
    private int amount;

    @DatabaseField(columnName = "ProductId", dataType = DataType.UUID, canBeNull = false)
    private UUID productId;

    public ProductInfo() {
    }

    /**
     * Reads the product's Id at once, so the product should already have its generated Id. The
     * line starts at one unit.
     */
    public ProductInfo(Product product) {
        this.product = product;
        amount = 1;
        productId = product.getId();
    }

    public int getAmount() {
        return amount;
    }

    public void addOne() {
        amount++;
    }

    /**
     * Stops at zero without an error, unlike InventoryAmount.take, which throws.
     */
    public void takeOne() {
        if (amount - 1 < 0) {
            return;
        }
        amount--;
    }

    public Product getProduct() {
        return product;
    }

    public Product getProduct(Context context) {
        if (product == null) {
            product = DatabaseService.getInstance(context).getProductById(productId);
        }
        return product;
    }

    public Product requireProduct(Context context) {
        var product = getProduct(context);
        if (product == null) {
            throw new IllegalArgumentException("Cannot find a item with the fiven Id '" + productId + "'");
        }
        this.product = product;
        return product;
    }

    public UUID getProductId() {
        return productId;
    }

    public double getTotal() {
        // The product must be set here because it is read directly. For example, a price of 12.5
        // and an amount of 3 give 37.5, which is also cached in total.
        if (invoiceId == null) {
            total = product.getPrice() * amount;
        }
        return total;
    }

    public void setInvoiceId(UUID invoiceId) {
        this.invoiceId = invoiceId;
    }
}
