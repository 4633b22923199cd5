package at.chaos.wellnesmanagement.models;

import at.chaos.wellnesmanagement.utility.Constants;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One stored setting. The value is kept as text together with the name of its type, which
 * DatabaseService.getValue uses to convert it back.
 */
@DatabaseTable(tableName = "Preferences")
public class Preference {

    @DatabaseField(columnName = Constants.KEY, id = true, dataType = DataType.STRING, canBeNull = false)
    private String key;

    @DatabaseField(columnName = Constants.VALUE, dataType = DataType.STRING)
    private String value;

    @DatabaseField(columnName = Constants.TYPE, dataType = DataType.STRING)
    private String type;

    public Preference() {
    }

    public Preference(String key, String value, String type) {
        this.key = key;
        this.value = value;
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
