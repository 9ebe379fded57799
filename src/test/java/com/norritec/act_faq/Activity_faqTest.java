package com.norritec.act_faq;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.norritec.gpsloggerlite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Activity_faqTest {

    @Test
    public void listOpensEachPageInTheWebViewWithItsTitle() throws Exception {
        // as MainActivity's menu FAQ opens it: no extras
        Activity_faq faq = Robolectric.buildActivity(Activity_faq.class, new Intent()).setup().get();
        ListView lv = faq.findViewById(R.id.lv);
        String[] pages = {"faq1/faq1_en.htm", "faq2/faq2_en.htm", "faq3/faq3_en.htm", "faq4/faq4_en.htm",
                "faq_gps/faq_gps_en.htm", "faq_kml/faq_kml_en.htm"};
        assertEquals(pages.length, lv.getAdapter().getCount());
        for (int i = 0; i < pages.length; i++) {
            // Position i selects page i.
            lv.performItemClick(null, i, i);
            Intent it = shadowOf(faq).getNextStartedActivity();
            assertEquals(pages[i], it.getStringExtra("html"));
            faq.getAssets().open(pages[i]).close();     // the page is there

            // Building the web view screen from the started intent checks how that screen uses the
            // html extra.
            Activity_webview w = Robolectric.buildActivity(Activity_webview.class, it).setup().get();
            assertEquals(faq.getString(R.string.FAQ), w.getTitle().toString());
            assertEquals("file:///android_asset/" + pages[i], shadowOf((WebView) w.findViewById(R.id.webView1)).getLastLoadedUrl());
        }
    }

    @Test
    public void aLanguageWithoutItsPagesGetsTheEnglishPage() {
        // German picked on the About screen: only English pages are shipped
        RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).edit().putInt("PREF_LOCALE2", 2).commit();
        Activity_faq faq = Robolectric.buildActivity(Activity_faq.class, new Intent()).setup().get();
        ((ListView) faq.findViewById(R.id.lv)).performItemClick(null, 4, 4);
        assertEquals("faq_gps/faq_gps_en.htm", shadowOf(faq).getNextStartedActivity().getStringExtra("html"));
    }
}
