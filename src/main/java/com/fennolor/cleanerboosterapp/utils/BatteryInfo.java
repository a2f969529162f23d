/*
 * Collects battery readings through setters and turns them into a percentage and a status label;
 * of the stored values, only level, scale, present and status are ever read back.
 */
package com.fennolor.cleanerboosterapp.utils;

import android.os.BatteryManager;

public class BatteryInfo {

    private int health;
    private int status;
    private int voltage;
    private int temperature;
    private int level;
    private int plugged;
    private String technology;
    private int scale;
    private boolean present;

    /**
     * Scales the raw level against scale: level 45 with scale 50 gives 90, and integer division
     * truncates, so 1 of 3 gives 33. A missing battery, a negative level or a non-positive scale
     * yields 0, which also keeps the division from running with a zero divisor.
     */
    public int getPercent() {
        return present && level >= 0 && scale > 0 ? (level * 100) / scale : 0;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

    public void setTechnology(String technology) {
        this.technology = technology;
    }

    public void setPresent(boolean present) {
        this.present = present;
    }

    public String getStatusText() {
        String batteryStatus;
        // Maps the BatteryManager status constants to fixed English labels; any other code,
        // including an unset 0, gives "Unknown".
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                batteryStatus = "Charging";
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                batteryStatus = "Dis-Charging";
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                batteryStatus = "Full";
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                batteryStatus = "Not-Charging";
                break;
            default:
                batteryStatus = "Unknown";
                break;
        }
        return batteryStatus;
    }


    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setHealth(int health) {
        this.health = health;
    }

    public void setPlugged(int plugged) {
        this.plugged = plugged;
    }
}
