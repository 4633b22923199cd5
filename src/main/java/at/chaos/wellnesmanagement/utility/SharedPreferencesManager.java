/*
 * Generic static get and put helpers that store settings through the DatabaseService singleton
 * rather than through Android SharedPreferences.
 */
package at.chaos.wellnesmanagement.utility;

import android.content.Context;

import at.chaos.wellnesmanagement.database.DatabaseService;

public class SharedPreferencesManager {

    public static <T> void put(Context context, String key, T value) {
        DatabaseService.getInstance(context).putValue(key, value);
    }

    public static <T> T get(Context context, String key, T defaultValue) {
        // This cast is unchecked. If the stored value's type does not match T, the
        // ClassCastException appears where the caller uses the result.
        return (T) DatabaseService.getInstance(context).getValue(key, defaultValue);
    }
}
