package at.chaos.wellnesmanagement.ui.create_invoice;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import at.chaos.wellnesmanagement.R;
import at.chaos.wellnesmanagement.database.DatabaseService;
import at.chaos.wellnesmanagement.models.Invoice;
import at.chaos.wellnesmanagement.models.PaymentType;
import at.chaos.wellnesmanagement.models.Product;
import at.chaos.wellnesmanagement.models.ProductInfo;
import at.chaos.wellnesmanagement.models.ProductType;
import at.chaos.wellnesmanagement.utility.ApplicationContext;
import at.chaos.wellnesmanagement.utility.Constants;
import at.chaos.wellnesmanagement.utility.DialogBuilder;
import at.chaos.wellnesmanagement.utility.Logger;
import at.chaos.wellnesmanagement.utility.PrintService;
import at.chaos.wellnesmanagement.utility.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * ViewModel for the creation of a new invoice.
 */
public class CreateInvoiceViewModel extends ViewModel {
    /** Controller's tag for logging. */
    public static final String TAG = "CreateInvoiceViewModel";

    /** Current invoice total. */
    private final MutableLiveData<Double> total = new MutableLiveData<>();

    /** Available products to use for the invoice. */
    private final MutableLiveData<List<Product>> products = new MutableLiveData<>();

    /** Currently used product-amount combinations for current invoice. */
    private final MutableLiveData<List<ProductInfo>> productInfos = new MutableLiveData<>();


    /** Instantiates the view-model with default/empty values. */
    public CreateInvoiceViewModel() {
        // Both lists start empty rather than null, so createInvoice's requireNonNull on
        // productInfos holds until a caller sets null.
        products.setValue(new ArrayList<>());
        productInfos.setValue(new ArrayList<>());
    }


    /** Sums up the totals of all product-amount combinations in {@see productInfos} and set's the result in {@see total}. */
    public void updateTotal() {
        double sum = 0;
        // A factor of 1 means no discount was found, and the plain sum is used.
        double discountFactor = 1;
        if (productInfos.getValue() != null) {
            // Each discount entry overwrites the factor, so with several discounts only the last
            // one in the list is applied.
            for (ProductInfo productInfo : productInfos.getValue()) {
                //check if product is a discount
                if (Objects.requireNonNull(productInfo.getProduct()).getType() == ProductType.Discount) {
                    //save discount amount as factor with reference to 100%
                    discountFactor = (100 - productInfo.getTotal()) / 100;
                    // A discount's total is a percentage, not an amount, so it is kept out of the
                    // sum. Example: entries 30 and 20 with a discount of 10 give 50 * (100 - 10) /
                    // 100 = 45.
                    continue;
                }

                //add total to sum
                sum += productInfo.getTotal();
            }
        }

        //check if discount needs to be applied
        double total = sum * discountFactor;

        //update total value
        this.total.setValue(total);
    }

    /**
     * Returns the live data object holding the current total value of the invoice.
     *
     * @return Live data object holding the current total
     */
    public LiveData<Double> getTotal() {
        return total;
    }

    /**
     * Sets the value for the products.
     *
     * @param value Value to set
     */
    public void setProducts(List<Product> value) {
        products.setValue(value);
    }

    /**
     * Returns the live data object holding the current list of available products.
     *
     * @return List of available products
     */
    public LiveData<List<Product>> getProducts() {
        return products;
    }

    /**
     * Returns the live data object holding the current list of selected product-amount combinations.
     *
     * @return List of currently used product-amount combinations
     */
    public LiveData<List<ProductInfo>> getProductInfos() {
        return productInfos;
    }

    /**
     * Sets the list of selected product-amount combinations.
     *
     * @param productInfos List of product-amount combinations
     */
    public void setProductInfos(ArrayList<ProductInfo> productInfos) {
        this.productInfos.setValue(productInfos);
    }

    /**
     * Create the invoice from the current total and product infos and save it to the database.
     * Afterwards show the dialog asking the user if he wants to print the invoice.
     * If yes create the printer data from the invoice and send it to the printer.
     *
     * @param context             Current context
     * @param onCreateCleanupTask Task to run after the invoice has been saved, may be null
     */
    public void createInvoice(Context context, Runnable onCreateCleanupTask) {
        // total is only filled by updateTotal, so an invoice created before that call is saved
        // with 0.
        double total = this.total.getValue() != null ? this.total.getValue() : 0;
        // The tax defaults to 20.0 when unset. Flat-rate mode always forces 0, whatever the
        // preference says.
        double taxValue = SharedPreferencesManager.get(context, "pref_tax_value", 20.0);
        if (ApplicationContext.Application.isFlatRateModeEnabled())
            taxValue = 0;
        // Held in an AtomicInteger so the payment lambda can read it. It stays 0 when protocol ids
        // are turned off.
        AtomicInteger steriProtocolId = new AtomicInteger();
        if (SharedPreferencesManager.get(context, "pref_show_sterilisation_protocol_id", false)) {
            // The next id is the stored id plus 1. With nothing stored, the default of 1 makes the
            // first id 2.
            steriProtocolId.set(SharedPreferencesManager.get(context, "pref_steri_protocol_id", 1) + 1);

            //store the incremented value before the payment method is chosen
            SharedPreferencesManager.put(
                    context,
                    "pref_steri_protocol_id",
                    String.valueOf(steriProtocolId.get())
            );
        }
        // One-element array passed to showPaymentMethodDialog so the chosen type can be written
        // into slot 0, which the runnable reads when it runs.
        PaymentType[] paymentType = new PaymentType[1];
        // Effectively final copies for the lambda, since total and taxValue are reassigned above.
        double finalTotal = total;
        double finalTaxValue = taxValue;

        //store a copy of the current product infos
        ArrayList<ProductInfo> invoiceProductInfos = new ArrayList<>(Objects.requireNonNull(productInfos.getValue()));

        // With card payment off, no dialog is shown and the invoice is always saved as paid in
        // cash.
        if (ApplicationContext.Application.isCardPaymentEnabled()) {
            Runnable saveInvoiceAndShowPrintDialogRunnable = () -> {
                //handle the users choice in the payment mode selection dialog to decide if this invoice was paid by card or not
                // Any value other than Card, including an unset slot, is recorded as cash.
                saveInvoiceAndShowPrintDialog(context, finalTotal, steriProtocolId.get(), finalTaxValue, paymentType[0] == PaymentType.Card, invoiceProductInfos, onCreateCleanupTask);
            };

            //show a dialog to the user, asking him if he wants to pay the invoice in cash or with card
            DialogBuilder.showPaymentMethodDialog(
                    ApplicationContext.getActivity(),
                    saveInvoiceAndShowPrintDialogRunnable,
                    paymentType
            );
        } else {
            saveInvoiceAndShowPrintDialog(context, total, steriProtocolId.get(), taxValue, false, invoiceProductInfos, onCreateCleanupTask);
        }
    }

    /**
     * Saves an invoice to the database.
     * Afterwards open a dialog asking the user if he wants to print the invoice now.
     * If the user chooses yes, the invoice will be sent to the printer to be printed.
     * A failure will be shown in an error dialog.
     *
     * @param context              The current context
     * @param invoiceTotal         The invoice's total
     * @param steriProtocolId      The current steri protocol print number of the invoice
     * @param invoiceTax           The invoice's tax value
     * @param invoiceWasPaidByCard Whether the invoice was paid by card or not (in cash)
     * @param productInfos         List of product-amount combinations used in the invoice
     * @param onCreateCleanupTask  Task to run after the invoice has been saved, may be null
     */
    private void saveInvoiceAndShowPrintDialog(Context context, double invoiceTotal, int steriProtocolId, double invoiceTax, boolean invoiceWasPaidByCard, List<ProductInfo> productInfos, Runnable onCreateCleanupTask) {
        // The invoice is stored before the print question, so answering no or a failed print still
        // leaves it saved. The cleanup task runs right after the save, before the user answers.
        Invoice invoice = DatabaseService.getInstance(context).createInvoice(productInfos, invoiceTotal, steriProtocolId, invoiceTax, invoiceWasPaidByCard);
        if(onCreateCleanupTask != null){
            onCreateCleanupTask.run();
        }
        DialogBuilder.showConfirmationDialog(
                context,
                context.getString(R.string.print_invoice),
                context.getString(R.string.invoice_saved_successfully_do_you_want_to_print_the_invoice_now),
                context.getString(R.string.yes),
                context.getString(R.string.no),
                (dialogInterface, i) -> {
                    // The progress dialog is shown on the UI thread. Printing runs on a separate
                    // thread so a slow printer does not block the UI.
                    Dialog printingProgressDialog = DialogBuilder.showPrintingProgressDialog(context);
                    printingProgressDialog.show();
                    // Shared between the printing thread and the timeout callback on the main
                    // thread.
                    AtomicBoolean didPrint = new AtomicBoolean(false);
                    new Thread(() -> {
                        //try to send data to printer
                        try {
                            // Watchdog posted before printing starts. After 4000 ms it always
                            // dismisses the progress dialog, and it reports a timeout if print has
                            // not returned by then.
                            new Handler(Looper.getMainLooper())
                                    .postDelayed(() -> {
                                                //check if printing was successful
                                                printingProgressDialog.dismiss();
                                                if (!didPrint.get()) {
                                                    DialogBuilder.showErrorDialog(
                                                            context,
                                                            context.getString(R.string.print_failed),
                                                            context.getString(R.string.unable_to_print_invoice_check_if_the_printer_is_turned_on_and_try_again)
                                                    );
                                                    Logger.logWarning("saveInvoiceAndShowPrintDialog: Unable to print invoice due to timeout", TAG);
                                                }
                                            },
                                            Constants.Seconds.FOUR
                                    );
                            PrintService.getInstance(context).print(
                                    at.chaos.wellnesmanagement.models.pos.Invoice.createPrintableInvoiceFromInvoice(invoice, context)
                            );
                            // Set when print returns without throwing. The watchdog reads it
                            // once, so a print finishing after 4000 ms is still reported as a
                            // timeout.
                            didPrint.set(true);
                        } catch (Exception ex) {
                            // Also set here: the failure is shown below, so the watchdog shows no
                            // second dialog.
                            didPrint.set(true);
                            // Dialogs may only be touched on the main thread, so the error is
                            // posted to the main looper.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                        //close the "sending data" dialog and show an error dialog.
                                        printingProgressDialog.dismiss();
                                        DialogBuilder.showMessageDialog(
                                                context,
                                                context.getString(R.string.print_failed),
                                                context.getString(R.string.unable_to_print_invoice),
                                                context.getString(R.string.ok)
                                        );
                                    }
                            );
                            // Logged on the worker thread after the UI work has been posted.
                            Logger.logException(ex, "saveInvoiceAndShowPrintDialog", TAG);
                        }
                    }).start();
                },
                (dialogInterface, i) -> {
                }
        );
    }

}
