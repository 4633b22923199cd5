/*
 * Builds a log record stamped with the current time and stored through ORMLite. One constructor
 * captures an exception's class name and full stack trace and always uses type Exception. The
 * other records a plain message with a type chosen by the caller and leaves both exception columns
 * null.
 */
package at.chaos.wellnesmanagement.models;

import at.chaos.wellnesmanagement.utility.DateTimeParser;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = "LogEntries")
public class LogEntry {
    public static final String TAG = LogEntry.class.getSimpleName();

    @DatabaseField(columnName = "Id", generatedId = true, dataType = DataType.UUID, canBeNull = false)
    private UUID id;

    /**
     * Stored by the enum's ordinal, so reordering LogEntryType would change how existing rows read
     * back.
     */
    @DatabaseField(columnName = "Type", dataType = DataType.ENUM_INTEGER, canBeNull = false)
    private LogEntryType type;

    @DatabaseField(columnName = "Description", dataType = DataType.STRING, canBeNull = true)
    private String description;

    @DatabaseField(columnName = "CreateAt", dataType = DataType.STRING, canBeNull = false)
    private String createdAt;

    @DatabaseField(columnName = "ExceptionType", dataType = DataType.STRING, canBeNull = true)
    private String exceptionType;

    /**
     * For exception entries this holds the whole printed stack trace, not only the exception's
     * message.
     */
    @DatabaseField(columnName = "ExceptionMessage", dataType = DataType.STRING, canBeNull = true)
    private String message;

    @DatabaseField(columnName = "Tag", dataType = DataType.STRING, canBeNull = false)
    private String tag;

    public LogEntry() {
    }

    public LogEntry(Exception ex, String message, String tag) {
        type = LogEntryType.Exception;
        description = message;
        createdAt = DateTimeParser.formatDateTime(new Date());
        exceptionType = ex.getClass().getSimpleName();
        // Printing into a StringWriter captures the whole trace as text. The try-with-resources
        // close declares IOException, and in that case only the exception's own message is kept.
        try (StringWriter sw = new StringWriter()) {
            ex.printStackTrace(new PrintWriter(sw));
            this.message = sw.toString();
        } catch (IOException e) {
            this.message = ex.getMessage();
        }
        this.tag = tag;
    }

    public LogEntry(String message, String tag, LogEntryType logEntryType) {
        type = logEntryType;
        description = message;
        createdAt = DateTimeParser.formatDateTime(new Date());
        exceptionType = null;
        this.message = null;
        this.tag = tag;
    }

    public LogEntryType getType() {
        return type;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Parses the stored string back into a Date, while getCreatedAt returns the raw text.
     */
    public Date getCreateAtAsDate() {
        return DateTimeParser.convertToDateTime(createdAt);
    }

    public String getTag() {
        return tag;
    }

    public String getDescription() {
        return description;
    }

    public String getExceptionType() {
        return exceptionType;
    }

    public String getMessage() {
        return message;
    }

    public UUID getId() {
        return id;
    }
}
