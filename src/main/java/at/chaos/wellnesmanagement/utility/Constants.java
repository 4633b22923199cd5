/*
 * Groups string keys for products, invoices and log entries, a few timing values, and the default
 * update endpoint read by ApplicationUpdater. Each constant is a fixed value with no behavior of
 * its own.
 */
package at.chaos.wellnesmanagement.utility;

public class Constants {

    /**
     * Each value is the named number of seconds times 1000, that is milliseconds: TEN is 10000 and
     * FOUR is 4000.
     */
    public static class Seconds {
        public static final long TEN = 10000;
        public static final long THREE = 3000;
        public static final long TWO = 2000;
        public static final long FOUR = 4000;

    }

    public static final String PRODUCTS = "Products";
    public static final String ID = "Id";
    public static final String NAME = "Name";
    public static final String DESCRIPTION = "Description";
    public static final String PRICE = "Price";
    public static final String TYPE = "Type";
    public static final String KEY = "Key";
    public static final String CODE = "Code";
    public static final String PRODUCT_ID = "ProductId";
    public static final String TAG = "Tag";
    public static final String AMOUNT = "Amount";


    public static final String INVOICES = "Invoices";
    public static final String LOGENTRIES = "LogEntries";
    public static final String INVOICE_ID = "InvoiceId";
    public static final String PRODUCT_INFOS = "ProductInfos";
    public static final String CREATED_AT = "CreateAt";
    public static final String IS_DELETED = "IsDeleted";
    public static final String DELETED_AT = "DeletedAt";
    public static final String TAX = "Tax";
    public static final String PAYMENT_TYPE = "PaymentType";
    public static final String TOTAL = "Total";
    public static final String NUMBER = "Number";
    public static final String TAX_AMOUNT = "TaxAmount";
    public static final String PAYMENT_FEE = "PaymentFee";
    public static final String PAYMENT_FEE_PERCENTAGE = "PaymentFeePercentage";
    public static final String EXCEPTION_TYPE = "ExceptionType";
    public static final String EXCEPTION_MESSAGE = "ExceptionMessage";
    public static final String INVENTORY_AMOUNTS = "InventoryAmounts";
    public static final String VALUE = "Value";
    public static final String PRODUCT = "Product";
    /**
     * Used by ApplicationUpdater.checkForUpdate when the pref_update_url preference is unset or
     * empty. It points at the latest-release endpoint of the GitHub REST API.
     */
    public static final String UPDATE_URL = "https://api.github.com/repos/example-owner/example-repo/releases/latest";
    public static final String STERI_PROTOCOL_ID = "SteriProtocolId";
}
