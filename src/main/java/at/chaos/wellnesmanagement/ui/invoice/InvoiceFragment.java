/*
 * Shows the details of one stored invoice and lets the user print it. newInstance puts the invoice
 * id into the arguments, onCreate loads the invoice from them, and onCreateView builds the line
 * list and the totals, tax, discount and payment rows from that invoice and its product infos. The
 * print button asks for confirmation, then prints on a background thread while a progress dialog
 * is shown. A delayed task on the main thread closes the dialog and reports a timeout if printing
 * has not finished.
 */
package at.chaos.wellnesmanagement.ui.invoice;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import at.chaos.wellnesmanagement.R;
import at.chaos.wellnesmanagement.database.DatabaseService;
import at.chaos.wellnesmanagement.databinding.FragmentInvoiceDetailsBinding;
import at.chaos.wellnesmanagement.models.Invoice;
import at.chaos.wellnesmanagement.models.PaymentType;
import at.chaos.wellnesmanagement.models.ProductInfo;
import at.chaos.wellnesmanagement.models.ProductType;
import at.chaos.wellnesmanagement.utility.ApplicationContext;
import at.chaos.wellnesmanagement.utility.Constants;
import at.chaos.wellnesmanagement.utility.DateTimeParser;
import at.chaos.wellnesmanagement.utility.DialogBuilder;
import at.chaos.wellnesmanagement.utility.Formatter;
import at.chaos.wellnesmanagement.utility.Logger;
import at.chaos.wellnesmanagement.utility.PrintService;
import at.chaos.wellnesmanagement.utility.SharedPreferencesManager;
import at.chaos.wellnesmanagement.utility.adabter.ProductInfosRecyclerViewAdapter;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class InvoiceFragment extends Fragment {
    public static final String TAG = "InvoiceFragment";
    public ProductInfosRecyclerViewAdapter productInfosRecyclerViewAdapter;
    public List<ProductInfo> productInfos;
    public Invoice invoice;
    private FragmentInvoiceDetailsBinding binding;
    public InvoiceViewModel viewModel;

    /**
     * The id is stored as a string because onCreate parses it back with UUID.fromString under the
     * same "InvoiceId" key.
     */
    public static InvoiceFragment newInstance(UUID invoiceId) {
        var fragment = new InvoiceFragment();
        Bundle args = new Bundle();
        args.putString("InvoiceId", invoiceId.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) throws NullPointerException {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            var invoiceId = getArguments().getString("InvoiceId");
            // invoice is used without a null check throughout onCreateView, so the fragment
            // expects to be created with this argument.
            invoice = DatabaseService.getInstance(requireContext()).getInvoice(UUID.fromString(invoiceId));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        var viewModelFactory = new InvoiceViewModelFactory(invoice);
        viewModel = new ViewModelProvider(this, viewModelFactory).get(InvoiceViewModel.class);

        binding = FragmentInvoiceDetailsBinding.inflate(inflater, container, false);

        var root = binding.getRoot();

        var recyclerView = binding.productinfos;
        recyclerView.setLayoutManager(new LinearLayoutManager(super.getActivity()));
        // Rows do nothing on tap; the adapter is only used for display.
        productInfosRecyclerViewAdapter = new ProductInfosRecyclerViewAdapter(super.getContext(), super.getActivity(), productInfo -> {
            // do nothing
        });

        // The same list is given to the adapter, the view model and the discount loop below.
        productInfos = DatabaseService.getInstance(requireContext()).getAllProductsFromInvoice(invoice);
        productInfosRecyclerViewAdapter.setItems(productInfos);
        recyclerView.setAdapter(productInfosRecyclerViewAdapter);
        viewModel.setProductInfos(productInfos);
        productInfosRecyclerViewAdapter.notifyDataSetChanged();

        // In flat-rate mode no tax is shown; otherwise the label gets the tax rate cast to int,
        // e.g. 20.0 becomes 20.
        if (ApplicationContext.Application.isFlatRateModeEnabled()) {
            binding.taxLabel.setVisibility(View.GONE);
            binding.taxValue.setVisibility(View.GONE);
        } else {
            binding.taxLabel.setVisibility(View.VISIBLE);
            binding.taxValue.setVisibility(View.VISIBLE);
            binding.taxLabel.setText(requireContext().getString(R.string.tax_20, (int)invoice.getTax()));
        }

        binding.invoiceNumber.setText(invoice.getNumber());
        if (SharedPreferencesManager.get(requireContext(), "pref_show_sterilisation_protocol_id", false)) {
            binding.steriProtocolId.setVisibility(View.VISIBLE);
            // The id is zero-padded to 12 digits, e.g. 42 becomes "000000000042".
            binding.steriProtocolId.setText(String.format("%012d", invoice.getSteriProtocolId()));
            binding.steriProtocolIdLabel.setVisibility(View.VISIBLE);
        } else {
            binding.steriProtocolId.setVisibility(View.GONE);
            binding.steriProtocolIdLabel.setVisibility(View.GONE);
        }

        // Lines whose product type is Discount carry a percentage in their total rather than an
        // amount, so they are kept out of the sum.
        double sumOfProductTotals = 0.0;
        double discountPercent = 0.0;
        if (productInfos != null) {
            for (var productInfo : productInfos) {
                if (productInfo.requireProduct(requireContext()).getType() == ProductType.Discount) {
                    discountPercent = productInfo.getTotal();
                } else {
                    sumOfProductTotals += productInfo.getTotal();
                }
            }
        }
        double discount = 0.0;
        // E.g. lines of 30 and 20 plus a discount line of 10 give a sum of 50 and a shown discount
        // of 5.00.
        if (discountPercent != 0.0)
            discount = (discountPercent / 100) * sumOfProductTotals;
        if (discountPercent == 0.0) {
            // INVISIBLE rather than GONE keeps the container's space in the layout.
            binding.invoiceDiscountContainer.setVisibility(View.INVISIBLE);
        } else {
            binding.invoiceDiscountAmountDiscount.setText(requireContext().getString(R.string.rabatt_s_von_s, Formatter.formatToTwoDigitDouble(discountPercent, null), Formatter.formatToTwoDigitDouble(sumOfProductTotals, "€")));
            binding.invoiceTotalExcludingDiscount.setText(Formatter.formatToTwoDigitDouble(discount, "€"));
            binding.invoiceDiscountContainer.setVisibility(View.VISIBLE);
        }

        binding.createdAtDate.setText(DateTimeParser.formatDateTime(invoice.getCreatedAt()));
        // The shown total is the stored invoice total; the discount computed above only feeds the
        // discount row.
        binding.invoiceTotalPrice.setText(Formatter.formatToTwoDigitDouble(invoice.getTotal(), "€"));
        binding.taxValue.setText(Formatter.formatToTwoDigitDouble(invoice.getTaxAmount(), null));

        // Only card payments show a fee row, with the stored fee percentage in the label and the
        // fee amount beside it.
        if (invoice.getPaymentType() == PaymentType.Card) {
            binding.paymentTypeValue.setText(R.string.card_payment);
            binding.paymentFeeLabel.setVisibility(View.VISIBLE);
            binding.paymentFeeValue.setVisibility(View.VISIBLE);
            binding.paymentFeeLabel.setText(requireContext().getString(R.string.geb_hr_2_8, Formatter.formatToTwoDigitDouble(invoice.getPaymentFeePercentage(), null)));
            binding.paymentFeeValue.setText(Formatter.formatToTwoDigitDouble(invoice.getPaymentFee(), "€"));
        } else {
            binding.paymentTypeValue.setText(R.string.cash_payment);
            binding.paymentFeeLabel.setVisibility(View.GONE);
            binding.paymentFeeValue.setVisibility(View.GONE);
        }

        binding.print.setOnClickListener(v -> {
            // Printing starts only after the user confirms; the negative button does nothing.
            DialogBuilder.showConfirmationDialog(
                    requireContext(),
                    getString(R.string.print_invoice),
                    getString(R.string.are_you_sure_you_want_to_print_this_document),
                    getString(R.string.print),
                    getString(R.string.cancel),
                    (dialog, which) -> {
                        // Taken now, as the screen may be left before printing ends.
                        Context context = requireContext();
                        Dialog progressDialog = DialogBuilder.showPrintingProgressDialog(context);
                        progressDialog.show();

                        // Shared between the print thread and the main-thread timeout task; the
                        // atomic makes a write on one thread visible to the other.
                        AtomicBoolean printed = new AtomicBoolean(false);

                        // Printing runs off the main thread, so a blocking print call does not
                        // freeze the screen while the progress dialog is up.
                        Thread t = new Thread(() -> {
                            try {
                                // report a timeout if printing has not finished after 4 seconds
                                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                    // Runs on the main thread after the delay in every case, so
                                    // after a successful print this is also where the progress
                                    // dialog closes.
                                    progressDialog.dismiss();
                                    if (!printed.get()) {
                                        DialogBuilder.showErrorDialog(
                                                context,
                                                context.getString(R.string.print_failed),
                                                context.getString(R.string.unable_to_print_invoice_check_if_the_printer_is_turned_on_and_try_again)
                                        );
                                        Logger.logWarning("saveInvoiceAndShowPrintDialog: Unable to print invoice due to timeout", TAG);
                                    }
                                }, Constants.Seconds.FOUR);

                                var printService = PrintService.getInstance(context);
                                // The stored invoice is converted into the pos model before
                                // printing.
                                var printableInvoice = at.chaos.wellnesmanagement.models.pos.Invoice.createPrintableInvoiceFromInvoice(invoice, context);
                                printService.print(printableInvoice);

                                // Set when print() returns without throwing.
                                printed.set(true);
                            } catch (Exception e) {
                                // Also set here: the failure is shown below, so the timeout shows
                                // no second dialog.
                                printed.set(true);
                                // Dialogs are touched only on the main thread, hence the post from
                                // this worker thread.
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    progressDialog.dismiss();

                                    DialogBuilder.showMessageDialog(
                                            context,
                                            "Print failed",
                                            "Unable to print invoice",
                                            context.getString(R.string.ok)
                                    );
                                });
                                // The exception is logged from the worker thread after the error
                                // dialog has been posted.
                                Logger.logException(e, "onCreateView", TAG);
                            }
                        });
                        t.start();
                    },
                    (dialog, which) -> {
                        // do nothing
                    }
            );
        });

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the binding with the view; the print callbacks use the captured context and
        // dialogs, not the binding.
        binding = null;
    }
}
