/*
 * Presents clipboard groups in an expandable list. Each group header has a select-all checkbox,
 * and each group's children are rows of two file thumbnails followed by one final row of paste and
 * clear buttons. getChildrenCount and getChildView agree on that row layout. bindChildItem maps a
 * row and slot back to a file index, shows a folder or type icon at once and starts an AsyncTask
 * that decodes a real thumbnail. Selection lives in the ClipboardEntry and ClipboardGroup objects;
 * the listeners change it, set thumbnailsDisabled and call notifyDataSetChanged to rebind.
 * Subclasses decide what pasting and clearing do through onPasteItem and onRemoveItem.
 */
package com.fennolor.cleanerboosterapp.filemanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.filemanager.util.ClipboardActions;
import com.fennolor.cleanerboosterapp.filemanager.util.FileUtils;
import com.fennolor.cleanerboosterapp.filemanager.util.IconLoader;
import com.fennolor.cleanerboosterapp.filemanager.util.PrefsHelper;
import com.fennolor.cleanerboosterapp.filemanager.views.CustmImgViewForRiteSideList;

import java.util.Vector;

abstract public class FileClipboardAdapter extends BaseExpandableListAdapter implements ClipboardActions
{
	private Context context=null;
	private Vector<ClipboardGroup> items=null;
	/**
	 * Number of file slots per child row. getChildView binds exactly two slots per row, at
	 * childPosition*itemsPerRow and the one after it, so a larger value here would leave files
	 * unshown.
	 */
	private int itemsPerRow=2;
	private PackageManager packageManager=null;
	/**
	 * Apps backup folder path, read from preferences once at construction; bindChildItem gives
	 * this folder and its parent their own icons.
	 */
	private String backupFolder="";
	private int sdkVersion=0;
	/**
	 * One retriever shared by every audio thumbnail task this adapter starts.
	 */
	private MediaMetadataRetriever metadataRetriever=null;
	/**
	 * Target thumbnail size; image decoding divides the larger image side by a tenth of this to
	 * pick the sample size.
	 */
	private int thumbSize;
	/**
	 * When true, a rebound thumbnail keeps the image it already shows instead of first being reset
	 * to the type icon; both selection listeners set it before calling notifyDataSetChanged, and
	 * post thumbnailsEnabled to clear it once that rebind is laid out, so that a slot recycled
	 * for another file later starts again from its own icon.
	 */
	private boolean thumbnailsDisabled=false;
	private final Runnable thumbnailsEnabled=new Runnable()
	{
		@Override
		public void run()
		{
			setThumbnailsDisabled(false);
		}
	};

	public FileClipboardAdapter(Context context,Vector<ClipboardGroup> items,int thumbSize)
	{
		this.context=context;
		this.setItems(items);
		this.packageManager=context.getPackageManager();
		this.thumbSize=thumbSize;
		backupFolder=PrefsHelper.getString("appsBackupFolder",context);
		sdkVersion= Build.VERSION.SDK_INT;
		metadataRetriever=new MediaMetadataRetriever();
	}

	public Vector<ClipboardGroup> getItems()
	{
		return this.items;
	}

	public void setItems(Vector<ClipboardGroup> items)
	{
		this.items = items;
	}

	public void setThumbnailsDisabled(boolean thumbnailsDisabled)
	{
		this.thumbnailsDisabled = thumbnailsDisabled;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return this.getItems().get(groupPosition).getFiles().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		int childrenCount=0;
		int itemsCount=this.getItems().get(groupPosition).getFiles().size();
		// Rounds the file count up to whole rows: 5 files give 5/2=2 rows plus 1 for the odd file,
		// and the button row makes 4; an empty group gets only the button row.
		if(itemsCount%this.itemsPerRow==0)
			childrenCount=itemsCount/this.itemsPerRow;
		else childrenCount=(itemsCount/this.itemsPerRow)+1;
		// one extra row for the paste/clear buttons
		childrenCount+=1;
		return childrenCount;
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return this.getItems().get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return this.getItems().size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition,boolean isExpanded,View currentView,ViewGroup parent)
	{
		ClipboardGroup clipGroup=this.getItems().get(groupPosition);
		if(currentView==null)
			currentView=LayoutInflater.from(context).inflate(R.layout.file_m_clipboard_group_item,null);
		CheckBox topCheck=(CheckBox)currentView.findViewById(R.id.clipGroupItemCheck);
		TextView moveCopyLabel=(TextView)currentView.findViewById(R.id.itemsForMovePaste);
		// The group's forMove flag selects the mode here and in getChildView: true labels the
		// group for moving and uses the move button with operation 765, false labels it for
		// copying and uses the paste button with 987.
		if(clipGroup.isForMove()){
			moveCopyLabel.setText("( Items to Move )");
		}else {
			moveCopyLabel.setText("( Items to Copy )");
		}
		TextView headerText=(TextView)currentView.findViewById(R.id.clipGroupItemText);
		ImageView ivHideShowArrow=(ImageView)currentView.findViewById(R.id.clipGroupItemHideShowArrow);
		// Expansion is driven by the group's open flag rather than kept by the list: open
		// groups are expanded with the hide arrow, others collapsed, and every rebind applies this
		// again.
		if(clipGroup.isOpen())
		{
			((ExpandableListView)parent).expandGroup(groupPosition);
			ivHideShowArrow.setImageResource(R.drawable.clipboard_header_hide_list);
		}
		else
		{
			((ExpandableListView)parent).collapseGroup(groupPosition);
			ivHideShowArrow.setImageResource(R.drawable.clipboard_header_show_list);
		}
		headerText.setText(clipGroup.getName());
		// The old listener is removed before setChecked so that restoring the state of a recycled
		// view cannot fire the previous binding's listener and select or clear a whole group.
		topCheck.setOnCheckedChangeListener(null);
		topCheck.setChecked(clipGroup.isChecked());
		topCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
			{
				Vector<ClipboardEntry> files=clipGroup.getFiles();
				if(isChecked)
				{
					clipGroup.setChecked(true);
					for(ClipboardEntry temp:files)
						temp.setSelected(true);
				}
				else
				{
					clipGroup.setChecked(false);
					for(ClipboardEntry temp:files)
						temp.setSelected(false);
				}
				// The group flag and every entry now match the box, and the rebind keeps existing
				// thumbnails instead of resetting them to type icons.
				setThumbnailsDisabled(true);
				notifyDataSetChanged();
				buttonView.post(thumbnailsEnabled);
			}
		});
		return currentView;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition,int childPosition)
	{
		return true;
	}

	@Override
	public View getChildView(final int groupPosition,final int childPosition,boolean isLastChild,View currentView,ViewGroup parent)
	{
		if(isLastChild)
		{
			// Both row layouts come back through the same recycled view; the tag records which
			// layout a view holds, and a view of the other kind is inflated afresh.
			if(currentView==null || currentView.getTag().equals("ObjBeforeLast"))
			{
				currentView=LayoutInflater.from(context).inflate(R.layout.file_m_clipboard_paste_xml,null);
				currentView.setTag("lastObj");
			}
			ImageView clearButton=(ImageView)currentView.findViewById(R.id.clipClearButton);
			ImageView pasteButton=(ImageView)currentView.findViewById(R.id.clipPasteButton);
			if(!getItems().get(groupPosition).isForMove())
			{
				pasteButton.setImageResource(R.drawable.selector_clipboard_paste_button);
			}
			else
			{
				pasteButton.setImageResource(R.drawable.selector_clipboard_move_button);
			}
			pasteButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if(!getItems().get(groupPosition).isForMove())
					{
						onPasteItem(items.get(groupPosition),987);
					}
					else
					{
						onPasteItem(items.get(groupPosition),765);
					}
				}
			});
			clearButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Clear passes the whole group to onRemoveItem; which entries are removed is
					// left to the subclass.
					onRemoveItem(items.get(groupPosition));
				}
			});
		}
		else
		{
			if(currentView==null || currentView.getTag().equals("lastObj"))
			{
				currentView=LayoutInflater.from(context).inflate(R.layout.file_m_clipboard_subgroup_item,null);
				currentView.setTag("ObjBeforeLast");
			}
			// Code to set first child
			LinearLayout clickLayout1=(LinearLayout)currentView.findViewById(R.id.clipSubgroupClick1);
			CustmImgViewForRiteSideList thumbnail1=(CustmImgViewForRiteSideList)currentView.findViewById(R.id.custmImgViewForRiteSideList1);
			TextView itemText1=(TextView)currentView.findViewById(R.id.clipSubgroupItemText1);
			// Row childPosition holds files 2*childPosition and 2*childPosition+1; for example,
			// row 2 shows files 4 and 5.
			bindChildItem(clickLayout1,thumbnail1,itemText1,(childPosition*itemsPerRow),false,groupPosition);
			LinearLayout clickLayout2=(LinearLayout)currentView.findViewById(R.id.clipSubgroupClick2);
			CustmImgViewForRiteSideList thumbnail2=(CustmImgViewForRiteSideList)currentView.findViewById(R.id.custmImgViewForRiteSideList2);
			TextView itemText2=(TextView)currentView.findViewById(R.id.clipSubgroupItemText2);
			// With an odd file count the last file row has no second file. For 5 files
			// getChildrenCount returns 4, so row 2 is the last file row, and 5%2==1 hides slot 5,
			// which would be out of range.
			boolean hideSecond=(childPosition==getChildrenCount(groupPosition)-2) && (getItems().get(groupPosition).getFiles().size()%itemsPerRow==1);
			bindChildItem(clickLayout2,thumbnail2,itemText2,(childPosition*itemsPerRow)+1,hideSecond,groupPosition);
		}
		return currentView;
	}
	
	/**
	 * Binds one slot. A hidden slot is blanked, a folder gets a fixed icon at once, and a file
	 * gets a type icon plus a background decode whose task is stored in the thumbnail's tag.
	 */
	private void bindChildItem(LinearLayout clickLayout,CustmImgViewForRiteSideList thumbnail,final TextView itemText,int itemPosition,boolean hideItem,final int groupPosition)
	{
		// A recycled thumbnail may still have a decode running for the file it showed before.
		// Cancelling that task keeps its late result off this slot, because a cancelled AsyncTask
		// does not run onPostExecute.
		if(thumbnail.getTag()!=null)
			((AsyncTask<Void,Void,Object[]>)thumbnail.getTag()).cancel(true);
		if(hideItem)
		{
			thumbnail.setImage(null,0,false);
			itemText.setText("");
		}
		else
		{
			final ClipboardEntry entry=this.getItems().get(groupPosition).getFiles().get(itemPosition);
			itemText.setText(entry.getFile().getName());
			if(entry.getFile().isDirectory())
			{
				// The folder one level above backupFolder and backupFolder itself get distinct
				// icons; every other folder gets the generic one.
				if(entry.getFile().getAbsolutePath().equals(backupFolder.substring(0,backupFolder.lastIndexOf("/"))))
					thumbnail.setImage(IconLoader.loadBitmap(context,R.drawable.ic_my_app_main_folder),0,false);
				else if(entry.getFile().getAbsolutePath().equals(backupFolder))
					thumbnail.setImage(IconLoader.loadBitmap(context,R.drawable.ic_backup_folder),0,false);
				else
					thumbnail.setImage(IconLoader.loadBitmap(context,R.drawable.folder_icon),0,false);
				if(entry.isSelected())
					thumbnail.setSelectedToDraw(true);
				else thumbnail.setSelectedToDraw(false);
			}
			else
			{
				thumbnail.setTag(new AsyncTask<Void,Void,Object[]>()
				{
					@Override
					protected void onPreExecute()
					{
						// Unless thumbnails are disabled, the type icon appears at once and
						// remains if the background decode produces no bitmap.
						if(!thumbnailsDisabled)
							thumbnail.setImage(IconLoader.loadBitmap(context,FileUtils.getIconForItem(new FileEntry(entry.getFile()))),0,false);
						if(entry.isSelected())
							thumbnail.setSelectedToDraw(true);
						else thumbnail.setSelectedToDraw(false);
					}
					@Override
					protected Object[] doInBackground(Void[] params)
					{
						Bitmap temp=null;
						int rotation=0;
						// String concatenation turns a null category into the text null, so
						// toLowerCase and contains still work and no branch matches.
						String mimeStr=(""+FileUtils.getMimeCategory(entry.getFile().getAbsolutePath())).toLowerCase();
						if(mimeStr.contains("image") || mimeStr.contains("img_vector_psd"))
						{
							BitmapFactory.Options options=new BitmapFactory.Options();
							// This first pass reads only the dimensions, so the sample size can be
							// chosen before any pixels are allocated.
							options.inJustDecodeBounds=true;
							BitmapFactory.decodeFile(entry.getFile().getAbsolutePath(),options);
							int maxSize=options.outHeight>options.outWidth?options.outHeight:options.outWidth;
							// Example: a 4000x3000 image with thumbSize 200 gives 4000/(int)20 =
							// 200 as inSampleSize.
							options.inSampleSize=maxSize/(int)(FileClipboardAdapter.this.thumbSize*0.1f);
							options.inJustDecodeBounds=false;
							temp=BitmapFactory.decodeFile(entry.getFile().getAbsolutePath(),options);
							// The rotation travels with the bitmap so applyThumbnail can hand it
							// to the view.
							rotation=FileUtils.getImageRotation(entry.getFile(),context);
						}
						else if(mimeStr.contains("audio"))
						{
							try
							{
								metadataRetriever.setDataSource(entry.getFile().getAbsolutePath());
								byte[] data=metadataRetriever.getEmbeddedPicture();
								temp=BitmapFactory.decodeByteArray(data,0,data.length);
							}
							catch(Exception e)
							{
								// unreadable file or no embedded artwork: keep the default icon
							}
						}
						else if(mimeStr.contains("video"))
						{
							temp=ThumbnailUtils.createVideoThumbnail(entry.getFile().getAbsolutePath(),MediaStore.Images.Thumbnails.MICRO_KIND);
						}
						else if(mimeStr.contains("application"))
						{
							PackageInfo packageInfo=packageManager.getPackageArchiveInfo(entry.getFile().getAbsolutePath(),PackageManager.GET_ACTIVITIES);
							if(packageInfo!=null)
							{
								final ApplicationInfo appInfo=packageInfo.applicationInfo;
								// Pointing both source paths at the archive lets loadIcon read the
								// icon from a package file that is not installed.
								if(sdkVersion>=Build.VERSION_CODES.FROYO)
								{
									appInfo.sourceDir=entry.getFile().getAbsolutePath();
									appInfo.publicSourceDir=entry.getFile().getAbsolutePath();
								}
								Drawable drawable=appInfo.loadIcon(packageManager);
								if(drawable!=null)
								{
									temp=FileUtils.drawableToBitmap(drawable);
								}
							}
						}
						// The bitmap may be null. The rotation is boxed as an Integer, and
						// applyThumbnail casts it back.
						return new Object[]{temp,rotation};
					}
					@Override
					protected void onPostExecute(Object[] temp)
					{
						applyThumbnail(temp);
					}
					protected void applyThumbnail(Object[] data)
					{
						// A null bitmap leaves the icon set in onPreExecute. Package icons are
						// passed with false as the last argument and all other thumbnails with
						// true.
						if(data[0]!=null)
						{
							// check whether the entry is an app package
							String mimeStr=""+FileUtils.getMimeCategory(entry.getFile().getAbsolutePath());
							if(mimeStr.toLowerCase().contains("application")){
								thumbnail.setImage((Bitmap)data[0],(Integer)data[1],false);
							}
							else{
								thumbnail.setImage((Bitmap)data[0],(Integer)data[1],true);
							}
						}
					}
				}.execute());
			}
			thumbnail.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v){
					// Deselecting unchecks the group only once no entry in it is still selected;
					// selecting any entry checks the group at once, so a checked header means at
					// least one file is selected.
					if(entry.isSelected()){
						entry.setSelected(false);
						boolean isAllUnselected = true;
						for(ClipboardEntry f:getItems().get(groupPosition).getFiles()){
							if(f.isSelected()){
								isAllUnselected = false;
								break;
							}
						}
						if(isAllUnselected){
							getItems().get(groupPosition).setChecked(false);
						}
					}else{
						entry.setSelected(true);
						getItems().get(groupPosition).setChecked(true);
					}
					setThumbnailsDisabled(true);
					notifyDataSetChanged();
					v.post(thumbnailsEnabled);
				}
			});
		}
	}

	/**
	 * Called by a group's clear button with that group.
	 */
	abstract protected void onRemoveItem(ClipboardGroup item);
	/**
	 * Called by a group's paste button; operation is 987 when the group is labelled for copying
	 * and 765 when labelled for moving.
	 */
	abstract protected void onPasteItem(ClipboardGroup item, int operation);
}
