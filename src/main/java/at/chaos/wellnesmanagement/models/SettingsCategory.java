/*
 * Immutable entry for the settings category list, with its three values fixed at construction; the
 * category list's titles are matched against string resources to find a row to tap.
 */
package at.chaos.wellnesmanagement.models;

/**
 * One entry of the settings category list: icon, title and subtitle.
 */
public class SettingsCategory {
    private final int iconResId;
    private final String title;
    private final String subtitle;

    public SettingsCategory(int iconResId, String title, String subtitle) {
        this.iconResId = iconResId;
        this.title = title;
        this.subtitle = subtitle;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
