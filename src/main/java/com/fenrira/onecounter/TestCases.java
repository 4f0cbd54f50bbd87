/*
 * Holds fixed sample data: thirteen consecutive date strings and thirteen totals that match them
 * by index. The getters return new mutable ArrayLists, so callers can change the lists without
 * changing the static arrays. test_hour_total_data holds 24 nulls and has no getter.
 */
package com.fenrira.onecounter;

import java.util.ArrayList;
import java.util.Arrays;

public class TestCases {

    static String[] test_time_data = new String[]{
            "2015-06-25", "2015-06-26", "2015-06-27", "2015-06-28", "2015-06-29", "2015-06-30", "2015-07-01",
            "2015-07-02", "2015-07-03", "2015-07-04", "2015-07-05", "2015-07-06", "2015-07-07"};
    static String[] test_hour_total_data = new String[]{
            null, null, null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, null, null, null, null};
    /**
     * The first total is null, which convertArrayToString would save as the text "null".
     */
    static String[] test_total_data = new String[]{
            null, "5", "5", "10", "10", "12", "17", "17", "17", "17", "22.50", "25", "25"
    };

    public static ArrayList<String> getTest_time_data() {
        return new ArrayList<>(Arrays.asList(test_time_data));
    }

    public static ArrayList<String> getTest_total_data() {
        return new ArrayList<>(Arrays.asList(test_total_data));
    }
}
