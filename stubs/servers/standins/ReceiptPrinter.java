/*
 * Stand-in for the network receipt printer (a device, not rebuilt here). It listens on a TCP port
 * of 127.0.0.1, takes one receipt per connection as ESC/POS bytes, and turns it into the text the
 * paper would show: formatting commands are dropped, a QR code shows as [QR <data>], the cut as
 * [CUT]. Start: java stubs/servers/standins/ReceiptPrinter.java <port>; then point the settings
 * pref_printer_ip / pref_printer_port at 127.0.0.1 and that port. Tests run it in-process.
 */
package standins;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class ReceiptPrinter implements Closeable {
    private static final Charset CHARSET = Charset.forName("windows-1252");

    private final ServerSocket server;
    private final List<byte[]> data = Collections.synchronizedList(new ArrayList<>());

    public ReceiptPrinter(int port, Consumer<String> onReceipt) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
                    byte[] bytes = in.readAllBytes();
                    data.add(bytes);
                    onReceipt.accept(render(bytes));
                } catch (IOException e) {
                    // closed while waiting, or the connection broke off: wait for the next one
                }
            }
        }, "receipt-printer");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The receipts printed so far, oldest first. */
    public List<String> receipts() {
        return data().stream().map(ReceiptPrinter::render).collect(Collectors.toList());
    }

    /** The ESC/POS bytes of the receipts printed so far, oldest first. */
    public List<byte[]> data() {
        synchronized (data) {
            return new ArrayList<>(data);
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    /** The printable text of ESC/POS data. */
    static String render(byte[] data) {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < data.length) {
            int b = data[i] & 0xFF;
            if (b == 0x1B && i + 1 < data.length) {
                int command = data[i + 1];
                if (command == '@') {
                    i += 2;
                } else if (command == 'd' && i + 2 < data.length) {
                    text.writeBytes("\n".repeat(data[i + 2]).getBytes(CHARSET));
                    i += 3;
                } else {
                    i += 3; // ESC a n, ESC E n, ESC t n and the other one-parameter commands
                }
            } else if (b == 0x1D && i + 1 < data.length) {
                int command = data[i + 1];
                if (command == 'V') {
                    flush(text, out).append("[CUT]\n");
                    int mode = i + 2 < data.length ? data[i + 2] : 0;
                    i += mode == 65 || mode == 66 ? 4 : 3;
                } else if (command == '(' && i + 4 < data.length) {
                    int length = (data[i + 3] & 0xFF) + 256 * (data[i + 4] & 0xFF);
                    int start = i + 5;
                    // fn 'P' (store) of the QR symbol carries the data after cn, fn and m
                    if (length > 3 && data[start] == '1' && data[start + 1] == 'P') {
                        flush(text, out).append("[QR ").append(new String(data, start + 3, length - 3, CHARSET)).append("]\n");
                    }
                    i = start + length;
                } else {
                    i += 3; // GS ! n and the other one-parameter commands
                }
            } else {
                if (b == '\n' || b >= 0x20) text.write(b);
                i++;
            }
        }
        return flush(text, out).toString();
    }

    private static StringBuilder flush(ByteArrayOutputStream text, StringBuilder out) {
        out.append(text.toString(CHARSET));
        text.reset();
        return out;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        ReceiptPrinter printer = new ReceiptPrinter(Integer.parseInt(args[0]), receipt -> {
            System.out.println("----- receipt -----");
            System.out.print(receipt);
            System.out.flush();
        });
        System.out.println("Receipt printer listening on 127.0.0.1:" + printer.port());
        Thread.currentThread().join();
    }
}
