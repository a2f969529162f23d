/*
 * Tracks one current directory on disk and lets callers move through it: go into a child by name,
 * step up to the parent, or replace it outright. Creating a file or folder and listing entries all
 * resolve against that same current directory, so what those calls do depends on the navigation
 * done before them.
 */
package com.fennolor.cleanerboosterapp.filemanager.browser;

import android.content.Context;

import com.fennolor.cleanerboosterapp.filemanager.FileEntry;
import com.fennolor.cleanerboosterapp.filemanager.util.ClipboardActions;
import com.fennolor.cleanerboosterapp.filemanager.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * A class for browsing files
 */
public class FileBrowser implements ClipboardActions {

    private File currentDir;
    private Context context;

    public FileBrowser(File path, Context c) {
        this.context = c;
        this.currentDir = path;
    }

    public File getCurrentDir() {
        return currentDir;
    }

    public void setCurrentDir(File newDir) {
        this.currentDir = newDir;
    }

    /**
     * No check is made that the child exists or is a directory; the new path is taken as it is.
     */
    public void enterChild(String name) {
        this.currentDir = new File(currentDir, name);
    }

    /**
     * Returns false and stays put at the filesystem root or when the absolute path equals one of
     * the storage roots reported by FileUtils, so navigation cannot climb above a storage volume.
     */
    public boolean navigateUp() {
        if (currentDir.getParentFile() == null || currentDir.getAbsolutePath().equals(FileUtils.getExternalPath())
                || currentDir.getAbsolutePath().equals(FileUtils.getInternalPath())
                || currentDir.getAbsolutePath().equals(FileUtils.getSecondaryStoragePath(context))) {
            return false;
        }
        currentDir = currentDir.getParentFile();
        return true;
    }

    /**
     * Returns false when anything, file or folder, already exists under that name; otherwise it
     * returns mkdir's result, which is also false if the parent is missing.
     */
    public boolean createDirectory(String name) {
        File f = new File(currentDir, name);
        if (!f.exists()) {
            return f.mkdir();
        }
        return false;
    }

    /**
     * Follows the same rule as createDirectory; an IOException is printed and reported as false.
     */
    public boolean createFile(String name) {
        File f = new File(currentDir, name);
        if (!f.exists()) {
            try {
                return f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Wraps each entry of the current directory in a FileEntry, in whatever order listFiles gives.
     * A null directory, or one listFiles cannot read and so returns null for, yields an empty
     * vector rather than null.
     */
    public Vector<FileEntry> listItems() {
        Vector<FileEntry> items = new Vector<FileEntry>();
        if (currentDir != null) {
            File[] files = currentDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    items.add(new FileEntry(file));
                }
            }
        }
        return items;

    }
}
