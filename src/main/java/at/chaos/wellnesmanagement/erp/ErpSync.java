/*
 * Runs one synchronisation. It reads the cursor, collects every invoice created at or after it,
 * maps each with ErpInvoice, sends them in batches through ErpClient and counts the answers in a
 * Summary. The cursor stored afterwards is the creation time of the first invoice that was
 * rejected or not delivered, or otherwise of the last invoice read, so the next run repeats the
 * unfinished part. The outcome is written as text into ErpSettings.LAST_SYNC_STATUS and announced
 * by broadcast. Runs come from ErpSyncWorker or from runInBackground.
 */
package at.chaos.wellnesmanagement.erp;

import android.content.Context;
import android.content.Intent;

import at.chaos.wellnesmanagement.R;
import at.chaos.wellnesmanagement.database.DatabaseService;
import at.chaos.wellnesmanagement.models.Invoice;
import at.chaos.wellnesmanagement.utility.DateTimeParser;
import at.chaos.wellnesmanagement.utility.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Sends the invoices that have not yet been sent since the last run to the accounting programme.
 * An unreachable address keeps the invoice as still open for the next run.
 */
public final class ErpSync {
    public static final String TAG = "ErpSync";

    /** Tells the settings page that the state fields hold new values. */
    public static final String ACTION_ERP_SYNC_CHANGED =
            "at.chaos.wellnesmanagement.ERP_SYNC_CHANGED";

    /** Result of one synchronisation run, also shown in the settings. */
    public static final class Summary {
        /** Whether the accounting programme was reached at all. */
        public boolean reached = true;
        /**
         * The counts follow the ERP's status for each invoice: "created", "duplicate", and any
         * other status counts as failed.
         */
        public int created;
        public int duplicates;
        public int failed;
        /** Invoices that could not be read. */
        public int skipped;
        /**
         * Only the first problem is kept: the unreachable or rejected-key message, or the number
         * and error text of the first rejected invoice.
         */
        public String firstError;

        public boolean isSuccessful() {
            // Skipped invoices make a run unsuccessful even though they are not sent again,
            // because the cursor moves past them.
            return reached && failed == 0 && skipped == 0;
        }
    }

    /**
     * Background runs queue one after another on this single thread instead of running at the same
     * time.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private ErpSync() {
    }

    /** Runs once in the background, even when the synchronisation is switched off. */
    public static void runInBackground(Context context) {
        Context appContext = context.getApplicationContext();
        // Only the application context is captured by the queued task.
        executor.execute(() -> run(appContext, true));
    }

    /**
     * Uploads all invoices not yet sent. Reports whether it succeeded.
     *
     * @param force runs even when the synchronisation is switched off.
     */
    public static boolean run(Context context, boolean force) {
        ErpSettings settings = new ErpSettings(context);
        // A disabled sync counts as success, so the scheduled worker does not report a failure for
        // it.
        if (!force && !settings.isEnabled()) {
            Logger.logInfo("No ERP sync -> switched off", TAG);
            return true;
        }
        ErpClient client = ErpClient.of(settings);
        if (!client.isConfigured()) {
            Logger.logWarning("ERP sync: address or API key missing", TAG);
            // The missing configuration is still written to the state field, so the settings page
            // shows why nothing was sent.
            storeSummary(context, context.getString(R.string.erp_not_configured), false);
            return false;
        }
        Summary summary = sync(context, settings, client);
        storeSummary(context, describe(context, summary), summary.isSuccessful());
        return summary.isSuccessful();
    }

    /**
     * Sends all invoices behind the cursor, in batches of at most {@link ErpClient#BATCH_SIZE},
     * and stores where the next run starts: at the first invoice not accepted, otherwise at the
     * last invoice handled.
     */
    static Summary sync(Context context, ErpSettings settings, ErpClient client) {
        long cursor = startMillis(settings, new Date());
        List<Invoice> unsent = invoicesSince(context, cursor);
        Summary summary = new Summary();
        List<JSONObject> batch = new ArrayList<>();
        List<Invoice> batchInvoices = new ArrayList<>();
        long firstUnsent = -1L;
        // The loop runs one step past the last invoice so that the final partial batch is sent.
        // With 1200 invoices, batches go out at 500 and 1000, and the remaining 200 go out in the
        // extra step.
        for (int i = 0; i <= unsent.size(); i++) {
            boolean atEnd = i == unsent.size();
            if (!atEnd) {
                Invoice invoice = unsent.get(i);
                // The cursor moves even for invoices that are later skipped or have no positions.
                // Later runs pass over those unless an earlier failure holds the cursor back.
                cursor = invoice.getCreatedAt().getTime();
                JSONObject mapped = map(context, invoice);
                if (mapped == null) {
                    summary.skipped++;
                    continue;
                }
                if (mapped.optJSONArray("lines") == null
                        || mapped.optJSONArray("lines").length() == 0) {
                    // Invoices without positions are not sent.
                    Logger.logInfo("ERP sync: invoice " + invoice.getNumber()
                            + " has no positions, not sent", TAG);
                    continue;
                }
                batch.add(mapped);
                batchInvoices.add(invoice);
            }
            // Sending only when the batch is full or the list is exhausted keeps each request at
            // BATCH_SIZE or below, which ErpClient.send requires.
            if (batch.size() == ErpClient.BATCH_SIZE || (atEnd && !batch.isEmpty())) {
                ErpClient.Response response = client.send(batch);
                // One failed request ends the whole run, later batches are not tried, and reached
                // turns false. Status 401 means the key was refused; anything else counts as
                // unreachable.
                if (!response.isOk() || response.results == null) {
                    summary.reached = false;
                    // A rejection in an earlier batch has already set the first error, which then
                    // stays.
                    if (summary.firstError == null) {
                        summary.firstError = context.getString(
                                response.status == 401
                                        ? R.string.erp_key_rejected
                                        : R.string.erp_unreachable);
                    }
                    // Start again here. Already accepted invoices come back as duplicates
                    // the next time round.
                    if (firstUnsent < 0) {
                        // A rejection in an earlier batch has already set an earlier position,
                        // which then stays.
                        firstUnsent = batchInvoices.get(0).getCreatedAt().getTime();
                    }
                    break;
                }
                // ErpClient.send passes a 200 only with one result per submitted invoice, so index
                // j points at the matching invoice in batchInvoices.
                for (int j = 0; j < response.results.length; j++) {
                    String status = response.results[j];
                    Invoice invoice = batchInvoices.get(j);
                    if ("created".equals(status)) {
                        summary.created++;
                    } else if ("duplicate".equals(status)) {
                        summary.duplicates++;
                    } else {
                        summary.failed++;
                        String error = response.errors != null ? response.errors[j] : null;
                        if (summary.firstError == null) {
                            summary.firstError = invoice.getNumber() + ": " + error;
                        }
                        Logger.logWarning("ERP sync: " + invoice.getNumber()
                                + " rejected: " + error, TAG);
                        if (firstUnsent < 0) {
                            // Example: invoices at times 100, 200 and 300, with 200 rejected,
                            // leave the cursor at 200. The next run then sends 200 again, and 300
                            // as well.
                            firstUnsent = invoice.getCreatedAt().getTime();
                        }
                    }
                }
                batch.clear();
                batchInvoices.clear();
            }
        }
        // Without any rejection or failure, the cursor is the last invoice read, which the next
        // run's inclusive query reads again. With no invoices at all, it stays at the start
        // computed by startMillis.
        settings.setSyncedUntil(firstUnsent >= 0 ? firstUnsent : cursor);
        Logger.logInfo(String.format(Locale.ROOT,
                "ERP sync: %d new, %d already there, %d rejected, %d skipped",
                summary.created, summary.duplicates, summary.failed, summary.skipped), TAG);
        return summary;
    }

    /** All invoices since the cursor, oldest first. */
    static List<Invoice> invoicesSince(Context context, long cursor) {
        List<Invoice> result = new ArrayList<>();
        // All invoices are loaded and filtered here. Invoices without a creation time are never
        // sent.
        for (Invoice invoice : DatabaseService.getInstance(context).getAllInvoices()) {
            Date createdAt = invoice.getCreatedAt();
            if (createdAt != null && createdAt.getTime() >= cursor) {
                result.add(invoice);
            }
        }
        // Equal timestamps are ordered by the text of the invoice number, so batches and the
        // cursor advance in the same order on every run.
        result.sort(Comparator
                .comparingLong((Invoice invoice) -> invoice.getCreatedAt().getTime())
                .thenComparing(invoice -> String.valueOf(invoice.getNumber())));
        return result;
    }

    /**
     * Where the next run starts: the stored cursor, otherwise midnight of the start date or, without
     * one, of the given day. A computed start is stored as the cursor.
     */
    static long startMillis(ErpSettings settings, Date now) {
        long synced = settings.getSyncedUntil();
        // Once a cursor is stored, the start date setting is no longer read.
        if (synced > 0) {
            return synced;
        }
        Date start = ErpSettings.parseDate(settings.getStartDate());
        Calendar from = Calendar.getInstance();
        // Example: a start date of 15.03.2024 gives midnight of 15 March in the default time zone.
        // Without one it gives midnight of today, so invoices from earlier today are included.
        from.setTime(start != null ? start : now);
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);
        // Storing the computed start fixes it, even if the run fails before any invoice is
        // handled.
        settings.setSyncedUntil(from.getTimeInMillis());
        return from.getTimeInMillis();
    }

    /** A broken invoice must not block all others from being sent. */
    private static JSONObject map(Context context, Invoice invoice) {
        try {
            return ErpInvoice.from(context, invoice);
        } catch (RuntimeException e) {
            Logger.logException(e, "ERP sync: unable to read invoice " + invoice.getNumber(), TAG);
            return null;
        }
    }

    /** Counts and first error as it appears in the settings. */
    static String describe(Context context, Summary summary) {
        String result = context.getString(R.string.erp_sync_counts,
                summary.created, summary.duplicates, summary.failed);
        if (summary.skipped > 0) {
            // The skipped line only appears when at least one invoice was skipped.
            result += "\n" + context.getString(R.string.erp_sync_skipped, summary.skipped);
        }
        if (summary.firstError != null) {
            result += "\n" + summary.firstError;
        }
        return result;
    }

    private static void storeSummary(Context context, String message, boolean successful) {
        String value = context.getString(R.string.erp_last_sync,
                DateTimeParser.formatDateTime(new Date()))
                + "\n" + context.getString(successful
                        ? R.string.erp_status_success : R.string.erp_status_failure)
                + "\n" + message;
        new ErpSettings(context).setState(ErpSettings.LAST_SYNC_STATUS, value);
        // Setting the package limits the broadcast to receivers in this app.
        context.sendBroadcast(new Intent(ACTION_ERP_SYNC_CHANGED)
                .setPackage(context.getPackageName()));
    }
}
