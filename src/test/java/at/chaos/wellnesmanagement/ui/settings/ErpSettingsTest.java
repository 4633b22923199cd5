/*
 * Robolectric tests for ERP settings and sync against a local ErpSyncApi server. The server is
 * started on a free port for each test, and setUp points the URL and key preferences at it;
 * tearDown closes it. The tests cover validation on the preference screen, scanning the key by QR
 * code, the connection check, manual and WorkManager-driven uploads and ErpSync.run called
 * directly. Invoices are written straight through ORMLite DAOs read by reflection, so their
 * creation time and number can be set. Connection checks and syncs report through dialogs and
 * preference summaries, which the helpers poll for up to 20 seconds.
 */
package at.chaos.wellnesmanagement.ui.settings;

import static at.chaos.wellnesmanagement.TestSupport.clickPreference;
import static at.chaos.wellnesmanagement.TestSupport.context;
import static at.chaos.wellnesmanagement.TestSupport.db;
import static at.chaos.wellnesmanagement.TestSupport.dialog;
import static at.chaos.wellnesmanagement.TestSupport.idle;
import static at.chaos.wellnesmanagement.TestSupport.openCategory;
import static at.chaos.wellnesmanagement.TestSupport.put;
import static at.chaos.wellnesmanagement.TestSupport.texts;
import static at.chaos.wellnesmanagement.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import at.chaos.wellnesmanagement.MainActivity;
import at.chaos.wellnesmanagement.R;
import at.chaos.wellnesmanagement.TestSupport;
import at.chaos.wellnesmanagement.database.DatabaseService;
import at.chaos.wellnesmanagement.erp.ErpSchedule;
import at.chaos.wellnesmanagement.erp.ErpSettings;
import at.chaos.wellnesmanagement.erp.ErpSync;
import at.chaos.wellnesmanagement.models.Invoice;
import at.chaos.wellnesmanagement.models.Product;
import at.chaos.wellnesmanagement.models.ProductInfo;
import at.chaos.wellnesmanagement.models.ProductType;

import com.google.zxing.client.android.Intents;
import com.j256.ormlite.dao.Dao;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import standins.ErpSyncApi;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ErpSettingsTest {
    /**
     * The only key the test server accepts.
     */
    private static final String KEY = "erp-key-4711";
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000.
     */
    private static final long DAY = 86_400_000L;
    private ErpSyncApi api;
    private Product product;
    /**
     * Last invoice number handed out. JUnit makes a new instance per test, so numbering restarts
     * at 1 in each test.
     */
    private int numbers;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
        api = new ErpSyncApi(TestSupport.freePort(), KEY);
        put(ErpSettings.URL, "http://127.0.0.1:" + api.port());
        put(ErpSettings.API_KEY, KEY);
    }

    @After
    public void tearDown() {
        api.close();
    }

    @Test
    public void settingsStoreValidValuesRefuseInvalidOnesAndReplanTheDailySync() throws Exception {
        // Cleared so that the key stored later can only come from the scan step.
        put(ErpSettings.API_KEY, "");
        MainActivity activity = TestSupport.launch();
        PreferenceFragmentCompat erp = openCategory(activity, R.string.erp);
        ErpSettings settings = new ErpSettings(context());

        clickPreference(erp, ErpSettings.ENABLED);
        assertTrue(settings.isEnabled());
        // Enabling plans the daily work. Its id is kept to show at the end that changing the time
        // replaced it.
        UUID planned = work().getId();

        // An invalid URL is refused with a toast. A valid one is stored without its trailing
        // slash, while the summary keeps the text as typed.
        editText(erp, ErpSettings.URL, "ftp:/nowhere");
        assertEquals("Invalid value", ShadowToast.getTextOfLatestToast());
        editText(erp, ErpSettings.URL, "http://127.0.0.1:" + api.port() + "/");
        assertEquals("http://127.0.0.1:" + api.port(), settings.getUrl());
        assertEquals("http://127.0.0.1:" + api.port() + "/", summary(erp, ErpSettings.URL));

        // API key scanned: the scanner's answer lands in the dialog field, OK stores it.
        clickPreference(erp, ErpSettings.API_KEY);
        AlertDialog keyDialog = (AlertDialog) dialog();
        // The scan button is found by its content description inside the key dialog.
        find(keyDialog.getWindow().getDecorView(), v -> "Scan QR code".equals(String.valueOf(v.getContentDescription()))).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Answers the scanner activity with the key in the scan result extra, as the barcode
        // scanner would.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, KEY));
        idle();
        EditText field = (EditText) find(keyDialog.getWindow().getDecorView(), v -> v instanceof EditText);
        assertEquals(KEY, field.getText().toString());
        keyDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(KEY, settings.getApiKey());
        // Once stored, the key is shown masked.
        assertEquals("********", summary(erp, ErpSettings.API_KEY));

        // A non-zero cursor is set first. The impossible date 31.02 is refused and leaves both
        // values alone, while a valid date clears the cursor to 0 so syncing restarts from it.
        settings.setSyncedUntil(1234L);
        editText(erp, ErpSettings.START_DATE, "31.02.2024");
        assertEquals("", settings.getStartDate());
        assertEquals(1234L, settings.getSyncedUntil());
        editText(erp, ErpSettings.START_DATE, "01.03.2024");
        assertEquals("01.03.2024", settings.getStartDate());
        assertEquals(0L, settings.getSyncedUntil());

        clickPreference(erp, "pref_erp_sync_time");
        TimePickerDialog picker = (TimePickerDialog) dialog();
        picker.updateTime(6, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(6, settings.getHour());
        assertEquals(5, settings.getMinute());
        assertEquals("ERP sync scheduled for 06:05", summary(erp, "pref_erp_sync_time"));
        // A new work id means the time change cancelled and re-planned the daily job.
        assertNotEquals(planned, work().getId());
        assertEquals(WorkInfo.State.ENQUEUED, work().getState());
    }

    @Test
    public void checkConnectionIsAvailableOnlyWithTheRightKeyAndARunningServer() {
        PreferenceFragmentCompat erp = openCategory(TestSupport.launch(), R.string.erp);

        // Only the right key with the server up reports success. A wrong key or a closed server
        // gives failure, and the summary follows each result.
        checkConnection(erp, "Connection to the ERP successful", "Status available");
        put(ErpSettings.API_KEY, "wrong");
        checkConnection(erp, "Connection to the ERP failed", "Status unavailable");
        put(ErpSettings.API_KEY, KEY);
        checkConnection(erp, "Connection to the ERP successful", "Status available");
        api.close();
        checkConnection(erp, "Connection to the ERP failed", "Status unavailable");
    }

    @Test
    public void sendNowAndTheDailyWorkerUploadSinceTheStartDateAndStopAtARejectedInvoice() throws Exception {
        put(ErpSettings.ENABLED, true);
        // The start date is five days ago. The invoice from ten days ago falls before it and is
        // never sent. The 14.99 invoice has a 15.00 line, so the server rejects it.
        put(ErpSettings.START_DATE, new SimpleDateFormat("dd.MM.yyyy").format(new Date(System.currentTimeMillis() - 5 * DAY)));
        invoice(10, 15.0); // before the start date
        Invoice first = invoice(3, 15.0), rejected = invoice(2, 14.99), last = invoice(1, 15.0);
        PreferenceFragmentCompat erp = openCategory(TestSupport.launch(), R.string.erp);

        clickPreference(erp, ErpSettings.LAST_SYNC_STATUS);
        String summary = awaitSummary(erp, "");
        // Invoices 3 and 1 days old are created, the rejected one is counted, and the reason names
        // its number.
        assertTrue(summary, summary.endsWith("\nFailure\nCreated: 2, duplicates: 0, rejected: 1\n"
                + rejected.getNumber() + ": line totals 15.00 do not add up to the total 14.99"));
        assertEquals(List.of(first.getNumber(), last.getNumber()), api.storedNumbers());
        // The cursor stops at the rejected invoice's creation time, so the next run resends from
        // it.
        assertEquals(rejected.getCreatedAt().getTime(), new ErpSettings(context()).getSyncedUntil());

        // The daily job resends from the rejected invoice on.
        WorkManagerTestInitHelper.getTestDriver(context()).setAllConstraintsMet(work().getId());
        WorkManagerTestInitHelper.getTestDriver(context()).setInitialDelayMet(work().getId());
        summary = awaitSummary(erp, summary);
        assertTrue(summary, summary.contains("\nFailure\nCreated: 0, duplicates: 1, rejected: 1\n"));
        assertEquals(2, api.storedNumbers().size());

        api.close();
        clickPreference(erp, ErpSettings.LAST_SYNC_STATUS);
        summary = awaitSummary(erp, summary);
        // With the server closed, nothing is counted and the reason is that the ERP is
        // unreachable.
        assertTrue(summary, summary.endsWith("\nFailure\nCreated: 0, duplicates: 0, rejected: 0\nERP unreachable"));
    }

    @Test
    public void launchWithErpSyncSwitchedOffCancelsTheDailyJob() throws Exception {
        put(ErpSettings.ENABLED, true);
        TestSupport.launch();
        assertEquals(WorkInfo.State.ENQUEUED, work().getState());

        put(ErpSettings.ENABLED, false);
        // A second launch with the switch off must cancel the job the first launch enqueued.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals(WorkInfo.State.CANCELLED, work().getState());
    }

    @Test
    public void batchesHoldAtMost500InvoicesAndARefusedKeyHoldsTheCursorAtTheBatch() throws Exception {
        put(ErpSettings.START_DATE, "2024-01-01");
        Invoice oldest = invoice(1, 15.0), newest = null;
        // 501 invoices, all one day old and created in order, so the oldest has the earliest time.
        for (int i = 0; i < 500; i++) newest = invoice(1, 15.0);
        ErpSettings settings = new ErpSettings(context());

        put(ErpSettings.API_KEY, "wrong");
        // A refused key makes run return false and leaves the cursor at the oldest invoice of the
        // batch.
        assertFalse(ErpSync.run(context(), true));
        assertTrue(settings.getState(ErpSettings.LAST_SYNC_STATUS, "").endsWith("\nERP key rejected"));
        assertEquals(oldest.getCreatedAt().getTime(), settings.getSyncedUntil());

        put(ErpSettings.API_KEY, KEY);
        assertTrue(ErpSync.run(context(), true));
        // 501 invoices go out as one batch of 500 and one of 1, and the cursor ends at the newest.
        assertEquals(List.of(500, 1), api.batches());
        assertTrue(settings.getState(ErpSettings.LAST_SYNC_STATUS, "").endsWith("\nSuccess\nCreated: 501, duplicates: 0, rejected: 0"));
        assertEquals(newest.getCreatedAt().getTime(), settings.getSyncedUntil());
    }

    private void checkConnection(PreferenceFragmentCompat erp, String message, String status) {
        clickPreference(erp, ErpSettings.CONNECTION_STATUS);
        // Waits up to 20 seconds for the result dialog, which checks the message and the status
        // summary before closing it.
        waitFor(() -> dialog() != null, 20000);
        assertTrue(texts(dialog()).contains(message));
        assertEquals(status, summary(erp, ErpSettings.CONNECTION_STATUS));
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String awaitSummary(PreferenceFragmentCompat erp, String before) {
        // Waits for a "Last sync" summary that differs from the one passed in. An empty string
        // makes any such summary count.
        waitFor(() -> summary(erp, ErpSettings.LAST_SYNC_STATUS).startsWith("Last sync")
                && !summary(erp, ErpSettings.LAST_SYNC_STATUS).equals(before), 20000);
        return summary(erp, ErpSettings.LAST_SYNC_STATUS);
    }

    private static WorkInfo work() throws Exception {
        // Blocks on the future and takes the first work info under the unique work name.
        return WorkManager.getInstance(context()).getWorkInfosForUniqueWork(ErpSchedule.WORK_NAME).get().get(0);
    }

    /** An invoice of one line (15.00) with the given total, created the given days ago. */
    private Invoice invoice(int daysAgo, double total) throws Exception {
        // The product is created once per test, with 1000 in stock, and reused for every line.
        if (product == null) {
            product = new Product("Maniküre", "", 15.0, ProductType.Manicure, "839");
            db().createProduct(product, 1000);
        }
        // The line is always 15.00, so a total other than 15.0 makes the invoice disagree with its
        // line.
        Invoice invoice = new Invoice(new Date(System.currentTimeMillis() - daysAgo * DAY), total, 0, 20, false);
        invoice.setNumber(++numbers);
        this.<Invoice>dao("invoices").create(invoice);
        ProductInfo line = new ProductInfo(product);
        line.getTotal();
        line.setInvoiceId(invoice.getId());
        this.<ProductInfo>dao("productInfos").create(line);
        return invoice;
    }

    @SuppressWarnings("unchecked")
    private <T> Dao<T, UUID> dao(String field) throws Exception {
        // Reads the DAO field of the shared DatabaseService by name, for example "invoices" or
        // "productInfos".
        Field dao = DatabaseService.class.getDeclaredField(field);
        dao.setAccessible(true);
        return (Dao<T, UUID>) dao.get(db());
    }

    /** Opens an EditTextPreference's dialog, types the text and presses OK. */
    static void editText(PreferenceFragmentCompat screen, String key, String text) {
        clickPreference(screen, key);
        AlertDialog dialog = (AlertDialog) dialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String summary(PreferenceFragmentCompat screen, String key) {
        // String.valueOf turns a missing summary into "null" instead of throwing.
        return String.valueOf(screen.findPreference(key).getSummary());
    }

    /** The first view under root, depth first, that matches. */
    static View find(View root, java.util.function.Predicate<View> match) {
        // The root is tested first, then each child subtree in order. Null means nothing under
        // root matches.
        if (match.test(root)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }
}
