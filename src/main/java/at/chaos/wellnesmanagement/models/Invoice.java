/*
 * Records one sale as an ORMLite row, fixing the tax amount and card fee when the invoice is
 * built, so later changes to the fee preference do not alter stored values. The creation time is
 * kept as a formatted string and parsed back through DateTimeParser. setNumber derives the invoice
 * number from that date, so it needs createdAt to be set first, as the full constructor does.
 */
package at.chaos.wellnesmanagement.models;

import at.chaos.wellnesmanagement.utility.ApplicationContext;
import at.chaos.wellnesmanagement.utility.DateTimeParser;
import at.chaos.wellnesmanagement.utility.SharedPreferencesManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = "Invoices")
public class Invoice {
    public static final String TAG = Invoice.class.getSimpleName();
    @DatabaseField(columnName = "Id", generatedId = true, dataType = DataType.UUID, canBeNull = false)
    private UUID id;

    @DatabaseField(columnName = "Number", dataType = DataType.STRING, canBeNull = false)
    private String number;

    @DatabaseField(columnName = "CreateAt", dataType = DataType.STRING, canBeNull = false)
    private String createdAt;

    @DatabaseField(columnName = "Total", dataType = DataType.DOUBLE, canBeNull = false)
    private double total;

    @DatabaseField(columnName = "SteriProtocolId", dataType = DataType.INTEGER, canBeNull = false)
    private int steriProtocolId;

    @DatabaseField(columnName = "Tax", dataType = DataType.DOUBLE, canBeNull = false)
    private double tax;

    @DatabaseField(columnName = "TaxAmount", dataType = DataType.DOUBLE, canBeNull = false)
    private double taxAmount;

    @DatabaseField(columnName = "PaymentType", dataType = DataType.ENUM_STRING, canBeNull = false)
    private PaymentType paymentType;

    @DatabaseField(columnName = "PaymentFeePercentage", dataType = DataType.DOUBLE, canBeNull = false)
    private double paymentFeePercentage;

    @DatabaseField(columnName = "PaymentFee", dataType = DataType.DOUBLE, canBeNull = false)
    private double paymentFee;

    public Invoice() {

    }

    public Invoice(Date date, double total, int steriProtocolId, double tax, boolean paidByCard) {
        createdAt = DateTimeParser.formatDateTime(date);
        this.total = total;
        this.steriProtocolId = steriProtocolId;
        this.tax = tax;
        // Tax is a percentage of the total, e.g. tax 20 on a total of 50 gives a taxAmount of 10.
        taxAmount = tax / 100 * total;
        paymentType = paidByCard ? PaymentType.Card : PaymentType.Cash;
        if (paidByCard) {
            // The card fee percentage comes from the pref_payment_fee preference and defaults to
            // 2.8, so a total of 100 carries a fee of 2.8.
            paymentFeePercentage = SharedPreferencesManager.get(ApplicationContext.getContext(), "pref_payment_fee", 2.8);
            paymentFee = total * (paymentFeePercentage / 100);
        } else {
            // Cash leaves paymentFeePercentage at its default of zero, so both fee fields read
            // zero.
            paymentFee = 0;
        }
    }

    public Date getCreatedAt() {
        return DateTimeParser.convertToDateTime(createdAt);
    }

    public double getTotal() {
        return total;
    }

    /**
     * Returns the same stored total as getTotal.
     */
    public double getTotalExcludingDiscount() {
        return total;
    }

    public UUID getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(long numberIndex) {
        // The date prefix is followed by the index padded to six digits, e.g. index 42 appends
        // 000042. An index above 999999 just makes the number longer.
        number = String.format("%s%06d", DateTimeParser.formatInvoiceDate(getCreatedAt()), numberIndex);
    }

    public double getTax() {
        return tax;
    }

    public int getSteriProtocolId() {
        return steriProtocolId;
    }

    public double getTaxAmount() {
        return taxAmount;
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    public double getPaymentFee() {
        return paymentFee;
    }

    public void setPaymentFee(double paymentFee) {
        this.paymentFee = paymentFee;
    }

    public double getPaymentFeePercentage() {
        return paymentFeePercentage;
    }
}
