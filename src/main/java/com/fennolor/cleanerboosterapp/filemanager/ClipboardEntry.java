/*
 * Serializable holder pairing one File with selected and marked flags, read and set through plain
 * accessors; file stays null until setFile, and ClipboardGroup keeps a Vector of these.
 */
package com.fennolor.cleanerboosterapp.filemanager;

import java.io.File;
import java.io.Serializable;

public class ClipboardEntry implements Serializable {
    private boolean selected = false;
    private File file = null;
    private boolean marked = false;

    public File getFile()
    {
        return this.file;
    }

    public void setFile(File file)
    {
        this.file = file;
    }

    public void setSelected(boolean status)
    {
        this.selected = status;
    }

    public void setMarked(boolean marked)
    {
        this.marked = marked;
    }

    public boolean isSelected()
    {
        return this.selected;
    }

    public boolean isMarked()
    {
        return this.marked;
    }
}
