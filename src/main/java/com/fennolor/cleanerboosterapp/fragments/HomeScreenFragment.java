/*
 * Builds the home screen: the main layout plus one of three button layouts, chosen by Android
 * version, is inflated in onCreateView, and onViewCreated then wires the buttons, sets up the RAM
 * circle and slides the lower layout into place. Each button forwards its tap to the host
 * MainActivity, either to toggle the side menu or to open a screen by a fixed index. The RAM
 * circle starts out showing the current memory usage. Its animation listener kills background apps
 * when the animation starts and shows a success dialog when it ends. The public icon and circle
 * methods use fields that are set only in onViewCreated, so they must not be called before it.
 */
package com.fennolor.cleanerboosterapp.fragments;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennolor.cleanerboosterapp.MainActivity;
import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.utils.CleanerUtils;
import com.fennolor.cleanerboosterapp.filemanager.util.FileUtils;
import com.fennolor.cleanerboosterapp.views.HomeScreenRamCircleView;
import com.fennolor.cleanerboosterapp.views.HomeScreenRocketView;
import com.fennolor.cleanerboosterapp.views.WaveView;

public class HomeScreenFragment extends Fragment {
    private View rootView;
    private ImageView menuIcon;
    private HomeScreenRamCircleView ramCircleView;
    /**
     * Length in milliseconds of the lower layout's slide-in; only animateLowerLayout reads it.
     */
    private final int animationDuration = 800;

    private void animateLowerLayout() {
        LinearLayout homescreen_view_relative_layout_lower_layout = (LinearLayout) this.rootView.findViewById(R.id.homescreen_view_relative_layout_lower_layout);
        // Clearing first drops any animation still attached, so each call starts the slide from
        // the beginning instead of stacking on a running one.
        homescreen_view_relative_layout_lower_layout.clearAnimation();
        // The layout slides up from one full own height below its place to its final position.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(animationDuration);
        homescreen_view_relative_layout_lower_layout.startAnimation(animation);
    }

    /**
     * Every handler calls getMainActivity() at tap time, so the tap reaches whichever activity
     * hosts the fragment at that moment. Apart from the side-menu layout, the views looked up here
     * come from the version-specific button layout that onCreateView inflated into
     * layoutForButtons.
     */
    private void setupMenuButtons() {
        ((LinearLayout) this.rootView.findViewById(R.id.home_screen_left_menu_icon_layout)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HomeScreenFragment.this.getMainActivity().toggleSideMenu();
            }
        });
        ((ImageView) this.rootView.findViewById(R.id.home_screen_junk_button_image)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each button sends its own fixed index to openScreen, and the indices do not
                // follow the order of the buttons: app lock sends 6, anti-virus 7 and CPU cooler
                // 8.
                HomeScreenFragment.this.getMainActivity().openScreen(0);
            }
        });
        ((ImageView) this.rootView.findViewById(R.id.home_screen_storage_button_image)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HomeScreenFragment.this.getMainActivity().openScreen(1);
            }
        });
        ((ImageView) this.rootView.findViewById(R.id.home_screen_battery_saver_button_image)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HomeScreenFragment.this.getMainActivity().openScreen(2);
            }
        });
        ((ImageView) this.rootView.findViewById(R.id.home_screen_app_manager_button_image)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HomeScreenFragment.this.getMainActivity().openScreen(3);
            }
        });
        ((ImageView) this.rootView.findViewById(R.id.home_screen_app_lock_button_image)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HomeScreenFragment.this.getMainActivity().openScreen(6);
            }
        });
        ((ImageView) this.rootView.findViewById(R.id.home_screen_more_button_image)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        ((ImageView) this.rootView.findViewById(R.id.home_screen_cpu_cooler_button_image)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HomeScreenFragment.this.getMainActivity().openScreen(8);
            }
        });
        ((ImageView) this.rootView.findViewById(R.id.home_screen_anti_virus_button_image)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HomeScreenFragment.this.getMainActivity().openScreen(7);
            }
        });
        ((ImageView) this.rootView.findViewById(R.id.home_screen_file_explorer_button_image)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HomeScreenFragment.this.getMainActivity().openScreen(9);
            }
        });
        ((ImageView) this.rootView.findViewById(R.id.home_screen_more_button_image)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HomeScreenFragment.this.getMainActivity().openScreen(5);
            }
        });
    }

    private void setupRamCircle() {
        // The two views are final so that the anonymous listener below can capture them and hand
        // them to startRamAnimation.
        final WaveView waveView = (WaveView) this.rootView.findViewById(R.id.waveView1);
        final HomeScreenRocketView rocketView = (HomeScreenRocketView) this.rootView.findViewById(R.id.rocketView1);
        this.ramCircleView = (HomeScreenRamCircleView) this.rootView.findViewById(R.id.homeScreenRamCircleView1);
        // The circle starts from the memory usage percentage that FileUtils reports at the moment
        // the view is created.
        this.ramCircleView.setAndAnimatePercentageTextOfRam(FileUtils.getMemoryUsagePercent(getContext()));
        this.ramCircleView.setHomeScreenRamViewAnimationListener(new HomeScreenRamCircleView.AnimationListener() {
            public void onAnimationStart() {
                HomeScreenFragment.this.ramCircleView.startRamAnimation(waveView, rocketView);
                // Background apps are killed only from this callback, right after
                // startRamAnimation has been handed the wave and rocket views.
                FileUtils.killBackgroundApps(HomeScreenFragment.this.getContext());
            }

            public void onAnimationEnd() {
                // A new dialog is built on each end callback; nothing here keeps a reference to an
                // earlier one.
                HomeScreenFragment.this.showBoostSuccessDialog();
            }
        });
        this.ramCircleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The circle and the boost button below both call the same beginFinishing, so a
                // tap on either has the same effect.
                HomeScreenFragment.this.ramCircleView.beginFinishing();
            }
        });
        ((ImageView) this.rootView.findViewById(R.id.boostBtnHome)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HomeScreenFragment.this.ramCircleView.beginFinishing();
            }
        });
    }

    private void showBoostSuccessDialog() {
        // The fullscreen translucent theme without a title bar lets the dialog layout cover the
        // whole screen over the home view.
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.boost_success_dialog);
        // The window animation style is assigned before show() so that it already applies to the
        // dialog's appearance.
        dialog.getWindow().getAttributes().windowAnimations = R.style.success_dialog;
        TextView textView1 = (TextView) dialog.findViewById(R.id.textView1);
        TextView textView2 = (TextView) dialog.findViewById(R.id.textView2);
        CleanerUtils.applyBoldFont(getContext(), textView1);
        CleanerUtils.applyRegularFont(getContext(), textView2);
        // The dialog is final so that the close handler dismisses this very instance.
        dialog.findViewById(R.id.closeDialogBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private MainActivity getMainActivity() {
        // This cast assumes the host is MainActivity; any other host throws ClassCastException on
        // the first tap.
        return (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("Speed Booster", "onCreateView: home fragment");
        // The container argument is not used; the fragment manager attaches the returned view
        // itself.
        this.rootView = LayoutInflater.from(getContext()).inflate(R.layout.home_screen_fragment_view, null);
        LinearLayout layoutForButton = (LinearLayout) this.rootView.findViewById(R.id.layoutForButtons);
        // Only one button layout is inflated. For example, on API 23 the first test fails and the
        // second passes, so home_screen_buttons_view_21 is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LayoutInflater.from(getContext()).inflate(R.layout.home_screen_buttons_view_26, layoutForButton);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LayoutInflater.from(getContext()).inflate(R.layout.home_screen_buttons_view_21, layoutForButton);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.home_screen_buttons_view_19, layoutForButton);
        }
        return this.rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Speed Booster", "onCreate: homeFragment");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // menuIcon and, via setupRamCircle, ramCircleView are set only here, and the public
        // methods below depend on them.
        this.menuIcon = (ImageView) this.rootView.findViewById(R.id.home_screen_left_menu_icon);
        // The buttons can be looked up at this point because onCreateView has already inflated the
        // button layout into rootView.
        setupMenuButtons();
        setupRamCircle();
        animateLowerLayout();
    }

    /**
     * This needs onViewCreated to have run, because menuIcon is null before then.
     */
    public void showUpperMenuIcon() {
        this.menuIcon.setImageResource(R.drawable.upper_side_menu_home_screen);
    }

    public void restartRamCircle() {
        // This forwards to the circle's resetPressState and needs ramCircleView, which
        // setupRamCircle sets in onViewCreated.
        this.ramCircleView.resetPressState();
    }

    /**
     * This switches the same menuIcon to the mini drawable; showUpperMenuIcon sets the other
     * image.
     */
    public void setMiniMenuIcon() {
        this.menuIcon.setImageResource(R.drawable.home_left_menu_mini_icon);
    }
}
