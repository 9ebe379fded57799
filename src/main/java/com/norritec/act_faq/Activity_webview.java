package com.norritec.act_faq;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.norritec.gpsloggerlite.MyLangCompat;
import com.norritec.gpsloggerlite.R;

/**
 * Displays one HTML page from the app's assets in a WebView. The asset-relative path comes from
 * the "html" extra, and the window title comes from the "title" extra or defaults to the FAQ
 * string.
 */
public class Activity_webview extends MyLangCompat
{

    String html_path = "";
    String page_title="";

    public void prepareLayout()
    {

    }

    public void loadPage()
    {
        WebView wv = findViewById(R.id.webView1);
        WebSettings ws = wv.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setBuiltInZoomControls(true);


        // html_path is relative to the assets root. When it is empty, the URL points at the assets
        // root itself.
        String url = "file:///android_asset/" + html_path;
        wv.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        prepareLayout();
        setTitle(getString(R.string.FAQ));

        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            html_path = bundle.getString("html");
            // A missing "html" key yields null, which is turned back into the empty default.
            if (html_path == null)
                html_path = "";

            page_title = bundle.getString("title");
            // The FAQ title was already set in onCreate, so only a supplied title changes the
            // window title.
            if (page_title == null)
                page_title=getString(R.string.FAQ);
            else
                setTitle(page_title);  //modify title if specified
        }


        loadPage();
    }


}
