package com.norritec.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.norritec.misc.FileUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * keep filter information
 */
public class FilterData implements Parcelable {
    public long startTime;  /* unit is milliseconds */
    public long endTime;
    public long sportType;
    public String note;
    public boolean filterEnabled;
    /**
     * Five switches, indexed by indexDate through indexPlaceEnd. The keys FILTER_ON0 to FILTER_ON4
     * and the loop in save assume length 5.
     */
    public boolean filterOn[] = new boolean[5];
    public long placeOriginId;
    public long placeDestId;

    public static int indexDate=0;
    public static int indexSport=1;
    public static int indexNote=2;
    public static int indexPlaceStart=3;
    public static int indexPlaceEnd=4;

    /**
     * constructor
     *
     * @param context context
     */
    public FilterData(Context context) {
        // Defaults: both times are now, sport -1 means all, the date filter is on, the other
        // filters are off, and place ids are -1.
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);


        startTime = pref.getLong("lDateTimeStart", System.currentTimeMillis());
        endTime = pref.getLong("lDateTimeEnd", System.currentTimeMillis());
        sportType = pref.getLong("activity_id", -1L);
        note = pref.getString("strNote", "");
        filterEnabled = pref.getBoolean("bFilterEnable", false);
        filterOn[0] = pref.getBoolean("FILTER_ON0", true);
        filterOn[1] = pref.getBoolean("FILTER_ON1", false);
        filterOn[2] = pref.getBoolean("FILTER_ON2", false);
        filterOn[3] = pref.getBoolean("FILTER_ON3", false);
        filterOn[4] = pref.getBoolean("FILTER_ON4", false);
        placeOriginId = pref.getLong("placeOrigin_id", -1L);
        placeDestId = pref.getLong("placeDest_id", -1L);
    }

    /**
     * Check if filter data has changed
     *
     * @param context activity context
     * @return true if the filter data has been changed in the preference. false otherwise
     */
    private boolean isChanged(Context context) {
        // Compares against a fresh copy loaded from preferences. The note is compared ignoring
        // case, so an edit that only changes case is not saved.
        FilterData fd = new FilterData(context);
        if (fd.filterOn[0] != filterOn[0]) return true;
        if (fd.filterOn[1] != filterOn[1]) return true;
        if (fd.filterOn[2] != filterOn[2]) return true;
        if (fd.filterOn[3] != filterOn[3]) return true;
        if (fd.filterOn[4] != filterOn[4]) return true;

        if (fd.filterEnabled != filterEnabled) return true;
        if (fd.startTime != startTime) return true;
        if (fd.endTime != endTime) return true;
        if (fd.sportType != sportType) return true;
        if (fd.note.equalsIgnoreCase(note) == false) return true;
        if (fd.placeOriginId != placeOriginId) return true;
        if (fd.placeDestId != placeDestId) return true;
        return false;
    }

    /**
     * adjust start & end time to cover days of the date, i.e. start = XX-XX-XX 00:00:00,  end= XX-XX-XX 23:59:59
     */
    public void adjustToDayBounds() {
        // Calendar uses the default time zone.
        Calendar calendar_start = Calendar.getInstance();
        calendar_start.setTimeInMillis(startTime);
        int start_year = calendar_start.get(Calendar.YEAR);
        // The +1 turns Calendar's 0-based month into 1 to 12 before it is passed to toEpochMillis.
        int start_month = calendar_start.get(Calendar.MONTH) + 1; /* Janurary=0 */
        int start_day = calendar_start.get(Calendar.DAY_OF_MONTH);

        startTime = FileUtils.toEpochMillis(start_year, start_month, start_day, 0, 0, 0);

        Calendar calendar_end = Calendar.getInstance();
        calendar_end.setTimeInMillis(endTime);
        int end_year = calendar_end.get(Calendar.YEAR);
        int end_month = calendar_end.get(Calendar.MONTH) + 1; /* Janurary=0 */
        int end_day = calendar_end.get(Calendar.DAY_OF_MONTH);
        // endTime becomes the last whole second of its day.
        endTime = FileUtils.toEpochMillis(end_year, end_month, end_day, 23, 59, 59);
    }

    /**
     * get start time in date format, yyyy-mm-dd  ( time=xx-xx-xx 00:00:00)
     *
     * @return date string in yyyy-mm-dd
     */
    public String getStartDateString() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(startTime);
    }

    /**
     * get end time in date format, yyyy-mm-dd  (time=xx-xx-xx 23:59:59)
     *
     * @return date string in  yyyy-mm-dd
     */
    public String getEndDateString() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(endTime);
    }

    /**
     * get start DATETIME (yyyymmddHHmmss) for querying SQLite database
     */
    public String getStartDateTimeString() {
        // Fixed-width 14-digit strings compare in time order as text.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return simpleDateFormat.format(startTime);
    }

    /**
     * get end DATETIME (yyyymmddHHmmss) for querying SQLite database
     *
     * @return date string in  yyyyMMddHHmmss
     */
    public String getEndDateTimeString() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return simpleDateFormat.format(endTime);
    }

    /**
     * save filter data to Preference file
     */
    public void save(Context context) {
        // Writes only when something differs from what is stored.
        if (isChanged(context) == false) return;  /* not changed -> return */

        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed;
        ed = pref.edit();

        ed.putLong("lDateTimeStart", startTime);
        ed.putLong("lDateTimeEnd", endTime);
        ed.putLong("activity_id", sportType);
        ed.putString("strNote", note);
        ed.putBoolean("bFilterEnable", filterEnabled);
        for (int i = 0; i < 5; i++)
            ed.putBoolean("FILTER_ON" + i, filterOn[i]);

        ed.putLong("placeOrigin_id", placeOriginId);
        ed.putLong("placeDest_id", placeDestId);
        // commit writes synchronously and returns only when done.
        ed.commit();
    }

    /**
     * Ensure that startTime <= endTime
     */
    public void ensureOrder() {
        // Equal times are left as they are.
        if (startTime > endTime) /* ensure that startTime < endTime */
        {
            long temp = startTime;
            startTime = endTime;
            endTime = temp;
        }
    }

    /**
     * write out the where clause of the sqlite query according to Filter data.
     *
     * @param useWhere if true, use "WHERE" at the beginning of clause. Otherwise use a blank.
     */
    public String buildWhereClause(boolean useWhere) {
        String strSql = "";
        int where_cnt = 0;      /* number of where statement */
        String strWhere = "";   /* where or blank */
        String strAnd = "";     /* and */

        // Changes startTime and endTime to day bounds on this object, and the change remains after
        // the call.
        adjustToDayBounds();
        // With useWhere false, the first condition gets only a space, so the caller must supply
        // WHERE.
        if (useWhere)
            strWhere = " where";
        else
            strWhere = " ";

        if (filterEnabled)  //if filter is on
        {   //Filter on
            if (filterOn[indexDate])  // DATE
            {
                strSql = strSql + String.format("%s summary.starttime>='%s' and summary.starttime<='%s' ", strWhere, getStartDateTimeString(), getEndDateTimeString());
                where_cnt++;
            }

            // Sport -1 means all, so it adds no condition.
            if (filterOn[indexSport] && sportType != -1L)   // SPORT
            {
                // The first condition added takes strWhere, and each later one takes " and".
                strAnd = (where_cnt == 0) ? strWhere : " and";
                strSql = strSql + String.format("%s summary.sporttype=%d ", strAnd, sportType);
                where_cnt++;
            }

            if (filterOn[indexNote])   //NOTE
            {
                strAnd = (where_cnt == 0) ? strWhere : " and";
                // Single quotes are doubled. %% produces a literal %, so this is a prefix match.
                String safeNote = (note == null) ? null : note.replace("'", "''");  /* escape quotes for SQL */
                strSql = strSql + String.format("%s summary.NOTE like '%s%%' ", strAnd, safeNote);
                where_cnt++;

            }

            if (filterOn[indexPlaceStart])   //PLACE_ID_start
            {
                strAnd = (where_cnt == 0) ? strWhere : " and";
                strSql = strSql + String.format("%s summary.PLACE_ID_START=%d ", strAnd, placeOriginId);
                where_cnt++;
            }

            if (filterOn[indexPlaceEnd])   //PLACE_ID_END
            {
                strAnd = (where_cnt == 0) ? strWhere : " and";
                strSql = strSql + String.format("%s summary.PLACE_ID_END=%d ", strAnd, placeDestId);
                where_cnt++;
            }
        }  //Filter on


        //Complete is always 1
        strAnd = (where_cnt == 0) ? strWhere : " and";
        // Always appended, so the result is never empty. Example: useWhere true with only sport 3
        // on gives " where summary.sporttype=3  and summary.COMPLETE=1 ".
        strSql = strSql + String.format("%s summary.COMPLETE=1 ", strAnd);

        return strSql;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(sportType);
        dest.writeString(note);
        // Stored as 1 or 0. Read order must match FilterData(Parcel).
        dest.writeInt((filterEnabled ? 1 : 0));
        dest.writeBooleanArray(filterOn);
        dest.writeLong(placeOriginId);
        dest.writeLong(placeDestId);
    }

    public FilterData(Parcel in) {
        startTime = in.readLong();
        endTime = in.readLong();
        sportType = in.readLong();
        note = in.readString();
        filterEnabled = (in.readInt() == 1);
        // The array length comes from the parcel, not from the field initializer.
        filterOn = in.createBooleanArray();
        placeOriginId = in.readLong();
        placeDestId = in.readLong();
    }

    /* Parcelable */
    public static final Parcelable.Creator<FilterData> CREATOR = new Parcelable.Creator<FilterData>() {
        @Override
        public FilterData createFromParcel(Parcel source) {
            return new FilterData(source);
        }

        @Override
        public FilterData[] newArray(int size) {
            return new FilterData[size];
        }
    };
}
