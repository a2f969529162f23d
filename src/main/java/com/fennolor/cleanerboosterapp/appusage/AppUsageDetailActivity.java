/*
 * Shows usage details for one app, chosen by the "package_name" and "day" extras: its icon, label,
 * total foreground time, a row per usage record, and its Wi-Fi and mobile data use. onCreate sets
 * up the views, then starts two AsyncTasks that run independently. UsageLoadTask gets records from
 * UsageHelper, filters and sums them, and fills the UsageAdapter. NetworkDataTask sums the traffic
 * for the app's uid over the time range that the same day value selects, then writes the totals
 * and hides the progress bar. Both tasks read the packageName, day and view fields that onCreate
 * sets.
 */
package com.fennolor.cleanerboosterapp.appusage;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.app.usage.UsageEvents;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.transition.Explode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.RequestManagers;
import com.fennolor.cleanerboosterapp.utils.CleanerUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppUsageDetailActivity extends android.support.v7.app.AppCompatActivity {
    private UsageAdapter usageAdapter;
    private TextView timeText;
    private TextView wifiDataText;
    private TextView mobileDataText;
    private ProgressBar progressBar;
    private String packageName;
    private int day;

    private void openAppDetails() {
        // Opens the system settings page for the app; the "package:" URI tells that page which
        // package to show. Any failure to start it, such as no matching activity, is caught and
        // only logged.
        Intent appDetailIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        appDetailIntent.setData(Uri.parse("package:" + this.packageName));
        appDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            this.startActivity(appDetailIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        supportFinishAfterTransition();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content transitions must be requested before setContentView; requesting a window feature
        // after content is added throws.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().setExitTransition(new Explode());
        setContentView(R.layout.activity_app_usage_detail);
        progressBar = findViewById(R.id.progressBar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.detail);
            // The colour uses the 0xAARRGGBB form, so the leading ff makes it fully opaque; the
            // status bar below gets the same colour.
            actionBar.setBackgroundDrawable(new ColorDrawable(0xff131b32));
            Window window = getWindow();
            if(window != null) {
                // The status bar colour only takes effect when translucency is cleared and the
                // window draws the system bar backgrounds itself, so these two flags come before
                // setStatusBarColor.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(0xff131b32);
            }
        }
        Intent intent = getIntent();
        if(intent != null) {
            packageName = intent.getStringExtra("package_name");
            // The day defaults to 0 when the extra is missing. It is passed unchanged to both the
            // usage query and UsageTimeRange.fromValue.
            day = intent.getIntExtra("day", 0);
            TextView packageNameTextView = findViewById(R.id.pkg_name);
            packageNameTextView.setText(packageName);
            ImageView iconView = findViewById(R.id.icon);
            // Tapping the icon opens the settings page, the same action as the "more" menu item.
            Drawable appIcon = CleanerUtils.getAppIcon(this, packageName);
            RequestManagers.getRequestManager(this)
                    .load(appIcon)
                    .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade())
                    .into(iconView);
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAppDetails();
                }
            });

            TextView nameTextView = findViewById(R.id.name);
            nameTextView.setText(UsageFormat.getAppLabel(getPackageManager(), packageName));
            timeText = findViewById(R.id.time);
            final Button openButton = findViewById(R.id.open);
            final Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
            // The Open button is shown only when the package has a launcher intent and differs
            // from the package_name string resource; otherwise it is made unclickable and removed
            // from the layout.
            if(launchIntent != null && !packageName.equals(getString(R.string.package_name))) {
                openButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(launchIntent);
                    }
                });
            } else {
                openButton.setClickable(false);
                openButton.setVisibility(View.GONE);
            }
            RecyclerView detailList = findViewById(R.id.list);
            detailList.setLayoutManager(new LinearLayoutManager(this));
            usageAdapter = new UsageAdapter();
            detailList.setAdapter(usageAdapter);
            UsageLoadTask loadTask = new UsageLoadTask(this);
            // The String[] is passed straight through as the varargs array, so the raw task's
            // doInBackground gets a String[] at runtime and its cast succeeds.
            loadTask.execute(new String[]{packageName});
            // These fields are set before NetworkDataTask starts, and its onPostExecute runs on
            // the main thread after onCreate has returned, so they are non-null by the time
            // showNetworkData reads them.
            wifiDataText = findViewById(R.id.data);
            mobileDataText = findViewById(R.id.dataMobile);
            NetworkDataTask networkDataTask = new NetworkDataTask();
            networkDataTask.execute(packageName);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.more_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id) {
            // The Up arrow finishes with the shared-element transition, as the back button does.
            case android.R.id.home:
                supportFinishAfterTransition();
                return true;
            case R.id.more:
                openAppDetails();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("StaticFieldLeak")
    class UsageLoadTask extends AsyncTask {
        /**
         * showUsage returns without touching any view once this reference has been cleared.
         */
        private WeakReference<Context> contextRef;

        UsageLoadTask(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        protected List<AppUsageRecord> queryUsage(String... params) {
            UsageHelper helper = UsageHelper.getInstance();
            // params[0] is the package name. The day field chooses the range of the query.
            return helper.queryUsageForPackage(contextRef.get(), params[0], day);
        }

        protected void showUsage(List<AppUsageRecord> appUsageRecords) {
            if(contextRef.get() != null) {
                List<AppUsageRecord> usageRecords = new ArrayList();
                long totalTime = 0L;
                // Only the kept records add to the total. For example, kept durations of 60000 and
                // 30000 ms give a total of 90000 ms.
                for(AppUsageRecord usageRecord : appUsageRecords) {
                    // USER_INTERACTION and NONE events are left out of both the total time and the
                    // list, so neither the time shown nor the rows include them.
                    if(usageRecord.type != UsageEvents.Event.USER_INTERACTION && usageRecord.type != UsageEvents.Event.NONE) {
                        totalTime += usageRecord.duration;
                        usageRecords.add(usageRecord);
                    }
                }
                // The count comes from the last record of the unfiltered list, so a
                // USER_INTERACTION or NONE record at the end still supplies it.
                String timeString = String.format(getResources().getString(R.string.times),
                        UsageFormat.formatDuration(totalTime),
                        appUsageRecords.get(appUsageRecords.size() - 1).count);
                timeText.setText(timeString);
                // The adapter keeps a reference to this filtered list, not a copy.
                usageAdapter.setItems(usageRecords);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return queryUsage((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showUsage((List<AppUsageRecord>) o);
        }
    }

    class UsageAdapter extends RecyclerView.Adapter {
        /**
         * Starts empty, so the list shows no rows until UsageLoadTask delivers its records.
         */
        private List<AppUsageRecord> usageItems = new ArrayList();

        @Override
        public int getItemCount() {
            return usageItems.size();
        }

        @Override
        public UsageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((UsageViewHolder) holder, position);
        }

        public void bindItem(UsageViewHolder holder, int position) {
            AppUsageRecord usageRecord = usageItems.get(position);
            // Dates and times use the default locale and time zone. The date row is always shown,
            // even when records share a day.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
            String date = dateFormat.format(new Date(usageRecord.startTime));
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setText(date);
            String startTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(usageRecord.startTime));
            String endTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(usageRecord.endTime));
            String duration = UsageFormat.formatDuration(usageRecord.duration);
            // A record from 10:00:00 to 10:05:00 shows as "10:00:00  ------  <5 minutes as
            // formatted by UsageFormat>  ------  10:05:00".
            holder.timeView.setText(startTime + "  ------  " + duration + "  ------  " + endTime);

        }

        void setItems(List<AppUsageRecord> appUsageRecords) {
            usageItems = appUsageRecords;
            // A full refresh, because the whole list is replaced and not edited item by item.
            notifyDataSetChanged();
        }

        public UsageViewHolder createItemView(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.app_usage_item_detail, parent, false);
            return new UsageViewHolder(view);
        }

        class UsageViewHolder extends RecyclerView.ViewHolder {
            TextView dateView;
            TextView timeView;
            LinearLayout rowLayout;

            UsageViewHolder(View itemView) {
                super(itemView);
                dateView = itemView.findViewById(R.id.eventDate);
                timeView = itemView.findViewById(R.id.eventTime);
                rowLayout = itemView.findViewById(R.id.layout);
            }
        }
    }

    class NetworkDataTask extends AsyncTask<String, Void, Long[]> {
        /**
         * networkBytes[0] is the Wi-Fi total and networkBytes[1] is the mobile total, as
         * queryNetworkData builds them.
         */
        protected void showNetworkData(Long[] networkBytes) {
            if(wifiDataText != null) {
                // Below Android M the query adds nothing and both totals stay 0, so the two data
                // rows are hidden, not shown as zero.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    wifiDataText.setText(String.format(Locale.getDefault(), getResources().getString(R.string.wifi_data), UsageFormat.formatBytes(networkBytes[0])));
                    mobileDataText.setText(String.format(Locale.getDefault(), getResources().getString(R.string.mobile_data), UsageFormat.formatBytes(networkBytes[1])));

                } else {
                    wifiDataText.setVisibility(View.GONE);
                    mobileDataText.setVisibility(View.GONE);
                }
            }
            // The progress bar is hidden only when this task ends, whatever the state of the usage
            // load.
            progressBar.setVisibility(View.GONE);
        }

        protected Long[] queryNetworkData(String... params) {
            long networkWifiBytes = 0L;
            long networkMobileBytes = 0L;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkStatsManager networkStatsManager = (NetworkStatsManager) getSystemService(Context.NETWORK_STATS_SERVICE);
                // querySummary returns buckets for every uid on the device, so this uid filters
                // the sums down to the one app.
                int uid = UsageFormat.getAppUid(getPackageManager(), packageName);
                // ranges[0] and ranges[1] are passed as the start and end of both summary queries,
                // so Wi-Fi and mobile cover the same period.
                long[] ranges = UsageFormat.toRangeBounds(UsageTimeRange.fromValue(day));
                if(networkStatsManager != null) {
                    try {
                        NetworkStats statsWifi = networkStatsManager.querySummary(ConnectivityManager.TYPE_WIFI, "", ranges[0], ranges[1]);
                        if(statsWifi != null) {
                            while(statsWifi.hasNextBucket()) {
                                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                                statsWifi.getNextBucket(bucket);
                                // Each matching bucket adds sent plus received bytes. For example,
                                // tx 1000 and rx 4000 add 5000 to the Wi-Fi total.
                                if(bucket.getUid() == uid) {
                                    networkWifiBytes += bucket.getTxBytes() + bucket.getRxBytes();
                                }
                            }
                            // The NetworkStats object is closed after all buckets are read, which
                            // releases the system resources it holds.
                            statsWifi.close();
                        }
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // The mobile query needs the subscriber id, which is only read after
                        // READ_PHONE_STATE is granted. Without that permission the mobile total
                        // stays 0.
                        if(android.support.v4.app.ActivityCompat.checkSelfPermission(AppUsageDetailActivity.this,
                                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                            NetworkStats statsMobile = networkStatsManager.querySummary(ConnectivityManager.TYPE_MOBILE, telephonyManager.getSubscriberId(), ranges[0], ranges[1]);
                            if(statsMobile != null) {
                                while(statsMobile.hasNextBucket()) {
                                    NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                                    statsMobile.getNextBucket(bucket);
                                    if(bucket.getUid() == uid) {
                                        networkMobileBytes += bucket.getTxBytes() + bucket.getRxBytes();
                                    }
                                }
                                statsMobile.close();
                            }
                        }
                    } catch(RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The order of the array, Wi-Fi first and mobile second, is the order that
            // showNetworkData indexes.
            return new Long[]{networkWifiBytes, networkMobileBytes};
        }

        @Override
        protected Long[] doInBackground(String... params) {
            return queryNetworkData(params);
        }

        @Override
        protected void onPostExecute(Long[] result) {
            showNetworkData(result);
        }
    }
}
