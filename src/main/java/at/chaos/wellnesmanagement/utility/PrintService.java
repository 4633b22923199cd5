package at.chaos.wellnesmanagement.utility;

import android.content.Context;

import at.chaos.wellnesmanagement.R;
import at.chaos.wellnesmanagement.models.pos.Invoice;
import at.chaos.wellnesmanagement.models.pos.InvoicePosition;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * Prints receipts on the network receipt printer (ESC/POS over TCP) at the address and port of
 * the printer settings.
 */
public class PrintService {
    public static final String TAG = PrintService.class.getSimpleName();

    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;
    /** Code page 16 of ESC/POS printers is Windows-1252, which holds the euro sign and umlauts. */
    private static final Charset CHARSET = Charset.forName("windows-1252");
    private static final int CONNECT_TIMEOUT = 3000;

    private static PrintService instance;

    private final Context context;

    private PrintService(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PrintService getInstance(Context context) {
        if (instance == null)
            instance = new PrintService(context);

        return instance;
    }

    /**
     * Sends the receipt in one connection. Throws when the printer cannot be reached.
     */
    public void print(Invoice invoice) throws Exception {
        String ip = String.valueOf(SharedPreferencesManager.get(context, "pref_printer_ip", context.getString(R.string.default_printer_ip)));
        String port = String.valueOf(SharedPreferencesManager.get(context, "pref_printer_port", context.getString(R.string.default_printer_port)));
        byte[] receipt = createReceipt(invoice);

        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, Integer.parseInt(port)), CONNECT_TIMEOUT);
            OutputStream outputStream = socket.getOutputStream();
            outputStream.write(receipt);
            outputStream.flush();
        }
        Logger.logInfo("Invoice " + invoice.getInvoiceNumber() + " sent to printer " + ip + ":" + port, TAG);
    }

    private byte[] createReceipt(Invoice invoice) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{ESC, '@', ESC, 't', 16});

        // Header: title in double size, then subtitle and the contact lines the settings ask for.
        out.write(new byte[]{ESC, 'a', 1, GS, '!', 0x11});
        line(out, invoice.getInvoiceTitle());
        out.write(new byte[]{GS, '!', 0});
        line(out, invoice.getInvoiceSubtitle());
        if (ApplicationContext.Application.showNameOnInvoice())
            line(out, SharedPreferencesManager.get(context, "pref_user_name", ""));
        if (ApplicationContext.Application.showPhoneNumberOnInvoice())
            line(out, SharedPreferencesManager.get(context, "pref_phone", ""));
        if (ApplicationContext.Application.showMailAddressOnInvoice())
            line(out, SharedPreferencesManager.get(context, "pref_mail_address", ""));
        out.write(new byte[]{ESC, 'a', 0});
        line(out, "");

        for (InvoicePosition position : invoice.getInvoicePositions()) {
            line(out, position.formatForEscPos());
        }
        line(out, invoice.getFull_line_underscore());

        if (invoice.getDiscount() != null) {
            line(out, String.format("%-40s%7s", "Zwischensumme", invoice.getTotalExcludingDiscount()));
            line(out, String.format("%-40s%7s", "Rabatt", invoice.getFormattedDiscountValue()));
        }

        // The 24-column total line is printed in double width and height, bold.
        out.write(new byte[]{ESC, 'E', 1, GS, '!', 0x11});
        line(out, invoice.getPosFormattedSumTotal());
        out.write(new byte[]{ESC, 'E', 0, GS, '!', 0});

        // In flat-rate mode the receipt carries neither tax nor UID number.
        if (!ApplicationContext.Application.isFlatRateModeEnabled()) {
            line(out, invoice.getPosFormattedTax());
            line(out, "UID: " + invoice.getInvoiceUid());
        }
        line(out, "");
        line(out, invoice.getPosFormattedDatePlusInvoiceNumber());
        line(out, "");

        out.write(new byte[]{ESC, 'a', 1});
        qrCode(out, invoice.getQrCodeUrl());
        out.write(new byte[]{ESC, 'a', 0});

        // Feed past the cutter, then a partial cut.
        out.write(new byte[]{ESC, 'd', 4, GS, 'V', 1});
        return out.toByteArray();
    }

    private void line(ByteArrayOutputStream out, String text) throws IOException {
        out.write((text + "\n").getBytes(CHARSET));
    }

    /**
     * GS ( k: QR model 2, module size 6, error correction M, store the data, print it.
     */
    private void qrCode(ByteArrayOutputStream out, String data) throws IOException {
        byte[] bytes = data.getBytes(CHARSET);
        int length = bytes.length + 3;
        out.write(new byte[]{GS, '(', 'k', 4, 0, '1', 'A', '2', 0});
        out.write(new byte[]{GS, '(', 'k', 3, 0, '1', 'C', 6});
        out.write(new byte[]{GS, '(', 'k', 3, 0, '1', 'E', '1'});
        out.write(new byte[]{GS, '(', 'k', (byte) (length % 256), (byte) (length / 256), '1', 'P', '0'});
        out.write(bytes);
        out.write(new byte[]{GS, '(', 'k', 3, 0, '1', 'Q', '0'});
    }
}
