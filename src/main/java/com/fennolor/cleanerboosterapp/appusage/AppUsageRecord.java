package com.fennolor.cleanerboosterapp.appusage;

/**
 * One foreground session of an app: from the event that brought it to the foreground to the event
 * that sent it back.
 */
public class AppUsageRecord {
    /**
     * UsageEvents.Event type of the event that ended the session.
     */
    int type;
    long startTime;
    long endTime;
    long duration;
    /**
     * How many sessions of the app the range holds up to and including this one.
     */
    int count;
}
