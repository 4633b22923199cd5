package at.chaos.wellnesmanagement;

import android.view.Menu;

import androidx.startup.InitializationProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app with Robolectric as its host (README: "Start"): Robolectric creates
 * ApplicationContext from the manifest, runs the start-up provider a device would run, and sets up
 * MainActivity; the screen it opens on is printed. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Robolectric.setupContentProvider(InitializationProvider.class, "at.chaos.wellnesmanagement.androidx-startup");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        StringBuilder screen = new StringBuilder("Screen: ").append(activity.getSupportActionBar().getTitle());
        Menu menu = ((BottomNavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            screen.append(i == 0 ? "\nBottom navigation: " : " | ").append(menu.getItem(i).getTitle())
                    .append(menu.getItem(i).isChecked() ? " (selected)" : "");
        }
        System.out.println(screen);
    }
}
