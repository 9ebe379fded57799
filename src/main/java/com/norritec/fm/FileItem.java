/*
 * Describes one entry of a folder listing, either a file with its size or a folder with its item
 * count. Static helpers read and change the selected flag across a list of entries. setFileData or
 * setFolderData fill an entry, and getSizeText and getDateText turn its size and time into display
 * text. The nested comparators sort such a list by name, size, date or extension, ascending or
 * descending. Every one of them puts folders before files in both directions and only orders
 * within each group.
 */
package com.norritec.fm;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;

public class FileItem  {

    public String name;
    /**
     * Last modified time in milliseconds since the epoch, which is how getDateText formats it.
     */
    public long lastModified;
    /**
     * Byte count for files. setFolderData sets it to 0, so folders never compare by real size.
     */
    public long size;
    /**
     * Number of entries inside a folder. setFileData leaves it unchanged, so a reused object keeps
     * an old count.
     */
    public long itemCount;
    public boolean isFolder;
    /**
     * Selection flag read and written by the static helpers below.
     */
    public boolean selected;

    /**
     * Counts entries with selected set, folders included; an empty list gives 0.
     */
    public static int countSelected(ArrayList<FileItem> list) {
        int i, ret = 0;

        for (i=0; i< list.size(); i++) {
            if (list.get(i).selected) ret++;
        }

        return ret;
    }

    /**
     * Name of the first selected entry in list order, or "" when nothing is selected.
     */
    public static String getFirstSelectedName(ArrayList<FileItem> list) {
        String ret = "";
        for (int i=0; i< list.size(); i++) {
            if (list.get(i).selected) {
                ret = list.get(i).name;
                break;
            }
        }
        return ret;
    }

    /**
     * Index of the first selected entry, or -1 when nothing is selected or the list is empty.
     */
    public static int getFirstSelectedIndex(ArrayList<FileItem> list) {
        int ret = -1;
        for (int i=0; i< list.size(); i++) {
            if (list.get(i).selected) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    /**
     * Sets or clears selected on files only. Folders are skipped, so their flag keeps whatever
     * value it had.
     */
    public static void setAllSelected(ArrayList<FileItem> list, boolean allSel) {
        for (int i=0; i<list.size(); i++) {
            FileItem f = list.get(i);
            if (f.isFolder) continue;
            f.selected = allSel;
            list.set(i,f);
        }
    }

    public FileItem(){

    }

    //***************************************************************
    //*
    //* getSizeText
    //* Convert File size in m / k  / G   format
    //***************************************************************
    public String getSizeText() {
        String ret = "";

        // Units step by 1024: 1536 bytes gives "1.5 kB", 3145728 gives "3.0 MB", and anything
        // below 1024 shows as whole bytes such as "512 B". The default locale is used, so the
        // decimal separator may be a comma.
        if (size >= 1024*1024*1024) {
            ret = String.format("%.1f GB", (double)size/(1024.0*1024.0*1024.0));
        }
        else if (size >= 1024*1024) {
            ret = String.format("%.1f MB", (double)size/(1024.0*1024.0));
        }
        else if (size >= 1024) {
            ret = String.format("%.1f kB", (double) size/1024.0);
        }
        else {
            ret = String.format("%d B", size);
        }
        return ret;
    }

    //***************************************************************
    //*
    //* setFileData
    //* param : rel_filename = base filename NOT full path
    //***************************************************************
    public void setFileData(String rel_filename, long lastmodified, long fileSize) {
        // Marks the entry as a file. rel_filename is only the base name, which the comparators and
        // selection helpers use as it is.
        this.name = rel_filename;
        this.lastModified = lastmodified;
        this.size = fileSize;
        isFolder = false;
    }

    //***************************************************************
    //*
    //* setFolderData
    //* param : rel_filename = base filename NOT full path
    //***************************************************************
    public void setFolderData(String rel_filename, long lastmodified, long items_size) {
        // Marks a folder: size is forced to 0, and items_size becomes itemCount.
        this.name = rel_filename;
        this.lastModified = lastmodified;
        this.size = 0;
        this.itemCount = items_size;
        this.isFolder = true;
    }


    //***************************************************************
    //*
    //* getDateText
    //* Convert Unix epoch time into human readable time
    //***************************************************************
    public String getDateText() {
        String ret = "";
        // Uses the default locale's date and time style; format receives the long boxed as a
        // Number of milliseconds.
        DateFormat format = DateFormat.getDateTimeInstance();
        ret = format.format(lastModified);
        return ret;
    }


    //***************************************************************
    //*
    //* Compare class
    //*
    //***************************************************************

    public static class NameAscComparator implements Comparator<FileItem>
    {

        @Override
        public int compare(FileItem left, FileItem right) {
            // Folders always come before files. Within the same kind, names compare ignoring case,
            // so "b" sorts after "A".
            if (left.isFolder == right.isFolder) {
                return left.name.compareToIgnoreCase(right.name);
            }
            else  {
                if (left.isFolder) return -1;
                else return 1;
            }
        }
    }

    public static class SizeAscComparator implements Comparator<FileItem>
    {
        @Override
        public int compare(FileItem left, FileItem right) {
            // Entries of the same kind compare by size, smallest first. Folders all have size 0,
            // so they tie with each other.
            if (left.isFolder == right.isFolder) {
                if (left.size > right.size )        return 1;
                else if (left.size == right.size )  return 0;
                else                                return -1;
            }
            else  {
                if (left.isFolder) return -1;
                else return 1;
            }
        }
    }

    public static class DateAscComparator implements Comparator<FileItem>
    {

        @Override
        public int compare(FileItem left, FileItem right) {
            // Entries of the same kind compare by lastModified, oldest first.
            if (left.isFolder == right.isFolder) {
                if (left.lastModified > right.lastModified )        return 1;
                else if (left.lastModified == right.lastModified )  return 0;
                else                                return -1;
            }
            else  {
                if (left.isFolder) return -1;
                else return 1;
            }
        }
    }

    public static class ExtensionAscComparator implements Comparator<FileItem>
    {

        @Override
        public int compare(FileItem left, FileItem right) {
            if (left.isFolder == right.isFolder) {
                // The extension is the text after the last dot. With no dot, lastIndexOf gives -1,
                // the +1 makes it 0, and the whole name is used, so "readme" is compared as
                // "readme" against "txt" from "a.txt". Folders in the same group are compared this
                // way too.
                String ext_left = left.name.substring(left.name.lastIndexOf(".")+1);
                String ext_right = right.name.substring(right.name.lastIndexOf(".")+1);
                return  ext_left.compareToIgnoreCase(ext_right);
            }
            else  {
                if (left.isFolder) return -1;
                else return 1;
            }
        }
    }

    public static class NameDescComparator implements Comparator<FileItem>
    {

        @Override
        public int compare(FileItem left, FileItem right) {
            if (left.isFolder == right.isFolder) {
                // Only the name order is negated. The folder-first rule below stays, so descending
                // lists still start with folders.
                return -left.name.compareToIgnoreCase(right.name);
            }
            else  {
                if (left.isFolder) return -1;
                else return 1;
            }
        }
    }

    public static class SizeDescComparator implements Comparator<FileItem>
    {

        @Override
        public int compare(FileItem left, FileItem right) {
            int ret = 0;
            if (left.isFolder == right.isFolder) {
                if (left.size > right.size )          ret = 1;
                else if (left.size == right.size )    ret = 0;
                else                                  ret = -1;
                // Negating the ascending result gives largest first within each kind.
                return -ret;
            }
            else  {
                if (left.isFolder) return -1;
                else return 1;
            }
        }
    }

    public static class DateDescComparator implements Comparator<FileItem>
    {

        @Override
        public int compare(FileItem left, FileItem right) {
            if (left.isFolder == right.isFolder) {
                // Signs are swapped directly rather than negated, giving newest first within each
                // kind.
                if (left.lastModified > right.lastModified )        return -1;
                else if (left.lastModified == right.lastModified )  return 0;
                else                                return 1;
            }
            else  {
                if (left.isFolder) return -1;
                else return 1;
            }
        }
    }

    public static class ExtensionDescComparator implements Comparator<FileItem>
    {

        @Override
        public int compare(FileItem left, FileItem right) {
            if (left.isFolder == right.isFolder) {
                String ext_left = left.name.substring(left.name.lastIndexOf(".")+1);
                String ext_right = right.name.substring(right.name.lastIndexOf(".")+1);
                // Reverse of ExtensionAscComparator within each kind, with the same rule for names
                // without a dot.
                return  -ext_left.compareToIgnoreCase(ext_right);
            }
            else  {
                if (left.isFolder) return -1;
                else return 1;
            }
        }
    }




}
