package com.fennolor.cleanerboosterapp.appusage;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the usage events of a time range into foreground sessions per app.
 */
public class UsageHelper {
    private static UsageHelper instance;

    public static UsageHelper getInstance() {
        if (instance == null)
            instance = new UsageHelper();
        return instance;
    }

    public List<AppUsageRecord> queryUsageForPackage(Context context, String packageName, int day) {
        List<AppUsageRecord> records = querySessions(context, day).get(packageName);
        return records != null ? records : new ArrayList<AppUsageRecord>();
    }

    /**
     * Sessions of every app used in the range, by package. A session starts with a
     * MOVE_TO_FOREGROUND event and ends with the app's next MOVE_TO_BACKGROUND; a session still
     * open at the end of the range is not counted.
     */
    Map<String, List<AppUsageRecord>> querySessions(Context context, int day) {
        Map<String, List<AppUsageRecord>> sessions = new HashMap<>();
        Map<String, Long> starts = new HashMap<>();
        long[] bounds = UsageFormat.toRangeBounds(UsageTimeRange.fromValue(day));
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        UsageEvents events = usageStatsManager.queryEvents(bounds[0], bounds[1]);
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            String packageName = event.getPackageName();
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                if (!starts.containsKey(packageName))
                    starts.put(packageName, event.getTimeStamp());
            } else if (event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND && starts.containsKey(packageName)) {
                List<AppUsageRecord> records = sessions.get(packageName);
                if (records == null) {
                    records = new ArrayList<>();
                    sessions.put(packageName, records);
                }
                AppUsageRecord record = new AppUsageRecord();
                record.type = event.getEventType();
                record.startTime = starts.remove(packageName);
                record.endTime = event.getTimeStamp();
                record.duration = record.endTime - record.startTime;
                record.count = records.size() + 1;
                records.add(record);
            }
        }
        return sessions;
    }
}
