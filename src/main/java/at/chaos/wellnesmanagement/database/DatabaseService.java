/*
 * Puts one shared service in front of the DatabaseHelper DAOs for products, stock, invoices,
 * preferences, reports and log entries. The constructor fetches all six DAOs once. getInstance
 * hands out one shared object until resetInstance closes the helper and drops it. Most methods
 * catch database errors, log them and return an empty list, null or nothing instead of throwing.
 * Products are soft-deleted through an IsDeleted flag, stock lives in InventoryAmount rows keyed
 * by ProductId, and creating an invoice lowers those stock rows for each sold line.
 */
package at.chaos.wellnesmanagement.database;

import android.content.Context;
import android.util.Log;

import at.chaos.wellnesmanagement.models.InventoryAmount;
import at.chaos.wellnesmanagement.models.Invoice;
import at.chaos.wellnesmanagement.models.LogEntry;
import at.chaos.wellnesmanagement.models.Preference;
import at.chaos.wellnesmanagement.models.Product;
import at.chaos.wellnesmanagement.models.ProductInfo;
import at.chaos.wellnesmanagement.models.ProductType;
import at.chaos.wellnesmanagement.models.reports.RevenueOverview;
import at.chaos.wellnesmanagement.utility.DateTimeParser;
import at.chaos.wellnesmanagement.utility.Logger;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class DatabaseService {
    public static final String TAG = DatabaseService.class.getSimpleName();
    /**
     * Shared object for getInstance; it is null until the first call and again after
     * resetInstance.
     */
    private static DatabaseService instance;

    private DatabaseHelper databaseHelper;
    private Dao<Product, UUID> products;
    private Dao<ProductInfo, UUID> productInfos;
    private Dao<Invoice, UUID> invoices;
    private Dao<InventoryAmount, UUID> inventoryAmounts;
    private Dao<LogEntry, UUID> logEntries;
    private Dao<Preference, String> preferences;

    /**
     * Upper bound on rows per delete batch in getRecentLogEntries. It matches SQLite's default
     * limit on bound variables in one statement.
     */
    private final int SQLITE_MAX_VARIABLE_NUMBER = 999;

    /**
     * If a DAO fetch fails, the error is only logged, and that DAO field and every field fetched
     * after it stay null.
     */
    public DatabaseService(Context context) {
        try {
            databaseHelper = new DatabaseHelper(context);
            invoices = databaseHelper.getInvoices();
            products = databaseHelper.getProducts();
            productInfos = databaseHelper.getProductInfos();
            inventoryAmounts = databaseHelper.getInventoryAmounts();
            logEntries = databaseHelper.getLogEntries();
            preferences = databaseHelper.getPreferences();
        } catch (SQLException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Closing the helper also clears its cached DAOs. The next getInstance then builds a new
     * service with a fresh helper.
     */
    public synchronized static void resetInstance() {
        if (instance != null && instance.databaseHelper != null) {
            instance.databaseHelper.close();
        }

        instance = null;
    }

    /**
     * Creates the service lazily on first use. Later calls return the same object and ignore the
     * context passed in.
     */
    public static DatabaseService getInstance(Context context) {
        if (instance == null)
            instance = new DatabaseService(context);

        return instance;
    }


    /**
     * Returns every product row, deleted or not, in the order the database yields them.
     */
    public List<Product> getAllAvailableProducts() {
        try {
            return products.queryForAll();
        } catch (SQLException e) {
            Logger.logException(e, "getAllProducts", TAG);
            return new ArrayList<>();
        }
    }

    /**
     * Returns only non-deleted products that have an inventory row with a positive amount. The
     * final order is always by name, ascending or descending as asked, ignoring case either way.
     * The column argument only orders the query before that re-sort. A product appears once for
     * each matching inventory row.
     */
    public List<Product> getAllAvailableProducts(String column, boolean ascending) {
        try {
            QueryBuilder<Product, UUID> productQueryBuilder = products.queryBuilder();
            productQueryBuilder.where().eq("IsDeleted", false);
            productQueryBuilder.orderBy(column, ascending);
            List<Product> allAvailableProducts = productQueryBuilder.query();
            List<InventoryAmount> allNonEmptyInventoryAmounts = getAllNonEmptyInventoryAmounts();
            List<Product> collect = new ArrayList<>();

            for (InventoryAmount inventoryAmount : allNonEmptyInventoryAmounts) {
                for (Product product : allAvailableProducts) {
                    if(inventoryAmount.getAmount() != 0){
                        if (inventoryAmount.getProductId().equals(product.getId())) {
                            collect.add(product);
                        }
                    }
                }

            }

            // Example: names b, A, c end as A, b, c when ascending and as c, b, A when descending.
            if (ascending) {
                collect.sort(Comparator.comparing(product -> product.getName().toLowerCase()));
            } else {
                collect.sort((o1, o2) -> o2.getName().compareToIgnoreCase(o1.getName()));
            }

            return collect;
        } catch (SQLException e) {
            Logger.logException(e, "getAllProducts", TAG);
            return new ArrayList<>();
        }
    }

    /**
     * Returns all products, including soft-deleted ones, ordered by the given column.
     */
    public List<Product> getAllProducts(String column, boolean ascending) {
        try {
            return products.queryBuilder().orderBy(column, ascending).query();
        } catch (SQLException e) {
            Logger.logException(e, "getAllProducts", TAG);
            return new ArrayList<>();
        }
    }

    /**
     * Same as getAllProducts, but leaves out rows whose IsDeleted flag is set.
     */
    public List<Product> getAllNonDeletedProducts(String column, boolean ascending) {
        try {
            QueryBuilder<Product, UUID> productQueryBuilder = products.queryBuilder();
            productQueryBuilder.where().eq("IsDeleted", false);
            productQueryBuilder.orderBy(column, ascending);

            return productQueryBuilder.query();
        } catch (SQLException e) {
            Logger.logException(e, "getAllProducts", TAG);
            return new ArrayList<>();
        }
    }

    /**
     * Saves the invoice, then saves each shopping line with the new invoice id. Stock for that
     * line's product is lowered right after the line is stored. Any failure is logged and null is
     * returned.
     */
    public Invoice createInvoice(List<ProductInfo> productListShopping, double total, int steriProtocolId, double tax, boolean paidByCard) {
        try {
            Invoice invoice = new Invoice(new Date(), total, steriProtocolId, tax, paidByCard);

            // The number is one more than the stored invoice count; for example, 41 existing
            // invoices give number 42.
            long count = invoices.countOf() + 1;
            invoice.setNumber(count);

            invoices.create(invoice);

            for (ProductInfo productInfo : productListShopping) {
                productInfo.setInvoiceId(invoice.getId());
                productInfos.create(productInfo);
                updateAmount(productInfo.getProductId(), productInfo.getAmount());
            }
            return invoice;
        } catch (Exception e) {
            Logger.logException(e, "createInvoice", TAG);
            return null;
        }
    }

    /**
     * Seeds twelve default products only when the product table is empty, so repeated calls add
     * nothing. No InventoryAmount rows are created here, so these products are left out of
     * getAllAvailableProducts.
     */
    public void Initialize() {
        try {

            if (products.countOf() <= 0) {
                products.create(new Product("Fußpflege", "Professionelle Fußpflege für weiche und glatte Füße", 35.00, ProductType.Pedicure, "234728293843"));
                products.create(new Product("Maniküre", "Expertische Maniküre für perfekt gepflegte Hände", 15.00, ProductType.Manicure, "839573948574"));
                products.create(new Product("Parafinbad", "Luxuriöses Paraffinbad für tiefe Hydration", 14.00, ProductType.Special, "981273645823"));
                products.create(new Product("Gesicht harzen", "Gesichtsharzen für eine glatte und makellose Haut", 19.00, ProductType.Styling, "123456789101"));
                products.create(new Product("Unterschenkel harzen", "Unterschenkel harzen für glatte Haut", 35.00, ProductType.Styling, "564738291049"));
                products.create(new Product("Bein komplett harzen", "Komplettes Bein harzen für seidige Haut", 55.00, ProductType.Styling, "192847364728"));
                products.create(new Product("Rücken harzen", "Rücken harzen für eine glatte Rückenpartie", 45.00, ProductType.Styling, "564839201736"));
                products.create(new Product("Rücken harzen extreme Bahaarung", "Extreme Rückenharzen für langanhaltend glatte Haut", 65.00, ProductType.Styling, "876239475819"));
                products.create(new Product("Brust harzen", "Brustharzen für eine glatte und gepflegte Haut", 45.00, ProductType.Styling, "908172634501"));
                products.create(new Product("Augenbrauen färben", "Augenbrauen färben für einen ausdrucksstarken Look", 14.00, ProductType.Styling, "120394857230"));
                products.create(new Product("Wimpern färben", "Wimpern färben für einen intensiveren Augenaufschlag", 19.00, ProductType.Styling, "738495016297"));
                products.create(new Product("Creme", "Creme", 19.00, ProductType.Creme, "564839201732"));
            }
        } catch (SQLException e) {
            Logger.logException(e, "onCreate", TAG);
        }
    }

    /**
     * Any error yields an empty list without logging.
     */
    public List<Invoice> getAllInvoices() {
        try {
            return invoices.queryForAll();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public List<Invoice> getAllInvoices(String column, boolean ascending) {
        try {
            return invoices.queryBuilder().orderBy(column, ascending).query();

        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Returns the ProductInfo lines whose InvoiceId equals the invoice's id; the invoice must not
     * be null.
     */
    public List<ProductInfo> getAllProductsFromInvoice(Invoice invoice) {
        try {
            return productInfos.queryBuilder().where()
                    .eq("InvoiceId", invoice.getId()).query();
        } catch (SQLException e) {
            Logger.logException(e, "getAllProductsFromInvoice", TAG);
            return new ArrayList<>();
        }
    }

    public Invoice getInvoice(UUID invoiceId) {
        try {
            return invoices.queryForId(invoiceId);
        } catch (SQLException e) {
            Logger.logException(e, "getInvoice", TAG);
            return null;
        }
    }

    public Product getProductById(UUID productId) {
        try {
            return products.queryForId(productId);
        } catch (SQLException e) {
            Logger.logException(e, "getProductById", TAG);
            return null;
        }
    }

    /**
     * Returns the first inventory row for the product, or null when none exists or the query
     * fails.
     */
    public InventoryAmount getAmount(UUID productId) {
        try {
            return inventoryAmounts.queryBuilder().where()
                    .eq("ProductId", productId).queryForFirst();
        } catch (SQLException e) {
            Logger.logException(e, "getAmount", TAG);
            return null;
        }
    }

    public void updateAmount(InventoryAmount inventoryAmount) {
        try {
            inventoryAmounts.update(inventoryAmount);
        } catch (SQLException e) {
            Logger.logException(e, "updateAmount", TAG);
        }
    }

    /**
     * Products flagged by hasNoAmount keep their stock untouched. An unknown product id still goes
     * on to the inventory lookup.
     */
    public void updateAmount(UUID productId, int amount) {
        try {
            Product product = getProductById(productId);

            if(product != null && product.hasNoAmount())
                return;

            InventoryAmount inventoryAmount = inventoryAmounts.queryBuilder().where().eq("ProductId", productId).queryForFirst();
            // A product without a stock record, such as a seeded one, has no stock to reduce.
            if (inventoryAmount == null)
                return;
            // Passes the sold amount to take on the stock row and writes the row back.
            inventoryAmount.take(amount);
            updateAmount(inventoryAmount);
        } catch (SQLException e) {
            Logger.logException(e, "updateAmount", TAG);
        }
    }

    /**
     * Stores the product and then one stock row for it. A product flagged by hasNoAmount gets an
     * amount of 1 whatever was passed, so its stock row counts as non-empty. If storing the
     * product fails, no stock row is written.
     */
    public void createProduct(Product product, int amount) {
        try {
            products.create(product);

            if(product.hasNoAmount()){
                amount = 1;
            }

            InventoryAmount amountInventory = new InventoryAmount(product.getId(), amount);
            inventoryAmounts.create(amountInventory);
        } catch (SQLException e) {
            Logger.logException(e, "createProduct", TAG);
        }
    }

    /**
     * Replaces a product by soft-deleting the stored row and saving a copy built from it with the
     * given stock amount. Throws NullPointerException when no product with that id exists, because
     * the private deleteProduct requires one.
     */
    public void updateProduct(Product oldProduct, InventoryAmount amountInventory) {
        deleteProduct(oldProduct.getId());
        var newVersion = new Product(oldProduct);
        createProduct(newVersion, amountInventory.getAmount());
    }

    private void deleteProduct(UUID productId) {
        deleteProduct(Objects.requireNonNull(getProductById(productId)));
    }

    public void createLogEntry(LogEntry entry) {
        try {
            logEntries.create(entry);
            Log.i(TAG, "createLogEntry");
        } catch (SQLException e) {
            Log.e(TAG, "createLogEntry: ", e);
        }
    }

    public List<InventoryAmount> getAllInventoryAmounts() {
        try {
            return inventoryAmounts.queryForAll();
        } catch (SQLException e) {
            Logger.logException(e, "createProduct", TAG);
            return new ArrayList<>();
        }
    }

    /**
     * Returns only rows with Amount greater than zero.
     */
    public List<InventoryAmount> getAllNonEmptyInventoryAmounts() {
        try {
            return inventoryAmounts.queryBuilder().where().gt("Amount", 0).query();
        } catch (SQLException e) {
            Logger.logException(e, "createProduct", TAG);
            return new ArrayList<>();
        }
    }

    /**
     * Calls delete on the product object and writes it back with an update, so the row is kept
     * rather than removed.
     */
    public void deleteProduct(Product product) {
        try {
            product.delete();
            products.update(product);
        } catch (SQLException e) {
            Logger.logException(e, "deleteProduct", TAG);
        }
    }

    public String getDatabaseName() {
        return databaseHelper.getDatabaseName();
    }

    /**
     * Reads a preference by key and converts its stored text according to the stored type name,
     * which putValue derives from the value's class. For example, a value stored with type integer
     * and text 12 comes back as Integer 12, and an unknown type returns the raw text. A missing
     * key or a failed parse returns defaultValue.
     */
    public Object getValue(String preference, Object defaultValue) {
        try {
            Preference prefKeyValue = preferences.queryForId(preference);
            if (prefKeyValue == null)
                return defaultValue;

            // The tax value is always parsed as a double, whatever type was stored with it.
            if(preference.equals("pref_tax_value")){
                prefKeyValue.setType(Double.class.getSimpleName().toLowerCase());
            }

            return switch (prefKeyValue.getType()) {
                case "boolean" -> Boolean.parseBoolean(prefKeyValue.getValue());
                case "int", "integer" -> Integer.parseInt(prefKeyValue.getValue());
                case "float" -> Float.parseFloat(prefKeyValue.getValue());
                case "long" -> Long.parseLong(prefKeyValue.getValue());
                case "double" -> Double.parseDouble(prefKeyValue.getValue());
                default -> prefKeyValue.getValue();
            };

        } catch (Exception e) {
            Logger.logException(e, "getValue", TAG);
            return defaultValue;
        }
    }

    /**
     * Stores value.toString() under the key, creating or replacing the row. The type is the
     * value's lowercase simple class name, so Boolean becomes boolean and String becomes string. A
     * null value throws inside the try and is only logged.
     */
    public void putValue(String key, Object value) {
        try {
            String typeName = value.getClass().getSimpleName().toLowerCase();

            // These keys are typed double, so getValue parses them as numbers even when they were
            // stored from text.
            if(key.equals("pref_tax_value") || key.equals("pref_payment_fee")){
                typeName = "double";
            }
            // Read back as an int, also when the settings or the invoice hand it in as text.
            if(key.equals("pref_steri_protocol_id")){
                typeName = "integer";
            }

            Preference preference = new Preference(key, value.toString(), typeName);
            preferences.createOrUpdate(preference);

        } catch (Exception e) {
            Logger.logException(e, "putValue", TAG);
        }
    }

    /**
     * Returns non-deleted products of one type, ordered by the given column; stock is not checked
     * here.
     */
    public List<Product> getAvailableProductsWithType(ProductType type, String columnName, boolean ascending) {
        try {
            QueryBuilder<Product, UUID> builder = products.queryBuilder();
            builder.where().eq("IsDeleted", false).and().eq("Type", type);
            builder.orderBy(columnName, ascending);
            return builder.query();
        } catch (SQLException e) {
            Logger.logException(e, "getAvailableProductsWithType", TAG);
            return new ArrayList<>();
        }
    }

    /**
     * Builds per-month sums of invoice Total and PaymentFee for the twelve most recent months that
     * have invoices, returned oldest first.
     */
    public List<RevenueOverview> getRevenueOverview() {
        // CreateAt is read as day-first text. Characters 7 to 10 become the year, 4 to 5 the
        // month, 1 to 2 the day, and from 12 on the time, reordered so strftime can group by
        // year-month. The inner query keeps the 12 latest months and the outer one sorts them
        // ascending.
        try (GenericRawResults<RevenueOverview> results = invoices.queryRaw(
                    """
                            SELECT * FROM (
                                            SELECT
                                                strftime('%Y-%m', substr(CreateAt, 7, 4) || '-' || substr(CreateAt, 4, 2) || '-' || substr(CreateAt, 1, 2) || ' ' || substr(CreateAt, 12)) AS Month,
                                                SUM(Total) AS Total_Per_Month,
                                                SUM(PaymentFee) AS Fee_Per_Month
                                            FROM Invoices
                                            GROUP BY Month
                                            ORDER BY Month DESC
                                            LIMIT 12

                                        )ORDER BY Month;""",
                    (columnNames, resultColumns) -> {
                        // Columns arrive in SELECT order: month text, total, fee. A null sum makes
                        // parseDouble throw, and the catch then returns an empty list for the
                        // whole report.
                        RevenueOverview revenueOverview = new RevenueOverview();
                        revenueOverview.setMonth(resultColumns[0]);
                        revenueOverview.setRevenue(Double.parseDouble(resultColumns[1]));
                        revenueOverview.setPaymentFee(Double.parseDouble(resultColumns[2]));

                        return revenueOverview;
                    }
            )) {

            // try-with-resources closes the raw results after they are read into a list.
            return results.getResults();
        } catch (Exception e) {
            Logger.logException(e, "getRevenueOverview", TAG);
            return new ArrayList<>();
        }
    }

    /**
     * Returns up to 300 log entries from the last month, newest first. Every entry older than a
     * month or without a readable date is deleted from the table.
     */
    public List<LogEntry> getRecentLogEntries() {
        try {
            List<LogEntry> allLogEntries = logEntries.queryForAll();

            Calendar oneMonthAgo = Calendar.getInstance();
            oneMonthAgo.add(Calendar.MONTH, -1);
            Date oneMonthAgoDate = oneMonthAgo.getTime();

            List<LogEntry> filteredEntries = new ArrayList<>();
            List<LogEntry> entriesToDelete = new ArrayList<>();

            for (LogEntry entry : allLogEntries) {
                Date entryDate = entry.getCreateAtAsDate();
                // An entry exactly one month old or with a missing date goes to the delete list.
                if (entryDate != null && entryDate.after(oneMonthAgoDate)) {
                    filteredEntries.add(entry);
                } else {
                    entriesToDelete.add(entry);
                }
            }

            // Entries whose dates cannot be compared are treated as equal, so they keep their
            // relative order from the query.
            filteredEntries.sort((entry1, entry2) -> {
                try {
                    Date date1 = DateTimeParser.convertToDateTime(entry1.getCreatedAt());
                    Date date2 = DateTimeParser.convertToDateTime(entry2.getCreatedAt());

                    if (date1 != null && date2 != null) {
                        return date2.compareTo(date1);
                    }

                } catch (Exception ignored) {
                }
                return 0;
            });

            // subList returns a view of filteredEntries, capped at 300.
            List<LogEntry> topLogEntries = filteredEntries.subList(0, Math.min(300, filteredEntries.size()));

            if (!entriesToDelete.isEmpty()) {
                // Deletes in chunks of at most 999 entries; for example, 2500 old entries go out
                // as 999, 999 and 502. A failed batch stops the loop and the method returns an
                // empty list, leaving earlier batches deleted.
                for (int i = 0; i < entriesToDelete.size(); i += SQLITE_MAX_VARIABLE_NUMBER) {
                    List<LogEntry> deleteBatch = entriesToDelete.subList(i, Math.min(i + SQLITE_MAX_VARIABLE_NUMBER, entriesToDelete.size()));
                    logEntries.delete(deleteBatch);
                }
            }

            return topLogEntries;

        } catch (SQLException e) {
            Logger.logException(e, "getRecentLogEntries", TAG);
            return new ArrayList<>();
        }
    }


}
