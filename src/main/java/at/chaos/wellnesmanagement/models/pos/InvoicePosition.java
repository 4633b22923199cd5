/*
 * Holds one printed receipt row, with the product name, the quantity and preformatted unit and
 * line prices, built from a product row and laid out on two lines for the receipt.
 */
package at.chaos.wellnesmanagement.models.pos;

import android.content.Context;

import at.chaos.wellnesmanagement.models.ProductInfo;
import at.chaos.wellnesmanagement.utility.Formatter;

import java.util.Objects;

public class InvoicePosition {

    public String getName() {
        return name;
    }

    String name;
    int amount;
    String price;
    String priceTotal;

    public InvoicePosition(String name, int amount, String price, String priceTotal) {
        this.name = name;
        this.amount = amount;
        this.price = price;
        this.priceTotal = priceTotal;
    }

    @Override
    public String toString() {
        return "InvoicePosition{" +
                "name='" + name + '\'' +
                ", amount=" + amount +
                ", price=" + price +
                ", priceTotal=" + priceTotal +
                '}';
    }

    // Name and line total, then quantity and unit price on the next line
    public String formatForEscPos(){
        // The first line pads the name to 40 and right-aligns the total in 7 characters; the
        // second has no padding, so amount 2 with price P prints "2 x P".
        return String.format("%-40s%7s", name,priceTotal) +"\n"
                +String.format("%d x %s", amount,price);
    }

    /**
     * The name comes via requireProduct, while the unit price needs getProduct to be non-null or
     * Objects.requireNonNull throws a NullPointerException; priceTotal is the row total.
     */
    public static InvoicePosition convertFromProductInfo(ProductInfo info, Context context) {
        return new InvoicePosition(
                info.requireProduct(context).getName(),
                info.getAmount(),
                Formatter.formatToInvoiceDouble(Objects.requireNonNull(info.getProduct()).getPrice()),
                Formatter.formatToInvoiceDouble(info.getTotal())
        );
    }
}
