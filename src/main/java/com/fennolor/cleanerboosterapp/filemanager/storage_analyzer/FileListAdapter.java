/*
 * Binds a Vector of FileEntry items to list rows that show each item's name, formatted size,
 * direct folder and file counts for folders, a background bar for its share of totalSize, and an
 * icon. getView fills in the text and the bar at once, then starts one AsyncTask per row. Its
 * onPreExecute sets a placeholder icon on the UI thread, doInBackground decodes a real thumbnail
 * for images, audio cover art, videos or APKs, and onPostExecute draws it. The task is kept in the
 * row's tag, so rebinding a recycled row cancels it first. The adapter's Context must be a
 * StorageDisplayScreenActivity, whose delete button and isBackEnabled flag steer the rows.
 */
package com.fennolor.cleanerboosterapp.filemanager.storage_analyzer;

import android.annotation.SuppressLint;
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
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.filemanager.util.ClipboardActions;
import com.fennolor.cleanerboosterapp.filemanager.util.FileUtils;
import com.fennolor.cleanerboosterapp.filemanager.util.IconLoader;
import com.fennolor.cleanerboosterapp.filemanager.util.PrefsHelper;
import com.fennolor.cleanerboosterapp.filemanager.FileEntry;
import com.fennolor.cleanerboosterapp.filemanager.views.CustomImageViewForGridList;

import java.io.File;
import java.util.Vector;

public class FileListAdapter  extends ArrayAdapter implements ClipboardActions {

	/**
	 * The same Vector that is handed to the superclass; getCount and every position lookup in
	 * getView read it directly.
	 */
	private Vector<FileEntry> fileItems = null;
	private PackageManager packageManager = null;
	/**
	 * A quarter of this value is the target edge used to work out the image sample size in
	 * loadThumbnail.
	 */
	private int thumbnailSize = 0;
	private int sdkVersion = 0; //API Level of the system
	/**
	 * The denominator of each row's bar fraction; when it is 0, every bar stays empty.
	 */
	private long totalSize = 0; //Total size of parent directory
	/**
	 * Compared with folder paths to pick special icons; the part before its last '/' marks the
	 * app's main folder.
	 */
	private String backupFolderPath = ""; //Path of backup folder
	private boolean selectionMode = false; //Selection mode flag
	/**
	 * A single retriever is reused by the audio branch of every row's background task.
	 */
	private MediaMetadataRetriever metadataRetriever = null; //Metadata retriever
	
	public FileListAdapter(Context context, int textViewResourceId,
			Vector<FileEntry> data, int thumbSize, long size) {
		
		super(context, textViewResourceId, data);
		
		//Config values
		this.fileItems = data;
		this.packageManager = context.getPackageManager();
		this.thumbnailSize = thumbSize;
		this.totalSize = size;
		this.sdkVersion = android.os.Build.VERSION.SDK_INT;
		
		//Read backup folder path
		backupFolderPath = PrefsHelper.getString("appsBackupFolder", context);
		
		//Instantiate metadata retriever
		metadataRetriever = new MediaMetadataRetriever();
	}

	/**
	 * Counts only the direct children, not nested ones; if listFiles returns null, both counts
	 * stay 0. For 2 subfolders and 3 files the text reads "2 Folders  3 Files", with two spaces
	 * from the concatenation.
	 */
	private void showFolderCount(File folder, TextView textView)
	{
		int folders = 0, files = 0, i = 0;
		File[] children = folder.listFiles();
		if (children != null) 
		{
			for (i = 0; i < children.length; i++)
			{
				if (children[i].isDirectory()) 
					folders++;
				else 
					files++;
			}
		}
		
		textView.setText(folders + " Folders " + " " + files + " Files");
	}
	
	//Set selection mode flag
	public void setSelectionMode(boolean flag)
	{
		// When this is true, onPreExecute leaves file icons as they are instead of resetting them
		// to a placeholder.
		this.selectionMode = flag;
	}
	
	//Get selection mode flag
	public boolean getSelectionMode()
	{
		return this.selectionMode;
	}
	@Override
	public int getCount() {
	
		return fileItems.size();
	}
	
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A recycled row may still carry the previous position's running thumbnail task in its
		// tag. Cancelling it below stops that task's onPostExecute from drawing the old item's
		// image into this row.
		View view = convertView;
		
		//If it's not recycled, initialize some attributes
		if (view == null) {
			LayoutInflater vi = LayoutInflater.from(getContext());
			view = vi.inflate(R.layout.file_m_single_file_storage_display, null);
		}
		
		//Cancel previous task if available
		if (view.getTag() != null) {
			((AsyncTask<Void, Void, Object[]>) view.getTag()).cancel(true);
		}
		
		//Get some attributes
		final CheckBox selectionCheckBox = (CheckBox) view.findViewById(R.id.checkBoxStorageDsplay);
		
		//Change selection mode checkbox visibility
		if (((StorageDisplayScreenActivity) getContext()).deleteFilesButton.getVisibility() == View.VISIBLE)
			selectionCheckBox.setVisibility(View.VISIBLE);
		else
			selectionCheckBox.setVisibility(View.GONE);
		
		//Change selection checkbox state		
		if (fileItems.get(position).isSelected() == true)
			selectionCheckBox.setChecked(true);
		else
			selectionCheckBox.setChecked(false);
		
		// Rewritten on every bind because a recycled checkbox may have shown another position
		// before.
		selectionCheckBox.setTag(position);
					
		final CustomImageViewForGridList iconView = (CustomImageViewForGridList) view.findViewById(R.id.fileFolderIcView);
	
		LinearLayout bgLayout = (LinearLayout) view.findViewById(R.id.bgAccToPerLayout);
		final TextView nameView = (TextView) view.findViewById(R.id.fileFolderNameView);
		final TextView sizeView = (TextView) view.findViewById(R.id.fileFolderSizeView);
		final TextView folderChildInfoView = (TextView) view.findViewById(R.id.folderChildCountView);
		
		//Temp UI data
		final boolean isHidden = fileItems.get(position).getFile().getName().trim().startsWith(".");
	
		//Set text
		nameView.setText(fileItems.get(position).getFile().getName());
		
		// For files the field is cleared, since a recycled row may still hold a folder's counts.
		if (fileItems.get(position).getFile().isDirectory() == true) //Folder
			showFolderCount(fileItems.get(position).getFile(), folderChildInfoView);
		else
			folderChildInfoView.setText("");
			
		sizeView.setText(FileUtils.formatSizeWithUnit(fileItems.get(position).getSize()));
		
		// Example: an item of 250 MB with totalSize 1000 MB gives 0.25, so the bar covers a
		// quarter of the row width. The zero check keeps the float division from giving Infinity
		// or NaN.
		float fraction = 0;
		if (this.totalSize != 0)
			fraction = (float) fileItems.get(position).getSize() / (float) this.totalSize;
		else
			fraction = 0;
		PercentBarDrawable bgDrawable = new PercentBarDrawable(fraction);
		
		//Set background drawable using proper method accroding to API level
		if (this.sdkVersion < android.os.Build.VERSION_CODES.JELLY_BEAN)
			bgLayout.setBackgroundDrawable(bgDrawable);
		else
			bgLayout.setBackground(bgDrawable);
		
		//Start AsyncTask for thumbnail
		AsyncTask<Void, Void, Object[]> at = new AsyncTask<Void, Void, Object[]>() {
			
			// Runs on the UI thread before the background work. It resets the icon so that a
			// recycled row does not show the previous item's thumbnail while the new one loads.
			@Override
			protected void onPreExecute() {

				//Reset default icons for Async call
				int iconId = 0;
				
				if (fileItems.get(position).getFile().isDirectory() == true) //Folder
				{
					// For a backupFolderPath of "/storage/app/backup", the folder "/storage/app"
					// gets the main-folder icon.
					if (fileItems.get(position).getFile().getAbsolutePath().equals(backupFolderPath.substring(0, backupFolderPath.lastIndexOf("/"))) == true)
					{
						iconId = R.drawable.ic_my_app_main_folder; //App main folder
					
					}
					else if (fileItems.get(position).getFile().getAbsolutePath().equals(backupFolderPath) == true)
					{
						iconId = R.drawable.ic_backup_folder; //Backup folder	
					}
					else
					{
						// Ordinary folders get the generic folder icon and return early, which
						// skips the shared setImage call at the end.
						iconView.setImage(IconLoader.loadBitmap(getContext(), R.drawable.folder_icon), 0, isHidden, false, false, false);
						return;
					}
				}
				else //Files
				{
					// In selection mode, file rows keep whatever icon they already show.
					if (getSelectionMode() == true)
						return;
					
					iconId = FileUtils.getIconForItem(fileItems.get(position));
				}
				
				iconView.setImage(IconLoader.loadBitmap(getContext(), iconId), 0, isHidden, false, false, false);
				
			}

			// Runs on the worker thread through doInBackground. It returns {Bitmap or null,
			// rotation}. Any exception is printed, and the values reached so far are returned, so
			// the bitmap stays null if nothing was decoded.
			protected Object[] loadThumbnail(Void... params) {
				
				/*
				 * Returned object looks like
				 * Object[] --> {Bitmap, Integer}
				 */
				//Reset values
				int rotation = 0;
				Bitmap bmp = null;
				
				try
				{
					//Load real thumbnail only if enabled
					if (((StorageDisplayScreenActivity) getContext()).isBackEnabled())
					{
						if (fileItems.get(position).getFile().isDirectory() == true) //Folder
						{
							//No thumbnail for folders
						}
						else
						{
							//Get file mime type
							String mime = "" + FileUtils.getMimeCategory(fileItems.get(position).getFile().getAbsolutePath());
							// Prefixing with "" and lowercasing lets the contains checks below
							// match whatever case the category has.
							mime = mime.toLowerCase();

							if (mime.contains("image") == true || mime.contains("img_vector_psd") == true) //Image (thumbnails possible)
								{
									BitmapFactory.Options options = new BitmapFactory.Options();
						            options.inJustDecodeBounds = true; //Get image size
						            BitmapFactory.decodeFile(fileItems.get(position).getFile().getAbsolutePath(), options);
						            // The first decode only reads the dimensions. Example: a
						            // 4000x3000 image with thumbnailSize 400 gives a target of 100
						            // and scale 4000/100 = 40, which the decoder rounds down to a
						            // sample size of 32.
						            int scale = 1;
						            if (options.outHeight > options.outWidth) //Portrait
						            	scale = options.outHeight / (int) (thumbnailSize * 0.25f);
						            else //Landscape
						            	scale = options.outWidth / (int) (thumbnailSize * 0.25f);
						           
						            options.inSampleSize = scale;
						            options.inJustDecodeBounds = false;
						            
						            bmp = BitmapFactory.decodeFile(fileItems.get(position).getFile().getAbsolutePath(), options);
									// The rotation travels with the bitmap and is applied by
									// setImage in drawThumbnail.
									rotation = FileUtils.getImageRotation(fileItems.get(position).getFile(), getContext());
								}
							else if (mime.contains("audio") == true)
							{
								//Set path to metadata retriever
								metadataRetriever.setDataSource(fileItems.get(position).getFile().getAbsolutePath());
								
								//Get picture from metadata
								try
								{
									// getEmbeddedPicture returns null when there is no cover art,
									// so data.length throws and the inner catch leaves bmp null.
									byte [] data = metadataRetriever.getEmbeddedPicture();
									bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
								}
								catch (Exception exp)
								{
									//No embedded picture
								}
							}
							else if (mime.contains("video") == true)
							{
								bmp = ThumbnailUtils.createVideoThumbnail(fileItems.get(position).getFile().getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
							}
							else if (mime.contains("application") == true)	//Android APK file
							{
								// Reads the package info from the archive file itself, without the
								// app being installed.
								final PackageInfo apkInfo = packageManager.getPackageArchiveInfo(fileItems.get(position).getFile().getAbsolutePath(), PackageManager.GET_ACTIVITIES);
	
								if (apkInfo != null)
								{
									ApplicationInfo appInfo = null;
									Drawable dr = null;
									
									appInfo = apkInfo.applicationInfo;
	
									// Pointing both source paths at the archive lets loadIcon take
									// the icon from the uninstalled APK's resources.
									if (sdkVersion >= Build.VERSION_CODES.FROYO)	
									{
										appInfo.sourceDir = fileItems.get(position).getFile().getAbsolutePath();
										appInfo.publicSourceDir =  fileItems.get(position).getFile().getAbsolutePath();
									}
										
									dr = appInfo.loadIcon(packageManager);
									if (dr != null)
										bmp = FileUtils.drawableToBitmap(dr);
								}
							}
						}
					}
						}
	            catch (Exception exp)
				{
					exp.printStackTrace();
				}
				
				return new Object[]{bmp, rotation};
			}
			
			@Override
			protected Object[] doInBackground(Void... params) {
				
				// Delegates to loadThumbnail, so the decoding stays off the UI thread.
				return loadThumbnail(params);
			}
			
			@Override
			protected void onPostExecute(Object[] result) {
	
				drawThumbnail(result);
			}

			// Runs on the UI thread. isBackEnabled is checked again here, and a null bitmap leaves
			// the placeholder from onPreExecute in place. Video, audio, APK and all other types
			// each pass a different set of overlay flags.
			protected void drawThumbnail(Object[] metadata)
			{
				try
				{
					if (((StorageDisplayScreenActivity) getContext()).isBackEnabled() && metadata[0] != null)
					{
						//Get file mime type
						String mime = "" + FileUtils.getMimeCategory(fileItems.get(position).getFile().getAbsolutePath());
						mime = mime.toLowerCase();
		
						// Check for overlay icons
						if (mime.contains("video") == true)
							iconView.setImage((Bitmap) metadata[0], (Integer) metadata[1], isHidden, false, true, true);
						else if (mime.contains("audio") == true)
							iconView.setImage((Bitmap) metadata[0], (Integer) metadata[1], isHidden, true, false, true);
						else if (mime.contains("application") == true)
							iconView.setImage((Bitmap) metadata[0], (Integer) metadata[1], isHidden, false, false, false);
						else
							iconView.setImage((Bitmap) metadata[0], (Integer) metadata[1], isHidden, false, false, true);
					}
					
				}
				catch (Exception exp)
				{
					exp.printStackTrace();
				}
			}
		};
		
		//Start thumbnail generation task
		at.execute(new Void[]{});
		
		//Add task to view tag
		view.setTag(at);
		
		// The task started above now sits in the tag for the next bind of this view to cancel.
		return view;
	}

	};
