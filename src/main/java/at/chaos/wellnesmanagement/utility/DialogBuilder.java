/*
 * Static helpers that build dialogs for the screens, with no state kept between calls. Most show
 * their dialog at once and report the user's choice through callbacks passed in.
 * showPrintingProgressDialog instead returns an unshown dialog that the caller manages.
 * showProgressDialog schedules its own dismissal on the main looper. showRevenueOverviewDialog
 * takes its activity from ApplicationContext instead of a parameter.
 */
package at.chaos.wellnesmanagement.utility;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.LayoutInflater;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import at.chaos.wellnesmanagement.R;
import at.chaos.wellnesmanagement.databinding.DialogListBinding;
import at.chaos.wellnesmanagement.databinding.DialogLogEntryBinding;
import at.chaos.wellnesmanagement.models.LogEntry;
import at.chaos.wellnesmanagement.models.PaymentType;
import at.chaos.wellnesmanagement.models.reports.RevenueOverview;
import at.chaos.wellnesmanagement.utility.adabter.RevenueArrayAdapter;

import java.util.List;

/**
 * The app's dialogs. Each one must be shown on the main thread.
 */
public class DialogBuilder {

    /**
     * onNegative may be null; the negative button then only closes the dialog.
     */
    public static void showConfirmationDialog(Context context, String title, String message, String positive, String negative,
                                              DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, onPositive)
                .setNegativeButton(negative, onNegative)
                .show();
    }

    public static void showMessageDialog(Context context, String title, String message, String button) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, null)
                .show();
    }

    public static void showErrorDialog(Context context, String title, String message) {
        // Delegates to showMessageDialog, so an error dialog differs from a message dialog only in
        // its fixed, localized OK label.
        showMessageDialog(context, title, message, context.getString(R.string.ok));
    }

    /**
     * Returned unshown; the caller shows and dismisses it around the print job.
     */
    public static Dialog showPrintingProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(context.getString(R.string.printing_in_progress));
        dialog.setMessage(context.getString(R.string.trying_to_print_invoice));
        // Not cancelable, so neither back nor an outside tap hides it while printing runs; only
        // the caller's dismiss closes it.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Shows the message with a spinner for three seconds, then closes it and runs then.
     */
    public static void showProgressDialog(Context context, String message, Runnable then) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
        // The Handler is bound to the main looper, so the dismissal and then run on the main
        // thread after the delay, whichever thread called this.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            dialog.dismiss();
            // then runs only after dismiss, so it can open another dialog without the spinner
            // still on top; a null then would throw here.
            then.run();
        }, Constants.Seconds.THREE);
    }

    /**
     * Writes the chosen payment type into choice[0], then runs onChosen.
     */
    public static void showPaymentMethodDialog(Activity activity, Runnable onChosen, PaymentType[] choice) {
        // There is no cancel button, but back still cancels an AlertDialog by default; then
        // choice[0] stays as it was and onChosen never runs.
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.select_payment_method))
                .setMessage(activity.getString(R.string.please_choose_how_you_would_like_to_pay))
                .setPositiveButton(activity.getString(R.string.cash), (dialog, which) -> {
                    // The one-element array serves as an out parameter, because a lambda cannot
                    // assign the caller's local; the caller reads choice[0] inside onChosen.
                    choice[0] = PaymentType.Cash;
                    onChosen.run();
                })
                .setNegativeButton(activity.getString(R.string.card), (dialog, which) -> {
                    choice[0] = PaymentType.Card;
                    onChosen.run();
                })
                .show();
    }

    /**
     * OK hands the entered text to onValue; onCancel may be null.
     */
    public static void showInputDialog(Context context, String title, String hint, String ok, String cancel,
                                       QrCodeInputUtility.ValueCallback onValue, DialogInterface.OnClickListener onCancel) {
        EditText input = new EditText(context);
        input.setSingleLine(true);
        // The number input type only shapes the keyboard; the value still reaches onValue as
        // unparsed text.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setHint(hint);
        // The field is read when OK is pressed, so onValue gets the text as it stands at that
        // moment.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(ok, (dialog, which) -> onValue.onValueEntered(input.getText().toString()))
                .setNegativeButton(cancel, onCancel)
                .show();
    }

    /**
     * Shown on the current activity.
     */
    public static void showRevenueOverviewDialog(List<RevenueOverview> overviews) {
        // Needs a current activity in ApplicationContext; its inflater, the adapter and the dialog
        // all use that activity.
        Activity activity = ApplicationContext.getActivity();
        DialogListBinding binding = DialogListBinding.inflate(activity.getLayoutInflater());
        binding.header.setText(R.string.umsatz_der_letzten_12_monate);
        // The overviews go to the adapter as given, so row order is the caller's list order.
        binding.dialogListview.setAdapter(new RevenueArrayAdapter(activity, overviews));
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.show_revenue))
                .setView(binding.getRoot())
                .setPositiveButton(activity.getString(R.string.ok), null)
                .show();
    }

    public static void showLogDetailsDialog(Context context, LogEntry entry) {
        DialogLogEntryBinding binding = DialogLogEntryBinding.inflate(LayoutInflater.from(context));
        // String.valueOf turns the id and type into text and yields "null" for a null object; the
        // other fields are passed to setText as they are.
        binding.textLogId.setText(String.valueOf(entry.getId()));
        binding.textLogType.setText(String.valueOf(entry.getType()));
        binding.textLogTag.setText(entry.getTag());
        binding.textLogDate.setText(entry.getCreatedAt());
        binding.textLogDescription.setText(entry.getDescription());
        binding.textLogExceptionType.setText(entry.getExceptionType());
        binding.textLogMessage.setText(entry.getMessage());
        // The tag is shown twice: as the title and in its own field in the body.
        new AlertDialog.Builder(context)
                .setTitle(entry.getTag())
                .setView(binding.getRoot())
                .setPositiveButton(context.getString(R.string.ok), null)
                .show();
    }
}
