/*
 * Binds invoice rows in a RecyclerView and puts a print shortcut on each card. Each holder shows
 * the invoice number, an optional sterilisation protocol id, the creation time and the total in
 * euros, and passes card taps to the supplied listener by position. The print icon asks for
 * confirmation first. It then shows a progress dialog and sends a printable copy of the invoice to
 * PrintService on a background thread, with a main-thread timeout watching the call.
 */
package at.chaos.wellnesmanagement.utility.adabter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import at.chaos.wellnesmanagement.R;
import at.chaos.wellnesmanagement.models.Invoice;
import at.chaos.wellnesmanagement.utility.Constants;
import at.chaos.wellnesmanagement.utility.DateTimeParser;
import at.chaos.wellnesmanagement.utility.DialogBuilder;
import at.chaos.wellnesmanagement.utility.Formatter;
import at.chaos.wellnesmanagement.utility.Logger;
import at.chaos.wellnesmanagement.utility.PrintService;
import at.chaos.wellnesmanagement.utility.SharedPreferencesManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Invoice} and makes a call to the
 * specified {@link OnItemClickListener}.
 */
public class InvoicesRecyclerViewAdapter extends BaseRecyclerViewAdapter<Invoice, InvoicesRecyclerViewAdapter.ViewHolder> {
    public static final String TAG = InvoicesRecyclerViewAdapter.class.getSimpleName();

    private final OnItemClickListener listener;

    public InvoicesRecyclerViewAdapter(Context context, Activity activity, OnItemClickListener listener) {
        super(context, activity);
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_invoice, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The holder receives the position at bind time, and the click listener reports that
        // index.
        holder.bind(items.get(position), position, listener, context);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public Invoice invoice;

        public final CardView cardView;
        public final TextView invoiceNumberTextView;
        public final TextView steriProtocolIdTextView;
        public final TextView invoiceCreatedAtTextView;
        public final TextView invoiceTotalTextView;
        public final ImageView quickPrintButton;

        public ViewHolder(View view) {
            super(view);
            this.view = view;

            cardView = view.findViewById(R.id.invoice_card);
            invoiceNumberTextView = view.findViewById(R.id.invoice_number);
            steriProtocolIdTextView = view.findViewById(R.id.invoice_steri_protocol_id);
            invoiceCreatedAtTextView = view.findViewById(R.id.invoice_date);
            invoiceTotalTextView = view.findViewById(R.id.invoice_total);
            quickPrintButton = view.findViewById(R.id.invoice_quick_print);
        }

        public void bind(Invoice invoice, int position, OnItemClickListener listener, final Context context) {
            this.invoice = invoice;

            // Captures the position from this bind; the next rebind replaces the listener.
            cardView.setOnClickListener(e -> listener.onItemClick(position));

            invoiceNumberTextView.setText(invoice.getNumber());

            // The setting is read on every bind, so a change takes effect the next time the rows
            // rebind.
            final boolean showSteriProtocolIds = SharedPreferencesManager.get(context, "pref_show_sterilisation_protocol_id", false);
            // The id is hidden only when the setting is off and the invoice id is 0. Otherwise it
            // is shown padded to 12 digits, so 42 becomes 000000000042. INVISIBLE keeps the view's
            // space so the layout does not shift.
            if (!showSteriProtocolIds && invoice.getSteriProtocolId() == 0) {
                steriProtocolIdTextView.setVisibility(View.INVISIBLE);
            } else {
                steriProtocolIdTextView.setVisibility(View.VISIBLE);
                steriProtocolIdTextView.setText(String.format("%012d", invoice.getSteriProtocolId()));
            }

            invoiceCreatedAtTextView.setText(DateTimeParser.formatDateTime(invoice.getCreatedAt()));

            invoiceTotalTextView.setText(Formatter.formatToTwoDigitDouble(invoice.getTotal(), "€"));

            quickPrintButton.setOnClickListener(e -> DialogBuilder.showConfirmationDialog(
                    context,
                    context.getString(R.string.print_invoice),
                    context.getString(R.string.are_you_sure_you_want_to_print_this_document),
                    context.getString(R.string.print),
                    context.getString(R.string.cancel), (dialog, which) -> {
                        // Shown before the worker starts, so the user sees progress while the
                        // printer is contacted.
                        final Dialog printingProgressDialog = DialogBuilder.showPrintingProgressDialog(context);
                        printingProgressDialog.show();
                        // Shared between the worker thread and the main-thread timeout to record
                        // whether the print call returned.
                        final AtomicBoolean finished = new AtomicBoolean(false);

                        // Printing runs off the main thread so the blocking print call cannot
                        // freeze the UI.
                        new Thread(() -> {
                            try {
                                // Bound to the main looper, so the timeout runs on the UI thread
                                // even though the worker posts it.
                                final Handler timeoutHandler = new Handler(Looper.getMainLooper());
                                // After four seconds the progress dialog is closed. If the print call
                                // has not returned by then, an error dialog is shown and a warning
                                // is logged.
                                timeoutHandler.postDelayed(() -> {
                                    printingProgressDialog.dismiss();
                                    if (!finished.get()) {
                                        DialogBuilder.showErrorDialog(
                                                context,
                                                context.getString(R.string.print_failed),
                                                context.getString(R.string.unable_to_print_invoice_check_if_the_printer_is_turned_on_and_try_again));
                                        Logger.logWarning("saveInvoiceAndShowPrintDialog: Unable to print invoice due to timeout", TAG);
                                    }
                                }, Constants.Seconds.FOUR);

                                // Converts the stored invoice into the printable POS model and
                                // prints it. When the call completes, finished is set and the
                                // timeout shows no error.
                                PrintService.getInstance(context).print(at.chaos.wellnesmanagement.models.pos.Invoice.createPrintableInvoiceFromInvoice(invoice, context));
                                finished.set(true);
                            } catch (Exception exception) {
                                // Also set here: the failure is shown below, so the timeout shows
                                // no second dialog.
                                finished.set(true);
                                // Dialogs must be handled on the UI thread, so the failure message
                                // is posted there.
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    printingProgressDialog.dismiss();
                                    DialogBuilder.showMessageDialog(
                                            context,
                                            context.getString(R.string.print_failed),
                                            context.getString(R.string.unable_to_print_invoice),
                                            context.getString(R.string.ok));
                                });
                                Logger.logException(exception, "bind", TAG);
                            }
                        }).start();

                    }, (dialog, which) -> {
                    }));
        }
    }
}
