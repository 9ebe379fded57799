package com.norritec.act_faq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norritec.gpsloggerlite.R;

import java.util.ArrayList;

/**
 * Supplies one numbered row per FaqEntry for the FAQ list. Each row view gets a ViewHolder stored
 * as its tag, so a recycled row reuses its TextView lookup instead of searching again. The adapter
 * keeps the same list object the activity passed in.
 */
public class FaqAdapter extends ArrayAdapter<FaqEntry>
{
    private LayoutInflater inflater;
    ArrayList<FaqEntry> items;

    static class ViewHolder
    {
        TextView tv_title;

        public ViewHolder(View root)
        {
            tv_title = root.findViewById(R.id.tv_title);

        }
    }

    public FaqAdapter(Context context, int resource, ArrayList<FaqEntry> objects)
    {
        // Whatever resource the caller passes, the row layout is always listadapter_faq.
        super(context, R.layout.listadapter_faq, objects);
        items = objects;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        // Counts the caller's list directly, so entries added to it after construction are
        // included.
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        ViewHolder holder;

        // A new row is inflated only when there is no recycled view; otherwise the holder comes
        // from its tag.
        if (row == null)
        {
            row = inflater.inflate(R.layout.listadapter_faq, null);
            holder = new ViewHolder(row);
            row.setTag(holder);
        } else
            holder = (ViewHolder) row.getTag();

        FaqEntry item = items.get(position);
        // Numbering is 1-based, so position 0 with title "GPS" shows as "1. GPS".
        holder.tv_title.setText((position + 1) + ". " + item.title);
        return row;
    }



}
