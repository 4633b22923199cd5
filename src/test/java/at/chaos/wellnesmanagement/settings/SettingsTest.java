/*
 * Tests the settings tab. It has a category list and, inside the current fragment's child fragment
 * manager, the preference pane of the picked category. pick scrolls to a category row and clicks
 * it, pane returns the fragment in preference_fragment, and pref, click and edit all act on that
 * pane, so they refer to whichever category was picked last. The tests cover category order and
 * the remembered choice, stored summaries, values read when an invoice is created, the printer
 * check, the revenue overview, info logging and the log viewer.
 */
package at.chaos.wellnesmanagement.settings;

import static at.chaos.wellnesmanagement.TestSupport.context;
import static at.chaos.wellnesmanagement.TestSupport.db;
import static at.chaos.wellnesmanagement.TestSupport.idle;
import static at.chaos.wellnesmanagement.TestSupport.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import at.chaos.wellnesmanagement.MainActivity;
import at.chaos.wellnesmanagement.R;
import at.chaos.wellnesmanagement.TestSupport;
import at.chaos.wellnesmanagement.database.DatabaseHelper;
import at.chaos.wellnesmanagement.models.Invoice;
import at.chaos.wellnesmanagement.models.LogEntry;
import at.chaos.wellnesmanagement.models.LogEntryType;
import at.chaos.wellnesmanagement.ui.create_invoice.CreateInvoiceViewModel;
import at.chaos.wellnesmanagement.ui.logs.LogViewerFragment;
import at.chaos.wellnesmanagement.ui.settings.DataManagementSettings;
import at.chaos.wellnesmanagement.ui.settings.ErpSettingsFragment;
import at.chaos.wellnesmanagement.ui.settings.FtpSettings;
import at.chaos.wellnesmanagement.ui.settings.GeneralSettingsFragment;
import at.chaos.wellnesmanagement.ui.settings.PersonalSettings;
import at.chaos.wellnesmanagement.ui.settings.PrinterSettings;
import at.chaos.wellnesmanagement.ui.settings.ProductSettingsFragment;
import at.chaos.wellnesmanagement.ui.settings.SystemSettings;
import at.chaos.wellnesmanagement.utility.DateTimeParser;
import at.chaos.wellnesmanagement.utility.Logger;
import at.chaos.wellnesmanagement.utility.NetworkUtility;
import at.chaos.wellnesmanagement.utility.SharedPreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import standins.ReceiptPrinter;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SettingsTest {
    /**
     * Set again by each openSettings call, so a second launch replaces the activity the helpers
     * use.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        TestSupport.freshDatabase();
    }

    private void openSettings() {
        activity = TestSupport.launch();
        TestSupport.openTab(activity, R.id.navigation_settings);
    }

    private RecyclerView categories() {
        return activity.findViewById(R.id.categories);
    }

    private void pick(int category) {
        // Scrolls first, because findViewHolderForAdapterPosition returns null for a row that is
        // not laid out.
        categories().scrollToPosition(category);
        idle();
        categories().findViewHolderForAdapterPosition(category).itemView.performClick();
        idle();
    }

    private Fragment pane() {
        // The pane is a child fragment of the settings fragment, not of the activity.
        return TestSupport.current(activity).getChildFragmentManager().findFragmentById(R.id.preference_fragment);
    }

    private Preference pref(String key) {
        return ((PreferenceFragmentCompat) pane()).findPreference(key);
    }

    private static String summary(Preference preference) {
        // String.valueOf turns a null summary into "null" rather than throwing.
        return String.valueOf(preference.getSummary());
    }

    private void click(String key) {
        TestSupport.clickPreference((PreferenceFragmentCompat) pane(), key);
    }

    /** Types a value into an EditTextPreference's dialog and confirms it. */
    private void edit(String key, String value) {
        click(key);
        ((EditText) TestSupport.dialog().findViewById(android.R.id.edit)).setText(value);
        ok();
    }

    private static void ok() {
        ((AlertDialog) TestSupport.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static Object stored(String key) {
        // Returns the raw stored object, so the tests compare against booxed values such as
        // Integer 3 or Boolean false.
        return SharedPreferencesManager.get(context(), key, null);
    }

    @Test
    public void nineCategoriesAndTheChoiceIsRemembered() {
        openSettings();
        // Nine categories; the first is General, with its icon and subtitle, and it is selected
        // when the tab opens.
        assertEquals(9, categories().getAdapter().getItemCount());
        View general = categories().findViewHolderForAdapterPosition(0).itemView;
        assertEquals(context().getString(R.string.general) + "\n" + context().getString(R.string.rechnungsdaten_uid_mwst), TestSupport.texts(general));
        assertEquals(context().getDrawable(R.drawable.ic_general).getConstantState(),
                ((ImageView) general.findViewById(R.id.icon)).getDrawable().getConstantState());
        assertTrue(pane() instanceof GeneralSettingsFragment);
        assertTrue(general.findViewById(R.id.container).isSelected());

        pick(3);
        assertTrue(pane() instanceof ProductSettingsFragment);
        assertTrue(categories().findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.container).isSelected());
        assertFalse(categories().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.container).isSelected());
        // Picking a category stores its position, and a new launch opens that same pane with its
        // row selected.
        assertEquals(3, stored("pref_settings_selection"));

        openSettings();
        assertTrue(pane() instanceof ProductSettingsFragment);
        assertTrue(categories().findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.container).isSelected());
    }

    @Test
    public void eachScreenOpensWithItsStoredValues() {
        put("pref_printer_ip", "127.0.0.1");
        put("pref_printer_port", String.valueOf(TestSupport.freePort()));
        put("pref_ftp_sync_host", "127.0.0.1");
        put("pref_ftp_sync_port", String.valueOf(TestSupport.freePort()));
        put("pref_erp_url", "http://127.0.0.1:" + TestSupport.freePort());
        put("pref_update_url", "http://127.0.0.1:" + TestSupport.freePort() + "/latest");
        put("pref_invoice_title", "Salon Eva");
        put("pref_user_name", "Eva Muster");
        put("pref_address_country", "DE");
        put("pref_payment_fee", "3.5");
        openSettings();

        // Ordered like the category positions 0 to 8.
        Class<?>[] screens = {GeneralSettingsFragment.class, PersonalSettings.class, PrinterSettings.class,
                ProductSettingsFragment.class, SystemSettings.class, DataManagementSettings.class, FtpSettings.class,
                LogViewerFragment.class, ErpSettingsFragment.class};
        for (int i = 0; i < screens.length; i++) {
            pick(i);
            assertEquals(screens[i], pane().getClass());
            assertTrue(pane().requireView().isShown());
            if (i == 0) assertEquals("Salon Eva", summary(pref("pref_invoice_title")));
            if (i == 1) {
                assertEquals("Eva Muster", summary(pref("pref_user_name")));
                // The stored country code is shown by its German name.
                assertEquals("Deutschland", summary(pref("pref_address_country")));
            }
            if (i == 2) assertEquals("127.0.0.1", summary(pref("pref_printer_ip")));
            if (i == 3) assertEquals("3.5", summary(pref("pref_payment_fee")));
            if (i == 6) assertEquals("127.0.0.1", summary(pref("pref_ftp_sync_host")));
        }
        // Opening all nine screens must not have logged any entry of type Exception.
        for (LogEntry entry : db().getRecentLogEntries())
            assertFalse(entry.getDescription() + ": " + entry.getMessage(), entry.getType() == LogEntryType.Exception);
    }

    @Test
    public void changedValuesAreStoredAndReadByTheirUsers() throws Exception {
        openSettings();
        edit("pref_invoice_title", "Salon Eva");
        assertEquals("Salon Eva", stored("pref_invoice_title"));
        assertEquals("Salon Eva", summary(pref("pref_invoice_title")));

        // Flat rate is on by default, which disables the tax and UID fields; switching it off
        // enables both.
        assertFalse("flat rate is on until switched off", pref("pref_tax_value").isEnabled());
        assertFalse(pref("pref_uid_number").isEnabled());
        click("pref_is_flat_rate");
        assertEquals(false, stored("pref_is_flat_rate"));
        assertTrue(pref("pref_tax_value").isEnabled() && pref("pref_uid_number").isEnabled());
        edit("pref_tax_value", "10");

        // Creates an invoice directly, with no products and a null second argument, to show that
        // the tax of 10 and the title are read from the settings at creation time.
        CreateInvoiceViewModel sale = new CreateInvoiceViewModel();
        sale.setProductInfos(new ArrayList<>());
        sale.createInvoice(activity, null);
        idle();
        Invoice invoice = db().getAllInvoices().get(0);
        assertEquals(10.0, invoice.getTax(), 0.001);
        assertEquals("Salon Eva", at.chaos.wellnesmanagement.models.pos.Invoice.createPrintableInvoiceFromInvoice(invoice, context()).getInvoiceTitle());
        // Switching flat rate back on disables both fields again.
        click("pref_is_flat_rate");
        assertEquals(true, stored("pref_is_flat_rate"));
        assertFalse(pref("pref_tax_value").isEnabled() || pref("pref_uid_number").isEnabled());
    }

    @Test
    public void printerCheckReportsAvailableAndUnavailable() throws Exception {
        List<Thread> checks = new ArrayList<>();
        try (ReceiptPrinter printer = new ReceiptPrinter(0, receipt -> { })) {
            put("pref_printer_ip", "127.0.0.1");
            put("pref_printer_port", String.valueOf(printer.port()));
            openSettings();
            // Takes a thread snapshot so that only threads started by opening the printer screen
            // are kept below.
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            pick(2);
            checks.addAll(Thread.getAllStackTraces().keySet());
            // Keeps only new threads named "pool-…", the default names of Executors thread pools.
            checks.removeIf(thread -> before.contains(thread) || !thread.getName().startsWith("pool-"));
            String available = context().getString(R.string.status_available);
            // Opening the printer screen runs a check by itself; it sets the check's summary and
            // stores pref_printer_available.
            TestSupport.waitFor(() -> summary(pref("pref_printer_check_connection")).equals(available), 5000);
            assertEquals(available, stored("pref_printer_available"));

            click("pref_printer_check_connection");
            TestSupport.waitFor(() -> TestSupport.dialog() != null, 5000);
            assertTrue(TestSupport.texts(TestSupport.dialog()).contains(context().getString(R.string.connection_successful)));
            ok();
        }
        // The printer was closed when the try block ended, and a fresh free port has nothing
        // listening, so the check reports unavailable.
        put("pref_printer_port", String.valueOf(TestSupport.freePort()));
        click("pref_printer_check_connection");
        TestSupport.waitFor(() -> TestSupport.dialog() != null, 5000);
        assertTrue(TestSupport.texts(TestSupport.dialog()).contains(context().getString(R.string.printer_is_not_available)));
        assertEquals(context().getString(R.string.status_unavailable), summary(pref("pref_printer_check_connection")));
        ok();

        // A printer that does not answer (its port's queue is full); the user switches category
        // before the check's timeout: the result is still stored, and the check's thread ends.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket first = new Socket(InetAddress.getLoopbackAddress(), silent.getLocalPort());
             Socket second = new Socket(InetAddress.getLoopbackAddress(), silent.getLocalPort())) {
            put("pref_printer_port", String.valueOf(silent.getLocalPort()));
            // Cleared so that the wait below passes only on a newly stored result.
            put("pref_printer_available", "");
            click("pref_printer_check_connection");
            // Leaves the printer screen before the check can finish.
            pick(0);
            TestSupport.waitFor(() -> context().getString(R.string.status_unavailable).equals(stored("pref_printer_available")), 6000);
        }
        // At least one check thread must have been captured, and every captured thread must end
        // within five seconds.
        assertFalse(checks.isEmpty());
        TestSupport.waitFor(() -> checks.stream().noneMatch(Thread::isAlive), 5000);
    }

    @Test
    public void revenueOverviewListsTheLastTwelveMonths() throws Exception {
        put("pref_payment_fee", "2.0");
        DatabaseHelper helper = new DatabaseHelper(context());
        // Month 0 gets invoices of 100 and 50; each month m from 1 to 12 gets one invoice of 100 +
        // m. Day 10 keeps every month's date valid.
        for (int month = 0; month <= 12; month++) {
            Calendar date = Calendar.getInstance();
            date.set(Calendar.DAY_OF_MONTH, 10);
            date.add(Calendar.MONTH, -month);
            for (Invoice invoice : month == 0 ? List.of(new Invoice(date.getTime(), 100, 0, 20, true), new Invoice(date.getTime(), 50, 0, 20, false))
                    : List.of(new Invoice(date.getTime(), 100 + month, 0, 20, true))) {
                invoice.setNumber(month);
                helper.getInvoices().create(invoice);
            }
        }
        // Closed before launching so the app's own database access runs without this helper.
        helper.close();
        openSettings();
        pick(3);

        click("pref_revenue_overview");
        ListView rows = TestSupport.dialog().findViewById(R.id.dialog_listview);
        // Thirteen months were seeded but only twelve rows are listed. Row 0 contains 111.00
        // (month 11), so the month with 112.00 is left out.
        assertEquals(12, rows.getAdapter().getCount());
        String oldest = TestSupport.texts(rows.getAdapter().getView(0, null, rows));
        assertTrue(oldest, oldest.contains("111.00"));
        String now = TestSupport.texts(rows.getAdapter().getView(11, null, rows));
        // The newest row is last and uses the German month name. Its total is 100 + 50 = 150.00,
        // and the bracketed 2.00 € is 2.0 percent of 100, not of 150.
        assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.GERMAN).format(new Date()) + "\n150.00 €\n (2.00 €)", now);
    }

    @Test
    public void systemShowsVersionAndIpAndSwitchesInfoLogging() {
        openSettings();
        pick(4);
        // The version and device IP are shown as summaries.
        assertEquals("1.0.0", summary(pref("pref_version_number")));
        assertEquals(NetworkUtility.getIpAddress(), summary(pref("pref_ip")));

        // Info entries are stored only while the switch is on, so "kept" is logged and "dropped"
        // is not.
        click("pref_is_info_logging_enabled");
        assertEquals(true, stored("pref_is_info_logging_enabled"));
        Logger.logInfo("kept", "InfoTest");
        click("pref_is_info_logging_enabled");
        assertEquals(false, stored("pref_is_info_logging_enabled"));
        Logger.logInfo("dropped", "InfoTest");

        List<String> infos = new ArrayList<>();
        for (LogEntry entry : db().getRecentLogEntries())
            if (entry.getTag().equals("InfoTest")) infos.add(entry.getDescription());
        assertEquals(List.of("kept"), infos);
    }

    @Test
    public void logViewerShowsRecentEntriesNewestFirstAndPurgesOldOnes() throws Exception {
        Logger.logWarning("low paper", "Printer");
        Logger.logException(new IllegalStateException("boom"), "sync failed", "Ftp");
        Logger.logWarning("old news", "Old");
        Logger.logWarning("yesterday", "Yesterday");
        DatabaseHelper helper = new DatabaseHelper(context());
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, -1);
        // Moves the "Yesterday" entry back one day.
        helper.getWritableDatabase().execSQL("UPDATE LogEntries SET CreateAt = ? WHERE Tag = ?", new Object[]{DateTimeParser.formatDateTime(date.getTime()), "Yesterday"});
        // The same calendar is moved back again, so the "Old" entry ends up about two months and
        // one day in the past.
        date.add(Calendar.MONTH, -2);
        helper.getWritableDatabase().execSQL("UPDATE LogEntries SET CreateAt = ? WHERE Tag = ?", new Object[]{DateTimeParser.formatDateTime(date.getTime()), "Old"});
        helper.close();

        openSettings();
        pick(7);
        RecyclerView list = pane().requireView().findViewById(R.id.recycler_view);
        List<String> tags = new ArrayList<>();
        View failure = null;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolls to each position so that its holder is bound before it is read.
            list.scrollToPosition(i);
            idle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            String tag = ((TextView) row.findViewById(R.id.text_tag)).getText().toString();
            tags.add(tag);
            boolean exception = ((TextView) row.findViewById(R.id.text_type)).getText().toString().equals("Exception");
            // Exception rows use the error icon; all others use the warning icon.
            assertEquals(context().getDrawable(exception ? R.drawable.ic_error : R.drawable.ic_warning).getConstantState(),
                    ((ImageView) row.findViewById(R.id.image_log_icon)).getDrawable().getConstantState());
            if (tag.equals("Ftp")) failure = row;
        }
        // Opening the viewer purged the old entry, and the newest-first order puts the backdated
        // "Yesterday" entry last.
        assertTrue(tags.toString(), tags.contains("Printer") && !tags.contains("Old"));
        assertEquals("Yesterday", tags.get(tags.size() - 1));
        // Clicking an exception row opens its details: the description, the exception class and
        // its message.
        failure.performClick();
        idle();
        String details = TestSupport.texts(TestSupport.dialog());
        assertTrue(details, details.contains("sync failed") && details.contains("IllegalStateException") && details.contains("boom"));
        helper = new DatabaseHelper(context());
        // The purge removes the row from the LogEntries table too, not only from the list.
        assertTrue(helper.getLogEntries().queryForEq("Tag", "Old").isEmpty());
        helper.close();
    }
}
