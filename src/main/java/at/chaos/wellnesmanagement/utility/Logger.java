package at.chaos.wellnesmanagement.utility;

import android.util.Log;

import at.chaos.wellnesmanagement.database.DatabaseService;
import at.chaos.wellnesmanagement.models.LogEntry;
import at.chaos.wellnesmanagement.models.LogEntryType;

/**
 * Writes to the Android log and stores each entry in the LogEntries table, where the log viewer
 * reads them. Info entries are stored only while info logging is switched on.
 */
public class Logger {

    public static void logInfo(String message, String tag) {
        Log.i(tag, message);
        if (ApplicationContext.Application.isInfoLoggingEnabled()) {
            store(new LogEntry(message, tag, LogEntryType.Info));
        }
    }

    public static void logWarning(String message, String tag) {
        Log.w(tag, message);
        store(new LogEntry(message, tag, LogEntryType.Warning));
    }

    public static void logException(Exception e, String message, String tag) {
        Log.e(tag, message, e);
        store(new LogEntry(e, message, tag));
    }

    private static void store(LogEntry entry) {
        DatabaseService.getInstance(ApplicationContext.getContext()).createLogEntry(entry);
    }
}
