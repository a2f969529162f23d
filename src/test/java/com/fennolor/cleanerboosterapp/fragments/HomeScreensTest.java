/*
 * Robolectric tests of three home screen buttons. The More button opens a publisher search on the
 * store's web address. The Anti virus and CPU cooler buttons each show a screen holding its circle
 * view, which is drawn once and left with back. Native graphics mode makes the full-window draw
 * run real drawing code, so each circle view's onDraw is exercised.
 */
package com.fennolor.cleanerboosterapp.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.fennolor.cleanerboosterapp.AppTestSupport;
import com.fennolor.cleanerboosterapp.MainActivity;
import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.views.AntiVirusCircleView;
import com.fennolor.cleanerboosterapp.views.CPUCoolerCircleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The More, Anti virus and CPU cooler buttons of the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreensTest {

    private MainActivity activity;

    @Before
    public void startHome() {
        // Starts with 4 GiB and 1.5 GiB (3L << 29) as the memory figures, so each test begins on
        // the home screen.
        activity = AppTestSupport.startMainActivity(4L << 30, 3L << 29);
    }

    @Test
    public void moreOpensThePublishersStorePage() {
        activity.findViewById(R.id.home_screen_more_button_image).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // No store app is installed under Robolectric, so the web address is built.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The query is a URL-encoded pub: search, listing one publisher's apps.
        assertEquals("http://play.google.com/store/search?q=pub%3AExample%20Studio&c=apps", intent.getDataString());
    }

    @Test
    public void antiVirusShowsItsScreenAndBackReturnsHome() {
        openDrawAndGoBack(R.id.home_screen_anti_virus_button_image, AntiVirusCircleView.class);
    }

    @Test
    public void cpuCoolerShowsItsScreenAndBackReturnsHome() {
        openDrawAndGoBack(R.id.home_screen_cpu_cooler_button_image, CPUCoolerCircleView.class);
    }

    /**
     * Shared path for both screens. It clicks the button, idles so the fragment commits, and
     * requires the screen's second child to be the expected circle view, shown and laid out with
     * nonzero width. It then draws the whole window, presses back and checks the home fragment is
     * in main_container again.
     */
    private void openDrawAndGoBack(int button, Class<? extends View> circleType) {
        activity.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        View screen = activity.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
        // Index 1 ties this to the screen layout's child order; if that order changes, the type
        // check below fails.
        View circle = ((ViewGroup) screen).getChildAt(1);
        assertTrue(circleType.isInstance(circle) && circle.isShown() && circle.getWidth() > 0);
        View root = activity.getWindow().getDecorView();
        // Drawing into a window-sized bitmap runs the circle's onDraw, and an exception there
        // fails the test.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof HomeScreenFragment);
    }
}
