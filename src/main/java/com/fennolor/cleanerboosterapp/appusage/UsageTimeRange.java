/*
 * Names four usage time ranges and turns a stored int back into one of them; fromValue maps 0 to 3
 * onto the constants in declaration order and returns TODAY for any other value.
 */
package com.fennolor.cleanerboosterapp.appusage;

/**
 * An enum defining some commonly used time-range constants
 */
public enum UsageTimeRange {

    TODAY(0),
    YESTERDAY(1),
    LAST_SEVEN_DAYS(2),
    LAST_TEN_DAYS(3);
    /**
     * The same 0 to 3 index that fromValue maps back; LAST_SEVEN_DAYS, for example, stores 2.
     */
    int value;

    private UsageTimeRange(int value) {
        this.value = value;
    }

    public static UsageTimeRange fromValue(int value) {
        switch (value) {
            case 0:
                return TODAY;
            case 1:
                return YESTERDAY;
            case 2:
                return LAST_SEVEN_DAYS;
            case 3:
                return LAST_TEN_DAYS;
        }
        return TODAY;
    }


}
