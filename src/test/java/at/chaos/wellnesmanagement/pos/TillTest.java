/*
 * Drives the till tab of a launched MainActivity under Robolectric: each test seeds products into
 * a fresh database, taps product cards and buttons, and then checks the shown texts, the stored
 * invoice and the stock amounts. The static helpers are package-visible and are statically
 * imported by ReceiptPrintingTest, so a change to them affects both classes. tap, click and answer
 * each end with idle(), so queued main-looper work such as list rebinds and dialogs has run before
 * the next assertion.
 */
package at.chaos.wellnesmanagement.pos;

import static at.chaos.wellnesmanagement.TestSupport.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import at.chaos.wellnesmanagement.MainActivity;
import at.chaos.wellnesmanagement.R;
import at.chaos.wellnesmanagement.models.Invoice;
import at.chaos.wellnesmanagement.models.PaymentType;
import at.chaos.wellnesmanagement.models.Product;
import at.chaos.wellnesmanagement.models.ProductType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The till (create invoice tab): listing, filter, receipt, discount, create, card payment, cancel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class TillTest {
    @Before
    public void setUp() {
        freshDatabase();
    }

    /**
     * Stores a product with an empty description, code "C-" plus the name, and the given stock;
     * tests later pass its getId() to getAmount to read the stored stock.
     */
    static Product product(String name, double price, ProductType type, int stock) {
        Product product = new Product(name, "", price, type, "C-" + name);
        db().createProduct(product, stock);
        return product;
    }

    /**
     * Searches the view of the fragment that current() returns, so the result depends on the tab
     * that is open when it is called.
     */
    static View view(MainActivity activity, int id) {
        return current(activity).requireView().findViewById(id);
    }

    /**
     * texts() joins the visible texts with newlines; for example, a product card reads
     * "Cream\nC-Cream\nAmount: 2\n12.50 €".
     */
    static String shown(MainActivity activity, int id) {
        return texts(view(activity, id));
    }

    /**
     * Counts adapter items rather than laid-out children, so rows that are off screen are counted
     * too.
     */
    static int rows(MainActivity activity, int list) {
        return ((RecyclerView) view(activity, list)).getAdapter().getItemCount();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so the
     * row must currently be bound.
     */
    static View row(MainActivity activity, int list, int position) {
        return ((RecyclerView) view(activity, list)).findViewHolderForAdapterPosition(position).itemView;
    }

    static void tap(MainActivity activity, int list, int position) {
        row(activity, list, position).performClick();
        idle();
    }

    static void click(MainActivity activity, int id) {
        view(activity, id).performClick();
        idle();
    }

    static void answer(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        idle();
    }

    /**
     * Asserts that exactly one invoice exists before returning it.
     */
    static Invoice onlyInvoice() {
        assertEquals(1, db().getAllInvoices().size());
        return db().getAllInvoices().get(0);
    }

    @Test
    public void tillListsFiltersAddsTakesOffCreatesAndCancels() {
        Product cream = product("Cream", 12.5, ProductType.Creme, 2);
        product("Manicure", 15, ProductType.Manicure, 0);
        product("Regular", 10, ProductType.Discount, 0);
        MainActivity activity = launch();
        assertEquals(3, rows(activity, R.id.products));
        assertFalse(view(activity, R.id.invoice_button_create).isEnabled());
        assertFalse(view(activity, R.id.invoice_button_cancel).isEnabled());

        Spinner filter = (Spinner) view(activity, R.id.spinner_filter);
        // Position 0 of the filter shows all types, so each type sits one place after its ordinal.
        filter.setSelection(ProductType.Creme.ordinal() + 1);
        idle();
        assertEquals("Cream\nC-Cream\nAmount: 2\n12.50 €", shown(activity, R.id.products));
        filter.setSelection(0);
        idle();
        assertEquals(3, rows(activity, R.id.products));

        // Each tap adds one unit and lowers the card's shown amount. Cream starts at 2, so after
        // two taps it shows "Amount: 0".
        tap(activity, R.id.products, 0);
        tap(activity, R.id.products, 0);
        tap(activity, R.id.products, 1);
        assertTrue(shown(activity, R.id.products).contains("Amount: 0"));
        assertEquals("x2\nCream\nC-Cream\nje 12.50 €\n25.00 €\nx1\nManicure\nC-Manicure\nje 15.00 €\n15.00 €",
                shown(activity, R.id.productInfos));
        assertEquals("40.00 €", shown(activity, R.id.invoice_total_price));
        // The Discount product's price acts as a percentage: 2 × 12.50 + 15.00 = 40.00, then 40.00
        // × 0.9 = 36.00.
        tap(activity, R.id.products, 2);
        assertEquals("36.00 €", shown(activity, R.id.invoice_total_price));

        // Tapping a receipt row takes one unit off and returns it to the card: (12.50 + 15.00) ×
        // 0.9 = 24.75.
        tap(activity, R.id.productInfos, 0);
        assertTrue(shown(activity, R.id.productInfos).startsWith("x1\nCream"));
        assertTrue(shown(activity, R.id.products).contains("Amount: 1"));
        assertEquals("24.75 €", shown(activity, R.id.invoice_total_price));

        click(activity, R.id.invoice_button_create);
        answer(DialogInterface.BUTTON_NEGATIVE); // no print
        Invoice invoice = onlyInvoice();
        // The invoice number is the current yyyyMM followed by a six-digit counter, and the first
        // invoice gets 000001.
        assertEquals(new SimpleDateFormat("yyyyMM").format(new Date()) + "000001", invoice.getNumber());
        assertEquals(24.75, invoice.getTotal(), 1e-9);
        // Three receipt lines are stored: cream, manicure and the discount.
        assertEquals(3, db().getAllProductsFromInvoice(invoice).size());
        assertEquals(1, db().getAmount(cream.getId()).getAmount());
        assertEquals(0, rows(activity, R.id.productInfos));
        assertEquals("0.00 €", shown(activity, R.id.invoice_total_price));
        assertFalse(view(activity, R.id.invoice_button_create).isEnabled());

        tap(activity, R.id.products, 0);
        assertTrue(shown(activity, R.id.products).contains("Amount: 0"));
        // The cancel button puts the tapped unit back on the card. The stored stock stays at 1, so
        // taps change only the shown amounts until an invoice is created.
        click(activity, R.id.invoice_button_cancel);
        assertTrue(shown(activity, R.id.products).contains("Amount: 1"));
        assertEquals(0, rows(activity, R.id.productInfos));
        assertFalse(view(activity, R.id.invoice_button_cancel).isEnabled());
        assertEquals(1, db().getAmount(cream.getId()).getAmount());
    }

    @Test
    public void cardPaymentStoresCardAndFee() {
        put("pref_is_card_payment_enabled", true);
        put("pref_payment_fee", 3.5);
        product("Cream", 20, ProductType.Creme, 3);
        MainActivity activity = launch();
        tap(activity, R.id.products, 0);
        click(activity, R.id.invoice_button_create);
        // With card payment enabled, the payment question comes before the print question; its
        // negative button picks card.
        assertTrue(texts(dialog()).startsWith("Select payment method"));
        answer(DialogInterface.BUTTON_NEGATIVE); // card
        answer(DialogInterface.BUTTON_NEGATIVE); // no print
        Invoice invoice = onlyInvoice();
        assertEquals(PaymentType.Card, invoice.getPaymentType());
        assertEquals(3.5, invoice.getPaymentFeePercentage(), 1e-9);
        // The fee is 3.5 percent of 20.00, which gives 0.70.
        assertEquals(0.7, invoice.getPaymentFee(), 1e-9);
    }

    @Test
    public void discountTakesItsPercentOffOnlyOnceAndStockStopsAtZero() {
        Product alpha = product("Alpha", 30, ProductType.Creme, 1);
        product("Beta", 20, ProductType.Styling, 5);
        product("Ten", 10, ProductType.Discount, 0);
        product("Twenty", 20, ProductType.Discount, 0);
        product("Whole", 100, ProductType.Discount, 0);
        MainActivity activity = launch();
        tap(activity, R.id.products, 2);
        tap(activity, R.id.products, 0);
        tap(activity, R.id.products, 1);
        tap(activity, R.id.products, 3);
        tap(activity, R.id.products, 2);
        assertEquals(3, rows(activity, R.id.productInfos));
        // Five taps give Ten, Alpha, Beta, Twenty, then Ten again, yet only three lines remain and
        // only the 10 percent applies to 50.00.
        assertEquals("45.00 €", shown(activity, R.id.invoice_total_price)); // (30 + 20) * (100 - 10) / 100
        assertTrue(shown(activity, R.id.products).startsWith("Alpha\nC-Alpha\nAmount: 0"));
        // Alpha started with a stock of 1, so one tap leaves it at zero and disables its card.
        assertFalse("a card at zero takes no taps", row(activity, R.id.products, 0).isEnabled());

        click(activity, R.id.invoice_button_create);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(45, onlyInvoice().getTotal(), 1e-9);
        assertEquals(0, db().getAmount(alpha.getId()).getAmount());
        assertFalse(shown(activity, R.id.products).contains("Alpha"));

        // Alpha is no longer listed, so position 0 is now Beta and position 3 is Whole; a discount
        // of 100 percent brings 20.00 down to 0.00.
        tap(activity, R.id.products, 0);
        tap(activity, R.id.products, 3);
        assertEquals("0.00 €", shown(activity, R.id.invoice_total_price));
    }
}
