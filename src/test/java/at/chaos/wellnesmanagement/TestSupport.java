/*
 * Static helpers that drive the app under Robolectric for the tests. They reset the
 * DatabaseService singleton, write preferences, and launch MainActivity with a synchronous
 * WorkManager. They also switch tabs, open settings categories and preferences by tapping their
 * rows, and read dialogs and visible texts. Each step that triggers UI work is followed by idle,
 * which runs queued main-looper tasks so the next assertion sees their effect. waitFor extends
 * this to background work by polling until a condition holds or a timeout passes.
 */
package at.chaos.wellnesmanagement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import at.chaos.wellnesmanagement.database.DatabaseService;
import at.chaos.wellnesmanagement.ui.settings.SettingsCategoryFragment;
import at.chaos.wellnesmanagement.utility.SharedPreferencesManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: a fresh database, the launch, tabs, dialogs and waiting. */
public final class TestSupport {
    private TestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Each test gets the database of its own application. */
    public static void freshDatabase() {
        // Drops the cached instance, so the next db() call builds one for the current test's
        // application.
        DatabaseService.resetInstance();
    }

    public static void put(String key, Object value) {
        SharedPreferencesManager.put(context(), key, value);
    }

    public static DatabaseService db() {
        return DatabaseService.getInstance(context());
    }

    /** WorkManager with the test executor (the host's part), then MainActivity as launched. */
    public static MainActivity launch() {
        // Runs before the activity is built, so work enqueued during launch goes to this test
        // WorkManager, which runs it on the calling thread.
        WorkManagerTestInitHelper.initializeTestWorkManager(context(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // setup drives the activity through create, start, resume and visible; idle then runs the
        // tasks it posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    public static void openTab(MainActivity activity, int itemId) {
        BottomNavigationView navigation = activity.findViewById(R.id.nav_view);
        navigation.setSelectedItemId(itemId);
        idle();
    }

    /** The fragment the navigation host shows now. */
    public static Fragment current(MainActivity activity) {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
        // The navigation host keeps its destinations in its child manager; the primary navigation
        // fragment there is the one on screen.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Opens the settings tab and taps the category with the given title; returns its screen. */
    public static PreferenceFragmentCompat openCategory(MainActivity activity, int title) {
        openTab(activity, R.id.navigation_settings);
        SettingsCategoryFragment list = (SettingsCategoryFragment) current(activity)
                .getChildFragmentManager().findFragmentById(R.id.category_list);
        // Linear search by localized title; if no title matches, get eventually throws
        // IndexOutOfBoundsException.
        int position = 0;
        while (!list.settingsCategories.get(position).getTitle().equals(context().getString(title))) position++;
        RecyclerView categories = list.requireView().findViewById(R.id.categories);
        // A row has a view holder only once it is laid out, so the list is scrolled and idled
        // before the lookup; otherwise findViewHolderForAdapterPosition returns null.
        categories.scrollToPosition(position);
        idle();
        categories.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        // The chosen category's screen sits in the settings fragment's child manager under the
        // preference container id.
        return (PreferenceFragmentCompat) current(activity).getChildFragmentManager()
                .findFragmentById(R.id.preference_fragment);
    }

    /** Taps the preference's row in the screen's list. */
    public static void clickPreference(PreferenceFragmentCompat screen, String key) {
        RecyclerView list = screen.getListView();
        // The preference adapter maps the key to a row position; scrolling and idling follow for
        // the same reason as in openCategory.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    public static void idle() {
        // Runs the main-looper tasks that are due now; it does not wait for other threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; background threads go on meanwhile. */
    public static void waitFor(BooleanSupplier condition, long timeoutMillis) {
        // The condition is checked right after each idle, so an already-true condition returns
        // without sleeping; the 20 ms pauses give background threads time to post results.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            // Fails only after a false check past the deadline, so the last check happens at least
            // timeoutMillis after the start.
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in " + timeoutMillis + " ms");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The dialog shown last, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so callers get null once the user has answered.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Every text shown in a view tree, to look for what a dialog or a screen says. */
    public static String texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return String.join("\n", texts);
    }

    public static String texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> texts) {
        // Only the view's own visibility is checked, so a visible TextView inside a hidden group
        // is still collected, depth first in child order.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    public static int freePort() {
        // Port 0 makes the system pick a free port; the socket is closed on return so a test
        // server can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
