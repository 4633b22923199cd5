/*
 * Opens the SQLite file wellnes.db through ORMLite. On first open it creates the six entity
 * tables, and it upgrades a version 1 database to version 2 by adding payment columns to Invoices.
 * Each entity has a DAO that its getter builds on first request and keeps in a field. close drops
 * all of them, so getters called after a close build fresh ones. DatabaseService pulls every DAO
 * from here once, right after constructing the helper.
 */
package at.chaos.wellnesmanagement.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import at.chaos.wellnesmanagement.models.InventoryAmount;
import at.chaos.wellnesmanagement.models.Invoice;
import at.chaos.wellnesmanagement.models.LogEntry;
import at.chaos.wellnesmanagement.models.Preference;
import at.chaos.wellnesmanagement.models.Product;
import at.chaos.wellnesmanagement.models.ProductInfo;
import at.chaos.wellnesmanagement.utility.Logger;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.UUID;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    public static final String TAG = DatabaseHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "wellnes.db";
    /**
     * Raising this number makes the platform call onUpgrade with the stored version as oldVersion.
     * Each upgrade step is guarded by the version it applies to.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Cached DAOs stay null until the matching getter first runs, and close resets them to null.
     */
    private Dao<Product, UUID> products;
    private Dao<ProductInfo, UUID> productInfos;
    private Dao<Invoice, UUID> invoices;
    private Dao<InventoryAmount, UUID> inventoryAmounts;
    private Dao<LogEntry, UUID> logEntries;
    private Dao<Preference, String> preferences;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Runs only when the database file does not exist yet. A failure is logged and rethrown,
        // so the database is not marked as created and the next open tries again.
        try {
            TableUtils.createTable(connectionSource, Product.class);
            TableUtils.createTable(connectionSource, Invoice.class);
            TableUtils.createTable(connectionSource, ProductInfo.class);
            TableUtils.createTable(connectionSource, InventoryAmount.class);
            TableUtils.createTable(connectionSource, LogEntry.class);
            TableUtils.createTable(connectionSource, Preference.class);

        } catch (SQLException e) {
            Log.e(TAG, e.toString(), e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Only a database older than version 2 runs these steps. An open at version 2 therefore
        // never repeats the ALTER statements, which would fail on columns that already exist.
        if (oldVersion < 2) {
            try {
                database.execSQL("ALTER TABLE Invoices ADD COLUMN PaymentType TEXT DEFAULT 'Cash';");
                database.execSQL("ALTER TABLE Invoices ADD COLUMN PaymentFee REAL DEFAULT 0;");
                database.execSQL("ALTER TABLE Invoices ADD COLUMN PaymentFeePercentage REAL DEFAULT 0;");
                // Sets every existing invoice to cash with no fee explicitly, on top of the column
                // defaults.
                database.execSQL("UPDATE Invoices SET PaymentType = 'Cash', PaymentFee = 0;");
            } catch (Exception e) {
                Logger.logException(e, "onUpgrade: " + e.getMessage(), DatabaseHelper.TAG);
                throw new RuntimeException("Error during database upgrade", e);
            }
        }
    }

    @Override
    public void close() {
        // Cached DAOs are dropped before the helper closes, so no getter hands out one bound to
        // the closed connection.
        products = null;
        productInfos = null;
        invoices = null;
        inventoryAmounts = null;
        logEntries = null;
        preferences = null;

        super.close();
    }

    /**
     * Builds the DAO through ORMLite on the first call and returns the cached one afterwards. The
     * other getters below follow the same pattern.
     */
    public  Dao<Product, UUID> getProducts()
            throws SQLException {
        if (products == null) {
            products = getDao(Product.class);
        }

        return products;
    }

    public  Dao<ProductInfo, UUID> getProductInfos()
            throws SQLException {
        if (productInfos == null) {
            productInfos = getDao(ProductInfo.class);
        }

        return productInfos;
    }

    public  Dao<Invoice, UUID> getInvoices()
            throws SQLException {
        if (invoices == null) {
            invoices = getDao(Invoice.class);
        }

        return invoices;
    }

    public  Dao<InventoryAmount, UUID> getInventoryAmounts()
            throws SQLException {
        if (inventoryAmounts == null) {
            inventoryAmounts = getDao(InventoryAmount.class);
        }

        return inventoryAmounts;
    }

    public  Dao<LogEntry, UUID> getLogEntries()
            throws SQLException {
        if (logEntries == null) {
            logEntries = getDao(LogEntry.class);
        }

        return logEntries;
    }

    public Dao<Preference, String> getPreferences() throws SQLException {
        if (preferences == null) {
            preferences = getDao(Preference.class);
        }

        return preferences;
    }

    @Override
    public String getDatabaseName() {
        return DATABASE_NAME;
    }

    /**
     * Static, so the schema version can be read without opening the database.
     */
    public static int getDatabaseVersion(){
        return DATABASE_VERSION;
    }
}
