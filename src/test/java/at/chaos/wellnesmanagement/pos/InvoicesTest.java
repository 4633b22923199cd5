/*
 * Robolectric tests, run on a wide landscape screen, of the invoices list, the invoice screen and
 * its two print paths. The first test stores a card and a cash invoice and checks that the list
 * shows the newest first. It then prints through the row's quick print and through the invoice
 * screen, and expects identical receipts. The second test writes a schema-version-one database
 * file by hand before launch. It checks that the old invoice is still listed and shown, and that
 * it is read as Cash with no fee.
 */
package at.chaos.wellnesmanagement.pos;

import static at.chaos.wellnesmanagement.TestSupport.*;
import static at.chaos.wellnesmanagement.pos.ReceiptPrintingTest.printerAt;
import static at.chaos.wellnesmanagement.pos.TillTest.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import at.chaos.wellnesmanagement.MainActivity;
import at.chaos.wellnesmanagement.R;
import at.chaos.wellnesmanagement.models.InventoryAmount;
import at.chaos.wellnesmanagement.models.Invoice;
import at.chaos.wellnesmanagement.models.LogEntry;
import at.chaos.wellnesmanagement.models.PaymentType;
import at.chaos.wellnesmanagement.models.Preference;
import at.chaos.wellnesmanagement.models.Product;
import at.chaos.wellnesmanagement.models.ProductInfo;
import at.chaos.wellnesmanagement.models.ProductType;
import at.chaos.wellnesmanagement.ui.invoice.InvoiceFragment;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.table.TableUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;
import java.util.UUID;

import standins.ReceiptPrinter;

/** The invoices tab, the invoice screen, their two print paths, and invoices kept from schema version 1. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class InvoicesTest {
    @Before
    public void setUp() {
        // Each test needs its own DatabaseService, so the second test's hand-made file is opened
        // fresh at launch.
        freshDatabase();
    }

    @Test
    public void listShowsNewestFirstAndTheInvoiceScreenShowsAndPrintsItsDetails() throws Exception {
        // The printer is closed by try-with-resources; the per-receipt callback does nothing
        // because the test reads receipts() instead.
        try (ReceiptPrinter printer = new ReceiptPrinter(freePort(), receipt -> {})) {
            printerAt(printer.port());
            // Flat rate off and the sterilisation protocol id on, so the invoice screen shows the
            // tax and id rows asserted below.
            put("pref_is_flat_rate", false);
            put("pref_show_sterilisation_protocol_id", true);
            ProductInfo creams = new ProductInfo(product("Cream", 12.5, ProductType.Creme, 5));
            creams.addOne();
            List<ProductInfo> lines = List.of(creams, new ProductInfo(product("Manicure", 15, ProductType.Manicure, 0)),
                    new ProductInfo(product("Regular", 10, ProductType.Discount, 0)));
            lines.forEach(ProductInfo::getTotal); // as the till's running total leaves them
            // Card invoice with total 36 and protocol id 42: the lines come to 40.00 €, and the 10
            // % discount product takes 4.00 off.
            Invoice card = db().createInvoice(lines, 36, 42, 20, true);
            // Created after the card invoice with no lines, so as the newest it must appear in row
            // 0.
            Invoice cash = db().createInvoice(List.of(), 12.5, 0, 20, false);
            MainActivity activity = launch();
            openTab(activity, R.id.navigation_invoices);

            assertEquals(2, rows(activity, R.id.invoices));
            assertTrue(texts(row(activity, R.id.invoices, 0)).startsWith(cash.getNumber()));
            assertTrue(texts(row(activity, R.id.invoices, 1)).contains("36.00 €"));

            // Quick print from the list row; answer confirms the dialog it opens.
            row(activity, R.id.invoices, 1).findViewById(R.id.invoice_quick_print).performClick();
            idle();
            answer(DialogInterface.BUTTON_POSITIVE);
            // Printing goes over a socket off the main thread, so the test polls until the printer
            // has received one receipt.
            waitFor(() -> printer.receipts().size() == 1, 10000);
            assertTrue(printer.receipts().get(0).contains(card.getNumber()));

            tap(activity, R.id.invoices, 1);
            assertTrue(current(activity) instanceof InvoiceFragment);
            assertEquals(card.getNumber(), shown(activity, R.id.invoice_number));
            // The protocol id 42 is shown zero-padded to twelve digits.
            assertEquals("000000000042", shown(activity, R.id.steri_protocol_id));
            assertEquals(3, rows(activity, R.id.productinfos));
            assertEquals("Rabatt 10.00% von 40.00 €\n4.00 €", shown(activity, R.id.invoice_discount_container));
            assertEquals("Tax 20%", shown(activity, R.id.tax_label));
            // Tax 20 % of the 36 total: 36 × 0.20 = 7.20.
            assertEquals("7.20", shown(activity, R.id.tax_value));
            assertEquals("Card payment", shown(activity, R.id.payment_type_value));
            assertEquals("Gebühr 2.80%", shown(activity, R.id.payment_fee_label));
            // Fee 2.80 % of 36 is 1.008, shown rounded as 1.01 €.
            assertEquals("1.01 €", shown(activity, R.id.payment_fee_value));
            assertEquals("36.00 €", shown(activity, R.id.invoice_total_price));

            click(activity, R.id.print);
            answer(DialogInterface.BUTTON_POSITIVE);
            waitFor(() -> printer.receipts().size() == 2, 10000);
            // Equal receipts show that quick print and the screen's print button produce the same
            // bytes for the same invoice.
            assertEquals(printer.receipts().get(0), printer.receipts().get(1));
        }
    }

    @Test
    public void versionOneInvoicesAreKeptAndShowAsCashWithoutFee() throws Exception {
        // Builds the file that launch will open, using the database name the app uses, before any
        // DatabaseService exists.
        File file = context().getDatabasePath("wellnes.db");
        file.getParentFile().mkdirs();
        try (SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            AndroidConnectionSource source = new AndroidConnectionSource(v1);
            // The other tables use the current ORMLite create statements; only Invoices is written
            // by hand, without payment type or fee columns.
            for (Class<?> table : List.of(Product.class, ProductInfo.class, InventoryAmount.class, LogEntry.class, Preference.class))
                for (String sql : TableUtils.getCreateTableStatements(source, table)) v1.execSQL(sql);
            v1.execSQL("CREATE TABLE Invoices (Id VARCHAR(48) PRIMARY KEY, Number VARCHAR NOT NULL, CreateAt VARCHAR NOT NULL,"
                    + " Total DOUBLE PRECISION NOT NULL, SteriProtocolId INTEGER NOT NULL, Tax DOUBLE PRECISION NOT NULL,"
                    + " TaxAmount DOUBLE PRECISION NOT NULL)");
            String product = UUID.randomUUID().toString(), invoice = UUID.randomUUID().toString();
            v1.execSQL("INSERT INTO Products (Id, Name, Description, Price, Type, Code, IsDeleted) VALUES (?, ?, '', 12.5, 'Creme', '', 0)",
                    new Object[] {product, "Cream"});
            // Total 25, protocol id 0, tax 0 and tax amount 0, in the column order of the CREATE
            // above.
            v1.execSQL("INSERT INTO Invoices VALUES (?, '202401000001', '15.01.2024 10:00:00', 25, 0, 0, 0)", new Object[] {invoice});
            // A line with total 25 and amount 2, which the screen shows as 12.50 € each.
            v1.execSQL("INSERT INTO ProductInfos (Id, InvoiceId, Total, Amount, ProductId) VALUES (?, ?, 25, 2, ?)",
                    new Object[] {UUID.randomUUID().toString(), invoice, product});
            // Marks the file as schema version one, so opening it at launch treats it as an older
            // database.
            v1.setVersion(1);
        }

        MainActivity activity = launch();
        openTab(activity, R.id.navigation_invoices);
        // The row reads number, date, total formatted with the euro sign, then the print button's
        // label.
        assertEquals("202401000001\n15.01.2024 10:00:00\n25.00 €\nPrint", texts(row(activity, R.id.invoices, 0)));
        tap(activity, R.id.invoices, 0);
        assertEquals("x2\nCream\n\nje 12.50 €\n25.00 €", shown(activity, R.id.productinfos));
        assertEquals("Cash payment", shown(activity, R.id.payment_type_value));
        // The fee value is GONE and the tax label GONE, but the discount container only INVISIBLE,
        // so that container still takes up its space in the layout.
        assertEquals(View.GONE, view(activity, R.id.payment_fee_value).getVisibility());
        assertEquals(View.GONE, view(activity, R.id.tax_label).getVisibility());
        assertEquals(View.INVISIBLE, view(activity, R.id.invoice_discount_container).getVisibility());
        assertEquals("25.00 €", shown(activity, R.id.invoice_total_price));
        Invoice kept = db().getAllInvoices().get(0);
        assertEquals(PaymentType.Cash, kept.getPaymentType());
        // A delta of 0 requires the stored fee to be exactly zero.
        assertEquals(0, kept.getPaymentFee(), 0);
    }
}
