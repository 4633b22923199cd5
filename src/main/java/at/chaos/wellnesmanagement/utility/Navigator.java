package at.chaos.wellnesmanagement.utility;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.navigation.Navigation;

import at.chaos.wellnesmanagement.R;

/**
 * Moves the main activity's navigation host to a destination or along an action.
 */
public class Navigator {

    public static void navigateTo(Context context, int id) {
        navigateTo(context, id, null);
    }

    /**
     * The context must be the activity that holds the navigation host.
     */
    public static void navigateTo(Context context, int id, Bundle args) {
        Navigation.findNavController((Activity) context, R.id.nav_host_fragment_activity_main).navigate(id, args);
    }
}
