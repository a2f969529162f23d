/*
 * Pairs a File with a selection flag and with a label, size and modification time that callers set
 * separately; the constructor stores only the file, so the rest start as false, empty and zero.
 */
package com.fennolor.cleanerboosterapp.filemanager;

import java.io.File;

public class FileEntry
{
	private File file;
	private boolean selected=false;
	private String label="";
	private long size=0;
	private long lastModified=0;
	public FileEntry(File file)
	{
		this.file=file;
	}
	public File getFile()
	{
		return file;
	}
	public void setSize(long size){this.size=size;}
	public void setLabel(String label){this.label=label;}
	public void setSelected(boolean selected){this.selected=selected;}
	public void setLastModified(long lastModified){this.lastModified = lastModified;}
	public boolean isSelected(){return this.selected;}
	public long getSize(){return this.size;}
	public long getLastModified(){return this.lastModified;}
	public String getLabel(){return this.label;}
}
