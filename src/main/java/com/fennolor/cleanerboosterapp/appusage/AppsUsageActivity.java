/*
 * Loads per-app foreground sessions for the range picked in the spinner on an AsyncTask, sums each
 * app's session durations, sorts package names by total descending, and fills a text list with
 * label and formatted time. packageNames matches the adapter's rows position for position, and day
 * holds the range that list was built for, so a tap sends the detail screen the same range as the
 * shown rows.
 */
package com.fennolor.cleanerboosterapp.appusage;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.fennolor.cleanerboosterapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the apps used in the chosen UsageTimeRange with their time in the foreground, most used
 * first. Tapping an app opens its sessions in AppUsageDetailActivity.
 */
public class AppsUsageActivity extends Activity {
    /**
     * Indexed by row position in onItemClick, so it must be refilled together with the adapter.
     */
    private final List<String> packageNames = new ArrayList<>();
    private ArrayAdapter<String> appsAdapter;
    /**
     * Set only when a load finishes, not when the spinner changes, so it always matches the rows
     * on screen.
     */
    private int day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_usage);
        appsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView appsList = findViewById(R.id.apps);
        appsList.setAdapter(appsAdapter);
        appsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent detailIntent = new Intent(AppsUsageActivity.this, AppUsageDetailActivity.class);
                detailIntent.putExtra("package_name", packageNames.get(position));
                detailIntent.putExtra("day", day);
                startActivity(detailIntent);
            }
        });
        // The spinner's entries are in UsageTimeRange order, so a position is a range's value.
        // It reports its first selection once laid out, which loads today's list.
        Spinner rangeSpinner = findViewById(R.id.range);
        rangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection starts a new task and older ones are not cancelled; if two
                // overlap, the one that finishes last fills the list.
                new AppsLoadTask().execute(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    class AppsLoadTask extends AsyncTask<Integer, Void, List<String>> {
        private int range;
        /**
         * Kept on the task so onPostExecute can print each app's total without recomputing it.
         */
        private final Map<String, Long> totals = new HashMap<>();

        @Override
        protected List<String> doInBackground(Integer... params) {
            range = params[0];
            Map<String, List<AppUsageRecord>> sessions = UsageHelper.getInstance().querySessions(AppsUsageActivity.this, range);
            for (Map.Entry<String, List<AppUsageRecord>> app : sessions.entrySet()) {
                // For example, sessions of 60000 and 30000 ms give 90000 ms, shown as "1m 30s".
                long total = 0L;
                for (AppUsageRecord record : app.getValue()) {
                    total += record.duration;
                }
                totals.put(app.getKey(), total);
            }
            List<String> apps = new ArrayList<>(totals.keySet());
            // Compares b to a for descending totals; Collections.sort is stable, so ties keep the
            // HashMap key order, which is unspecified.
            Collections.sort(apps, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return totals.get(b).compareTo(totals.get(a));
                }
            });
            return apps;
        }

        @Override
        protected void onPostExecute(List<String> apps) {
            // onPostExecute runs on the main thread, so these fields and the adapter are only
            // changed there.
            day = range;
            packageNames.clear();
            packageNames.addAll(apps);
            appsAdapter.clear();
            for (String app : apps) {
                appsAdapter.add(UsageFormat.getAppLabel(getPackageManager(), app) + "   " + UsageFormat.formatDuration(totals.get(app)));
            }
        }
    }
}
