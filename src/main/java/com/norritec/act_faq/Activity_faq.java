/*
 * Shows a numbered list of six FAQ topics and opens the chosen one as a bundled HTML page in
 * Activity_webview. LoadData fills arr_faq, which FaqAdapter displays and openFaq indexes by list
 * position. openFaq builds an asset path from a per-topic folder, the entry's file prefix and the
 * current language code, and falls back to the English page when that file cannot be opened. A
 * caller can pass a list index in the SPECIFY_POS_EXTRA extra. If the index is in range, that page
 * opens straight away and this list activity finishes.
 */
package com.norritec.act_faq;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norritec.act_about.PreferenceData;
import com.norritec.gpsloggerlite.MyLangCompat;
import com.norritec.gpsloggerlite.R;

import java.io.IOException;
import java.util.ArrayList;

public class Activity_faq extends MyLangCompat
{
    Context context = this;
    ListView lv;
    /**
     * Shared with FaqAdapter, so the order of entries is both the displayed order and the index
     * used by openFaq.
     */
    ArrayList<FaqEntry> arr_faq = new ArrayList();
    /**
     * Key of the optional int extra holding the index of the topic to open directly.
     */
    public static String SPECIFY_POS_EXTRA = "FAQ_SPECIFY_POS";
    int specify_pos = -1;  // -1 means no specified
    FaqAdapter faqAdapter;

    public void findViews()
    {
        lv = findViewById(R.id.lv);
    }

    /**
     * The order here must match foldername in openFaq, because both are indexed by the same list
     * position.
     */
    public void LoadData()
    {
        arr_faq.add(new FaqEntry(getString(R.string.FAQ1), "faq1_", 0));
        arr_faq.add(new FaqEntry(getString(R.string.FAQ2), "faq2_", 1));
        arr_faq.add(new FaqEntry(getString(R.string.FAQ3), "faq3_", 2));
        arr_faq.add(new FaqEntry(getString(R.string.FAQ4), "faq4_", 3));
        arr_faq.add(new FaqEntry(getString(R.string.FAQ_GPS), "faq_gps_", 4));
        arr_faq.add(new FaqEntry(getString(R.string.FAQ_kml), "faq_kml_", 5));
    }

    public void openFaq(int position)
    {
        // Parallel to arr_faq: folder i holds the pages of entry i.
        String foldername[] = {"faq1", "faq2", "faq3", "faq4", "faq_gps", "faq_kml"};
        FaqEntry entry = arr_faq.get(position);
        Bundle bundle = new Bundle();
        String s = PreferenceData.getLanguageCode(context);
        // For example, entry 4 with language code "de" gives "faq_gps/faq_gps_de.htm", and the
        // fallback below gives "faq_gps/faq_gps_en.htm".
        String file = entry.filename_prefix + s + ".htm";
        String path = foldername[position] + "/" + file;
        // only the English pages are shipped: a language without its page gets the English one
        try {
            // Opening and immediately closing the stream only tests whether the asset exists; an
            // IOException selects the English fallback.
            getAssets().open(path).close();
        } catch (IOException e) {
            path = foldername[position] + "/" + entry.filename_prefix + "en.htm";
        }
        // Activity_webview reads the "html" and "title" keys.
        bundle.putString("html", path);
        String title = getString(R.string.FAQ);
        bundle.putString("title", title);

        Intent myIntent = new Intent(context, Activity_webview.class).putExtras(bundle);
        startActivity(myIntent);
    }

    public void openRequestedFaq()
    {
        openFaq(specify_pos);
        finish();  // close the list once the requested page is opened
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setResult(RESULT_CANCELED);   //if user press back button -> result = cancel
        findViews();
        LoadData();

        // The resource argument is not used, because FaqAdapter always passes its own row layout.
        faqAdapter = new FaqAdapter(context, 0, arr_faq);
        lv.setAdapter(faqAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                openFaq(position);
            }
        });

        //optional FAQ to open directly
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            // getInt returns 0 when the key is absent, so extras without this key open the first
            // entry.
            specify_pos = bundle.getInt(SPECIFY_POS_EXTRA);
        }
        // Out-of-range values, including the default -1, leave the list on screen.
        if ((specify_pos >= 0) && (specify_pos < arr_faq.size()))
        {
            openRequestedFaq();
        }
    }



}
