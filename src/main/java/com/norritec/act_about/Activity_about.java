/*
 * Runs the about screen: a version header, a fixed menu of links plus a data wipe, a language
 * picker, and an in-app purchase that unlocks the first demo item. onCreate binds the views, fills
 * the menu and loads demoData. onResume then calls connectBilling and queryPurchases, which
 * refresh the purchase flags and the lock icon. Billing works through callbacks: a connect
 * callback whose a() is 0 leads to querySkuDetails, whose results fill skuDetails and call
 * queryPurchases again. buyItem records selectedIndex so that handlePurchase can match the product
 * that comes back, and these methods share demoData, selectedIndex, skuDetails and billingClient.
 */
package com.norritec.act_about;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.a_2;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.c;
import com.android.billingclient.api.e;
import com.android.billingclient.api.f;
import com.android.billingclient.api.g;
import com.android.billingclient.api.j;
import com.android.billingclient.api.k;
import com.android.billingclient.api.l;
import com.android.billingclient.api.m;
import com.android.billingclient.api.n;
import app.workout.db.DatabaseBackup;
import app.workout.market.AppLinks;
import com.norritec.act_faq.Activity_webview;
import com.norritec.gpsloggerlite.MyLangCompat;
import com.norritec.gpsloggerlite.Myapp;
import com.norritec.gpsloggerlite.R;
import com.norritec.inapp.DemoData;
import com.norritec.misc.DialogUtil;
import com.norritec.misc.FileDeleter;
import com.norritec.misc.FileHelper;
import com.norritec.misc.GeneralUtils;
import com.norritec.misc.LogcatRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements k, so its b method below can take purchase lists; the activity is also the click
 * listener for the language and buy buttons.
 */
public class Activity_about extends MyLangCompat implements View.OnClickListener, k {
    Context context = this;
    ListView listView;
    ArrayList<AboutItem> menuItems = new ArrayList<>();
    AboutAdapter menuAdapter;
    TextView appNameText;
    LinearLayout optimizationLayout;
    Myapp app;
    Button languageButton;
    PreferenceData preferences;
    Button supportButton, buyButton;
    ArrayList<DemoData> demoData = new ArrayList<>();
    /**
     * -1 means no item is chosen yet; buyItem sets it, and handlePurchase ignores any index
     * outside demoData.
     */
    int selectedIndex = -1;
    ImageView lockIcon;
    private c billingClient;
    /**
     * Stays null until a querySkuDetails callback succeeds with a non-empty list; buyItem treats
     * null as a reason to reconnect instead of launching a purchase.
     */
    List<l> skuDetails;
    List<j> purchases;

    /**
     * Replaces the whole list with DemoData.createDefaultItems. updateLockState and buyFirstItem
     * read index 0, so this must run before them, which onCreate ensures ahead of onResume.
     */
    public void loadDemoData() {
        demoData = DemoData.createDefaultItems(context);
    }

    public void showPasswordDialog() {
        LayoutInflater factory = getLayoutInflater();
        final View textEntryView = factory.inflate(R.layout.dialog_password, null);
        AlertDialog.Builder d = new AlertDialog.Builder(context);
        d.setTitle(getString(R.string.app_name));
        d.setView(textEntryView);

        final EditText et = textEntryView.findViewById(R.id.et_password);
        d.setPositiveButton(context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The accepted entry is the current local time as four digits, hours then minutes:
                // at 09:05 it is "0905", at 23:40 "2340". Any other text, or a minute that rolls
                // over before OK, closes the dialog with no action.
                long t = System.currentTimeMillis();
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(t);
                int hr = c.get(Calendar.HOUR_OF_DAY);
                int min = c.get(Calendar.MINUTE);
                String s2 = String.format("%02d%02d", hr, min);
                String s = et.getText().toString().trim();
                if (s.compareTo(s2) != 0)
                    return;
                openDeveloperPage();
            }
        });

        final AlertDialog alertDialog = d.create();
        alertDialog.show();
    }

    public void bindViews() {
        appNameText = findViewById(R.id.tv_appname);
        optimizationLayout = findViewById(R.id.ll_optimization);
        languageButton = findViewById(R.id.btn_language);
        languageButton.setOnClickListener(this);
        buyButton = findViewById(R.id.btn_buy);
        buyButton.setOnClickListener(this);
        lockIcon = findViewById(R.id.iv_lock);
        listView = findViewById(R.id.lv);
    }

    /**
     * Builds a new billingClient on every call, passing the activity to builder.c, then hands g an
     * e callback; only the b callback with a() equal to 0 goes on to querySkuDetails, and the
     * other callback does nothing.
     */
    public void connectBilling() {
        c.a_2 builder = c.d(this);
        builder.c(this);
        builder.b();
        billingClient = builder.a();
        billingClient.g(new e() {
            @Override
            public void a() {

            }

            @Override
            public void b(g g) {
                if (g.a() == 0) {
                    querySkuDetails();
                }
            }
        });
    }

    /**
     * selectedIndex is set before any check, so it stays on this item even when the method returns
     * early for no network or missing sku details.
     */
    public void buyItem(int index) {
        selectedIndex = index;
        DemoData dd = demoData.get(index);
        String sku = dd.iapData.sku;

        if (!GeneralUtils.isNetworkConnected(context)) {
            DialogUtil.showMessage(context, this, getString(R.string.MESSAGE), getString(R.string.NO_INTERNET));
            return;
        }

        // Without fetched details there is nothing to launch, so this starts the
        // connect-and-refresh chain and returns; the user has to tap again once skuDetails is
        // filled.
        if (skuDetails == null) {
            connectBilling();
            queryPurchases();
            return;
        }

        f.a_2 builder = f.b();
        // Looks up the details whose product matches this item's sku in the fetched list, then
        // starts the flow through billingClient.c with this activity.
        l d = DemoData.findProductDetails(sku, skuDetails);
        builder.b(d);
        f billingFlowParams = builder.a();
        billingClient.c(this, billingFlowParams);
    }

    public void showLanguageDialog() {
        LanguageDialog dialog = new LanguageDialog();
        dialog.setup(context, this, getString(R.string.LANGUAGE), preferences.localeIndex);
        dialog.show();
        // The listener is attached after show(); only resultOk applies dialog.langIndex.
        dialog.setListener(new ResultListener() {
            @Override
            public void onResult(String result, int msgid) {
                if (msgid == LanguageDialog.resultOk) {
                    changeLanguage(dialog.langIndex);
                }
            }
        });
    }

    public void openDeveloperPage() {
        Intent intent = new Intent(context, Activity_developer.class);
        startActivity(intent);
    }

    public void openFeatures() {
        Bundle b = new Bundle();
        b.putString("html", "features.htm");
        b.putString("title", getString(R.string.feature));
        Intent intent = new Intent(context, Activity_webview.class);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * Each first argument equals the list position that onMenuItemSelected switches on, so adding
     * or reordering entries here needs the same change there.
     */
    public void buildMenuItems() {
        menuItems.add(new AboutItem(0, getString(R.string.feature)));
        menuItems.add(new AboutItem(1, getString(R.string.rating)));
        menuItems.add(new AboutItem(2, getString(R.string.share_the_app)));
        menuItems.add(new AboutItem(3, getString(R.string.moreapp_dev)));
        menuItems.add(new AboutItem(4, getString(R.string.privacy_policy)));
        menuItems.add(new AboutItem(5, getString(R.string.clear_data)));
    }

    /**
     * Stores, applies and saves the new locale index, then finishes and restarts with the same
     * Intent so every string on the screen loads again in the new language.
     */
    public void changeLanguage(int newIndex) {
        preferences.localeIndex = newIndex;
        preferences.applyLocale(context, app);
        preferences.saveLocale(context);

        finish();
        startActivity(this.getIntent());      //restart activity
    }

    public void confirmClearData() {
        ClearDataDialog dialog = new ClearDataDialog();
        dialog.setup(context, this, getString(R.string.MESSAGE), getString(R.string.clear_data_ask));
        dialog.show();
        dialog.setListener(new ResultListener() {
            @Override
            public void onResult(String result, int msgid) {
                if (msgid == ClearDataDialog.resultOk) {
                    clearData();
                }
            }
        });
    }

    /**
     * Deletes the database, then only the plain files directly inside the app folder, keeping
     * subfolders and .nomedia. The share temp folder is removed with its contents and recreated
     * empty, so later sharing still finds it.
     */
    public void clearData() {
        Log.d("gpslogger_app", "clear_data_handler: ");
        DatabaseBackup.deleteDatabase(context, true);

        String folderPath = app.getAppFilesDirPath();
        String[] files = FileHelper.listFilesSorted(folderPath, null);      //get all files in the app folder

        for (int i = 0; i < files.length; i++) {
            File f = new File(app.getAppFilesDirPath(), files[i]);
            if (f.isDirectory())        //exclude folder
                continue;
            if (files[i].equals(".nomedia"))     //keep .nomedia
                continue;
            Log.d("gpslogger_app", "clear_data_handler: " + files[i]);
            f.delete();
        }

        // delete all files in temp folder
        File folder = new File(app.getShareTempPath());
        FileDeleter.deleteRecursive(folder);
        FileHelper.createFolderIfMissing(app.getShareTempPath());


        DialogUtil.showMessage(context, this, getString(R.string.clear_data), getString(R.string.DONE));
    }

    /**
     * Accepts a purchase only if its first product equals the sku of the item at selectedIndex,
     * its b() value is 1 and f() is false. After that, an acknowledgement callback with a() equal
     * to 0 sets the purchased flag and refreshes the lock.
     */
    public void handlePurchase(j purchase) {
        ArrayList<String> products = purchase.e();
        // An empty product list has no sku to compare, so the purchase is dropped.
        if (products.size() == 0)
            return;
        String sku = products.get(0);
        if (selectedIndex < 0 || selectedIndex >= demoData.size())      //index out of range
            return;

        // invalid purchase
        if (!demoData.get(selectedIndex).iapData.sku.equals(sku))
            return;

        // 1 = purchased state
        if (purchase.b() != 1)
            return;

        if (purchase.f()) {
            return;
        }
        // Acknowledge the purchase, then unlock the item.
        a_2.a_3 builder1 = a_2.b();
        builder1.b(purchase.c());
        a_2 acknowledgePurchaseParams = builder1.a();
        billingClient.a(acknowledgePurchaseParams, new b_2() {
            @Override
            public void a(g billingResult) {
                if (billingResult.a() == 0) {
                    // selectedIndex is read again when this callback runs, so it must still point
                    // at the bought item at that time.
                    demoData.get(selectedIndex).iapData.purchased = true;
                    updateLockState();
                }
            }
        });
    }

    /**
     * index is the tapped list position, mapped as set up in buildMenuItems; a position with no
     * case does nothing.
     */
    public void onMenuItemSelected(int index) {
        switch (index) {
            case 0:
                openFeatures();
                break;

            case 1:
                AppLinks.rateApp(context);
                break;

            case 2:
                AppLinks.shareApp(context);
                break;

            case 3:
                AppLinks.openMoreApps(context);
                break;

            case 4:
                openPrivacyPolicy();
                break;

            case 5:
                confirmClearData();
                break;
        }
    }

    /**
     * Writes the log file on a worker thread but joins it at once, so the click waits until the
     * file is written before it is scanned and attached to the support email. An interrupt skips
     * the wait and sends whatever exists.
     */
    public void OnBtnSupport_Click(View v) {
        String filePath = app.getSharePath() + "/log.txt";
        String emailAddress = "support@app.example";

        Thread t1 = new Thread(new LogcatRunnable(filePath, 5));
        t1.start();

        try {
            t1.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        File f = new File(filePath);
        String[] FilesToAttach = {f.getAbsolutePath(),
                f.getAbsolutePath()};
        GeneralUtils.scanMediaFiles(context, FilesToAttach);
        GeneralUtils.sendEmail(context, new String[]{emailAddress}, GeneralUtils.getAppVersionInfo(context), "", f.getAbsolutePath());
    }

    /**
     * Needs billingClient to be set by connectBilling first. Fetches "inapp" purchases, lets
     * DemoData.applyPurchases set the flags, logs each item that has a non-empty sku, then
     * refreshes the lock icon.
     */
    public void queryPurchases() {

        purchases = billingClient.e("inapp").a();

        DemoData.applyPurchases(demoData, purchases);


        for (int i = 0; i < demoData.size(); i++) {
            DemoData dd = demoData.get(i);
            if (dd.iapData.sku.length() == 0) {
                continue;
            }
            Log.d("gpslogger_app", "sku=" + dd.iapData.sku + ", " + (dd.iapData.purchased ? "buy" : "NOT buy"));
        }

        updateLockState();
    }

    /**
     * Reads only the first item, and always makes the icon visible. The image and the buy button
     * change only when that item is featured: if purchased, it shows the unlock icon, calls
     * app.markInitialized and disables buying; otherwise it shows the lock icon and enables
     * buying.
     */
    public void updateLockState() {
        DemoData dd = demoData.get(0);
        lockIcon.setVisibility(View.VISIBLE);
        if (dd.featured) {
            if (dd.iapData.purchased) {
                lockIcon.setImageResource(R.drawable.icon_unlock128);
                app.markInitialized();
                buyButton.setEnabled(false);
            } else {
                lockIcon.setImageResource(R.drawable.icon_lock128);
                buyButton.setEnabled(true);
            }
        }
    }

    public void buyFirstItem() {
        buyItem(0);
    }

    public void openPrivacyPolicy() {
        Uri uri = Uri.parse("http://app.example/privacy_policy.txt");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity in separate checks; a view that matches none does
        // nothing.
        if (v == languageButton) {
            showLanguageDialog();
        }

        if (v == supportButton) {
            AppLinks.openSupport(context, this);
        }

        if (v == buyButton) {
            buyFirstItem();
        }
    }

    /**
     * Queries details as "inapp" for every sku from DemoData.collectSkus; if billingClient.b() is
     * false, only a toast is shown and skuDetails keeps its old value.
     */
    public void querySkuDetails() {
        if (billingClient.b()) {

            m.a_2 params = m.c();
            List<String> skuList = DemoData.collectSkus(demoData);
            params.b(skuList);
            params.c("inapp");

            m query = params.a();

            billingClient.f(query, new n() {
                @Override
                public void a(g billingResult, List<l> list) {
                    if (billingResult.a() != 0) {
                        return;
                    }
                    // An empty list leaves skuDetails unchanged, so buyItem keeps reconnecting
                    // instead of buying.
                    if (!list.isEmpty()) {
                        skuDetails = list;
                        for (l d : list) {
                            Log.d("gpslogger_app", "sku=" + d.c() + ", price=" + d.b());
                        }


                        queryPurchases();
                    }
                }
            });
        } else {
            Toast.makeText(context, "BillingClient not ready!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void b(g result, List<j> list) {
        // A result whose a() is not 0, or a null list, ends here; otherwise every purchase goes
        // through handlePurchase, which drops those that don't match the selected item.
        if (result.a() != 0 || list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            j p = list.get(i);
            handlePurchase(p);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        bindViews();

        setTitle(getString(R.string.ABOUT));
        app = (Myapp) context.getApplicationContext();


        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.v("get version", e.getMessage());
        }
        // If the package lookup fails, version stays empty and the header ends in " v".
        appNameText.setText(getString(R.string.app_name) + " v" + version);
        // A long press on the header opens the time-code dialog that leads to the developer page.
        appNameText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                showPasswordDialog();
                return true;
            }
        });

        buildMenuItems();
        menuAdapter = new AboutAdapter(context, menuItems);
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                onMenuItemSelected(i);
            }
        });
        // The optimization section is always hidden on this screen.
        optimizationLayout.setVisibility(View.GONE);


        //App language
        preferences = new PreferenceData(context);
        // preferences must exist before showLanguageDialog or changeLanguage reads localeIndex;
        // the button shows the name for the saved index.
        String s = getString(R.string.LANGUAGE) + " : ";
        String name = preferences.getLanguageName(context, preferences.localeIndex);
        s += preferences.getLanguageName(context, preferences.localeIndex);
        languageButton.setText(s);
        Log.d("gpslogger_app", "Language index = " + preferences.localeIndex + ", name=" + name);

        getString(R.string.thanks_for_buying2);
        // Loaded last in onCreate; onResume runs after it and reads demoData through
        // queryPurchases.
        loadDemoData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_about, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        switch (id) {
            // Only the file manager entry is handled here; every other item goes to the
            // superclass.
            case R.id.menu_filemanager:
                AppLinks.openFileManager(context, this);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes back, reconnecting billing and reloading purchases so
        // the lock icon follows the latest purchase list.
        connectBilling();
        queryPurchases();
    }
}
