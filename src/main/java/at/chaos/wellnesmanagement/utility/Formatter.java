package at.chaos.wellnesmanagement.utility;

/**
 * Number formats for the screens and the receipt.
 */
public class Formatter {

    /**
     * Two decimals followed by the unit, e.g. 12.5 and "€" give "12.50 €". A null unit gives the
     * number alone.
     */
    public static String formatToTwoDigitDouble(double value, String unit) {
        String number = String.format("%.2f", value);
        return unit == null ? number : number + " " + unit;
    }

    /**
     * Two decimals without a unit, for the columns of the receipt.
     */
    public static String formatToInvoiceDouble(double value) {
        return formatToTwoDigitDouble(value, null);
    }
}
