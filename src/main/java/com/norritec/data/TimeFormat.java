package com.norritec.data;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Formats millisecond times as elapsed text or a GMT timestamp.
 */
public class TimeFormat {

    /**
     * format current time - reference time -> seconds
     *
     * @param current_time time in millis
     * @param ref_time     reference time in millis
     * @return elapsed seconds
     */
    public static String formatSeconds(long current_time, long ref_time) {
        String s;
        int sec;
        // Division truncates toward zero, e.g. 2999 ms gives "2".
        long ms = current_time - ref_time;
        sec = (int) (ms / 1000);
        s = String.format("%d", sec);
        return s;
    }

    /**
     * format current time - reference time -> hh:mm:ss
     *
     * @param current_time time in millis
     * @param ref_time     reference time in millis
     * @return elapsed time text
     */
    public static String formatElapsed(long current_time, long ref_time) {
        String s;
        int sec;
        int min;
        int hour;

        // Example: 3725000 ms is 3725 s, which prints as "01:02:05". Hours are not wrapped at 24.
        long ms = current_time - ref_time;
        sec = (int) (ms / 1000);
        sec = sec % 60;        //0..59

        min = (int) (ms / 1000) / 60;
        min %= 60;
        hour = (int) (ms / 1000) / 3600;

        s = String.format("%02d:%02d:%02d", hour, min, sec);
        return s;
    }

    /**
     * format time as GMT timestamp yyyy-MM-ddTHH:mm:ssZ
     *
     * @param time time in millis
     * @return timestamp text
     */
    public static String formatIsoTimestamp(long time) {
        String s;
        String date;
        String cur_time;

        // Calendar holds an absolute instant here. Only the formatters' zone decides the printed
        // fields.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Both formatters use GMT, so the result does not depend on the device time zone and the
        // trailing "Z" is correct.
        sdf.setTimeZone(TimeZone.getTimeZone("gmt"));
        date = sdf.format(c.getTime());


        SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");
        sdf1.setTimeZone(TimeZone.getTimeZone("gmt"));
        cur_time = sdf1.format(c.getTime());

        s = date + "T" + cur_time + "Z";

        return s;
    }

}
