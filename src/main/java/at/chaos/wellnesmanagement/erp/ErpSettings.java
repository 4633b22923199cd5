/*
 * Reads and writes the ERP sync preferences through SharedPreferencesManager. It converts whatever
 * type comes back into the value the sync needs and falls back to defaults when it cannot.
 * ErpClient takes the address and key from here, ErpSchedule the time of day, and ErpSync the
 * start date and the cursor SYNCED_UNTIL, which it moves after every run. The static helpers check
 * and parse what the user types into the settings page.
 */
package at.chaos.wellnesmanagement.erp;

import android.content.Context;

import at.chaos.wellnesmanagement.utility.SharedPreferencesManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stores all settings of the ERP sync in SharedPreferences, next to the other settings of the app.
 */
public final class ErpSettings {
    public static final String ENABLED = "pref_enable_erp_sync";
    public static final String URL = "pref_erp_url";
    public static final String API_KEY = "pref_erp_api_key";
    /** Time of day of the daily synchronisation. */
    public static final String HOUR = "pref_erp_sync_scheduled_hour";
    public static final String MINUTE = "pref_erp_sync_scheduled_minute";
    /** Synchronisation starts with the sales of this date. */
    public static final String START_DATE = "pref_erp_start_date";
    /** Read-only state fields, shown in the settings. */
    public static final String CONNECTION_STATUS = "pref_erp_check_connection";
    public static final String LAST_SYNC_STATUS = "pref_erp_last_sync";
    /** Internal: epoch milliseconds from which the next synchronisation starts. */
    public static final String SYNCED_UNTIL = "erp_synced_until";

    public static final int DEFAULT_HOUR = 23;
    public static final int DEFAULT_MINUTE = 30;

    private final Context context;

    public ErpSettings(Context context) {
        this.context = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    public boolean isEnabled() {
        // Accepts a stored Boolean or a text such as "true"; anything else counts as switched off.
        return asBoolean(SharedPreferencesManager.get(context, ENABLED, false));
    }

    /** Address of the programme without trailing slash. */
    public String getUrl() {
        String url = text(URL);
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    public String getApiKey() {
        return text(API_KEY);
    }

    public String getStartDate() {
        return text(START_DATE);
    }

    public int getHour() {
        // The value may be stored as a number or as text. A number is taken by intValue, text is
        // trimmed and parsed, and anything unparsable gives the default of 23:30.
        return asInt(SharedPreferencesManager.get(context, HOUR, DEFAULT_HOUR), DEFAULT_HOUR);
    }

    public int getMinute() {
        return asInt(SharedPreferencesManager.get(context, MINUTE, DEFAULT_MINUTE), DEFAULT_MINUTE);
    }

    /** Epoch milliseconds from which the next synchronisation starts, 0 when not set. */
    public long getSyncedUntil() {
        Object value = SharedPreferencesManager.get(context, SYNCED_UNTIL, 0L);
        // A number or numeric text is accepted. Anything else counts as 0, which
        // ErpSync.startMillis reads as no stored cursor.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return Long.parseLong(String.valueOf(value));
        } catch (NumberFormatException ignored) {
            return 0L;
        }
    }

    public void setSyncedUntil(long createdAt) {
        SharedPreferencesManager.put(context, SYNCED_UNTIL, createdAt);
    }

    /** Stores a read-only state field. */
    public void setState(String key, String value) {
        SharedPreferencesManager.put(context, key, value);
    }

    public String getState(String key, String fallback) {
        Object value = SharedPreferencesManager.get(context, key, fallback);
        // A non-null value of any type is returned as its string form.
        return value == null ? fallback : String.valueOf(value);
    }

    private String text(String key) {
        Object value = SharedPreferencesManager.get(context, key, "");
        // Never returns null, so callers such as ErpClient.isConfigured can call isEmpty directly.
        return value == null ? "" : String.valueOf(value).trim();
    }

    private static boolean asBoolean(Object value) {
        return value instanceof Boolean ? (Boolean) value
                : Boolean.parseBoolean(String.valueOf(value));
    }

    private static int asInt(Object value, int fallback) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /** Whether the value is empty or an http(s) address with host. */
    public static boolean isValidUrl(String value) {
        String url = value == null ? "" : value.trim();
        return url.isEmpty() || url.matches("(?i)https?://[^\\s/]+(/\\S*)?");
    }

    /** The date entered, null when it does not use a known format. */
    public static Date parseDate(String value) {
        String text = value == null ? "" : value.trim();
        if (text.isEmpty()) {
            return null;
        }
        for (String pattern : new String[] {"yyyy-MM-dd", "dd.MM.yyyy"}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
            // Strict parsing rejects impossible dates such as 31.02.2024 instead of rolling them
            // over into March.
            format.setLenient(false);
            try {
                Date date = format.parse(text);
                // Only text written exactly in the pattern passes the round trip.
                if (date != null && format.format(date).equals(text)) {
                    return date;
                }
            } catch (ParseException ignored) {
                // Next format.
            }
        }
        return null;
    }
}
