package at.chaos.wellnesmanagement.pos;

import static at.chaos.wellnesmanagement.TestSupport.*;
import static at.chaos.wellnesmanagement.pos.TillTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import at.chaos.wellnesmanagement.MainActivity;
import at.chaos.wellnesmanagement.R;
import at.chaos.wellnesmanagement.models.ProductType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import standins.ReceiptPrinter;

/** Printing the new invoice on the network receipt printer, and the failure when none answers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ReceiptPrintingTest {
    @Before
    public void setUp() {
        freshDatabase();
    }

    static void printerAt(int port) {
        put("pref_printer_ip", "127.0.0.1");
        put("pref_printer_port", String.valueOf(port));
    }

    /** Sells two creams and a manicure and answers Yes to the print question. */
    static void sellAndPrint(MainActivity activity) {
        tap(activity, R.id.products, 0);
        tap(activity, R.id.products, 0);
        tap(activity, R.id.products, 1);
        click(activity, R.id.invoice_button_create);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void newInvoicePrintsItsReceiptWithTaxUnlessFlatRateAndItsDiscount() throws Exception {
        try (ReceiptPrinter printer = new ReceiptPrinter(freePort(), receipt -> {})) {
            printerAt(printer.port());
            put("pref_is_flat_rate", false);
            product("Cream", 12.5, ProductType.Creme, 5);
            product("Manicure", 15, ProductType.Manicure, 0);
            product("Ten", 10, ProductType.Discount, 0);
            MainActivity activity = launch();

            sellAndPrint(activity);
            waitFor(() -> printer.receipts().size() == 1, 10000);
            String receipt = printer.receipts().get(0);
            String number = db().getAllInvoices("Number", false).get(0).getNumber();
            assertTrue(receipt, receipt.contains(String.format("%-40s%7s\n2 x 12.50", "Cream", "25.00")));
            assertTrue(receipt, receipt.contains(String.format("%-40s%7s\n1 x 15.00", "Manicure", "15.00")));
            assertTrue(receipt, receipt.contains(String.format("%-12s%12s", "Summe", "40.00")));
            assertTrue(receipt, receipt.contains(String.format("%-40s%7s", "MwSt, 20%", "8.00")));
            assertTrue(receipt, receipt.contains(new SimpleDateFormat("dd.MM.yyyy").format(new Date())));
            assertTrue(receipt, receipt.contains(number));

            put("pref_is_flat_rate", true);
            tap(activity, R.id.products, 2);
            sellAndPrint(activity);
            waitFor(() -> printer.receipts().size() == 2, 10000);
            receipt = printer.receipts().get(1);
            assertTrue(receipt, receipt.contains(db().getAllInvoices("Number", false).get(0).getNumber()));
            assertTrue(receipt, receipt.contains("Summe"));
            assertFalse(receipt, receipt.contains("MwSt"));
            assertTrue(receipt, receipt.contains(String.format("%-40s%7s\n%-40s%7s", "Zwischensumme", "40.00", "Rabatt", "10.00 %")));
            // the total line in bold double width and height, then back to normal size
            String sum = String.format("%-12s%12s\n", "Summe", "36.00");
            assertTrue(new String(printer.data().get(1), "windows-1252").contains("\u001bE\u0001\u001d!\u0011" + sum + "\u001bE\u0000\u001d!\u0000"));
        }
    }

    @Test
    public void noPrinterListeningShowsTheFailureDialogs() throws Exception {
        printerAt(freePort());
        product("Cream", 12.5, ProductType.Creme, 5);
        product("Manicure", 15, ProductType.Manicure, 0);
        MainActivity activity = launch();

        sellAndPrint(activity);
        waitFor(() -> dialog() != null && texts(dialog()).equals("Print failed\nUnable to print invoice\nOk"), 10000);
        assertEquals("the invoice is kept", 1, db().getAllInvoices().size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("no second dialog after the timeout", "Print failed\nUnable to print invoice\nOk", texts(dialog()));
        dialog().dismiss();

        // From the invoice screen, left while the printer does not answer (its port's queue is full)
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket first = new Socket(InetAddress.getLoopbackAddress(), silent.getLocalPort());
             Socket second = new Socket(InetAddress.getLoopbackAddress(), silent.getLocalPort())) {
            printerAt(silent.getLocalPort());
            openTab(activity, R.id.navigation_invoices);
            tap(activity, R.id.invoices, 0);
            click(activity, R.id.print);
            answer(DialogInterface.BUTTON_POSITIVE);
            openTab(activity, R.id.navigation_create_invoice);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertTrue(texts(dialog()).contains("Check if the printer is turned on"));
        }
    }
}
