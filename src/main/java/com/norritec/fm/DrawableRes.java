package com.norritec.fm;

/**
 * The file manager's drawables by name.
 */
public class DrawableRes {
    public static final int fm_sort_asc = R.drawable.fm_sort_asc;
    public static final int fm_sort_desc = R.drawable.fm_sort_desc;
    public static final int fm_sort_name = R.drawable.fm_sort_name;
    public static final int fm_sort_type = R.drawable.fm_sort_type;
    public static final int fm_sort_size = R.drawable.fm_sort_size;
    public static final int fm_sort_date = R.drawable.fm_sort_date;
    public static final int ic_launcher = R.drawable.ic_launcher;
}
