/*
 * Drives the file manager through the entry points the app uses: the share folder browser, save
 * mode from the developer backup button, single-file open from restore, and multi-select open from
 * the history share button. Before each test the share folder gets one subfolder and four files
 * with distinct names, sizes and dates, so every sort key yields its own order. Helpers read list
 * rows as FileItem names, tap rows, long-press to start a selection and confirm dialogs, idling
 * the main looper after actions that post work.
 */
package com.norritec.fm;

import com.norritec.act_history.HistorySeed;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.norritec.act_about.Activity_developer;
import com.norritec.act_export.SavedSession;
import com.norritec.act_history.activity_history;
import com.norritec.gpsloggerlite.Myapp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.workout.market.AppLinks;

/**
 * The file manager as the app opens it: browsing the share folder (About/developer menu), save mode
 * (developer backup) and open mode with multiple selection (History share).
 */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    Myapp app;
    File share;

    @Before
    public void setUp() throws Exception {
        app = (Myapp) RuntimeEnvironment.getApplication();
        HistorySeed.resetFileProvider();
        // The file manager is opened with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        share = new File(app.getSharePath());
        // Removing the app's empty temp folder leaves sub as the only folder, which keeps the
        // expected name lists short.
        new File(share, "temp").delete();       // the app's empty temp folder: one folder is enough here
        new File(share, "sub").mkdirs();
        // sub holds exactly one file, which its row shows as "1 items".
        file("sub/inner.txt", 1, 0);
        // distinct sizes and dates, so every sort key gives its own order
        file("b.txt", 300, 2000);
        file("a.KML", 10, 3000);
        file("c.csv", 20, 1000);
        file("readme", 5, 4000);
    }

    void file(String name, int size, long date) throws Exception {
        File f = new File(share, name);
        Files.write(f.toPath(), new byte[size]);
        // All dates share one base and differ only by the offset, so date order is c.csv, b.txt,
        // a.KML, readme.
        f.setLastModified(1700000000000L + date);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent the app itself starts the file manager with. */
    ActivityController<fileManager_activity> browse() {
        // A bare activity hosts the call so the intent it starts can be read back from it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppLinks.openFileManager(app, host);
        return start(host);
    }

    static ActivityController<fileManager_activity> start(Activity host) {
        // Reads the intent the host has just started, so callers must trigger that start first.
        Intent i = shadowOf(host).getNextStartedActivity();
        ActivityController<fileManager_activity> c = Robolectric.buildActivity(fileManager_activity.class, i).setup();
        idle();
        return c;
    }

    static ListView list(Activity a) {
        return a.findViewById(R.id.lv_filelist);
    }

    static List<String> names(Activity a) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < list(a).getCount(); i++) r.add(((FileItem) list(a).getItemAtPosition(i)).name);
        return r;
    }

    static void tap(Activity a, String name) {
        int i = names(a).indexOf(name);
        // Rows are found by name, so the tap hits the same file whatever the current sort order.
        list(a).performItemClick(list(a).getChildAt(i), i, i);
        idle();
    }

    static void longPress(Activity a, String name) {
        int i = names(a).indexOf(name);
        // The long-click listener is called directly; it starts a selection rather than opening
        // the file.
        list(a).getOnItemLongClickListener().onItemLongClick(list(a), list(a).getChildAt(i), i, i);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void browseListsSortsGoesUpAndOpensThroughTheChooser() {
        fileManager_activity a = browse().get();
        // Folders come first, then files by name with case ignored.
        assertEquals(Arrays.asList("sub", "a.KML", "b.txt", "c.csv", "readme"), names(a));
        View folderRow = list(a).getChildAt(0), fileRow = list(a).getChildAt(2);
        assertEquals("1 items", ((TextView) folderRow.findViewById(R.id.tv_size)).getText().toString());
        assertEquals("300 B", ((TextView) fileRow.findViewById(R.id.tv_size)).getText().toString());

        ((Spinner) a.findViewById(R.id.spinnerSort)).setSelection(2);           // size
        idle();
        // Size order is 5, 10, 20 and 300 bytes, and the folder stays on top.
        assertEquals(Arrays.asList("sub", "readme", "a.KML", "c.csv", "b.txt"), names(a));
        a.findViewById(R.id.tb_sortOrder).performClick();                       // descending
        assertEquals(Arrays.asList("sub", "b.txt", "c.csv", "a.KML", "readme"), names(a));

        tap(a, "b.txt");
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // Tapping a file opens it through a chooser. The chooser wraps a view intent holding a
        // content URI from the app's file provider, with read permission granted.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(FileProvider.getUriForFile(app, "com.example.gpsloggerlite.myfileprovider", new File(share, "b.txt")), view.getData());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Tapping a folder enters it. The first up returns to share and the second reaches the
        // files directory, which is where share lives.
        tap(a, "sub");
        assertEquals(Arrays.asList("inner.txt"), names(a));
        a.findViewById(R.id.ibtn_updir).performClick();
        a.findViewById(R.id.ibtn_updir).performClick();
        assertEquals(app.getFilesDir().getAbsolutePath(), ((TextView) a.findViewById(R.id.tv_path)).getText().toString());
        assertTrue(names(a).contains("share"));
    }

    @Test
    public void sortRulesKeepFoldersFirstAndAreRemembered() {
        ActivityController<fileManager_activity> c = browse();
        fileManager_activity a = c.get();
        // With case ignored, the type keys csv, KML, readme and txt give the second row's order.
        String[][] asc = {
                {"a.KML", "b.txt", "c.csv", "readme"},       // name, case ignored
                {"c.csv", "a.KML", "readme", "b.txt"},       // type: text after the last dot, whole name without one
                {"readme", "a.KML", "c.csv", "b.txt"},       // size
                {"c.csv", "b.txt", "a.KML", "readme"}};      // date
        // For each key the ascending order is checked, ibtn_sort flips it and the reversed order
        // is checked, then a second click restores ascending before the next key.
        for (int p = 0; p < 4; p++) {
            ((Spinner) a.findViewById(R.id.spinnerSort)).setSelection(p);
            idle();
            List<String> up = new ArrayList<>(Arrays.asList(asc[p]));
            up.add(0, "sub");
            assertEquals("key " + p, up, names(a));
            a.findViewById(R.id.ibtn_sort).performClick();                  // flips the order
            List<String> down = new ArrayList<>(Arrays.asList(asc[p]));
            java.util.Collections.reverse(down);
            down.add(0, "sub");
            assertEquals("key " + p + " descending", down, names(a));
            a.findViewById(R.id.ibtn_sort).performClick();
        }
        // The loop ends on date ascending, so this click leaves date descending as the last
        // choice.
        a.findViewById(R.id.tb_sortOrder).performClick();                     // date, descending
        c.pause().stop().destroy();

        // A newly opened file manager shows date descending, so both the key and the direction
        // outlive the destroyed activity.
        assertEquals(Arrays.asList("sub", "readme", "a.KML", "b.txt", "c.csv"), names(browse().get()));
    }

    @Test
    public void saveModeAddsTheDefaultExtensionAndAsksBeforeOverwriting() throws Exception {
        Activity_developer dev = Robolectric.buildActivity(Activity_developer.class).setup().get();
        dev.findViewById(com.norritec.gpsloggerlite.R.id.btn_backup_db).performClick();
        fileManager_activity a = start(dev).get();
        EditText name = a.findViewById(R.id.et_filename2);
        name.setText("tracks");
        a.findViewById(R.id.btn_opensave).performClick();
        // The backup name gets .db appended and comes back as a full path under share.
        assertEquals(new File(share, "tracks.db").getPath(), shadowOf(a).getResultIntent().getStringExtra("FILENAME"));

        file("old.db", 1, 0);
        dev.findViewById(com.norritec.gpsloggerlite.R.id.btn_backup_db).performClick();
        a = start(dev).get();
        ((EditText) a.findViewById(R.id.et_filename2)).setText("old.db");
        a.findViewById(R.id.btn_opensave).performClick();
        // A name that already exists is not returned at once: a confirmation appears first, and
        // its message starts with the file name.
        assertFalse(a.isFinishing());
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("old.db "));
        ok(dialog());
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(new File(share, "old.db").getPath(), shadowOf(a).getResultIntent().getStringExtra("FILENAME"));
    }

    @Test
    public void openModeReturnsTheSelectedPaths() {
        activity_history h = Robolectric.buildActivity(activity_history.class).setup().get();
        h.findViewById(com.norritec.gpsloggerlite.R.id.btn_share).performClick();
        fileManager_activity a = start(h).get();
        longPress(a, "a.KML");
        tap(a, "c.csv");
        // The title shows how many files are selected.
        assertEquals("2", a.getTitle().toString());
        a.findViewById(R.id.btn_opensave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Paths come back in the order the files were selected.
        assertEquals(Arrays.asList(new File(share, "a.KML").getPath(), new File(share, "c.csv").getPath()),
                shadowOf(a).getResultIntent().getStringArrayListExtra("FILENAME_SEL"));
    }

    @Test
    public void renameAndDeleteSelectedFiles() {
        fileManager_activity a = browse().get();
        longPress(a, "b.txt");
        a.findViewById(R.id.ibtn_rename).performClick();
        ((EditText) dialog().findViewById(R.id.et_newFilename)).setText("a.KML");
        ok(dialog());
        // A rename onto an existing file is refused with its own message, and b.txt stays in
        // place.
        assertEquals(a.getString(R.string.fm_FAIL_RENAME_DST_EXIST), shadowOf(dialog()).getMessage().toString());
        longPress(a, "b.txt");
        a.findViewById(R.id.ibtn_rename).performClick();
        ((EditText) dialog().findViewById(R.id.et_newFilename)).setText("z.txt");
        ok(dialog());
        assertTrue(new File(share, "z.txt").exists());
        assertFalse(new File(share, "b.txt").exists());
        // The renamed file is sorted by name along with the rest.
        assertEquals(Arrays.asList("sub", "a.KML", "c.csv", "readme", "z.txt"), names(a));

        longPress(a, "c.csv");
        tap(a, "readme");
        a.findViewById(R.id.ibtn_delete).performClick();
        assertEquals(a.getString(R.string.fm_DELETE_SELECTED_CONFRIM), ((TextView) dialog().findViewById(R.id.tv_msg)).getText().toString().trim());
        ok(dialog());
        assertFalse(new File(share, "c.csv").exists());
        assertFalse(new File(share, "readme").exists());
        assertEquals(Arrays.asList("sub", "a.KML", "z.txt"), names(a));
    }

    @Test
    public void hiddenFolderIsLeftOutAndAFailedRenameIsReported() {
        ArrayList<FileItem> items = new ArrayList<>();
        // With "sub" in the list of names to leave out, only the four files come back.
        FileUtils.listFiles(share.getPath(), "*.*", new ArrayList<>(Arrays.asList("sub")), items);
        assertEquals(4, items.size());
        // A target inside a folder that does not exist makes renameFile return a non-zero result.
        assertNotEquals(0, FileUtils.renameFile(new File(share, "b.txt").getPath(), new File(share, "none/b.txt").getPath()));
    }

    @Test
    public void singleFileOpenReturnsOneNameAndBrowseTitleComesBackAfterSelection() throws Exception {
        file("x.db", 1, 0);
        file("y.db", 1, 0);
        Activity_developer dev = Robolectric.buildActivity(Activity_developer.class).setup().get();
        dev.findViewById(com.norritec.gpsloggerlite.R.id.btn_restore_db).performClick();
        fileManager_activity a = start(dev).get();
        longPress(a, "x.db");
        tap(a, "y.db");
        // In restore mode only the last tapped file is returned, as a single FILENAME rather than
        // a list.
        a.findViewById(R.id.btn_opensave).performClick();
        assertEquals(new File(share, "y.db").getPath(), shadowOf(a).getResultIntent().getStringExtra("FILENAME"));

        a = browse().get();
        longPress(a, "b.txt");
        // Back with a selection active clears the selection instead of leaving, and the title goes
        // back to the browser title.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));     // clears the selection
        assertEquals(a.getString(R.string.fm_FILE_MANAGER), a.getTitle().toString());
    }
}
