/*
 * Severity of a log entry, persisted by ordinal in LogEntry rows.
 */
package at.chaos.wellnesmanagement.models;

public enum LogEntryType {
    Info,
    Debug,
    Warning,
    Exception
}
