/*
 * Describes a sellable item or service as an ORMLite row. Deletion is soft: delete sets a flag and
 * a timestamp, and the row and its Id stay in the table. The copy constructor clears identity and
 * deletion state, and hasNoAmount marks the product types that carry no amount.
 */
package at.chaos.wellnesmanagement.models;

import at.chaos.wellnesmanagement.utility.DateTimeParser;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = "Products")
public class Product {

    public static final String TAG = Product.class.getSimpleName();

    @DatabaseField(columnName = "Id", generatedId = true, dataType = DataType.UUID, canBeNull = false)
    private UUID id;

    @DatabaseField(columnName = "Name", dataType = DataType.STRING, canBeNull = false)
    private String name;

    @DatabaseField(columnName = "Description", dataType = DataType.STRING, canBeNull = false)
    private String description;

    @DatabaseField(columnName = "Price", dataType = DataType.DOUBLE, canBeNull = false)
    private double price;

    /**
     * Stored by constant name, so renaming a ProductType constant would leave existing rows with a
     * name that no longer matches.
     */
    @DatabaseField(columnName = "Type", dataType = DataType.ENUM_STRING, canBeNull = false)
    private ProductType type;

    @DatabaseField(columnName = "Code", dataType = DataType.STRING, canBeNull = true)
    private String code;

    @DatabaseField(columnName = "IsDeleted", dataType = DataType.BOOLEAN, canBeNull = false)
    private boolean isDeleted;

    @DatabaseField(columnName = "DeletedAt", dataType = DataType.STRING, canBeNull = true)
    private String deletedAt;

    public Product() {
    }

    public Product(String name, String description, double price, ProductType type, String code) {
        this.name = name;
        this.description = description;
        this.price = price;
        this.type = type;
        this.code = code;
        this.isDeleted = false;
        this.deletedAt = null;
    }

    /**
     * Clearing id gives the copy no identity of its own, so it receives a newly generated Id when
     * saved. It also starts undeleted even if the source product was deleted.
     */
    public Product(Product product) {
        id = null;
        name = product.getName();
        description = product.getDescription();
        price = product.getPrice();
        type = product.getType();
        code = product.getCode();
        isDeleted = false;
        deletedAt = null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public ProductType getType() {
        return type;
    }

    public void setType(ProductType type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public UUID getId() {
        return id;
    }

    /**
     * Marks the product deleted and stamps the current time; this method removes nothing from the
     * table.
     */
    public void delete() {
        isDeleted = true;
        deletedAt = DateTimeParser.formatDateTime(new Date());
    }

    public boolean hasNoAmount() {
        return hasNoAmount(type);
    }

    /**
     * True for six of the eight types. Only Creme and Styling return false, and a null type also
     * returns false.
     */
    public static boolean hasNoAmount(ProductType productType) {
        return productType == ProductType.Manicure || productType == ProductType.Pedicure || productType == ProductType.Special || productType == ProductType.Cosmetics || productType == ProductType.Voucher || productType == ProductType.Discount;
    }
}
