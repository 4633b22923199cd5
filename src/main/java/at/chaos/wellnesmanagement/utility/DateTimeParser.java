/*
 * Converts between Date values and the app's text formats for display, invoice numbers and backup
 * file names, and builds a month label for the revenue overview. Parsing and formatting failures
 * are logged, and the method then returns null. Every method returns null for a null input, except
 * convertToRevenueOverviewDate, which returns an empty string.
 */
package at.chaos.wellnesmanagement.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeParser {
    public static final String TAG = DateTimeParser.class.getSimpleName();
    /**
     * Patterns without an explicit Locale use the device's default locale.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Holds only digits and underscores, so it can be part of a file name, and it sorts by time as
     * text because the fields run from year down to second.
     */
    private static final SimpleDateFormat BACKUP_DATE_TIME_FORMAT = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
    private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    private static final SimpleDateFormat INVOICE_DATE_FORMAT = new SimpleDateFormat("yyyyMM");

    public static Date convertToDateTime(String dateTime) {
        // Empty or unparsable text yields null; accepted text has the form dd.MM.yyyy HH:mm:ss.
        if (dateTime == null || dateTime.isEmpty()) return null;
        try {
            return DATE_TIME_FORMAT.parse(dateTime);
        } catch (Exception e) {
            Logger.logException(e, "convertToDateTime", TAG);
        }
        return null;
    }

    public static String formatDateTime(Date date) {
        if (date == null) return null;
        try {
            return DATE_TIME_FORMAT.format(date);
        } catch (Exception e) {
            Logger.logException(e, "formatDateTime", TAG);
        }
        return null;
    }

    public static String formatInvoiceDate(Date date) {
        if (date == null) return null;
        // Year and month without a separator (yyyyMM); unlike the other formatters, no exception
        // is caught here.
        return INVOICE_DATE_FORMAT.format(date);
    }

    public static String formatBackupDate(Date date) {
        if (date == null) return null;
        try {
            return BACKUP_DATE_TIME_FORMAT.format(date);
        } catch (Exception e) {
            Logger.logException(e, "formatBackupDate", TAG);
        }
        return null;
    }

    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");

    public static String convertToRevenueOverviewDate(String yearMonth) {
        if (yearMonth == null) {
            return "";
        }

        // Text not in yyyy-MM form is returned unchanged after a warning.
        if (!yearMonth.matches("\\d{4}-\\d{2}")) {
            Logger.logWarning("convertToRevenueOverviewDate: Wrong date format", TAG);
            return yearMonth;
        }

        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM", Locale.US);
            Date date = inputFormat.parse(yearMonth);
            // Month names come out in German, so month 03 becomes März followed by the year.
            SimpleDateFormat outputFormat = new SimpleDateFormat("MMMM yyyy", Locale.GERMAN);
            return outputFormat.format(date);
        } catch (ParseException e) {
            Logger.logException(e, "convertToRevenueOverviewDate", TAG);
            return yearMonth;
        }
    }
}
