/*
 * Builds the JSON object for one invoice from its stored positions. Each ordinary position becomes
 * a line with quantity, unit price, total and tax rate, while a discount position is replaced by
 * one balancing line. Line totals are rounded to two places before they are summed, so the
 * balancing line also absorbs rounding differences. Any JSON failure becomes an
 * IllegalArgumentException naming the invoice, which ErpSync catches so that only that invoice is
 * skipped.
 */
package at.chaos.wellnesmanagement.erp;

import android.content.Context;

import at.chaos.wellnesmanagement.database.DatabaseService;
import at.chaos.wellnesmanagement.models.Invoice;
import at.chaos.wellnesmanagement.models.PaymentType;
import at.chaos.wellnesmanagement.models.Product;
import at.chaos.wellnesmanagement.models.ProductInfo;
import at.chaos.wellnesmanagement.models.ProductType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes an invoice as the JSON object the ERP interface accepts.
 */
public final class ErpInvoice {
    private ErpInvoice() {
    }

    /** The invoice as one entry in the "invoices" field of the request. */
    public static JSONObject from(Context context, Invoice invoice) {
        try {
            List<ProductInfo> positions = DatabaseService.getInstance(context)
                    .getAllProductsFromInvoice(invoice);
            JSONArray lines = new JSONArray();
            Iterator<ProductInfo> iterator = positions.iterator();
            Product discount = null;
            double positionsSum = 0.0;
            while (iterator.hasNext()) {
                ProductInfo position = iterator.next();
                Product product = position.requireProduct(context);
                // When there are several discount positions, only the last one's name is used.
                // Their own totals are never added to the sum.
                if (product.getType() == ProductType.Discount) {
                    // The discount is sent as one line holding the difference between the
                    // invoice total and the sum of the other positions.
                    discount = product;
                    continue;
                }
                double total = round(position.getTotal());
                int amount = position.getAmount();
                positionsSum += total;
                JSONObject line = new JSONObject()
                        .put("name", product.getName())
                        .put("product_type", product.getType() != null
                                ? product.getType().name() : JSONObject.NULL)
                        .put("quantity", amount)
                        .put("unit_price", amount != 0 ? round(total / amount) : total)
                        .put("total", total)
                        .put("tax_rate", product.getType() == ProductType.Voucher
                                ? 0.0 : invoice.getTax());
                String code = emptyToNull(product.getCode());
                if (code != null) {
                    line.put("product_code", code);
                }
                lines.put(line);
            }
            double total = round(invoice.getTotal());
            // Example: an invoice total of 90.00 with positions summing to 100.00 leaves −10.00,
            // sent as one discount line with quantity 1. Without a discount position the remainder
            // is not sent, and a remainder of 0.00 adds no line.
            double remainder = round(total - positionsSum);
            if (discount != null && remainder != 0.0) {
                lines.put(new JSONObject()
                        .put("name", discount.getName())
                        .put("product_type", ProductType.Discount.name())
                        .put("quantity", 1)
                        .put("unit_price", remainder)
                        .put("total", remainder)
                        .put("tax_rate", invoice.getTax()));
            }
            JSONObject object = new JSONObject()
                    .put("id", invoice.getId().toString())
                    .put("number", invoice.getNumber())
                    .put("created_at", formatTimestamp(invoice.getCreatedAt()))
                    .put("payment_method", invoice.getPaymentType() == PaymentType.Card
                            ? "card" : "cash")
                    .put("total", total)
                    .put("lines", lines);
            double fee = round(invoice.getPaymentFee());
            // The fee field is left out entirely when it rounds to zero.
            if (fee != 0.0) {
                object.put("payment_fee", fee);
            }
            return object;
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invoice " + invoice.getNumber()
                    + " cannot be sent: " + e.getMessage(), e);
        }
    }

    /** Local wall clock time with offset, like 2024-01-02T10:00:00+01:00. */
    static String formatTimestamp(Date date) {
        // Uses the device's default time zone. XXX writes the offset, or "Z" when it is zero. A
        // new formatter is made per call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ROOT).format(date);
    }

    /** Two decimal places, rounded half up. */
    static double round(double value) {
        // BigDecimal.valueOf goes through the double's decimal string, so 2.675 becomes 2.68
        // instead of inheriting the binary error of new BigDecimal(2.675).
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private static String emptyToNull(String value) {
        // "  A1 " gives "A1". Null or blank gives null, so no product_code field is written.
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }
}
