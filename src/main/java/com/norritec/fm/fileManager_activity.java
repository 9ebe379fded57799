/*
 * Lists the files of one directory on external storage and serves as a browser, a save dialog or
 * an open dialog, chosen by the TYPE extra. onCreate reads the extras, picks a starting directory,
 * fills fileEntries through FileUtils.listFiles and wraps it in a FileListAdapter. Folder taps,
 * the up button and the folder spinner then change currentPath, refill the same list and re-sort
 * it through OnAscendToggleBtn_Click. The selected flags on the entries drive selectionMode, the
 * title count, rename, delete and the multi-file result. Results go back through setResult under
 * FILENAME or FILENAME_SEL before finish, and the sort settings are read from Preferences and
 * written back on destroy.
 */
package com.norritec.fm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.norritec.misc.GeneralUtils;

import app.dialog2.OnDialogResultListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements View.OnClickListener only for the rename and delete buttons, which bindViews
 * registers with this activity; every other control gets an anonymous listener in onCreate.
 */
public class fileManager_activity extends AppCompatActivity implements View.OnClickListener {
    Context context = this;
    String logTag = "filemgr";


    ListView fileListView;
    FileListAdapter fileListAdapter;
    /**
     * One list shared with FileListAdapter for the whole life of the activity: listFiles is handed
     * this list to refill and the sort methods reorder it in place, so the view only changes after
     * notifyDataSetChanged.
     */
    ArrayList<FileItem> fileEntries = new ArrayList<>();
    Spinner sortSpinner, folderSpinner;
    /**
     * Sort spinner position loaded from Preferences in onCreate; onDestroy compares against it so
     * the preference is written only when the user changed it.
     */
    int initialSortPosition;
    ToggleButton sortOrderToggle;
    /**
     * Ascending flag loaded from Preferences; kept for the same changed-only write in onDestroy.
     */
    boolean initialAscending;

    TextView pathLabel;
    /**
     * Directory being shown; child paths are built as currentPath + "/" + name, except when
     * currentPath is "/" itself, where the slash is omitted to avoid "//".
     */
    String currentPath;
    /**
     * Subfolder under the external storage root that getSdcardRoot and the onCreate fallback
     * append; null from the caller is turned into an empty string.
     */
    String sdcardFolder = "";

    TextView filenameLabel;
    EditText filenameInput;
    Button openSaveButton;
    Button extensionButton;

    String title;
    /*
        0 = Activity for file manager
        1 = for Save file
        2 = for Open file
    */
    int dialogType;
    /**
     * Comma-separated filter list; "*.*" as an entry means all files, and it is the value used
     * when the FILTER extra is missing.
     */
    String fileFilter;

    //0 = default file including path, otherwise path only
    int flag;
    /**
     * Read from DEF_FILE_OR_PATH and interpreted according to flag; null becomes an empty string,
     * which makes onCreate start at the storage fallback directory.
     */
    String defaultFileOrPath;

    ImageButton updirButton;
    ImageButton filterButton;
    ImageButton renameButton;
    ImageButton deleteButton;
    /**
     * Name put into the filename field at start; empty whenever flag is not 0 or no default was
     * given.
     */
    String defaultFileName;


    //for error dialog
    int appIconId ;
    /**
     * Title of the overwrite and error dialogs; appIconId 0 means the overwrite dialog gets no
     * icon.
     */
    String appName = "";

    boolean hideLocationSpinner;        //Hide local,download,sdcard selection Spinner
    /**
     * Forced to true in browse mode by applyMode, whatever the caller passed.
     */
    boolean multipleFilesEnabled;       //open dialog: multiple files enable (TYPE==2)

    /**
     * True while the list is in multi-selection; updateTitle turns it off whenever no entry is
     * selected.
     */
    boolean selectionMode;
    /**
     * Flipped on each selectAll call, so repeated menu taps alternate between selecting and
     * clearing everything; it starts false, so the first tap selects.
     */
    boolean selectAllState;

    /**
     * Configures the layout for the mode: the filename row for save and open, the file manager
     * toolbar for browse, plus title and button text. Any type other than 1 or 2 falls into the
     * browse branch. Needs bindViews to have run and title and fileFilter to be non-null, which
     * onCreate ensures before calling it.
     */
    public void applyMode(int type) {

        if (hideLocationSpinner) folderSpinner.setVisibility(View.GONE);
        String extText = GeneralUtils.getExtension(defaultFileOrPath);

        // Only the first entry decides: if it is "*.*" the button shows "*.*" even when more
        // entries follow; otherwise the entries are rejoined with commas, so "txt,csv" shows as
        // "txt,csv".
        String[] extension = fileFilter.split(",");
        if (extension[0].compareToIgnoreCase("*.*") == 0) {
            extensionButton.setText("*.*");
        } else {
            //multi extension list
            extText = "";
            for (int i = 0; i < extension.length; i++) {
                if (i != 0) extText += ",";
                extText += extension[i];
            }
            extensionButton.setText(extText);
        }



        LinearLayout ll_filename = findViewById(R.id.layout_filename);
        LinearLayout ll_filemanager = findViewById(R.id.ll_filemanager);


        switch (type) {
            default:         //pure file manager
                setTitle(R.string.fm_FILE_MANAGER);
                filenameLabel.setVisibility(View.GONE);
                filenameInput.setVisibility(View.GONE);
                openSaveButton.setVisibility(View.GONE);
                extensionButton.setVisibility(View.GONE);
                ll_filename.setVisibility(View.GONE);
                ll_filemanager.setVisibility(View.VISIBLE);

                multipleFilesEnabled = true;    //in FM, multiple file enabled
                break;
            case 1:         //save file
                ll_filename.setVisibility(View.VISIBLE);
                ll_filemanager.setVisibility(View.GONE);
                // onCreate turns a missing TITLE into "", so an empty title here means the caller
                // gave none and the string resource is used.
                if (title.length() == 0) {
                    setTitle(R.string.fm_SAVE);
                } else {
                    setTitle(title);
                }

                openSaveButton.setText(getString(R.string.fm_SAVE));
                break;
            case 2:     //open file
                ll_filename.setVisibility(View.VISIBLE);
                ll_filemanager.setVisibility(View.GONE);
                if (title.length() == 0) {
                    setTitle(R.string.fm_OPEN);
                } else {
                    setTitle(title);
                }
                openSaveButton.setText(getString(R.string.fm_OPEN));
                // In open mode the name cannot be typed; it is only set by tapping a file in
                // selectItem.
                filenameInput.setEnabled(false);
                break;

        }
        // Kept so updateTitle restores the mode title once a selection ends.
        title = getTitle().toString();
    }

    //===================system behavior
    public void handleBack() {
        if (selectionMode) {
            selectionMode = false;
            FileItem.setAllSelected(fileEntries, false);            //unselect all
            fileListAdapter.notifyDataSetChanged();
            updateTitle();
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("FILENAME", "");
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }

    /**
     * Consumes the back key on its down event so that handleBack alone decides whether the
     * activity ends; every other key goes to the default handling.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int key = event.getKeyCode();
            switch (key) {
                case KeyEvent.KEYCODE_BACK:     //back button pressed
                    handleBack();
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
    /*==========================================================
        return filename
            TYPE
                0 = Activity for file manager
                1 = for Save file
                2 = for Open file

            TITLE
            FILTER = "*.dbf"
            RESULT = filename
    ===========================================================*/
    public void bindViews() {
        sortSpinner = findViewById(R.id.spinnerSort);
        fileListView = findViewById(R.id.lv_filelist);
        sortOrderToggle = findViewById(R.id.tb_sortOrder);

        filenameLabel = findViewById(R.id.tv_filename2);
        filenameInput = findViewById(R.id.et_filename2);
        openSaveButton = findViewById(R.id.btn_opensave);
        extensionButton = findViewById(R.id.btn_extension);
        folderSpinner = findViewById(R.id.spinner_folder);
        pathLabel = findViewById(R.id.tv_path);
        filterButton = findViewById(R.id.ibtn_filter);
        updirButton = findViewById(R.id.ibtn_updir);
        renameButton = findViewById(R.id.ibtn_rename);
        deleteButton = findViewById(R.id.ibtn_delete);

        renameButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);


    }

    /**
     * Result for open mode; it puts the same FILENAME extra and result code as returnFilePath,
     * which save mode uses.
     */
    public void returnFileName(String filename) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("FILENAME", filename);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Returns the full paths of every selected file as a string list under FILENAME_SEL instead of
     * FILENAME.
     */
    public void returnSelectedFiles(ArrayList<String> str) {
        Intent returnIntent = new Intent();
        returnIntent.putStringArrayListExtra("FILENAME_SEL", str);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    public void returnFilePath(String filename) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("FILENAME", filename);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    //sort
    public void updateSortIcon() {
        ImageButton btn = findViewById(R.id.ibtn_sort);
        // A checked toggle means ascending; OnBtnSort_Click calls this after flipping the toggle
        // so the icon matches the new state.
        int id = sortOrderToggle.isChecked() ? R.drawable.fm_sort_asc : R.drawable.fm_sort_desc;
        btn.setImageResource(id);
    }

    /**
     * The four sort methods reorder fileEntries in place with FileItem comparators and do not
     * notify the adapter; their callers do that.
     */
    public void sortByDate(boolean bAscending) {
        if (bAscending)
            Collections.sort(fileEntries, new FileItem.DateAscComparator());
        else
            Collections.sort(fileEntries, new FileItem.DateDescComparator());
    }

    public void sortByName(boolean bAscending) {
        if (bAscending)
            Collections.sort(fileEntries, new FileItem.NameAscComparator());
        else
            Collections.sort(fileEntries, new FileItem.NameDescComparator());
    }

    public void sortBySize(boolean bAscending) {
        if (bAscending)
            Collections.sort(fileEntries, new FileItem.SizeAscComparator());
        else
            Collections.sort(fileEntries, new FileItem.SizeDescComparator());
    }

    public void sortByType(boolean bAscending) {
        if (bAscending)
            Collections.sort(fileEntries, new FileItem.ExtensionAscComparator());
        else
            Collections.sort(fileEntries, new FileItem.ExtensionDescComparator());
    }

    // actions

    public void setFileAt(int idx, FileItem fi) {
        int count = fileEntries.size();
        // An out-of-range index is ignored silently instead of throwing.
        if ((idx < 0) || (idx >= count)) return;
        fileEntries.set(idx, fi);
    }

    /**
     * Deletes the selected entries from disk and from the list. The loop runs from the end so
     * removing entry i does not shift the entries still to be visited. Selected folders are
     * skipped and stay listed. An entry is removed from the list whatever f.delete() returned; the
     * result only goes to the log.
     */
    public void deleteSelectedFiles() {
        Log.d(logTag, "delete_selected_file_handler: m_path =" + currentPath);

        // With nothing selected it returns at once and leaves selection mode as it was.
        if (FileItem.countSelected(fileEntries) == 0) return;

        for (int i = fileEntries.size() - 1; i >= 0; i--) {
            if ((fileEntries.get(i).selected == true)) {

                //check is dir==false
                File f = new File(currentPath, fileEntries.get(i).name);
                if (f.isDirectory() == false) {
                    boolean success = f.delete();
                    Log.d(logTag, "delete_all_handler: file=" + fileEntries.get(i).name + " -> " + (success ? "OK" : "Fail"));
                    fileEntries.remove(i);
                }
            }
        }
        fileListAdapter.notifyDataSetChanged();
        // Ends selection mode once the deleted entries are gone; the flags of the entries that
        // remain are cleared.
        clearSelection();
    }

    /**
     * Does nothing unless selection mode is on, so the rename and delete paths can call it
     * unconditionally.
     */
    public void clearSelection() {
        if (selectionMode) {
            selectionMode = false;
            FileItem.setAllSelected(fileEntries, false);            //unselect all
            fileListAdapter.notifyDataSetChanged();
            updateTitle();
        }
    }
    /*=======================event===================*/

    public void OnAscendToggleBtn_Click(View view) {
        boolean bAscending;
        bAscending = sortOrderToggle.isChecked();

        int spinnerid = sortSpinner.getSelectedItemPosition();
        switch (spinnerid) {
            case 0:     //sort by name
                sortByName(bAscending);
                break;
            case 1:     //sort by type
                sortByType(bAscending);
                break;
            case 2:     //sort by size
                sortBySize(bAscending);
                break;
            case 3:     //sort by date
                sortByDate(bAscending);
                break;
        }
        fileListAdapter.refresh(currentPath);
        fileListAdapter.notifyDataSetChanged();
    }

    public void OnBtnSort_Click(View view) {
        // The toggle is flipped first because both updateSortIcon and the re-sort read isChecked.
        sortOrderToggle.setChecked(!sortOrderToggle.isChecked());
        updateSortIcon();
        OnAscendToggleBtn_Click(null);
    }

    /*
        return
            FILENAME: single file selected
            FILENAME_SEL: multiple files selected
    */

    public void OnLoadSaveBtn_Click(View view) {
        if (selectionMode == false) {          //single file selected
            String f = filenameInput.getText().toString();
            if (f.length() == 0) return;

            if (dialogType == 1) {      //normalize filename if save file

                //when filter is not *.*, add default extension if file does not have extension
                String normextension = GeneralUtils.getExtension(f);
                // The extension is added only if no entry is "*.*" and none equals the name's
                // extension, ignoring case; a "*.*" entry does not end the loop, but any match
                // does.
                String[] filters = fileFilter.split(",");
                boolean bAdd = true;
                for (int i = 0; i < filters.length; i++) {

                    if (filters[i].compareToIgnoreCase("*.*") == 0) {
                        bAdd = false;
                    } else if (filters[i].compareToIgnoreCase(normextension) == 0) {
                        bAdd = false;
                        break;
                    }
                }
                // The first filter entry is appended verbatim after a dot. For example, with the
                // filter "txt,csv", "log" becomes "log.txt" when getExtension("log") equals
                // neither entry.
                if (bAdd) f = f + "." + filters[0];             //add default extension
            }

            String full_filename;
            // With currentPath "/" and name "a.txt" the result is "/a.txt"; with "/data/logs" it
            // is "/data/logs/a.txt".
            if (currentPath.equalsIgnoreCase("/")) {
                full_filename = currentPath + f;
            } else {
                full_filename = currentPath + "/" + f;
            }

            //After SaveFile
            boolean bFileExist = FileUtils.exists(full_filename);
            if (dialogType == 1) {
                if (bFileExist) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    dialog.setTitle(appName);
                    if (appIconId != 0) dialog.setIcon(appIconId);
                    dialog.setMessage(f + " " + getString(R.string.fm_OVERWRITE));
                    // full_filename is assigned exactly once on each branch, so it is effectively
                    // final and the listener can capture it; OK returns the path and ends the
                    // activity.
                    dialog.setPositiveButton(getString(R.string.fm_OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            returnFilePath(full_filename);
                        }
                    });
                    dialog.setNegativeButton(getString(R.string.fm_CANCEL), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel only closes the prompt, so the user stays in the dialog and
                            // can type another name.
                            dialog.cancel();
                        }
                    });
                    dialog.show();

                } else returnFilePath(full_filename);


            } else if (dialogType == 2) {     //After OpenFile
                // A missing file shows a message and leaves the activity open.
                if (bFileExist == false) {
                    String msg = getString(R.string.fm_FILENOTFOUND);
                    DialogUtils.showMessageDialog(context, appName, f + "\r\n" + msg, appIconId);
                } else {
                    returnFileName(full_filename);
                }
            }

        } else {               //multiple file selected
            // The paths come out in the list's current sort order, not in the order the files were
            // tapped.
            ArrayList<String> str = new ArrayList<String>();
            for (int i = 0; i < fileEntries.size(); i++) {
                if (fileEntries.get(i).selected == true) {
                    String name = fileEntries.get(i).name;
                    String full_filename;
                    if (currentPath.equalsIgnoreCase("/")) {
                        full_filename = currentPath + name;
                    } else {
                        full_filename = currentPath + "/" + name;
                    }
                    str.add(full_filename);
                }
            }
            returnSelectedFiles(str);
        }
    }


    public FileItem getFileAt(int idx) {
        int count = fileEntries.size();
        // Returns null for an out-of-range index.
        if ((idx < 0) || (idx >= count)) return null;
        return fileEntries.get(idx);
    }

    /**
     * With an empty sdcardFolder the external storage root itself is returned; with "data" the
     * result is that root followed by "/data".
     */
    public String getSdcardRoot() {
        String sdPath = "";
        if (this.sdcardFolder.length() == 0) {
            sdPath = ((Environment.getExternalStorageDirectory()).toString());
        } else {
            sdPath = ((Environment.getExternalStorageDirectory()).toString()) + "/" + sdcardFolder;         //root file directory
        }
        return sdPath;
    }

    /*======================================================
                List adapter callback
    =======================================================*/
    public void selectItem(int id) {
        Log.v("Listview", "select " + id);
        FileItem fi = getFileAt(id);
        if (fi.isFolder) {
            if (selectionMode == false) {
                //append path chosen
                if (currentPath.equalsIgnoreCase("/")) {
                    currentPath = currentPath + fi.name;       //append  folder name to existing path
                } else {
                    currentPath = currentPath + "/" + fi.name;       //append  folder name to existing path
                }

                pathLabel.setText(currentPath);
                ArrayList<String> str = new ArrayList<String>();
                str.add("config.txt");
                FileUtils.listFiles(currentPath, fileFilter, str, fileEntries);
                OnAscendToggleBtn_Click(null);
            }

        } else {    //not folder

            if (selectionMode) {
                // XOR with true flips the flag, so a second tap deselects the file.
                fi.selected = fi.selected ^ true;
                fileEntries.set(id, fi);
                fileListAdapter.notifyDataSetChanged();
                // If that tap cleared the last selection, updateTitle ends selection mode and
                // restores the mode title.
                updateTitle();
            } else {
                if (dialogType == 0) {      //pure file manager. Click file -> Open file
                    String full_path;
                    if (currentPath.equalsIgnoreCase("/")) {
                        full_path = currentPath + fi.name;
                    } else {
                        full_path = currentPath + "/" + fi.name;
                    }

                    openFile(context, full_path);
                } else {            //save/open file: Click file -> filename=
                    filenameInput.setText(fi.name);
                }
            }
        }
    }

    public void startSelection(int id) {
        // Long press starts multi-selection only in open and browse modes, only with multiple files
        // enabled, and only on files; save mode always takes a single typed name.
        if (((dialogType == 2) || (dialogType == 0)) && multipleFilesEnabled) {
            FileItem fi = fileEntries.get(id);
            if (fi.isFolder == false) {
                fi.selected = true;
                fileEntries.set(id, fi);
                // The entry is marked before updateTitle runs, so the count is at least one and
                // updateTitle keeps selection mode on.
                selectionMode = true;
                fileListAdapter.notifyDataSetChanged();
                updateTitle();
            }
        }
    }

    /*=================generic dialog===============*/
    public void confirmDelete() {
        String msg = getString(R.string.fm_DELETE_SELECTED_CONFRIM) + "\r\n";
        GenericDialog g = new GenericDialog();
        g.init(context, this, getString(R.string.fm_DELETE), msg, getString(R.string.fm_YES), getString(R.string.fm_NO), R.drawable.ic_launcher);
        g.show();
        g
                .setListener(new OnDialogResultListener() {
                    @Override
                    public void onDialogResult(String str, int code) {
                        if (code == GenericDialog.POSITIVE_RESULT) {
                            deleteSelectedFiles();
                        }


                    }
                });
    }

    /**
     * Hands the file to another app through a chooser. The URI comes from FileProvider with a
     * fixed authority, and read permission on it is granted to the receiver. The MIME type is
     * looked up from the text after the last dot, lowercased, so "Track.GPX" gives "gpx"; with no
     * dot lastIndexOf is -1 and the whole path is used, and an unknown extension gives a null
     * type.
     */
    public void openFile(Context context, String filename) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = FileProvider.getUriForFile(
                context,
                "com.example.gpsloggerlite.myfileprovider",
                new File(filename));
        String ext = filename.substring(filename.lastIndexOf(".") + 1).toLowerCase();
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        intent.setDataAndType(uri, mime);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Open file using"));
    }

    /**
     * Renames on disk and, on success, in the list, then re-sorts. FileUtils.renameFile results
     * are read as 0 for success, -2 for an existing destination, and anything else as a general
     * failure. Selection is cleared on every outcome except idx -1, which returns at once.
     */
    public void renameFile(String oldfile, String newfile, int idx) {
        if (idx == -1) return;      //no item selected by user

        int res = FileUtils.renameFile(currentPath + "/" + oldfile, currentPath + "/" + newfile);
        FileItem fi = fileEntries.get(idx);
        if (res == 0) {     //rename success
            fi.name = newfile;
            setFileAt(idx, fi);
            OnAscendToggleBtn_Click(null);
        } else if (res == -2) {
            DialogUtils.showMessageDialog(context, appName, getString(R.string.fm_FAIL_RENAME_DST_EXIST), appIconId);
        } else {
            DialogUtils.showMessageDialog(context, appName, getString(R.string.fm_FAIL_TO_RENAME), appIconId);
        }
        clearSelection();
    }


    /*
            SelectAll
                dialogMode=1: N/A
                dialogMode=2: set all fileentri.selected = true/false
                dialogMode=0:           set all fileentri.selected = true/false
    */
    public void selectAll() {
        // Does nothing unless multiple selection is on, and even then only in browse and open
        // modes.
        if (multipleFilesEnabled==false) return;
        if ((dialogType == 2) || (dialogType == 0))
        {
            selectAllState = selectAllState ^ true;
            FileItem.setAllSelected(fileEntries, selectAllState);
            fileListAdapter.notifyDataSetChanged();

            // Selection mode is switched on even when this call deselects everything; updateTitle
            // then sees a count of zero and switches it off again.
            selectionMode = true;
            updateTitle();
        }
    }

    /**
     * In selection mode the title is just the number of selected entries, for example "3";
     * otherwise it is the mode title stored by applyMode. A count of zero forces selection mode
     * off first.
     */
    public void updateTitle()
    {
        int count_selentry=FileItem.countSelected(fileEntries);
        if (count_selentry==0) selectionMode=false;

        if (selectionMode)
        {
            setTitle(""+count_selentry);
        }
        else
        {
            setTitle(title);
        }
    }

    /*===========================rename dialog==========================*/
    public void showRenameDialog() {
        int count = FileItem.countSelected(fileEntries);
        if (count != 1) return;

        String name = FileItem.getFirstSelectedName(fileEntries);
        int idx = FileItem.getFirstSelectedIndex(fileEntries);

        RenameDialog d = new RenameDialog();
        d.init(context, this, getString(R.string.fm_RENAME), name, getString(R.string.fm_OK), getString(R.string.fm_CANCEL), R.drawable.ic_launcher);
        d.show();
        d.setListener(new OnDialogResultListener() {
            @Override
            public void onDialogResult(String str, int code) {
                if (code == RenameDialog.POSITIVE_RESULT) {
                    renameFile(name, d.getFilename(), idx);
                }
            }
        });
    }

    //==============button click================
    @Override
    public void onClick(View v) {
        // Compares the view against the two button fields by identity, since only those buttons
        // are registered with this listener.
        if (v==renameButton) showRenameDialog();
        if (v==deleteButton) confirmDelete();
    }





    /*================activity create destroy========================*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fm_listfile);
        // Any exit that does not set another result reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        bindViews();

        // Without mounted external storage it shows a toast, cancels with an empty FILENAME and
        // returns before any extras are read.
        if (!FileUtils.isExternalStorageMounted())
        {
            Toast.makeText(context, R.string.fm_SDCardNotFound,Toast.LENGTH_LONG).show();
            Intent returnIntent = new Intent();
            returnIntent.putExtra("FILENAME", "");
            setResult(Activity.RESULT_CANCELED, returnIntent);
            finish();
            return;
        }

        hideLocationSpinner = false;

        // These keys form the caller's contract. getInt and getBoolean return 0 and false for
        // missing keys, so a missing TYPE means browse mode, a missing FLAG means the default
        // includes a file name, and both booleans default to off.
        Bundle extras = getIntent().getExtras();
        title = extras.getString("TITLE");
        dialogType = extras.getInt("TYPE");
        fileFilter = extras.getString("FILTER");
        defaultFileOrPath = extras.getString("DEF_FILE_OR_PATH");
        flag = extras.getInt("FLAG");
        boolean b_show_hidden_folder = extras.getBoolean("show_hidden_up_folder");

        folderSpinner.setVisibility(View.GONE);
        // The folder spinner is hidden here in every mode, and the up button is shown only when
        // show_hidden_up_folder is true.
        updirButton.setVisibility(b_show_hidden_folder==true?View.VISIBLE:View.GONE);

        appIconId =extras.getInt("APP_ICON_ID");
        appName = extras.getString("APP_NAME");
        sdcardFolder = extras.getString("SDCARD_FOLDER");
        if (appName == null) appName = "";
        // Null strings become empty so the later length() checks and path concatenation cannot
        // fail on them.
        if (sdcardFolder == null) sdcardFolder = "";

        hideLocationSpinner = extras.getBoolean("HideLocationSpinner");
        multipleFilesEnabled = extras.getBoolean("bLoadMultipleFiles");

        if (fileFilter == null) fileFilter = "*.*";         //defautl filter = all
        if (defaultFileOrPath == null) {
            defaultFileOrPath = "";
            currentPath = "";
        }

        if (title == null) title = "";


        // Called only after fileFilter and title have been given non-null values, because
        // applyMode splits the filter and measures the title.
        applyMode(dialogType);

        //sort icon
        initialAscending=Preferences.getAscending(context);
        sortOrderToggle.setChecked(initialAscending);
        updateSortIcon();


        // Chooses the starting directory. With flag 0 the value is split into a parent directory
        // and a file name that pre-fills the field; otherwise it is taken as a directory. Either
        // way a directory that does not exist is replaced by the storage root plus "/" and
        // sdcardFolder, which is also used when no default was given.
        if (defaultFileOrPath.length() != 0) {
            if (flag == 0)    //default file including path
            {
                currentPath = GeneralUtils.getParentPath(defaultFileOrPath);
                defaultFileName = GeneralUtils.getFileName(defaultFileOrPath);
                boolean bExist = FileUtils.isDirectory(currentPath);
                if (!bExist) {
                    currentPath = ((Environment.getExternalStorageDirectory()).toString()) + "/" + sdcardFolder;
                }
            } else            //defon = only path
            {
                currentPath = defaultFileOrPath;
                defaultFileName = "";

                boolean bExist = FileUtils.isDirectory(currentPath);
                if (!bExist) {
                    currentPath = ((Environment.getExternalStorageDirectory()).toString()) + "/" + sdcardFolder;
                }
            }
        } else {
            currentPath = ((Environment.getExternalStorageDirectory()).toString()) + "/" + sdcardFolder;;
            defaultFileName = "";
        }

        pathLabel.setText(currentPath);


        if (defaultFileName.length() != 0) {
            filenameInput.setText(defaultFileName);
        }

        final ArrayList<String> str = new ArrayList<String>();
        str.add("config.txt");     //ignore config.txt file
        // First listing; the adapter is created once over the same list, and the sort call after
        // it applies the saved order.
        FileUtils.listFiles(currentPath, fileFilter, str, fileEntries);
        fileListAdapter = new FileListAdapter(this, fileEntries);
        fileListView.setAdapter(fileListAdapter);
        OnAscendToggleBtn_Click(null);              //do sorting

        //event
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        fileListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                startSelection(position);
                return true;
            }
        });

        //sort by
        initialSortPosition=Preferences.getSortPosition(context);
        // The saved position is selected before the listener is attached.
        sortSpinner.setSelection(initialSortPosition);
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v("start selected", String.valueOf(position));

                boolean bAscending = sortOrderToggle.isChecked();
                // Uses the same position-to-key mapping as OnAscendToggleBtn_Click, and also
                // changes the filter button icon to show the chosen key; it notifies the adapter
                // without calling refresh.
                switch (position) {
                    case 0:     //sort by name
                        sortByName(bAscending);
                        filterButton.setImageResource(R.drawable.fm_sort_name);
                        break;
                    case 1:     //sort by type
                        sortByType(bAscending);
                        filterButton.setImageResource(R.drawable.fm_sort_type);
                        break;
                    case 2:     //sort by size
                        sortBySize(bAscending);
                        filterButton.setImageResource(R.drawable.fm_sort_size);
                        break;
                    case 3:     //sort by date
                        sortByDate(bAscending);
                        filterButton.setImageResource(R.drawable.fm_sort_date);
                        break;
                }
                fileListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //upper dir event
        updirButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String parent_name = PathUtils.getParentPath(currentPath);
                // A parent equal to the current path means the top has been reached, so nothing
                // changes.
                if (parent_name.equalsIgnoreCase(currentPath)) return;

                currentPath = parent_name;       //go to parent folder
                pathLabel.setText(currentPath);
                // Resets the folder spinner to its first entry, which that spinner's listener
                // ignores.
                folderSpinner.setSelection(0);
                ArrayList<String> str = new ArrayList<String>();
                str.add("config.txt");
                FileUtils.listFiles(currentPath, fileFilter, str, fileEntries);
                OnAscendToggleBtn_Click(null);
            }
        });

        folderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Entry 0 is only a label. Entry 1 goes to getSdcardRoot, entry 2 to the external
                // storage root, and any later entry to the public Downloads directory.
                if (position==0) return;        //just first item display


                if (position==1) currentPath = getSdcardRoot();
                else if (position==2) currentPath = new File(Environment.getExternalStorageDirectory().toString()).toString();
                else currentPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

                pathLabel.setText(currentPath);
                ArrayList<String> str = new ArrayList<String>();
                str.add("config.txt");
                FileUtils.listFiles(currentPath, fileFilter, str, fileEntries);
                OnAscendToggleBtn_Click(null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The filter button just opens the sort spinner's drop-down, so picking a key goes
                // through the spinner's listener.
                sortSpinner.performClick();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fm_main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Writes each sort setting back only if it differs from the value read in onCreate.
        super.onDestroy();

        int sortPosition = sortSpinner.getSelectedItemPosition();
        if (sortPosition!=initialSortPosition) Preferences.setSortPosition(context,sortPosition);

        boolean bAscending = sortOrderToggle.isChecked();
        if (bAscending!=initialAscending) Preferences.setAscending(context,bAscending);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the select-all item is handled, yet true is returned for every item.
        if (id == R.id.menu_select_all) {
            selectAll();
        }

        return true;
    }



}
