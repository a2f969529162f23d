/*
 * Keeps one fragment container that starts on the home screen and asks for storage and phone-state
 * permissions at start, asking again after a refusal. Screen numbers from home buttons and
 * side-menu entries go either to fragments pushed on the back stack or to separate activities.
 * Both side-menu handlers call toggleSideMenu before acting, which keeps the menu's visibility and
 * the shown fragment's menu icon in step.
 */
package com.fennolor.cleanerboosterapp;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.fennolor.cleanerboosterapp.filemanager.FileManagerHomeScreen;
import com.fennolor.cleanerboosterapp.filemanager.applications.NewAppManagementScreenActivity;
import com.fennolor.cleanerboosterapp.filemanager.storage_analyzer.StorageAnalyzerScreenActivity;
import com.fennolor.cleanerboosterapp.fragments.BatteryFragment;
import com.fennolor.cleanerboosterapp.fragments.HomeScreenFragment;
import com.fennolor.cleanerboosterapp.fragments.LayoutFragment;
import com.fennolor.cleanerboosterapp.utils.CleanerUtils;
import com.fennolor.cleanerboosterapp.fragments.JunkFileFragment;
import com.fennolor.cleanerboosterapp.fragments.JunkFileFragment2;
import com.fennolor.cleanerboosterapp.utils.PermissionUtils;

/**
 * Hosts the home screen and the screens it opens, with a side menu over them.
 */
public class MainActivity extends FragmentActivity {

    /**
     * The permissions passed to both request calls; hasPermissions is called without them, so what
     * it checks is its own.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    private View sideMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sideMenu = findViewById(R.id.side_menu);
        // Null only on a fresh start; after a restore the fragment manager brings back the saved
        // fragments, so adding here again would put a second HomeScreenFragment in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, new HomeScreenFragment()).commit();
        }
        if (!PermissionUtils.hasPermissions(this)) {
            PermissionUtils.requestPermissions(this, PERMISSIONS, null);
        }
        // Runs on every creation; AppRater itself decides whether to show anything.
        AppRater.maybeShowPrompt(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for request code 56 are handled; if permissions are still missing, the case
        // goes to requestPermissionsOrOpenSettings.
        if (requestCode == 56 && !PermissionUtils.hasPermissions(this)) {
            PermissionUtils.requestPermissionsOrOpenSettings(this, PERMISSIONS, null);
        }
    }

    private Fragment currentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * Opens or closes the side menu and swaps the shown screen's menu icon to match.
     */
    public void toggleSideMenu() {
        // Only VISIBLE counts as open, so from INVISIBLE or GONE the toggle opens the menu.
        boolean open = sideMenu.getVisibility() != View.VISIBLE;
        sideMenu.setVisibility(open ? View.VISIBLE : View.GONE);
        Fragment fragment = currentFragment();
        // Only these three fragment types get an icon swap; for any other fragment only the menu's
        // visibility changes.
        if (fragment instanceof HomeScreenFragment) {
            if (open) {
                ((HomeScreenFragment) fragment).showUpperMenuIcon();
            } else {
                ((HomeScreenFragment) fragment).setMiniMenuIcon();
            }
        } else if (fragment instanceof JunkFileFragment2) {
            if (open) {
                ((JunkFileFragment2) fragment).showMinimizeIcon();
            } else {
                ((JunkFileFragment2) fragment).showMenuOptionsIcon();
            }
        } else if (fragment instanceof BatteryFragment) {
            if (open) {
                ((BatteryFragment) fragment).showMinimizeIcon();
            } else {
                ((BatteryFragment) fragment).showOptionsIcon();
            }
        }
    }

    /**
     * Each entry's tag is its screen number as a String, e.g. tag "2" opens BatteryFragment; a
     * non-numeric tag makes parseInt throw.
     */
    public void onSideMenuItem(View item) {
        toggleSideMenu();
        openScreen(Integer.parseInt((String) item.getTag()));
    }

    public void onRateItem(View item) {
        toggleSideMenu();
        AppRater.showRatePrompt(this, null);
    }

    /**
     * Opens the screen of a home button or side menu entry by its number.
     */
    public void openScreen(int screen) {
        // Known numbers are 0 to 9 except 6; any other number does nothing.
        switch (screen) {
            case 0:
                showFragment(new JunkFileFragment2());
                break;
            case 1:
                startActivity(new Intent(this, StorageAnalyzerScreenActivity.class).setAction("phoneAnalysis"));
                break;
            case 2:
                showFragment(new BatteryFragment());
                break;
            case 3:
                startActivity(new Intent(this, NewAppManagementScreenActivity.class));
                break;
            case 4:
                showFragment(new JunkFileFragment());
                break;
            case 5:
                CleanerUtils.openAppStore(this, false);
                break;
            case 7:
                showFragment(LayoutFragment.newInstance(R.layout.antivirus_screen_view));
                break;
            case 8:
                showFragment(LayoutFragment.newInstance(R.layout.cpu_cooler_screen_view));
                break;
            case 9:
                startActivity(new Intent(this, FileManagerHomeScreen.class));
                break;
            default:
                // 6 (app lock) has no screen.
                break;
        }
    }

    /**
     * replace plus addToBackStack, so Back undoes the swap and shows the previous screen again.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment)
                .addToBackStack(null).commit();
    }

    /**
     * Returns to the home screen.
     */
    public void popBackStack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry; the
        // HomeScreenFragment added in onCreate was never put on the back stack, so it stays.
        getSupportFragmentManager().popBackStack(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
