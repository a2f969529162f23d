/*
 * Robolectric tests that open the file manager home screen through AppTestSupport.openScreen(9)
 * and drive its store tab and help screen. Setup makes AsyncTask work run at once on the calling
 * thread, and idling the main looper then delivers the results. The store tests check the listed
 * app names, the market intent a tap sends, and that a load still pending when the screen is
 * recreated leaves no dialog showing. The help test steps through the six-page pager, taps the
 * last page, and uses Skip.
 */
package com.fennolor.cleanerboosterapp.filemanager;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolor.cleanerboosterapp.AppTestSupport;
import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.filemanager.views.CustomHelpDotsView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The file manager's store tab and its help screen, reached from MainActivity.openScreen(9).
 */
@RunWith(RobolectricTestRunner.class)
public class StoreAndHelpTest {

    private FileManagerHomeScreen screen;

    @Before
    public void setUp() {
        // Background work runs synchronously on the calling thread, so only the main-looper posts
        // it makes are left for idle() to deliver.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        screen = AppTestSupport.openScreen(9, FileManagerHomeScreen.class);
        // Delivers whatever the screen posted to the main looper while it was being created.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storeTabListsTheAppsAndOpensTheTappedOnesPage() {
        screen.findViewById(R.id.storeTab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) screen.findViewById(R.id.listViewAppStore);
        Set<String> names = new HashSet<String>();
        // Stays -1 only if "Example Weather" is missing, and the set assertion below fails before
        // the click can use it.
        int weather = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView inflates a fresh row for each position, so every name is
            // read whether or not that row is laid out on screen.
            String name = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.storeAppName)).getText().toString();
            names.add(name);
            if (name.equals("Example Weather"))
                weather = i;
        }
        // Compared as a set, so the order of the store rows is not checked.
        assertEquals(new HashSet<String>(Arrays.asList("Example Notes", "Example Weather", "Example Flashlight", "Example Calculator")), names);

        // A null view is enough here; the position and id are both the index found above.
        list.performItemClick(null, weather, weather);
        Intent market = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.weather", market.getDataString());
    }

    @Test
    public void theStoreListStillLoadingWhenTheScreenTurnsEndsQuietly() {
        List<Runnable> background = new ArrayList<Runnable>();
        // Background runnables are queued instead of run, so the store load is still pending when
        // the activity is recreated.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        screen.findViewById(R.id.storeTab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Runs the queued loads only after the first instance has gone through recreate().
        for (Runnable loading : background)
            loading.run();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen field still refers to the instance that recreate() replaced.
        assertTrue(screen.isDestroyed());
        for (Dialog loading : ShadowDialog.getShownDialogs())
            assertFalse(loading.isShowing());
    }

    @Test
    public void helpPagesAdvanceAndTheLastPageFinishes() {
        screen.findViewById(R.id.fileManagerHelp).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        HelpScreenActivity help = Robolectric.buildActivity(HelpScreenActivity.class, started).setup().get();
        ViewPager pager = (ViewPager) help.findViewById(R.id.helpViewPager);
        // Six pages, so the page indices run from 0 to 5.
        assertEquals(6, pager.getAdapter().getCount());

        // A single step moves both the pager and the dots view from page 0 to page 1.
        help.helpNext(null);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, ((CustomHelpDotsView) help.findViewById(R.id.customHelpDotsView1)).getCurrentPage());

        // On the last page the bar is hidden and a tap on the page closes the help.
        for (int i = 1; i < 5; i++)
            help.helpNext(null);
        // One call plus four more reach index 5, the last page.
        assertEquals(View.GONE, help.findViewById(R.id.helpBottomLayout).getVisibility());
        // Each page's tag must equal the boxed Integer 5 for its page to be the one tapped, so the
        // loop tap hits only the last page's view.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getTag().equals(5))
                pager.getChildAt(i).performClick();
        assertTrue(help.isFinishing());

        // Skip closes it from any other page.
        HelpScreenActivity again = Robolectric.buildActivity(HelpScreenActivity.class, started).setup().get();
        // A freshly built help screen starts on page 0, so this tests Skip away from the last
        // page.
        again.findViewById(R.id.helpSkipButton).performClick();
        assertTrue(again.isFinishing());
    }
}
