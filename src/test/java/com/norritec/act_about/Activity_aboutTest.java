/*
 * Robolectric tests of the About screen. They cover the header, the six-row list whose rows open
 * the feature page, rating, sharing, more apps, the privacy page and the clear-data dialog. They
 * also cover the language dialog and its index-to-locale mapping, the unlock purchase state, the
 * support mail and a menu link to the file manager. The helpers click a row or button and return
 * the next started activity, or fill and confirm a dialog. The hidden developer screen opens after
 * a long press on the app name and a password equal to the current HHMM; Activity_developerTest
 * reuses these helpers.
 */
package com.norritec.act_about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.norritec.act_faq.Activity_webview;
import com.norritec.fm.fileManager_activity;
import com.norritec.gpsloggerlite.Myapp;
import com.norritec.gpsloggerlite.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import app.workout.db.DbUtils;
import app.workout.db.WorkoutDbHelper;

@RunWith(RobolectricTestRunner.class)
public class Activity_aboutTest {
    /**
     * Captured when JUnit builds the instance for each test, so tearDown can undo locale changes
     * made by the language tests.
     */
    private final Locale savedLocale = Locale.getDefault();

    @After
    public void tearDown() {
        // Drops test purchases so a recorded unlock does not carry into other tests.
        BillingClient.clearPurchasesForTest();
        Locale.setDefault(savedLocale);
    }

    private static Activity_about open() {
        return Robolectric.buildActivity(Activity_about.class, new Intent()).setup().get();
    }

    private static Intent clickRow(Activity_about a, int row) {
        ListView lv = a.findViewById(R.id.lv);
        // Clicks position row with id row and no view; rows 0-5 are the six list entries.
        lv.performItemClick(null, row, row);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void confirm(AlertDialog d, String text) {
        ((EditText) d.findViewById(R.id.et_confirm)).setText(text);
        // Sets the text and presses the positive button; the dialog stays showing when the text is
        // refused.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void showsNameVersionListLanguage_featuresOpensItsPage() {
        Activity_about a = open();
        assertEquals(a.getString(R.string.app_name) + " v1.0", ((TextView) a.findViewById(R.id.tv_appname)).getText().toString());
        assertEquals(6, ((ListView) a.findViewById(R.id.lv)).getAdapter().getCount());
        // With no language stored, the button shows the system language label.
        assertEquals(a.getString(R.string.LANGUAGE) + " : " + a.getString(R.string.LANG_SYSTEM),
                ((Button) a.findViewById(R.id.btn_language)).getText().toString());

        Intent it = clickRow(a, 0);
        assertEquals(Activity_webview.class.getName(), it.getComponent().getClassName());
        assertEquals("features.htm", it.getStringExtra("html"));
        Activity_webview w = Robolectric.buildActivity(Activity_webview.class, it).setup().get();
        assertEquals(a.getString(R.string.feature), w.getTitle().toString());
        assertEquals("file:///android_asset/features.htm", shadowOf((android.webkit.WebView) w.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void rateShareMoreAppsAndPrivacyStartTheirIntents() {
        Activity_about a = open();
        // Both the rate row and the more-apps row open this store page for the app's own package.
        String store = "https://play.google.com/store/apps/details?id=" + a.getPackageName();

        Intent rate = clickRow(a, 1);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse(store), rate.getData());

        Intent share = clickRow(a, 2);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(store));

        Intent more = clickRow(a, 3);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(Uri.parse(store), more.getData());

        Intent privacy = clickRow(a, 4);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(Uri.parse("http://app.example/privacy_policy.txt"), privacy.getData());
    }

    @Test
    public void clearDataAsksFor123_thenDeletesDbFilesAndShareTemp() throws Exception {
        Activity_about a = open();
        Myapp app = (Myapp) a.getApplication();
        WorkoutDbHelper db = new WorkoutDbHelper(a, "workout.db", null, 1);
        // A marker table that shows whether workout.db was wiped.
        db.getWritableDatabase().execSQL("CREATE TABLE saved(x)");
        db.close();
        File loose = new File(a.getFilesDir(), "photo.jpg");
        // .nomedia is created to check that clearing keeps it.
        File nomedia = new File(a.getFilesDir(), ".nomedia");
        File temp = new File(app.getShareTempPath(), "t.txt");
        assertTrue(loose.createNewFile() && nomedia.createNewFile() && temp.createNewFile());

        clickRow(a, 5);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // "12" is refused: the dialog stays open and nothing is deleted.
        confirm(d, "12");
        assertTrue(d.isShowing());
        assertTrue(loose.exists() && temp.exists());
        assertTrue(DbUtils.listTables(a, "workout.db").contains("saved"));

        // "123" clears the database tables and the loose and temp files, but keeps .nomedia and
        // leaves the share temp path as a directory.
        confirm(d, "123");
        assertFalse(d.isShowing());
        assertFalse(DbUtils.listTables(a, "workout.db").contains("saved"));
        assertFalse(loose.exists() || temp.exists());
        assertTrue(nomedia.exists() && new File(app.getShareTempPath()).isDirectory());
    }

    @Test
    public void clearDataCheckAcceptsOnly123() {
        Activity_about a = open();
        ClearDataDialog dialog = new ClearDataDialog();
        dialog.setup(a, a, "t", "m");
        // "1234", "-123" and "123x" are all refused while " 123 " passes, so the input is trimmed
        // and then matched exactly.
        String[] refused = {"", "abc", "12", "1234", "-123", "123x"};
        for (String s : refused) {
            dialog.confirmInput.setText(s);
            assertFalse(s, dialog.isConfirmed());
        }
        dialog.confirmInput.setText(" 123 ");
        assertTrue(dialog.isConfirmed());
    }

    @Test
    public void languagePickedIsSavedAndScreensReopenInIt() {
        Activity_about a = open();
        a.findViewById(R.id.btn_language).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioGroup) d.findViewById(R.id.rg_lang)).check(R.id.rad_de);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Index 2 (German) is saved under PREF_LOCALE2 in the "pref" preferences.
        assertEquals(2, a.getSharedPreferences("pref", 0).getInt("PREF_LOCALE2", -1));
        // The screen finishes and starts itself again so the new locale applies; the reopened copy
        // reads German.
        assertTrue(a.isFinishing());
        Intent restart = shadowOf(a).getNextStartedActivity();
        assertEquals(Activity_about.class.getName(), restart.getComponent().getClassName());
        Activity_about b = Robolectric.buildActivity(Activity_about.class, restart).setup().get();
        assertEquals("de", b.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(((Button) b.findViewById(R.id.btn_language)).getText().toString().endsWith(b.getString(R.string.LANG_DE)));
    }

    @Test
    public void languageNameIsTheOneOfTheIndexAsked() {
        Activity_about a = open();
        // The name comes from the index passed in, 2 here, not from the stored choice, which is
        // still system.
        assertEquals(a.getString(R.string.LANG_DE), new PreferenceData(a).getLanguageName(a, 2));     // stored: system
    }

    @Test
    public void localeIndexMapsRadioLanguageAndLocaleInStep() {
        Activity_about a = open();
        LanguageDialog dialog = new LanguageDialog();
        // Language codes expected for indices 0-20; index 0 and index 1 both yield "en" here, and
        // index 7 yields "tw".
        String[] codes = {"en", "en", "de", "fr", "it", "es", "pt", "tw", "cn", "ja", "ko", "ru", "th", "vi", "ms", "fi", "no", "sv", "in", "nl", "pl"};
        PreferenceData pd = new PreferenceData(a);
        // For each index, the radio button that selectCurrent checks must map back to that same
        // index, and saving the index must produce the matching code.
        for (int i = 0; i <= 20; i++) {
            dialog.setup(a, a, "t", i);
            dialog.selectCurrent();
            assertEquals(i, dialog.radioIdToIndex(dialog.langGroup.getCheckedRadioButtonId()));
            pd.localeIndex = i;
            pd.saveLocale(a);
            assertEquals(codes[i], PreferenceData.getLanguageCode(a));
        }
        // An index past 20 falls back to the system radio button, and an unchecked group (-1) maps
        // to index 0.
        dialog.setup(a, a, "t", 21);
        dialog.selectCurrent();
        assertEquals(R.id.rad_sys, dialog.langGroup.getCheckedRadioButtonId());
        assertEquals(0, dialog.radioIdToIndex(-1));

        pd.localeIndex = 7;
        pd.applyLocale(a, (Myapp) a.getApplication());
        // Index 7 applies the zh/TW locale, although its stored code is "tw".
        assertEquals(new Locale("zh", "TW"), a.getResources().getConfiguration().locale);
    }

    @Test
    public void unlock_unpaidStaysLocked_recordedPurchaseUnlocks() {
        ActivityController<Activity_about> c = Robolectric.buildActivity(Activity_about.class, new Intent()).setup();
        Activity_about a = c.get();
        Myapp app = (Myapp) a.getApplication();
        ImageView lock = a.findViewById(R.id.iv_lock);
        Button buy = a.findViewById(R.id.btn_buy);
        assertEquals(R.drawable.icon_lock128, shadowOf(lock.getDrawable()).getCreatedFromResId());

        // Buying without a recorded purchase leaves selectedIndex 0, the lock icon, an enabled
        // button and an uninitialized app.
        buy.performClick();
        assertEquals(0, a.selectedIndex);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());   // no "no internet" refusal: the flow ran
        assertEquals(R.drawable.icon_lock128, shadowOf(lock.getDrawable()).getCreatedFromResId());
        assertTrue(buy.isEnabled());
        assertTrue(app.isNotInitialized());

        BillingClient.recordPurchaseForTest("sku_gpslogger_unlock");
        // After a pause and resume the screen shows the recorded purchase: unlock icon, disabled
        // buy button and an initialized app.
        c.pause().resume();
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertEquals(R.drawable.icon_unlock128, shadowOf(lock.getDrawable()).getCreatedFromResId());
        assertFalse(buy.isEnabled());
        assertTrue(app.isInitialized());
    }

    @Test
    public void supportSendsTheLogByMailWithAttachment() throws Exception {
        Activity_about a = open();
        Myapp app = (Myapp) a.getApplication();
        File log = new File(app.getSharePath(), "log.txt");
        log.createNewFile();     // where logcat (absent on the test machine) writes the log

        a.findViewById(R.id.btn_support).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail goes to the support address as the first recipient, and the attachment Uri
        // points at log.txt.
        assertEquals("support@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri uri = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(uri);
        assertTrue(uri.toString().endsWith("log.txt"));
    }

    private static String hhmm(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        // 24-hour zero-padded hour and minute, e.g. 9:05 gives "0905".
        return String.format("%02d%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    // long-presses the app name and types the password; returns the screen started, or null
    static Intent enterPassword(Activity_about a, String password) {
        a.findViewById(R.id.tv_appname).performLongClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.et_password)).setText(password);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's click handler start the screen before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    // the current HHMM, typed within the same minute (retried if the minute turns meanwhile)
    static Intent enterCurrentPassword(Activity_about a, String padding) {
        // Retries only when nothing opened and the minute changed during the attempt. For example,
        // "0959" entered at 10:00 is refused, and the next try uses "1000".
        while (true) {
            String p = hhmm(System.currentTimeMillis());
            Intent it = enterPassword(a, padding + p + padding);
            if (it != null || p.equals(hhmm(System.currentTimeMillis())))
                return it;
        }
    }

    @Test
    public void developerPasswordIsTheCurrentHHMM_othersRefused() {
        Activity_about a = open();
        // Two minutes ahead never equals the current HHMM; "12345" is too long, and "" and "abcd"
        // are not digits.
        String other = hhmm(System.currentTimeMillis() + 2 * 60000);
        for (String wrong : new String[]{"", "abcd", other, "12345"}) {
            assertNull(wrong, enterPassword(a, wrong));
        }
        // Spaces around the password are accepted.
        Intent dev = enterCurrentPassword(a, " ");
        assertEquals(Activity_developer.class.getName(), dev.getComponent().getClassName());
    }

    @Test
    public void menuFileManagerOpens() {
        Activity_about a = open();
        shadowOf(a).clickMenuItem(R.id.menu_filemanager);
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(fileManager_activity.class.getName(), it.getComponent().getClassName());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        fileManager_activity fm = Robolectric.buildActivity(fileManager_activity.class, it).setup().get();
        assertFalse(fm.isFinishing());
    }
}
