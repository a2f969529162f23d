/*
 * Serializable named group of ClipboardEntry objects with checked, open and forMove flags.
 * Serializing it also writes every entry, which works because ClipboardEntry and File are both
 * Serializable.
 */
package com.fennolor.cleanerboosterapp.filemanager;

import java.io.Serializable;
import java.util.Vector;

public class ClipboardGroup implements Serializable {
    private boolean checked = false;
    private String name = "";
    private boolean open = false;
    private boolean forMove = false;
    /**
     * Null until setFiles; getFiles returns this same Vector, so changes made through it change
     * the group.
     */
    private Vector<ClipboardEntry> files = null;

    public void setName(String name)
    {
        this.name = name;
    }

    public void setFiles(Vector<ClipboardEntry> files)
    {
        this.files = files;
    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }

    public boolean isChecked()
    {
        return this.checked;
    }

    public String getName()
    {
        return this.name;
    }

    public void setOpen(boolean status)
    {
        this.open = status;
    }

    public Vector<ClipboardEntry> getFiles()
    {
        return this.files;
    }

    public void setForMove(boolean status)
    {
        this.forMove = status;
    }

    public boolean isOpen()
    {
        return this.open;
    }

    public boolean isForMove()
    {
        return this.forMove;
    }
}
