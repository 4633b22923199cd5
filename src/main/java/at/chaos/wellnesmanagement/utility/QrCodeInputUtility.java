/*
 * Shows a text-input dialog whose field can be filled by typing or by scanning a QR code with the
 * journeyapps ScanContract, and connects that dialog to a preference click. One scan launcher is
 * registered per fragment when this object is built. Each showDialog call records its EditText as
 * the active input, and the scan result callback writes into whichever input is active when the
 * scan returns. configurePreference reads the current value from the preference's data store or
 * from the default shared preferences, opens the dialog, and writes the confirmed text back to the
 * same place.
 */
package at.chaos.wellnesmanagement.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceDataStore;
import androidx.preference.PreferenceManager;

import at.chaos.wellnesmanagement.R;

import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;

public class QrCodeInputUtility {
    private final Fragment fragment;
    private final ActivityResultLauncher<ScanOptions> scanner;
    /**
     * Holds the input of the most recently shown dialog; scan results are written here, and it is
     * cleared only when that same dialog is dismissed.
     */
    private EditText activeInput;
    private AlertDialog activeDialog;

    public QrCodeInputUtility(Fragment fragment) {
        this.fragment = fragment;
        // Registration happens in the constructor because an activity result launcher must be
        // registered before the fragment reaches the STARTED state, so this utility has to be
        // built while the fragment is being initialised.
        this.scanner = fragment.registerForActivityResult(new ScanContract(), result -> {
            // A cancelled scan gives null contents, and with no dialog open there is no field to
            // fill, so both cases leave everything unchanged.
            if (result.getContents() == null || activeInput == null)
                return;

            activeInput.setText(result.getContents());
            // Moves the cursor to the end of the scanned text.
            activeInput.setSelection(activeInput.length());
        });
    }

    public void configurePreference(Preference preference, String key, @StringRes int titleRes, @StringRes int hintRes, int inputType) {
        Context context = fragment.requireContext();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        preference.setOnPreferenceClickListener(pref -> {
            // The value is read from the preference's own data store when it has one and from the
            // default shared preferences otherwise; the save callback below uses the same choice,
            // so both must stay paired.
            PreferenceDataStore dataStore = preference.getPreferenceDataStore();
            String currentValue = dataStore != null
                    ? dataStore.getString(key, "")
                    : sharedPreferences.getString(key, "");

            showDialog(
                    context.getString(titleRes),
                    context.getString(hintRes),
                    currentValue,
                    inputType,
                    value -> {
                        if (dataStore != null)
                            dataStore.putString(key, value);
                        else
                            sharedPreferences.edit().putString(key, value).apply();

                        // Assigning the same summary provider again makes the preference refresh
                        // its visible summary with the value just saved.
                        preference.setSummaryProvider(preference.getSummaryProvider());
                    });
            // Returning true marks the click as handled.
            return true;
        });
    }

    public void showDialog(String title, String hint, String currentValue, int inputType, ValueCallback callback) {
        Context context = fragment.requireContext();

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        int horizontalPadding = dp(context, 16);
        content.setPadding(horizontalPadding, dp(context, 8), horizontalPadding, 0);

        EditText input = new EditText(context);
        input.setSingleLine(true);
        input.setHint(hint);
        input.setInputType(inputType);
        input.setText(currentValue != null ? currentValue : "");

        // Width 0 with weight 1 gives the text field all the width left beside the fixed 48dp scan
        // button.
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        content.addView(input, inputParams);

        ImageButton scanButton = new ImageButton(context);
        scanButton.setImageResource(R.drawable.ic_scan_qr_code);
        scanButton.setContentDescription(context.getString(R.string.scan_qr_code));
        // Clearing the tint stops the theme from recolouring the primary-colour background.
        scanButton.setBackgroundTintList(null);
        scanButton.setBackgroundResource(R.color.primary);
        scanButton.setPadding(dp(context, 10), dp(context, 10), dp(context, 10), dp(context, 10));
        scanButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        LinearLayout.LayoutParams scanButtonParams = new LinearLayout.LayoutParams(dp(context, 48), dp(context, 48));
        scanButtonParams.setMarginStart(dp(context, 8));
        content.addView(scanButton, scanButtonParams);

        scanButton.setOnClickListener(view -> {
            ScanOptions options = new ScanOptions();
            options.setDesiredBarcodeFormats(ScanOptions.QR_CODE);
            options.setPrompt(context.getString(R.string.scan_qr_code));
            options.setBeepEnabled(false);
            options.setOrientationLocked(false);
            scanner.launch(options);
        });

        // Recorded before the dialog is shown, so a scan started from this dialog writes into this
        // field.
        activeInput = input;
        // OK reads the field text at the moment of the click, so typed and scanned text both reach
        // the callback. Cancel only dismisses the dialog.
        activeDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(content)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.onValueEntered(input.getText().toString()))
                .create();
        activeDialog.setOnDismissListener(dialog -> {
            // Clears the shared state only if no newer dialog has replaced this input. This stops
            // the dismissal of an older dialog from cutting a newer dialog off from the scanner.
            if (activeInput == input) {
                activeInput = null;
                activeDialog = null;
            }
        });
        activeDialog.show();
    }

    /**
     * Converts dp to pixels and rounds to the nearest whole pixel; at density 1.75, 10dp gives
     * 17.5, which rounds to 18px.
     */
    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Receives the confirmed text when the user presses OK.
     */
    public interface ValueCallback {
        void onValueEntered(String value);
    }
}
