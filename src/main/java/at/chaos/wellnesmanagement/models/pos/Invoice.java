/*
 * Turns a stored invoice into a receipt-ready object whose values are all preformatted strings.
 * createPrintableInvoiceFromInvoice reads the header texts, company URL and UID number from shared
 * preferences and loads the invoice's product rows from the database. It turns each non-discount
 * row into an InvoicePosition while summing their totals, and keeps a discount row only as a
 * percent string. The getters then hand these strings out, and the getPosFormatted methods pad
 * them into fixed-width columns, with getFull_line_underscore supplying a divider of linesize
 * characters.
 */
package at.chaos.wellnesmanagement.models.pos;

import android.content.Context;

import at.chaos.wellnesmanagement.database.DatabaseService;
import at.chaos.wellnesmanagement.models.ProductInfo;
import at.chaos.wellnesmanagement.models.ProductType;
import at.chaos.wellnesmanagement.utility.DateTimeParser;
import at.chaos.wellnesmanagement.utility.Formatter;
import at.chaos.wellnesmanagement.utility.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;

public class Invoice {

    /**
     * Amounts and dates are stored already formatted, so callers print them as they are and do no
     * arithmetic on them.
     */
    String invoiceNumber;
    ArrayList<InvoicePosition> invoicePositions;
    String invoiceDate;
    String invoiceTotal;

    String invoiceTitle;
    String invoiceSubtitle;
    String invoiceTax;
    String invoiceTaxAmount;
    String qrCodeUrl;
    String invoiceUid;
    String discount;
    /**
     * Formatted sum of the totals of every non-discount row of the invoice.
     */
    private final String totalExcludingDiscount;

    /**
     * Receipt width in characters; only the divider uses it, while the column widths in the format
     * methods are fixed numbers.
     */
    final int linesize = 48;

    public Invoice(String invoiceNumber, ArrayList<InvoicePosition> invoicePositions, String invoiceDate,
                   String invoiceTotal, String invoiceTitle, String invoiceSubtitle, String invoiceTax, String invoiceTaxAmount, String qrCodeUrl,
                   String invoiceUid, String discount, String totalExcludingDiscount) {
        this.invoiceNumber = invoiceNumber;
        this.invoicePositions = invoicePositions;
        this.invoiceDate = invoiceDate;
        this.invoiceTotal = invoiceTotal;

        this.invoiceTitle = invoiceTitle;
        this.invoiceSubtitle = invoiceSubtitle;
        this.invoiceTax = invoiceTax;
        this.invoiceTaxAmount = invoiceTaxAmount;
        this.qrCodeUrl = qrCodeUrl;
        this.invoiceUid = invoiceUid;
        this.discount = discount;
        this.totalExcludingDiscount = totalExcludingDiscount;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public String getInvoiceUid() {
        return invoiceUid;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public ArrayList<InvoicePosition> getInvoicePositions() {
        return invoicePositions;
    }

    public String getInvoiceDate() {
        return invoiceDate;
    }

    public String getInvoiceTotal() {
        return invoiceTotal;
    }

    public String getFull_line_underscore() {
        return "-".repeat(linesize);
    }

    /**
     * Widths are minimums, not limits: "Summe" is left-aligned in 12 characters and the total
     * right-aligned in the next 12, so a total of up to 12 characters gives a 24-character line
     * and a longer one is printed in full.
     */
    public String getPosFormattedSumTotal() {
        return String.format("%-12s%12s", "Summe",getInvoiceTotal());
    }

    /**
     * With invoiceTax "20%" the label is "MwSt, 20%", padded to 40 characters, and the amount is
     * right-aligned in 7, giving 47 characters.
     */
    public String getPosFormattedTax() {
        return String.format("%-40s%7s", "MwSt, "+getInvoiceTax(),getInvoiceTaxAmount());
    }
    /**
     * Date left-aligned in 27 characters and invoice number right-aligned in 20, 47 characters in
     * all.
     */
    public String getPosFormattedDatePlusInvoiceNumber() {
        return String.format("%-27s%20s", getInvoiceDate(),getInvoiceNumber());
    }

    public String getInvoiceTax() {
        return invoiceTax;
    }

    public String getInvoiceTaxAmount() {
        return invoiceTaxAmount;
    }


    public String getDiscount() {
        return discount;
    }

    public String getInvoiceSubtitle() {
        return invoiceSubtitle;
    }

    public String getInvoiceTitle() {
        return invoiceTitle;
    }

    public static Invoice createPrintableInvoiceFromInvoice(at.chaos.wellnesmanagement.models.Invoice invoice, Context context) throws Exception {
        String title = SharedPreferencesManager.get(context, "pref_invoice_title", "Example Spa");
        String subtitle = SharedPreferencesManager.get(context, "pref_invoice_subtitle", "Die Wellness Oase");
        String companyUrl = SharedPreferencesManager.get(context, "pref_company_url", "www.examplespa.example");
        String uid = SharedPreferencesManager.get(context, "pref_uid_number", "UID1234423432413");
        final List<ProductInfo> allProductsFromInvoice = DatabaseService.getInstance(context).getAllProductsFromInvoice(invoice);
        ArrayList<InvoicePosition> invoicePositions = new ArrayList<>();
        double totalExcludingDiscount = 0;
        // Stays null when the invoice has no discount row; if there are several, the last one in
        // list order wins.
        String discount = null;

        for(ProductInfo info : allProductsFromInvoice) {
            // requireProduct resolves the row's product so that its type decides whether the row
            // is the discount or a printed position.
            if(info.requireProduct(context).getType() == ProductType.Discount) {
                // Discount uses formatToTwoDigitDouble with a "%" suffix, while the other amounts
                // use formatToInvoiceDouble.
                discount = Formatter.formatToTwoDigitDouble(info.getTotal(), "%");
            } else {
                // Only non-discount rows add to this sum and become positions, so the discount
                // never appears as a receipt line of its own.
                totalExcludingDiscount += info.getTotal();
                invoicePositions.add(InvoicePosition.convertFromProductInfo(info, context));
            }
        }

        // The tax rate is cast to int, so 20.0 prints as "20%" and 10.5 as "10%"; the company URL
        // from the preferences fills the qrCodeUrl slot.
        return new Invoice(invoice.getNumber(),
                invoicePositions,
                DateTimeParser.formatDateTime(invoice.getCreatedAt()),
                Formatter.formatToInvoiceDouble(invoice.getTotal()),
                title,
                subtitle,
                String.format("%d%%", (int) invoice.getTax()),
                Formatter.formatToInvoiceDouble(invoice.getTaxAmount()),
                companyUrl, uid,
                discount, Formatter.formatToInvoiceDouble(totalExcludingDiscount));
    }

    /**
     * Returns the same value as getDiscount, null when the invoice had no discount row.
     */
    public String getFormattedDiscountValue() {
        return discount;
    }

    public String getTotalExcludingDiscount() {
        return totalExcludingDiscount;
    }
}
