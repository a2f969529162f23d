/*
 * Shows the battery screen: charge percentage, temperature and a charging row, plus buttons for
 * optimizing, app usage, the side menu and going back. onCreate registers a receiver for
 * battery-change broadcasts, and onDestroy unregisters it; onCreateView inflates the layout into
 * rootView. onViewCreated looks up the views, wires the buttons and calls setupViews, which fills
 * the first values from the current sticky battery intent. After that, the receiver refreshes the
 * percentage and the charging row on each broadcast. The optimize button switches the screen to
 * its optimizing panel, and the optimizing view's finish callback switches it to the success
 * panel.
 */
package com.fennolor.cleanerboosterapp.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennolor.cleanerboosterapp.MainActivity;
import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.appusage.AppsUsageActivity;
import com.fennolor.cleanerboosterapp.filemanager.util.FileUtils;
import com.fennolor.cleanerboosterapp.utils.BatteryInfo;
import com.fennolor.cleanerboosterapp.utils.CleanerUtils;
import com.fennolor.cleanerboosterapp.views.BackgroudStarView;
import com.fennolor.cleanerboosterapp.views.BatteryManagerBatteryView;
import com.fennolor.cleanerboosterapp.views.BatterySaverOpmizingView;

public class BatteryFragment extends Fragment
{
    private ImageView menuIcon;
    private View rootView, chargingLayout;
    /**
     * Held in a field so that onDestroy unregisters the same instance that onCreate registered.
     */
    private BatteryReceiver batteryReceiver;
    private BackgroudStarView bgStarView;
    private BatteryManagerBatteryView batteryView;
    private BatterySaverOpmizingView optimizingView;
    /**
     * Replaced by a new object on every broadcast; only the receiver reads it.
     */
    private BatteryInfo batteryInfo;
    private TextView percentageText, remainingTimeText, extendedTimeText;

    private class BatteryReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            batteryInfo = new BatteryInfo();
            boolean present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
            String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
            // Missing extras fall back to -1 or 0, and these values go into BatteryInfo unchanged.
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);

            batteryInfo.setPresent(present);
            batteryInfo.setTechnology(technology);
            batteryInfo.setPlugged(plugged);
            batteryInfo.setScale(scale);
            batteryInfo.setHealth(health);
            batteryInfo.setStatus(status);
            batteryInfo.setLevel(rawlevel);
            batteryInfo.setVoltage(voltage);
            batteryInfo.setTemperature(temperature);
            int percent = batteryInfo.getPercent();
            // This expects onViewCreated to have set batteryView and percentageText. A broadcast
            // arriving earlier (a host such as Robolectric delivers the sticky one while registering)
            // is skipped: setupViews reads the same intent itself.
            if (batteryView == null)
                return;
            batteryView.setBatteryPercentage(percent);
            percentageText.setText(percent + "%");

            // Tests the status text from BatteryInfo, whereas setupViews compares the raw status
            // with BATTERY_STATUS_CHARGING; both show or hide the same row.
            if (batteryInfo.getStatusText().equals("Charging"))
            {
                chargingLayout.setVisibility(View.VISIBLE);
                remainingTimeText.setText("Charging...");
            }
            else
            {
                chargingLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Needs rootView from onCreateView and batteryView from onViewCreated. It sets the bold font
     * on each label, then fills the temperature, the charging row and the percentage once, without
     * waiting for a broadcast.
     */
    private void setupViews()
    {
        percentageText = (TextView) rootView.findViewById(R.id.battery_saver_battery_percentage_text);
        percentageText.setTypeface(CleanerUtils.getBoldFont(getContext()));

        extendedTimeText = (TextView) rootView.findViewById(R.id.battery_manager_extended_time_text_view);
        extendedTimeText.setTypeface(CleanerUtils.getBoldFont(getContext()));

        TextView powerText = (TextView) rootView.findViewById(R.id.battery_saver_battery_power_text);
        powerText.setTypeface(CleanerUtils.getBoldFont(getContext()));

        remainingTimeText = (TextView) rootView.findViewById(R.id.battery_saver_battery_remainig_time_text);
        remainingTimeText.setTypeface(CleanerUtils.getBoldFont(getContext()));

        TextView headerTV = (TextView) rootView.findViewById(R.id.battery_saver_header_battery_saver_text);
        headerTV.setTypeface(CleanerUtils.getBoldFont(getContext()));

        TextView optimizingText = (TextView) rootView.findViewById(R.id.battery_saver_optimizing_text);
        optimizingText.setTypeface(CleanerUtils.getBoldFont(getContext()));

        chargingLayout = rootView.findViewById(R.id.chargingLayout);

        TextView temperatureLableText = (TextView) rootView.findViewById(R.id.battery_saver_battery_temprature_lable_text);
        temperatureLableText.setTypeface(CleanerUtils.getBoldFont(getContext()));

        // Passing a null receiver registers nothing and returns the last sticky battery broadcast,
        // so the first values are available at once.
        Intent batteryInfoIntent = getMainActivity().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int temprature = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        // The extra is in tenths of a degree Celsius, so 312 gives 31.2.
        float tempCelcius = (float) temprature / 10;
        TextView temperatureText = (TextView) rootView.findViewById(R.id.battery_saver_battery_temprature_text);

        temperatureText.setTypeface(CleanerUtils.getBoldFont(getContext()));
        temperatureText.setText(tempCelcius + " " + Character.toString((char) 0x00B0) + "C");

        int status = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        if (status == BatteryManager.BATTERY_STATUS_CHARGING)
        {
            chargingLayout.setVisibility(View.VISIBLE);
            remainingTimeText.setText("Charging...");
        }
        else
        {
            chargingLayout.setVisibility(View.GONE);
        }

        int rawlevel = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        float level = 0;
        // Unless both level and scale are positive, the percentage stays 0; missing extras (-1)
        // therefore show 0%. A level of 45 on a scale of 100 gives 45.0.
        if (rawlevel > 0 && scale > 0)
        {
            // The product is formed in int before the float division, and the (int) casts below
            // truncate, so a level of 7 on a scale of 9 gives 77.77 and shows 77%.
            level = (float) (rawlevel * 100) / scale;
        }
        batteryView.setBatteryPercentage((int) level);
        percentageText.setText(((int) level) + "%");

    }

    private MainActivity getMainActivity()
    {
        // Casts the host activity; setupViews and the menu and home buttons depend on it being
        // MainActivity.
        return (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d("Speed Booster", "onCreateView : battery");
        // Inflated with no parent, using the fragment's context rather than the inflater argument;
        // the fragment host attaches the returned view to the container.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.battery_manager_main_view, null);

        bgStarView = (BackgroudStarView) rootView.findViewById(R.id.battery_manager_bg_star_view);
        // Starts with the side-menu colour; the optimize button switches it to white.
        bgStarView.setColorTheme(getContext().getResources().getColor(R.color.side_menu_bg_color));

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.d("Speed Booster", "onCreate: battery");

        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BatteryReceiver();
        // Registered before any view exists, which is why the receiver returns early while
        // batteryView is null.
        getContext().registerReceiver(batteryReceiver, filter);

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        getContext().unregisterReceiver(batteryReceiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Declared final so that the optimize listener below can hide it.
        final LinearLayout informationLayout = (LinearLayout) rootView.findViewById(R.id.battery_saver_battery_information_layout);

        batteryView = (BatteryManagerBatteryView) rootView.findViewById(R.id.batteryManagerBatteryView);
        optimizingView = (BatterySaverOpmizingView) rootView.findViewById(R.id.batterySaverOpmizingView);
        ImageView homeButton = (ImageView) rootView.findViewById(R.id.battery_saver_home_button_image);

        ImageView appsUsageBtn = (ImageView) rootView.findViewById(R.id.batteryAppUsageBtn);

        // App usage statistics need API 21
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            appsUsageBtn.setVisibility(View.GONE);
        }

        appsUsageBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Without usage access, a tap only shows the dialog that asks for it; once access
                // is granted, the same tap opens the app usage screen.
                if (!CleanerUtils.hasUsageStatsPermission(getContext()))
                {
                    CleanerUtils.showUsageAccessDialog(getContext());
                }
                else
                {
                    Intent appusageIntent = new Intent(getContext(), AppsUsageActivity.class);
                    startActivity(appusageIntent);
                }
            }
        });

        // Must follow the batteryView lookup above, because setupViews sets its percentage.
        setupViews();

        // Assigned only here, so showOptionsIcon and showMinimizeIcon need onViewCreated to have
        // run first.
        menuIcon = (ImageView) rootView.findViewById(R.id.battery_saver_menu_icon);
        menuIcon.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                getMainActivity().toggleSideMenu();
            }
        });

        ImageView optimizeButton = (ImageView) rootView.findViewById(R.id.battery_saver_optimize_button);
        optimizeButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // After FileUtils.killBackgroundApps is called, the screen switches to the
                // optimizing state: the header, optimize button, success panel and information
                // panel are hidden, and the optimizing text panel is shown.
                FileUtils.killBackgroundApps(getContext());
                bgStarView.setColorTheme(getResources().getColor(R.color.white_color));

                LinearLayout headerLayout = (LinearLayout) rootView.findViewById(R.id.battery_saver_header_bar_layout);
                headerLayout.setVisibility(View.GONE);

                LinearLayout buttonLayout = (LinearLayout) rootView.findViewById(R.id.battery_saver_optimize_Button_layout);
                buttonLayout.setVisibility(View.GONE);

                LinearLayout optimizeTextLayout = (LinearLayout) rootView.findViewById(R.id.battery_saver_optimize_text_layout);
                optimizeTextLayout.setVisibility(View.VISIBLE);

                LinearLayout successBtnLayout = (LinearLayout) rootView.findViewById(R.id.battery_saver_optimize_success_layout);
                successBtnLayout.setVisibility(View.GONE);

                informationLayout.setVisibility(View.GONE);
            }
        });

        // Runs when the optimizing view reports that it has finished. It replaces the optimizing
        // text panel with the success panel and sets the extended-time label to a done message.
        optimizingView.setFinishOptimizeListener(new BatterySaverOpmizingView.FinishOptimizeListener()
        {

            @Override
            public void onOptimizeFinished()
            {
                LinearLayout buttonLayout = (LinearLayout) rootView.findViewById(R.id.battery_saver_optimize_Button_layout);
                buttonLayout.setVisibility(View.GONE);

                LinearLayout optimizeTextLayout = (LinearLayout) rootView.findViewById(R.id.battery_saver_optimize_text_layout);
                optimizeTextLayout.setVisibility(View.GONE);

                LinearLayout successBtnLayout = (LinearLayout) rootView.findViewById(R.id.battery_saver_optimize_success_layout);
                successBtnLayout.setVisibility(View.VISIBLE);

                extendedTimeText.setText("Optimized!!");
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Returns to the previous screen through MainActivity's back stack.
                getMainActivity().popBackStack();
            }
        });

    }

    /**
     * Needs menuIcon, which onViewCreated assigns; the same holds for showMinimizeIcon.
     */
    public void showOptionsIcon()
    {
        menuIcon.setImageResource(R.drawable.menu_options_white);
    }

    public void showMinimizeIcon()
    {
        menuIcon.setImageResource(R.drawable.menu_minimize_icon);
    }
}
