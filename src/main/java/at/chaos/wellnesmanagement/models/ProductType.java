/*
 * Lists the product categories, with lookups by ordinal and by localized display name.
 */
package at.chaos.wellnesmanagement.models;

import android.content.Context;

import at.chaos.wellnesmanagement.R;

public enum ProductType {
    Manicure, Pedicure, Creme, Styling, Cosmetics, Special, Voucher, Discount;

    public static ProductType fromOrdinal(int ordinal) {
        // There are eight constants, so valid ordinals run from 0 to 7, and 8 or -1 throws.
        if (ordinal < 0 || ordinal >= values().length)
            throw new IllegalArgumentException("Invalid ordinal: " + ordinal);
        return values()[ordinal];
    }

    /**
     * Compares the name, ignoring case, against each category's string resource as resolved by the
     * given Context, in declaration order. It throws for any name that matches none. A null name
     * throws NullPointerException at the first comparison.
     */
    public static ProductType fromString(Context context, String name) {
        if (name.equalsIgnoreCase(context.getString(R.string.manicure))) {
            return Manicure;
        }
        if (name.equalsIgnoreCase(context.getString(R.string.pedicure))) {
            return Pedicure;
        }
        if (name.equalsIgnoreCase(context.getString(R.string.creme))) {
            return Creme;
        }
        if (name.equalsIgnoreCase(context.getString(R.string.styling))) {
            return Styling;
        }
        if (name.equalsIgnoreCase(context.getString(R.string.cosmetics))) {
            return Cosmetics;
        }
        if (name.equalsIgnoreCase(context.getString(R.string.special))) {
            return Special;
        }
        if (name.equalsIgnoreCase(context.getString(R.string.voucher))) {
            return Voucher;
        }
        if (name.equalsIgnoreCase(context.getString(R.string.discount))) {
            return Discount;
        }
        throw new IllegalArgumentException("Unknown product type: " + name);
    }
}
