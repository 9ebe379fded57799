package com.norritec.data;

import android.content.Context;

import com.norritec.gpsloggerlite.R;

/**
 * First and last summary records of a range, plus the record count.
 */
public class SummaryRange {
    public int recordCount;
    public  SummaryData first;
    public  SummaryData last;

    /**
     * get range description: date of first ~ date of last record, then the number of records
     *
     * @param ctx   context
     * @param range range, may be null
     * @return description text
     */
    public static String describe(Context ctx, SummaryRange range) {
        StringBuilder msg = new StringBuilder();

        if (range != null) {
            // "\r\n" puts the date line and the count line on separate lines.
            msg.append(ctx.getString(R.string.DATE) + " : " + range.first.getDateString(ctx) + " ~ " + range.last.getDateString(ctx) + "\r\n");
            msg.append(ctx.getString(R.string.no_of_records) + " : " + range.recordCount);
        } else {
            msg.append(ctx.getString(R.string.DATE) + " : ---\r\n");
            msg.append(ctx.getString(R.string.no_of_records) + " : ---");
        }
        return msg.toString();
    }
}
