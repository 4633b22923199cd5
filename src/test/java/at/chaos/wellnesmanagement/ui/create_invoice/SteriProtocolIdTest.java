/*
 * Robolectric test that two invoices created one after the other from the main screen, with the
 * sterilisation protocol id switched on, get protocol ids that follow each other. Each run starts
 * from an empty database and seeds one product. The test then selects the product, creates the
 * invoice and dismisses the dialog that follows, twice. Finally it reads the stored invoices back,
 * ordered by number.
 */
package at.chaos.wellnesmanagement.ui.create_invoice;

import static at.chaos.wellnesmanagement.TestSupport.db;
import static at.chaos.wellnesmanagement.TestSupport.put;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import at.chaos.wellnesmanagement.MainActivity;
import at.chaos.wellnesmanagement.R;
import at.chaos.wellnesmanagement.TestSupport;
import at.chaos.wellnesmanagement.models.Invoice;
import at.chaos.wellnesmanagement.models.Product;
import at.chaos.wellnesmanagement.models.ProductType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SteriProtocolIdTest {

    @Before
    public void setUp() {
        TestSupport.freshDatabase();
    }

    /** The stored id was written as text and read as an int: the second invoice failed. */
    @Test
    public void twoInvoicesInARowGetConsecutiveProtocolIds() {
        // Stored before launch, so the activity starts with the protocol id switched on.
        put("pref_show_sterilisation_protocol_id", true);
        db().createProduct(new Product("Creme", "", 10.0, ProductType.Creme, "1"), 5);
        MainActivity activity = TestSupport.launch();
        RecyclerView products = activity.findViewById(R.id.products);

        // Each pass selects the first product, presses create and answers the dialog that follows
        // with its negative button; the idle calls let queued main-looper work run between steps.
        for (int i = 0; i < 2; i++) {
            products.findViewHolderForAdapterPosition(0).itemView.performClick();
            activity.findViewById(R.id.invoice_button_create).performClick();
            TestSupport.idle();
            ((AlertDialog) TestSupport.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            TestSupport.idle();
        }

        List<Invoice> invoices = db().getAllInvoices("Number", true);
        assertEquals(2, invoices.size());
        // The list is ordered ascending by Number, so index 0 is the first invoice, and the second
        // id must be exactly one above it (2 then 3).
        assertEquals(2, invoices.get(0).getSteriProtocolId());
        assertEquals(3, invoices.get(1).getSteriProtocolId());
    }
}
