/*
 * Checks MainActivity's start in Robolectric: the home fragment in the main container, the storage
 * permission request, the rate prompt, the settings offer after a denied permission, and the side
 * menu. Each test starts the activity through AppTestSupport on a device with 4 GiB total memory
 * (4L << 30) and 1 GiB available (1L << 30).
 */
package com.fennolor.cleanerboosterapp;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.fennolor.cleanerboosterapp.fragments.HomeScreenFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsHomeAsksPermissionsAndRatePromptOnThirdLaunch() {
        MainActivity first = AppTestSupport.startMainActivity(4L << 30, 1L << 30);
        assertTrue(first.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof HomeScreenFragment);
        assertTrue(Arrays.asList(shadowOf(first).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Launches two and three in the same test use new activity instances, so the launch count
        // survives between instances; only the third launch shows the prompt.
        AppTestSupport.startMainActivity(4L << 30, 1L << 30);
        assertNull(ShadowDialog.getLatestDialog());

        AppTestSupport.startMainActivity(4L << 30, 1L << 30);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deniedPermissionsOfferTheSettingsPage() {
        MainActivity activity = AppTestSupport.startMainActivity(4L << 30, 1L << 30);
        shadowOf(activity).getNextStartedActivity(); // the permission request itself
        // A denial is fed straight into the callback, with no real permission dialog, and must
        // bring up the dialog whose message is permission_msg_two.
        activity.onRequestPermissionsResult(56, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_msg_two), shadowOf(dialog).getMessage());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any work the click posted run before the started activity is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void sideMenuTogglesAndItsRateEntryShowsThePrompt() {
        MainActivity activity = AppTestSupport.startMainActivity(4L << 30, 1L << 30);
        View sideMenu = activity.findViewById(R.id.side_menu);
        ImageView menuIcon = activity.findViewById(R.id.home_screen_left_menu_icon);

        // A click on the icon's layout opens the menu and swaps the icon to the open-menu
        // drawable; toggleSideMenu then closes it and restores the mini icon.
        activity.findViewById(R.id.home_screen_left_menu_icon_layout).performClick();
        assertEquals(View.VISIBLE, sideMenu.getVisibility());
        assertEquals(R.drawable.upper_side_menu_home_screen, shadowOf(menuIcon.getDrawable()).getCreatedFromResId());

        activity.toggleSideMenu();
        assertEquals(View.GONE, sideMenu.getVisibility());
        assertEquals(R.drawable.home_left_menu_mini_icon, shadowOf(menuIcon.getDrawable()).getCreatedFromResId());

        activity.toggleSideMenu();
        // The rate entry is taken as the menu's last child; its click must both show the prompt
        // and hide the menu again.
        View rate = ((android.view.ViewGroup) sideMenu).getChildAt(((android.view.ViewGroup) sideMenu).getChildCount() - 1);
        rate.performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(View.GONE, sideMenu.getVisibility());
    }
}
