package com.lanlazo.mccplugin.batch;

/**
 * Labels a check by its 1-based position in the batch, as in "2nd check".
 */
public final class CheckLabels {

    /**
     * English ordinal of the position: 1 gives "1st", 2 "2nd", 3 "3rd", 4 "4th", 11 to 13 "th",
     * 21 "21st".
     */
    public static String toOrdinal(int location) {
        int lastTwo = location % 100;
        if (lastTwo >= 11 && lastTwo <= 13) {
            return location + "th";
        }
        switch (location % 10) {
            case 1:
                return location + "st";
            case 2:
                return location + "nd";
            case 3:
                return location + "rd";
            default:
                return location + "th";
        }
    }
}
