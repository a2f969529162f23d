package com.fennolor.cleanerboosterapp.filemanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.provider.DocumentFile;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.filemanager.browser.FileBrowser;
import com.fennolor.cleanerboosterapp.filemanager.util.ClipboardActions;
import com.fennolor.cleanerboosterapp.filemanager.util.ExternalStorageIo;
import com.fennolor.cleanerboosterapp.filemanager.util.FileUtils;
import com.fennolor.cleanerboosterapp.filemanager.util.IconLoader;
import com.fennolor.cleanerboosterapp.filemanager.util.PermissionHelper;
import com.fennolor.cleanerboosterapp.filemanager.util.PrefsHelper;
import com.fennolor.cleanerboosterapp.filemanager.views.BorderDrawable;
import com.fennolor.cleanerboosterapp.filemanager.views.CustomCopyOrZipProgressView;
import com.fennolor.cleanerboosterapp.filemanager.views.CustomImageViewForGridList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The hosting activity must be a FileManagerHomeScreen, because selection mode, headers, swipes
 * and the copied-file list are all reached by casting getActivity() to it; any other host fails
 * with a ClassCastException on the first such call.
 */
public class FileListFragment extends Fragment implements ClipboardActions {
	/**
	 * Backs whichever adapter refreshList last bound. showFiles either refills this vector in
	 * place or, when hidden files are shown, replaces the reference with the vector it was given,
	 * so code that kept an older reference can hold a different vector from the one on screen.
	 */
	private Vector<FileEntry> items = new Vector<FileEntry>();
	private FileBrowser navigator;
	/**
	 * Root folder of this fragment, read from the "memoryPath" argument; it seeds the FileBrowser
	 * and decides whether tree-URI access is needed.
	 */
	private File memoryPath;
	private TextView emptyView;
	private ListView listView,gridView;
	
	/**
	 * Display width in pixels. Divided by four it gives the width of one grid column, which turns
	 * a touch x into a column index.
	 */
	private int screenWidth = 0;
	/**
	 * X of the latest touch event on the list or grid. The click and long-click listeners fire
	 * after the touch listener has seen the same gesture, so they read where the finger was.
	 */
	private int touchX = 0;
	private Rect visibleRect = new Rect();
	/**
	 * Swipe bookkeeping: handleSwipe stores the down position, then on the up event measures the
	 * deltas against swipeThreshold, which is 20 dp turned into pixels.
	 */
	private int downX=0,downY=0,deltaX=0,deltaY=0,swipeThreshold=0;
	/**
	 * Time of the down event, so only gestures shorter than 300 ms count as swipes.
	 */
	private long downTime=0;
	/**
	 * Set when the up event of a gesture triggered a swipe, so the item click produced by that
	 * same gesture is ignored; every up event resets it before checking again.
	 */
	private boolean swipeHandled = false;
	/**
	 * Category label the host last set; refreshCategory and searchForThat compare it with the
	 * twelve "All ... :" labels to decide what to reload.
	 */
	private String currentCategory = "";
	/**
	 * externalSdMode is set by checkExternalSdPermission; while true, folders and files are
	 * created, written, renamed and deleted through ExternalStorageIo instead of plain
	 * java.io.File calls.
	 */
	private boolean navigating = true,externalSdMode = false;
	/**
	 * False from the moment any loading or file task starts until refreshList's onPostExecute sets
	 * it back; reloadCurrentView does nothing while it is false.
	 */
	private boolean ready = true;
	/**
	 * Copy, compress or unzip task now running, kept so onCancelOperation can cancel it; null when
	 * none runs.
	 */
	private AsyncTask<Void, Void, Boolean> currentTask = null;
	/**
	 * Progress counters: totalBytes is the expected amount and copiedBytes the amount written so
	 * far, both read by updateProgress.
	 */
	private long totalBytes = 0,copiedBytes = 0;
	/**
	 * Targets created by the current copy stage, recorded before each copy starts so a cancel can
	 * delete partial output.
	 */
	private Vector<File> processedFiles = new Vector<File>();
	/**
	 * Progress bar inside the current task's dialog, null while no dialog is up; updateProgress
	 * skips drawing when it is null.
	 */
	private CustomCopyOrZipProgressView progressView = null;
	/**
	 * Raised by onCancelOperation on the main thread and polled by the copy, zip and unzip loops
	 * on worker threads, which stop at their next check.
	 */
	private boolean cancelled = false;
	/**
	 * Paths, relative to tempDirPath, of every file and empty folder that writeZip will store;
	 * filled by collectZipEntries.
	 */
	private ArrayList<String> zipEntries = new ArrayList<String>();
	/**
	 * Paths of the compress task's staging folder and output archive, kept in fields so a cancel
	 * can delete both.
	 */
	private String tempDirPath = "",zipOutputPath = "";
	/**
	 * Folder an unzip writes into, kept so a failure or a cancel can remove it.
	 */
	private String unzipPath = "";
	/**
	 * Shows the current path, a category label or "Search Results :"; several methods read this
	 * text back to learn which kind of view is on screen.
	 */
	private EditText urlEditText;
	private LinearLayout urlLayout;
	/**
	 * Read by backButton: leaving search results while this is false restores the category label
	 * instead of reloading.
	 */
	private boolean searchActive = false;
	/**
	 * File type last passed to loadDocuments, reused by searchForThat to reload the same document
	 * list before searching it.
	 */
	private String documentFilter = "";
	/**
	 * Cleared while a search runs and set again in its onPostExecute, so a second search cannot
	 * start on top of the first.
	 */
	private boolean searchEnabled = true;
	
	/**
	 * Inflates the storage layout and looks up its views; listeners and data come later in
	 * onActivityCreated, once the activity exists.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState)
	{
		View view = inflater.inflate(R.layout.file_m_fragment_storage, container, false);		
		bindViews(view);
		return view;
	}
	
	private void bindViews(View view)
	{
		emptyView = (TextView) view.findViewById(R.id.emptyViewForListMain);
		listView = (ListView) view.findViewById(R.id.foldersListView);
		// The grid is also a ListView; each of its rows carries four entries, as the column
		// arithmetic in the click listeners shows.
		gridView = (ListView) view.findViewById(R.id.foldersGridView);
		urlEditText = (EditText) view.findViewById(R.id.urlEditText);
		urlLayout = (LinearLayout) view.findViewById(R.id.urlLayoutBackGround);
	}
	
	/**
	 * Sets up the fragment once the activity exists: measures the screen, styles the path bar,
	 * builds the FileBrowser, fills and binds the first listing, wires touch and click listeners
	 * for both views, and last checks SD card access. The listing is loaded before the permission
	 * check, so an SD root is listed even while the picker dialog is still open.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
	    DisplayMetrics metrics = new DisplayMetrics();
	    Display display = wm.getDefaultDisplay();
	    display.getMetrics(metrics);
	    screenWidth = metrics.widthPixels;
	    
	    urlEditText.setMovementMethod(new ScrollingMovementMethod());
	    BorderDrawable drawable = new BorderDrawable(Color.WHITE, 1610612736, 1002);
            // setBackground exists only from API 16, so older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) 
            {
            	urlLayout.setBackgroundDrawable(drawable);
            } 
            else
            {
            	urlLayout.setBackground(drawable);
            }
	    
	    // The fragment must be created with a Serializable File under "memoryPath" in its
	    // arguments.
	    memoryPath = (File) getArguments().getSerializable("memoryPath");
	    navigator = new FileBrowser(memoryPath,getContext());
	    // refreshCurrentFolder fills items from the folder and refreshList then sorts and binds
	    // it; the reverse order would bind an empty or old list.
	    refreshCurrentFolder();
	    refreshList(getItems());
	    
	    // Returning true lets the empty view receive the whole gesture, so swipes between storages
	    // still work in an empty folder.
	    emptyView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				handleSwipe(event);
				return true;
		}});
	    
	    // Returning false leaves scrolling and item clicks to the view itself; touchX is stored
	    // first so the click listeners, which fire later, know which column was hit.
	    gridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				touchX = (int)event.getX();
				forwardTouch(event,"grid");
				handleSwipe(event);
				return false;
		}});
	    
	    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// A click that ends a swipe has already changed storage, so it is not treated as a
				// tap.
				if(!swipeHandled)
				{
					int col,itemVal;
					// Each grid row holds four entries, so the entry index is row * 4 plus the
					// column under the finger. With a 1080-pixel-wide screen k is 270; a tap at x
					// = 600 in row 3 gives column 2 and entry 14.
					int k = screenWidth / 4;
					col = touchX / k;		
					switch(col)
					{
						case 0:itemVal = position * 4;
								onGridItemClick((LinearLayout)view.findViewById(R.id.bgColorLayout1), (CustomImageViewForGridList)view.findViewById(R.id.folderImageView1), itemVal);
								break;
						case 1:itemVal = (position * 4) + 1;
								onGridItemClick((LinearLayout)view.findViewById(R.id.bgColorLayout2), (CustomImageViewForGridList)view.findViewById(R.id.folderImageView2), itemVal);
								break;
						case 2:itemVal = (position * 4) + 2;
								onGridItemClick((LinearLayout)view.findViewById(R.id.bgColorLayout3), (CustomImageViewForGridList)view.findViewById(R.id.folderImageView3), itemVal);
								break;
						case 3:itemVal = (position * 4) + 3;
								onGridItemClick((LinearLayout)view.findViewById(R.id.bgColorLayout4), (CustomImageViewForGridList)view.findViewById(R.id.folderImageView4), itemVal);
								break;
						default:
				}
			}
		}});
	    
	    // Same column mapping as the click listener. Here the row and column are combined
	    // arithmetically instead of per cell view, and handleItemLongClick checks the bound.
	    gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
			{
				int col;
				int k = screenWidth / 4;
				col = touchX / k;		
				handleItemLongClick("grid",(position * 4) + col,view);
				return true;
			}
	    });
	    
	    // Same as the grid listener; the list records touchX too, though its clicks map rows
	    // straight onto entries.
	    listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				forwardTouch(event,"list");
				touchX = (int) event.getX();
				handleSwipe(event);
			return false;
	    }});
	    
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// As in the grid, the click that ends a swipe is skipped.
				if(!swipeHandled)
					onListItemClick("list",view,position);
			}
	    });
	    
	    // Long press selects the row or, on an already selected entry, hands over to the host's
	    // long-press handling; returning true stops a plain click from following.
	    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) 
			{
				handleItemLongClick("list",position,view);
				return true;
			}
	    });
	    
	    // Runs last, so the listeners are in place even when the SD dialog appears.
	    checkExternalSdPermission();
	}
	
	/**
	 * Turns on externalSdMode when the root needs tree-URI access, and asks the user to pick the
	 * SD card root when no stored URI exists or the stored one can no longer write to memoryPath.
	 */
	private void checkExternalSdPermission()
	{
		if(PermissionHelper.needsSafAccess(getActivity(), memoryPath))
	    {
        	externalSdMode = true;
        	// The tree URI persisted by onActivityResult; an empty string means none was saved.
        	String sdUri = PrefsHelper.getString("keyUriExtSdCard",getActivity());
        	if(sdUri.equals("") || !ExternalStorageIo.checkWritableDir(getActivity(), memoryPath, sdUri))
        	{
        		showSdSelectDialog();
        	}
	    }
	}
	
	/**
	 * Full-screen dialog that ignores back and outside taps, so the user must either open the
	 * system folder picker or leave this storage for the home fragment.
	 */
	private void showSdSelectDialog()
	{
		final Dialog dialog = new Dialog(getActivity(),android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.file_m_dialog_hint_sd_select);
		dialog.getWindow().getAttributes().windowAnimations = com.fennolor.cleanerboosterapp.R.style.dialog;
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		
		Button selectBtn = (Button)dialog.findViewById(R.id.select);
		Button cancleBtn = (Button)dialog.findViewById(R.id.cancle);
		
		selectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
				// Request code 546 is what onActivityResult matches to recognise the picker's
				// answer.
				startActivityForResult(intent,546);
			}});
		
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
				((FileManagerHomeScreen)getActivity()).showHomeFragment();
			}});
		
		dialog.show();
	}
	
	/**
	 * Accepts the picked tree only when it can write to memoryPath; it is then saved under
	 * "keyUriExtSdCard" and its permission is made persistent so it survives restarts. Any other
	 * outcome, including a cancelled picker, shows a toast and reopens the selection dialog, so
	 * the user keeps being asked until a fitting folder is chosen or the dialog's cancel leaves
	 * the storage.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onActivityResult(int requestCode, int resultCode, Intent resultData) 
	{
		super.onActivityResult(requestCode, resultCode, resultData);
		
        if (requestCode == 546)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                Uri uri = resultData.getData();
                if(ExternalStorageIo.checkWritableDir(getActivity(),memoryPath,uri.toString()))
                {
                	Toast.makeText(getActivity(), R.string.permission_granted, Toast.LENGTH_LONG).show();
                	PrefsHelper.saveString("keyUriExtSdCard",uri.toString(),getActivity());
                	// takePersistableUriPermission accepts only the read and write grant bits, so
                	// every other flag of the result intent is masked off.
                	int takeFlags = resultData.getFlags();
                	takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION 
                	      | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                	getActivity().getContentResolver().takePersistableUriPermission(uri, takeFlags);
                	
                	return;
                }
            }
            Toast.makeText(getActivity(), R.string.wrong_selection, Toast.LENGTH_LONG).show();
            showSdSelectDialog();
        }
	}
	
	/**
	 * Detects a quick horizontal swipe from the down and up events of one gesture and asks the
	 * host to switch storage: right swipes pass 12 and left swipes pass 11 to navigateSwipe. A
	 * swipe needs more than 20 dp of horizontal travel within 300 ms, with horizontal travel
	 * larger than vertical. For example, with a 60-pixel threshold, a 200 ms gesture from (100,
	 * 500) to (400, 540) gives deltaX 300 and deltaY 40 and counts as a right swipe.
	 */
	protected void handleSwipe(MotionEvent event)
	{
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
		    // The threshold is recomputed on every down event from the current display density.
		    swipeThreshold = FileUtils.dpToPx(getActivity(), 20.0f);
		    downTime = System.currentTimeMillis();
		    downX = (int) event.getX();
		    downY = (int) event.getY();
		}
		
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
		    // Cleared before the checks, so a tap after an earlier swipe is no longer ignored.
		    swipeHandled = false;
		    
		    int upX = (int)event.getX();
		    int upY = (int)event.getY();
		    deltaX = upX - downX;
		    deltaY = upY - downY;
		    
		    // The four sign cases below cover every direction; each also needs |deltaX| >
		    // |deltaY|, so a mostly vertical move such as a scroll never counts.
		    if(Math.abs(deltaX) > swipeThreshold 
		    		&& System.currentTimeMillis() - downTime < 300)
		    {
		    	/* ____ ** Check for right swipe ** ____ */
			    if(deltaX >= 0 && deltaY <= 0)
			    {
			    	if(Math.abs(deltaX) > Math.abs(deltaY))
			        {
			    		triggerSwipeAction(12);
			    		return;
			        }
			    }
			    
			    /* ____ ** Check for right swipe with slight downward bias ** ____ */
			    if(deltaX > 0 && deltaY > 0)
			    {
			    	if(Math.abs(deltaX) > Math.abs(deltaY))
			        {
			    		triggerSwipeAction(12);
			    		return;
			        }
			    }
			    
			    /* ____ ** Check for left swipe ** ____ */
			    if(deltaX < 0 && deltaY >= 0)
			    {
			    	if(Math.abs(deltaX) > Math.abs(deltaY))
			        {
			    		triggerSwipeAction(11);
			    		return;
			        }
			    }
			    
			    /* ____ ** Check for left swipe with slight upward bias ** ____ */
			    if(deltaX < 0 && deltaY < 0)
			    {
			    	if(Math.abs(deltaX) > Math.abs(deltaY))
			        {
			    		triggerSwipeAction(11);
			    		return;
			        }
			    }
			    
		    }
		}
	}
	
	/**
	 * Marks the gesture as used so the pending item click is skipped, then lets the host change
	 * storage.
	 */
	private void triggerSwipeAction(int action)
	{
		swipeHandled = true;
		((FileManagerHomeScreen)getActivity()).navigateSwipe(action);
	}
	
	/**
	 * Passes the event and the top edge of the visible list or grid, in screen coordinates, to the
	 * host's onLongPressTouch. visibleRect is reused for every event rather than allocated each
	 * time.
	 */
	protected void forwardTouch(MotionEvent event,String view)
	{
		ListView tempView;
		if(view.equals("grid"))
			tempView = gridView;
		else
			tempView = listView;
	
		tempView.getGlobalVisibleRect(visibleRect);
		((FileManagerHomeScreen)getActivity()).onLongPressTouch(event,visibleRect.top);
	}
	
	/**
	 * Handles a tap on grid entry pos. Outside selection mode a folder is entered and re-listed, a
	 * ".zip" file gets the details dialog with its extract button, and any other file is opened;
	 * in selection mode the entry's flag and the cell's highlight are toggled and the host
	 * recounts. pos can point past the end of items in a partly filled last row, which the first
	 * check rejects.
	 */
	protected void onGridItemClick(LinearLayout bgLayout,CustomImageViewForGridList cImgView,int pos)
	{
		if(pos < getItems().size()){
			if(!((FileManagerHomeScreen)getActivity()).isSelectionMode())
			{
				if(getItems() != null && getItems().get(pos).getFile().isDirectory()){
					((FileManagerHomeScreen)getActivity()).resetToMainHeader();
					// enterChild takes only the name, so it resolves against the browser's current
					// folder, which must still be the folder being shown.
					navigator.enterChild(getItems().get(pos).getFile().getName());
					refreshCurrentFolder();
					refreshList(getItems());
				}			
				else{
					if(FileUtils.getFileExtension(getItems().get(pos).getFile().getAbsolutePath()).equals(".zip"))
						showDetails(getItems().get(pos).getFile());
					else
						openFile(getItems().get(pos).getFile());
				}
			} 
			else
			{
				// The entry flag is what countSelected, delete, paste and compress read; the image
				// and background colour only mirror it on screen.
				if(getItems().get(pos).isSelected())
				{
					getItems().get(pos).setSelected(false);
					cImgView.setSelectedToDraw(false);bgLayout.setBackgroundColor(Color.TRANSPARENT);
				}
				else
				{
					getItems().get(pos).setSelected(true);
					cImgView.setSelectedToDraw(true);bgLayout.setBackgroundColor(-16711940);
				}
				((FileManagerHomeScreen)getActivity()).updateSelectedCount();
			}
		}		
	}
	
	/**
	 * List counterpart of onGridItemClick: row positions map one to one onto items, and the row's
	 * single image and background views carry the selection highlight.
	 */
	protected void onListItemClick(String view,View itemView,int pos)
	{
		if(!((FileManagerHomeScreen)getActivity()).isSelectionMode())
		{
			if(getItems() != null && getItems().get(pos).getFile().isDirectory())
			{	
				((FileManagerHomeScreen)getActivity()).resetToMainHeader();
				navigator.enterChild(getItems().get(pos).getFile().getName());
				refreshCurrentFolder();
				refreshList(getItems());
			}
			else
			{
				if(FileUtils.getFileExtension(getItems().get(pos).getFile().getAbsolutePath()).equals(".zip"))
					showDetails(getItems().get(pos).getFile());
				else
					openFile(getItems().get(pos).getFile());
			}
		}
		else
		{
			if(getItems().get(pos).isSelected())
			{
				getItems().get(pos).setSelected(false);
				((CustomImageViewForGridList)itemView.findViewById(R.id.folderImageView)).setSelectedToDraw(false);
				((LinearLayout)itemView.findViewById(R.id.bgColorLayout)).setBackgroundColor(Color.TRANSPARENT);
			}
			else
			{
				getItems().get(pos).setSelected(true);
				((CustomImageViewForGridList)itemView.findViewById(R.id.folderImageView)).setSelectedToDraw(true);
				((LinearLayout)itemView.findViewById(R.id.bgColorLayout)).setBackgroundColor(-16711940);
			}
			((FileManagerHomeScreen)getActivity()).updateSelectedCount();
		}
	}
	
	/**
	 * Long press on entry pos. An already selected entry goes to the host's
	 * onSelectedItemLongClick; otherwise selection mode starts and the entry is toggled through
	 * the ordinary click handler, which now sees selection mode and selects it. For the grid the
	 * cell views are picked from touchX as in the click listener, and a column outside 0 to 3
	 * selects nothing.
	 */
	protected void handleItemLongClick(String view,int pos,View itemView)
	{
		if(pos < getItems().size() && getItems().get(pos).isSelected())
    	{
    		((FileManagerHomeScreen)getActivity()).onSelectedItemLongClick();
    	}
		else
		{
			if(pos < getItems().size())
    		{
				setReady(true);
    			((FileManagerHomeScreen)getActivity()).setSelectionMode();
    			
    			// List rows need no column lookup, so the click handler gets the row view
    			// directly.
    			if(view.equals("list")){
    				onListItemClick(view,itemView,pos);
    				return;
    			}
				
    			int col,k = screenWidth / 4;
				col = touchX / k;
				LinearLayout bgLayout = null;
				CustomImageViewForGridList cImgView = null;
				
				switch(col)
				{
					case 0:bgLayout = ((LinearLayout)itemView.findViewById(R.id.bgColorLayout1));
							cImgView = ((CustomImageViewForGridList)itemView.findViewById(R.id.folderImageView1));
							break;
					case 1:bgLayout = ((LinearLayout)itemView.findViewById(R.id.bgColorLayout2));
							cImgView = ((CustomImageViewForGridList)itemView.findViewById(R.id.folderImageView2));
							break;
					case 2:bgLayout = ((LinearLayout)itemView.findViewById(R.id.bgColorLayout3));
							cImgView = ((CustomImageViewForGridList)itemView.findViewById(R.id.folderImageView3));
							break;
					case 3:bgLayout = ((LinearLayout)itemView.findViewById(R.id.bgColorLayout4));
							cImgView = ((CustomImageViewForGridList)itemView.findViewById(R.id.folderImageView4));
							break;
					default:
							return;
				}
				onGridItemClick(bgLayout, cImgView, pos);
    		}
		}	
	}
		
	/**
	 * Writes the browser's current path into the path bar, with the cursor at the end so the tail
	 * of a long path stays visible, then loads that folder into items. It does not rebind the
	 * adapter; callers follow with refreshList.
	 */
	public void refreshCurrentFolder()
	{
		File file;
		if((file=navigator.getCurrentDir())!=null){
			urlEditText.setText(file.getAbsolutePath());
			urlEditText.setSelection(urlEditText.length());
		}
		showFiles(navigator.listItems());
	}
	
	/**
	 * Creates folderName in the current folder: on the SD card through a DocumentFile, returning
	 * false when none could be obtained, otherwise through the FileBrowser.
	 */
	public boolean createFolder(String folderName)
	{
		if(externalSdMode)
		{
			DocumentFile file = ExternalStorageIo.getDocumentFile(getActivity(), new File(navigator.getCurrentDir(),folderName), true, true);
			return file == null ? false : true;
		}
		else
		{
			return navigator.createDirectory(folderName);
		}
	}
	
	/**
	 * Entry point for paste. It refuses category and search views, which have no single target
	 * folder, refuses an empty clipboard, and refuses any source that contains the current folder,
	 * since a folder cannot be copied into itself. When a name clashes a dialog offers renamed
	 * copies; otherwise the task starts with the original names. Returns true once a task or the
	 * dialog has started and false when nothing was done; operationType only picks the header and
	 * message texts.
	 */
	public boolean pasteItems(Vector<ClipboardEntry> fileList,int operationType)
	{
		Log.d("Folders to copy .. .", "" + fileList.size());
		
		// Cleared here and again when the task starts.
		processedFiles.clear();
		
		if(!isCategoryView() && !(urlEditText.getText() + "").equals("Search Results :"))
		{
			if(fileList.size() != 0)
			{
				boolean recursiveCopyError = false;
				
				for(ClipboardEntry c : fileList)
				{
					// Both paths end in "/" so only real ancestors match: pasting /sdcard/Music
					// while inside /sdcard/Music/Rock is refused, but pasting /sdcard/Mus into
					// /sdcard/Music is not, because "/sdcard/Music/" does not contain
					// "/sdcard/Mus/".
					if((navigator.getCurrentDir().getAbsolutePath() + "/").contains(c.getFile().getAbsolutePath() + "/"))
					{
						recursiveCopyError = true;
						break;
					}
				}
				
				if(!recursiveCopyError)
				{
					// Names are compared ignoring case; a single clash with any entry of the
					// current folder is enough to ask the user.
					boolean alreadyExist = false;
					
					for(int i=0;i<getItems().size();i++)
					{
						for(ClipboardEntry c : fileList)
						{
							if(getItems().get(i).getFile().getName().equalsIgnoreCase(c.getFile().getName()))
							{
								alreadyExist = true;
								break;
							}
						}
					}
					
					// Two entries of one name, as a search or category lists them, would land on
					// each other, so they clash too.
					for(int i=0;i<fileList.size();i++)
					{
						for(int j=0;j<i;j++)
						{
							if(fileList.get(i).getFile().getName().equalsIgnoreCase(fileList.get(j).getFile().getName()))
								alreadyExist = true;
						}
					}
					
					if(alreadyExist)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			            builder.setTitle("FILE(S) ALREADY EXIST");
			            builder.setMessage(getResources().getString(R.string.files_already_exist_string));
			            builder.setCancelable(false);
			            
			            final Vector<ClipboardEntry> filesToCopy = fileList;
			            final int operationToPerform = operationType;
			            
			            // Rename starts the task in the mode that gives clashing entries a "(n)"
			            // suffix through uniqueName. Cancel just closes the dialog, and this
			            // method has already returned true by then.
			            builder.setPositiveButton("Rename", new DialogInterface.OnClickListener() {
		
			            @Override
			            public void onClick(DialogInterface dialog, int id) 
			            {
			               startCopyOrMoveTask(filesToCopy,987,operationToPerform);
			            }});
		
			            builder.setNegativeButton("Cancel", null);
			            builder.show();
						
					}
					else
					{
						// Mode 98 keeps every name as it is, which is right only because no clash
						// was found.
						startCopyOrMoveTask(fileList,98,operationType);
					}
					
					return true;
				}
				else
				{
					// The operation code only chooses which refusal text is shown; an unknown code
					// shows no toast.
					if(operationType == 987)
						Toast.makeText(getActivity(), getResources().getString(R.string.cant_copy_in_subfilder), Toast.LENGTH_SHORT).show();
					else if(operationType == 765)
						Toast.makeText(getActivity(), getResources().getString(R.string.cant_move_in_subfilder), Toast.LENGTH_SHORT).show();					
					else if(operationType == 543)	
						Toast.makeText(getActivity(), getResources().getString(R.string.cant_copy_move_in_subfilder), Toast.LENGTH_SHORT).show();
					
					return false;
				}
			}
			else
			{
				Toast.makeText(getActivity(), getResources().getString(R.string.nothing_selected), Toast.LENGTH_SHORT).show();
			}		
		}
		else
		{
			if(operationType == 987)
				Toast.makeText(getActivity(), getResources().getString(R.string.cant_copy_here), Toast.LENGTH_SHORT).show();
			else if(operationType == 765)
				Toast.makeText(getActivity(), getResources().getString(R.string.cant_move_here), Toast.LENGTH_SHORT).show();
			else if(operationType == 543)
				Toast.makeText(getActivity(), getResources().getString(R.string.cant_copy_move_here), Toast.LENGTH_SHORT).show();					
		}	
		
		return false;
	}
	
	/**
	 * Runs a paste in two stages on a worker thread. First every selected clipboard entry is
	 * renamed into the current folder, and entries moved this way are removed from the vector.
	 * What is left is then copied byte by byte with copyRecursive, and onPostExecute deletes the
	 * sources of the selected ones, so a selected entry ends up moved and an unselected one
	 * copied. mode 98 keeps names; any other mode makes clashing names unique.
	 */
	private void startCopyOrMoveTask(final Vector<ClipboardEntry> itemsTemp,final int mode,final int operationCode)
	{
		((FileManagerHomeScreen)getActivity()).onPasteStarted();
		cancelled = false;
		processedFiles.clear();
		totalBytes = 0; 
		copiedBytes = 0;
		// The shared progress fields are reset on the main thread before the new task is built.
		currentTask = null;
		progressView = null;
		
		currentTask = new AsyncTask<Void, Void, Boolean>()
		{
			Dialog dialog = null;

			TextView totalCountText = null;
			TextView nameText = null;
			TextView fromText = null;
			TextView toText = null;
			
			// This field shadows the fragment's items inside the task, so "items" below means the
			// clipboard vector, not the listing. It is the caller's vector itself, so the removals
			// made in the rename stage change it for the caller as well.
			final Vector<ClipboardEntry> items = itemsTemp;
			
			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
				// Marks the fragment busy; refreshList's completion, reached from onPostExecute or
				// the cancel handler, clears it again.
				setReady(false);
				
				dialog = new Dialog(getActivity(),android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				dialog.setContentView(R.layout.file_m_dialog_copy_progress);
				dialog.getWindow().getAttributes().windowAnimations = R.style.dialog;
				dialog.setCancelable(false);
				
				((LinearLayout)dialog.findViewById(R.id.copyLayout)).setVisibility(View.VISIBLE);
				
				// The operation code only changes the header; 987, 765 and 543 give "Copying..",
				// "Moving.." and "Copying/Moving..".
				if(operationCode == 987)
					((TextView)dialog.findViewById(R.id.copyDHeader)).setText("Copying..");
				else if(operationCode == 765)
					((TextView)dialog.findViewById(R.id.copyDHeader)).setText("Moving..");	
				else if(operationCode == 543)
					((TextView)dialog.findViewById(R.id.copyDHeader)).setText("Copying/Moving..");
				
				totalCountText = (TextView)dialog.findViewById(R.id.totalCountCopy);
				nameText = (TextView)dialog.findViewById(R.id.nameCopy);
				fromText = (TextView)dialog.findViewById(R.id.fromCopy);
				toText = (TextView)dialog.findViewById(R.id.toCopy);
				
				progressView = (CustomCopyOrZipProgressView)dialog.findViewById(R.id.customCopyProgressView1);
				
				LinearLayout cancleLayout = (LinearLayout)dialog.findViewById(R.id.cancleLayout);
				progressView.startAnimation();
				
				cancleLayout.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
					// The cancel button is the only way out of the dialog, which ignores back;
					// code 7526 tells onCancelOperation to delete what processedFiles lists.
					onCancelOperation(dialog,7526);
				}});
				
				dialog.show();
			}
			
			@Override
			protected Boolean doInBackground(Void... p){
			
				// Measured on the worker because sizing folders walks their whole tree. The labels
				// are set through runOnUiThread because views may only be touched on the main
				// thread.
				totalBytes = sizeOfSelection(items);	
				
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						totalCountText.setText("Total :  " + items.size() + " items,  Size :  " + FileUtils.formatSizeWithUnit(totalBytes));
						nameText.setText("Name :  File Name");
						fromText.setText("From :  File path to Copy/Move from");						toText.setText("To :  Path to Copy/Move to");
			}});
				
				if(mode == 98)
				{		
					// The loop also stops as soon as cancel is pressed.
					for(int i=0;i<items.size() && !cancelled;i++)
		    		{	
						final ClipboardEntry entry = items.get(i);
						
		    			if(entry.isSelected())
		    			{
		    				File newFile = new File(navigator.getCurrentDir(),entry.getFile().getName());
		    				// When renameTo returns false, for example across filesystems, the
		    				// entry stays in the vector for the copy stage.
		    				if(entry.getFile().renameTo(newFile))
		    				{
		    					getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										nameText.setText("Name :  " + entry.getFile().getName());
										fromText.setText("From :  " + entry.getFile().getParent());
										toText.setText("To :  " + navigator.getCurrentDir().getAbsolutePath());
									}});
		    					
		    					// Removing shifts later entries down one place, so i is stepped
		    					// back to visit the entry that moved into slot i. With [A, B] and
		    					// A renamed, i goes from 0 to -1 and back to 0, which is now B.
		    					items.remove(i);
		    					i--;
		    				}
		    			}
		    		}
				}
				else
				{
					// Upper-cased names of the shown listing let contains() compare ignoring case.
					Vector<String> itemNames = new Vector<String>();
		    		
		    		for(FileEntry f : getItems())
		    		{
		    			itemNames.add(f.getFile().getName().toUpperCase());
		    		}
		    		
		    		for(int i=0;i<items.size() && !cancelled;i++)
		    		{
		    			final ClipboardEntry entry = items.get(i);
		    			
		    			if(entry.isSelected())
		    			{
		    				String newEntryName = entry.getFile().getName();
		    				if(itemNames.contains(entry.getFile().getName().toUpperCase()))
		    				{
		    					newEntryName = uniqueName(entry,itemNames);
		    				}
		    				// The name is taken now, so a later entry of the same name gets another.
		    				itemNames.add(newEntryName.toUpperCase());
		    				
		    				File newFile = new File(navigator.getCurrentDir(),newEntryName);	
		    				if(entry.getFile().renameTo(newFile))
		    				{	
		    					getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										nameText.setText("Name :  " + entry.getFile().getName());
										fromText.setText("From :  " + entry.getFile().getParent());
										toText.setText("To :  " + navigator.getCurrentDir().getAbsolutePath());
									}});
		    					
		    					items.remove(i);
		    					i--;
		    				}
		    			}
		    		}
				}
	    		    		
	    		// Everything was moved by renaming, so there is nothing to copy: the bar jumps to
	    		// 100 and is redrawn on the main thread.
	    		if(items.size() == 0)
	    		{
	    			progressView.setValue(100);
	    			getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressView.invalidate();
					}});
	    			return true;
	    		}
				
	    		try
	    		{
	    			Vector<String> itemNames = new Vector<String>();
	    			
	    			// Recomputed for the entries still left, so the bar measures only the bytes
	    			// this copy stage will write.
	    			totalBytes = sizeOfSelection(items);
	    			
	    			// In mode 98 names are kept, as pasteItems found no clash.
	    			if(mode == 98)
	    			{
	    				for(final ClipboardEntry entry : items)
	    				{
	    					if(cancelled)
	    						break;
	    					
	    					getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									nameText.setText("Name :  " + entry.getFile().getName());
									fromText.setText("From :  " + entry.getFile().getParent());
									toText.setText("To :  " + navigator.getCurrentDir().getAbsolutePath());
								}});
	    					
	    					// Recorded before copying so a cancel in the middle still deletes the
	    					// partly written target.
	    					processedFiles.add(new File(navigator.getCurrentDir(),entry.getFile().getName()));
		    				
	    					copyRecursive(entry.getFile(),new File(navigator.getCurrentDir(),entry.getFile().getName()));
	    				}
	    			}	
	    			else
	    			{
	    				// The name list is rebuilt from the folder as it is now, with what the
	    				// rename stage moved in, and each name used is added, so two clipboard
	    				// entries with the same name get different targets.
	    				for(FileEntry f : navigator.listItems())
	        			{
	        				itemNames.add(f.getFile().getName().toUpperCase());
	        			}
	    				
	    				for(final ClipboardEntry entry : items)
	        			{
	        				if(cancelled)
	    	    				break;
	        				
        				getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								nameText.setText("Name :  " + entry.getFile().getName());
								fromText.setText("From :  " + entry.getFile().getParent());
								toText.setText("To :  " + navigator.getCurrentDir().getAbsolutePath());
							}});
	        					
								if(itemNames.contains(entry.getFile().getName().toUpperCase()))
	            				{
	        						String newEntryName = uniqueName(entry,itemNames);	
	        						itemNames.add(newEntryName.toUpperCase());
	        						
	        						processedFiles.add(new File(navigator.getCurrentDir() , newEntryName));
	        						
	        						copyRecursive(entry.getFile(),new File(navigator.getCurrentDir(),newEntryName));	            					    
	            				}
								else
					    		{
									itemNames.add(entry.getFile().getName().toUpperCase());
									processedFiles.add(new File(navigator.getCurrentDir(),entry.getFile().getName()));
								
									copyRecursive(entry.getFile(),new File(navigator.getCurrentDir(),entry.getFile().getName()));	
	        					}
	    					}
	        			}
	        		}	
					catch (IOException e){return false;}
		    		// Also reached when the loop stopped because of a cancel.
		    		return true;
			}
					
			@Override
			protected void onPostExecute(Boolean result) {
						
				 // Runs only when the task was not cancelled, because after cancel(true) AsyncTask
				 // calls onCancelled instead; cleanup for a cancel lives in onCancelOperation.
				 dialog.dismiss();
				 String result_msg;
				 
				 if(progressView != null)
			   		{progressView.stopAnimation();progressView = null;}
				 
				 if(result)
				 {
					 // Only selected entries are deleted after copying, and those moved by
					 // renaming are no longer in the vector; an unselected entry is a plain copy
					 // and keeps its source.
					 Vector<ClipboardEntry> tempList = new Vector<ClipboardEntry>();
					 for(ClipboardEntry entry : items)
					 {
						 if(entry.isSelected())
							 tempList.add(entry);
					 }
					 
					 // With nothing left to delete, success is reported straight away.
					 if(tempList.size() != 0)
					 {
						 // A failed source deletion turns the message into "not completed" even
						 // though the copy itself went through.
						 if(deleteSources(tempList))
						 {
							 if(operationCode == 987)
							 {
								 result_msg = getResources().getString(R.string.copied_successfully);
							 }
							 else if(operationCode == 765)
							 {
								 result_msg = getResources().getString(R.string.moved_successfully);
							 }
							 else
							 {
								 result_msg = getResources().getString(R.string.copied_moved_successfully);
							 }
						 }
						 else
						 {
							 result_msg = getResources().getString(R.string.operation_not_completed);
						 }
					 } 
					 else
					 {
						if(operationCode == 987)
						 {
							 result_msg = getResources().getString(R.string.copied_successfully);
						 }
						 else if(operationCode == 765)
						 {
							 result_msg = getResources().getString(R.string.moved_successfully);
						 }
						 else
						 {
							 result_msg = getResources().getString(R.string.copied_moved_successfully);
						 }
					 }					 			 
				 }
				 else
				 {
					 result_msg = getResources().getString(R.string.operation_not_completed);
				 }
							
				 Toast.makeText(getActivity(), result_msg, Toast.LENGTH_SHORT).show();
				 
				 ((FileManagerHomeScreen)getActivity()).resetToMainHeader();
				 // Re-listing shows the new entries; the shared fields are reset after that.
				 refreshCurrentFolder();
	     		 refreshList(getItems());
	     		 
	     		 totalBytes = 0;
	     		 copiedBytes = 0;
	     		 cancelled = false;
			     currentTask = null;
			     processedFiles.clear();
			}			
		}.execute();		
	}	
	
	/**
	 * Copies source to destination, folders recursively, counting every written byte in
	 * copiedBytes and updating the bar. Folders are created first, then their children are copied
	 * one at a time, with cancel checked between children and between 2048-byte chunks. On the SD
	 * card the target is created and opened through its DocumentFile, and an IOException is thrown
	 * when no stream could be opened. A file stopped by cancel is left partly written for the
	 * cancel handler to delete.
	 */
	public void copyRecursive(File source, File destination) throws IOException
	{
		if(source.isDirectory())
		{
			// An existing target folder is reused, so its contents are merged with the copied
			// children.
			if(!destination.exists())
			{
				if(externalSdMode)
					ExternalStorageIo.createDirectory(getActivity(), destination);
				else
					destination.mkdir();
			}
			
			// list() is null when the folder cannot be read; the folder is then created but stays
			// empty.
			String[] children = source.list();
			if(children != null)
			{
				for(String child : children)
				{
					if(cancelled)
						return;
					copyRecursive(new File(source, child), new File(destination, child));
				}
			}
		}
		else
		{
			InputStream in = new FileInputStream(source);
			OutputStream out = null;
			
			if(!externalSdMode)
			{
				out = new FileOutputStream(destination);
				byte[] buf = new byte[2048];
				int len;
				while((len = in.read(buf)) > 0 && !cancelled)
				{
					out.write(buf, 0, len);
					copiedBytes += len;
					updateProgress();
				}
			}
			else
			{
				DocumentFile targetFile = ExternalStorageIo.getDocumentFile(getActivity(), destination, false, true);
				if(targetFile != null)
					out = getActivity().getContentResolver().openOutputStream(targetFile.getUri());
				
				if(out != null)
				{
					byte[] buf = new byte[2048];
					int len;
					while((len = in.read(buf)) != -1 && !cancelled)
					{
						out.write(buf, 0, len);
						copiedBytes += len;
						updateProgress();
					}
				}
			}
			
			in.close();
			// On the SD card out stays null when the target could not be created through the tree.
			if(out == null)
				throw new IOException("Cannot create " + destination);
			out.flush();
			out.close();
		}
	}
	
	/**
	 * Extracts zipFile into the folder newFolderName under the current folder, with a progress
	 * dialog. The folder is expected to exist already, since showExtractDialog creates it before
	 * calling here.
	 */
	protected void startUnzip(final File zipFile,final String newFolderName)
	{
		copiedBytes = 0;
		totalBytes = 0;
		cancelled = false;
	    currentTask = null;
	    progressView = null;
	    unzipPath = "";
			
		currentTask = new AsyncTask<Void, Void, Boolean>()
		{
			Dialog dialog = null;
			
			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
				setReady(false);
				
				dialog = new Dialog(getActivity(),android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				dialog.setContentView(R.layout.file_m_dialog_unzip_progress);
				dialog.getWindow().getAttributes().windowAnimations = R.style.dialog;
				dialog.setCancelable(false);
				
				progressView = (CustomCopyOrZipProgressView)dialog.findViewById(R.id.customCopyOrZipProgressView1);
				LinearLayout cancleLayout = (LinearLayout)dialog.findViewById(R.id.cancleLayout);
				
				// The total is the archive's compressed size while copiedBytes counts extracted
				// bytes, and updateProgress shows 100 whenever the count passes the total.
				totalBytes = zipFile.length();
				progressView.startAnimation();
				
				cancleLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
				// Code 43527 makes onCancelOperation delete unzipPath.
				onCancelOperation(dialog,43527);
				}});
				
				dialog.show();
			}
			
			@Override
			protected Boolean doInBackground(Void... params){
			
				// Stored in the field so onPostExecute and onCancelOperation know which folder to
				// remove.
				unzipPath = navigator.getCurrentDir().getAbsolutePath() + File.separator + newFolderName;
            
            	return extractZip(zipFile.getAbsolutePath(),unzipPath);     		            	
			}
					
			@Override
			protected void onPostExecute(Boolean result) {
						
				 dialog.dismiss();
				 
				 if(progressView != null)
			   	 {progressView.stopAnimation();progressView = null;}
				 
				 // On failure the target folder is passed to File.delete; a toast reports the
				 // result either way.
				 if(!result)
				 {
					 new File(unzipPath).delete();
					 Toast.makeText(getActivity(), getResources().getString(R.string.operation_failed), Toast.LENGTH_SHORT).show();
				 }
				 else
				 {
					 Toast.makeText(getActivity(), "Files extracted to " + unzipPath + ".", Toast.LENGTH_LONG).show();
				 }			 			
				
				 ((FileManagerHomeScreen)getActivity()).resetToMainHeader();
				 refreshCurrentFolder();
	     		 refreshList(getItems());
	     		 totalBytes = 0;
		     	 copiedBytes = 0;
		     	 unzipPath = "";
		     	 cancelled = false;
		    	 currentTask = null;
			}			
		}.execute();		
	}
	
	// Keeps archive entries from being written outside the target folder
	private boolean isInsideFolder(String folderPath, String entryName) throws IOException
	{
		// Canonical paths resolve ".." and symbolic links, so an entry such as "../x.txt" under
		// /s/out becomes /s/x.txt and is rejected. Adding the separator stops /s/out2 from passing
		// as inside /s/out.
		String folder = new File(folderPath).getCanonicalPath();
		String target = new File(folderPath, entryName).getCanonicalPath();
		return target.equals(folder) || target.startsWith(folder + File.separator);
	}
	
	/**
	 * Streams every entry of the archive at zipPath into outFilePath, creating parent folders as
	 * needed; the SD card branch creates folders and files through ExternalStorageIo and the other
	 * through java.io. Entries that resolve outside the target are skipped. Any exception ends the
	 * extraction with false; reaching the end or stopping on cancel returns true.
	 */
	private boolean extractZip(String zipPath,String outFilePath)
	{
		if(externalSdMode)
		{	
			if(!(new File(outFilePath)).exists())
			{
				ExternalStorageIo.createDirectory(getActivity(), new File(outFilePath));
			}
			try {
			        FileInputStream inputStream = new FileInputStream(zipPath);
			        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
			        ZipEntry zentry = null;
			        // getNextEntry positions the stream at the next entry's data, so the reads
			        // below return only that entry's bytes.
			        while ((zentry = zipInputStream.getNextEntry()) != null&& !cancelled) 
			        {
			            if(!isInsideFolder(outFilePath, zentry.getName()))
			            {
			            	zipInputStream.closeEntry();
			            	continue;
			            }
			            
			            // Zip entry names use "/", as does File.separator on Android, so for
			            // "docs/img/a.png" the part before the last separator, "docs/img", is
			            // created under the target first.
			            if(zentry.getName().contains(File.separator))
			            {
			                String  entryName = zentry.getName();
			                int len = entryName.lastIndexOf(File.separator);
			                entryName = entryName.substring(0, len);
	
			                if(!(new File(outFilePath + File.separator + entryName)).exists())
			                {
			                	ExternalStorageIo.createDirectory(getActivity(), new File(outFilePath + File.separator + entryName));
			                }
			            }
	
			            if (!zentry.isDirectory()) 
			            {
			                DocumentFile extractFile = ExternalStorageIo.getDocumentFile(getActivity(), new File(outFilePath + File.separator + zentry.getName()), false, true);
			                
			                FileOutputStream outputStream = (FileOutputStream)getActivity().getContentResolver().openOutputStream(extractFile.getUri());
			                   
			                byte[] bufer = new byte[2048];
			                   
			                int read = 0;
			                while ((read = zipInputStream.read(bufer)) != -1&& !cancelled)
			                {
			                	outputStream.write(bufer, 0, read);
			                	copiedBytes += read;
			                	updateProgress();
			                }
			                outputStream.close();
			            }
			            else
			            {
			                // A directory entry such as "docs/" is created even when it holds no
			                // files.
			                File file = new File(outFilePath + File.separator +  zentry.getName());
			                if(!file.exists()){
			                	ExternalStorageIo.createDirectory(getActivity(), file);
			                }
			            }
			            zipInputStream.closeEntry();
			        	if(cancelled)
			        		break;
			    	}
			        zipInputStream.close();
				}
				catch (Exception e) {
					e.printStackTrace();
				return false;
			}
			return true;
		}
		else
		{
			// Plain-storage branch: the same steps with mkdir, mkdirs and FileOutputStream.
			File outFile = new File(outFilePath);
			if(!outFile.exists()){
              outFile.mkdir();
			}
			try {
		        FileInputStream inputStream = new FileInputStream(zipPath);
		        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
		        ZipEntry zentry = null;
		        while ((zentry = zipInputStream.getNextEntry()) != null&& !cancelled) 
		        {
		            if(!isInsideFolder(outFilePath, zentry.getName()))
		            {
		            	zipInputStream.closeEntry();
		            	continue;
		            }
		            
		            if(zentry.getName().contains(File.separator))
		            {
		                String  entryName = zentry.getName();
		                int len = entryName.lastIndexOf(File.separator);
		                entryName = entryName.substring(0, len);
		                File parentDir = new File(outFilePath + File.separator + entryName);
		                if(!parentDir.exists()){
		                    parentDir.mkdirs();
		                }
		            }

		            if (!zentry.isDirectory()) 
		            {
		                // FileOutputStream truncates any file of the same name already in the
		                // target.
		                FileOutputStream fos = new FileOutputStream(outFilePath + File.separator + zentry.getName());
		                   
		                byte[] bufer = new byte[2048];
		                   
		                int read = 0;
		                while ((read = zipInputStream.read(bufer)) != -1&& !cancelled)
		                {
		                    fos.write(bufer, 0, read);
		                    copiedBytes += read;
		                    updateProgress();
		                }
		                fos.close();
		            }
		            else
		            {
		                File file = new File(outFilePath + File.separator +  zentry.getName());
		                if(!file.exists()){
		                    file.mkdirs();
		                }
		            }
		            zipInputStream.closeEntry();
		        	if(cancelled)
		        		break;
		    	}
		        zipInputStream.close();
			}
			catch (Exception e) {
			e.printStackTrace();
			return false;
			}
			return true;
		}
	}
	
	/**
	 * Sets the bar to copiedBytes as a percentage of totalBytes, truncated: 3 MB of 12 MB gives
	 * 25. A zero total or a count past the total shows 100. Called from worker threads for every
	 * chunk.
	 */
	private void updateProgress()
	{
		if(progressView != null)
		{
			if(copiedBytes <= totalBytes && totalBytes!=0)
			{
				float p = ((float)copiedBytes/(float)totalBytes)*100;
				progressView.setValue((int)p);
			}
			else
			{
				progressView.setValue(100);
			}
		}
	}
	
	/**
	 * Stops the running task: raises cancelled, cancels the AsyncTask, closes the dialog and
	 * resets the counters. operationType selects the cleanup, posted 100 ms later on the main
	 * thread: 4567 deletes the compress output and staging folder, 7526 deletes every copy target
	 * in processedFiles, and 43527 deletes the unzip folder. Each cleanup then re-lists the
	 * folder, since a cancelled task never reaches its own onPostExecute.
	 */
	protected void onCancelOperation(Dialog dialog,int operationType)
	{
		// Set first, so the worker loops that poll this flag stop at their next chunk or child.
		cancelled = true;
		
		String errorMessage = getResources().getString(R.string.operation_canceled);
		Handler handler;
		
		if(currentTask != null)
		{
			currentTask.cancel(true);
			currentTask = null;
		}
		
		if(dialog != null)
		{
			if (dialog.isShowing()) 
			     dialog.dismiss();
		}
		
		if(progressView != null)
    	{progressView.stopAnimation();progressView = null;}
		
		totalBytes = 0;
		copiedBytes = 0;
		
		if(operationType == 4567)
		{
			handler = new Handler();
			// The delay gives the worker a moment to see the flag before its output is deleted.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					deleteRecursive(new File(zipOutputPath));
					deleteRecursive(new File(tempDirPath));
					tempDirPath = "";
					zipOutputPath = "";
					zipEntries.clear();
					((FileManagerHomeScreen)getActivity()).resetToMainHeader();
					refreshCurrentFolder();
		            refreshList(getItems());
			}},100);
		}
		else if(operationType == 7526)
		{
			handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					
					// Only targets of the copy stage are listed here; entries already moved by
					// renaming stay in their new folder.
					for(File f : processedFiles)
					{
						deleteRecursive(f);
					}
					
					processedFiles.clear();
					
					((FileManagerHomeScreen)getActivity()).resetToMainHeader();

					refreshCurrentFolder();
		    		refreshList(getItems());
					
			}},100);
		}
		else if(operationType == 43527)
		{
			handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					
					deleteRecursive(new File(unzipPath));
					unzipPath = "";
					
					((FileManagerHomeScreen)getActivity()).resetToMainHeader();

					refreshCurrentFolder();
		    		refreshList(getItems());
					
			}},100);
		}

		Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Picks a name not in itemNames by inserting "(n)" with n counting up from 1: before the last
	 * dot for files, at the end for folders and for files without a dot. For "photo.jpg" with
	 * "PHOTO(1).JPG" taken, the result is "photo(2).jpg". itemNames must hold upper-case names;
	 * the result is not added to it, which is left to the caller.
	 */
	protected String uniqueName(ClipboardEntry entry,Vector<String> itemNames)
	{
		String newEntryName = "";
		
		int c = 1;    		
		if(entry.getFile().isDirectory())
		{
			newEntryName = entry.getFile().getName() + "(" + c + ")";
			
			while(itemNames.contains(newEntryName.toUpperCase()))
			{
				newEntryName = entry.getFile().getName() + "(" + ++c + ")";
			}
		}
		else
		{
			String originalEntryName = entry.getFile().getName();
    			
			if((originalEntryName).lastIndexOf(".") != -1)
			{
				newEntryName = originalEntryName.substring(0,originalEntryName.lastIndexOf("."))
								 + "(" + c +")" + originalEntryName.substring(originalEntryName.lastIndexOf("."));
    				
				while(itemNames.contains(newEntryName.toUpperCase()))
				{
					newEntryName = originalEntryName.substring(0,originalEntryName.lastIndexOf("."))
									 + "(" + ++c +")" + originalEntryName.substring(originalEntryName.lastIndexOf("."));
				}
			}
			else
			{
				newEntryName = originalEntryName + "(" + c + ")";
									
				while(itemNames.contains(newEntryName.toUpperCase()))
				{
					newEntryName = originalEntryName + "(" + ++c + ")";
				}
			}	
		}
		
		return newEntryName;
	}
	
	/**
	 * Reloads whatever view currentCategory names: the music, image and video loaders, the host's
	 * storage opener for documents, and the plain folder listing for anything else.
	 */
	public void refreshCategory()
	{
		if(currentCategory.equals("All Music (Internal Storage) :") || currentCategory.equals("All Music (SD Card) :") || currentCategory.equals("All Music (USB Storage) :"))
    	{
    		loadMusic(getActivity(),((FileManagerHomeScreen)getActivity()).getFragmentType());
    	}
    	else if(currentCategory.equals("All Images (Internal Storage) :") || currentCategory.equals("All Images (SD Card) :") || currentCategory.equals("All Images (USB Storage) :"))
    	{
    		loadImages(getActivity(),((FileManagerHomeScreen)getActivity()).getFragmentType());
    	}
    	else if(currentCategory.equals("All Videos (Internal Storage) :") || currentCategory.equals("All Videos (SD Card) :") || currentCategory.equals("All Videos (USB Storage) :"))
    	{
    		loadVideos(getActivity(),((FileManagerHomeScreen)getActivity()).getFragmentType());
    	}
    	else if(currentCategory.equals("All Documents (Internal Storage) :") || currentCategory.equals("All Documents (SD Card) :") || currentCategory.equals("All Documents (USB Storage) :"))
    	{
    		((FileManagerHomeScreen)getActivity()).openStorageByType(((FileManagerHomeScreen)getActivity()).getFragmentType());
    	}
    	else
    	{
    		refreshCurrentFolder();
    		refreshList(getItems());
    	}
	}
	
	/**
	 * The path bar's text is the only record of a category view, so the check compares it with all
	 * twelve category labels.
	 */
	public boolean isCategoryView()
	{
		return (getUrlText().equals("All Music (Internal Storage) :") 
				|| getUrlText().equals("All Images (Internal Storage) :") || getUrlText().equals("All Videos (Internal Storage) :") 
				|| getUrlText().equals("All Documents (Internal Storage) :") || getUrlText().equals("All Music (SD Card) :") 
				|| getUrlText().equals("All Images (SD Card) :") || getUrlText().equals("All Videos (SD Card) :") 
				|| getUrlText().equals("All Documents (SD Card) :") || getUrlText().equals("All Music (USB Storage) :") 
				|| getUrlText().equals("All Images (USB Storage) :") || getUrlText().equals("All Videos (USB Storage) :") 
				|| getUrlText().equals("All Documents (USB Storage) :"));
	}
	
	/**
	 * Reloads the view the path bar shows, but only when no load is running; ready is cleared here
	 * and set again when refreshList finishes. Search results are redone by the host with a null
	 * search string.
	 */
	public void reloadCurrentView()
	{
		if(isReady()){
			setReady(false);
			if((urlEditText.getText() + "").equals("All Music (Internal Storage) :") || (urlEditText.getText() + "").equals("All Music (SD Card) :") || (urlEditText.getText() + "").equals("All Music (USB Storage) :")){				loadMusic(getActivity(),((FileManagerHomeScreen)getActivity()).getFragmentType());
			}
			else	
				if((urlEditText.getText() + "").equals("All Images (Internal Storage) :") || (urlEditText.getText() + "").equals("All Images (SD Card) :") || (urlEditText.getText() + "").equals("All Images (USB Storage) :")){					loadImages(getActivity(),((FileManagerHomeScreen)getActivity()).getFragmentType());
			}
			else
				if((urlEditText.getText() + "").equals("All Videos (Internal Storage) :") || (urlEditText.getText() + "").equals("All Videos (SD Card) :") || (urlEditText.getText() + "").equals("All Videos (USB Storage) :")){					loadVideos(getActivity(),((FileManagerHomeScreen)getActivity()).getFragmentType());
			}
			else
				if((urlEditText.getText() + "").equals("All Documents (Internal Storage) :") || (urlEditText.getText() + "").equals("All Documents (SD Card) :") || (urlEditText.getText() + "").equals("All Documents (USB Storage) :")){					((FileManagerHomeScreen)getActivity()).openStorageByType(((FileManagerHomeScreen)getActivity()).getFragmentType());
			}
			else
				if((urlEditText.getText() + "").equals("Search Results :")){
					((FileManagerHomeScreen)getActivity()).searchForThat(null);
			}
			else
			{	
					refreshCurrentFolder();
		    		refreshList(getItems());
			}
		}	
	}
	
	/**
	 * Clears every selection flag, then repaints the views now on screen: all four cells of each
	 * visible grid row, or the single row view in list mode. Nothing happens when no entry is
	 * selected.
	 */
	public void clearSelection()
	{	
		if(countSelected() != 0)
		{
			if(getItems() != null)
    		{
    			for(FileEntry f : getItems())
    			{
    				f.setSelected(false);
    			}
    		}
			
			if(gridView.getVisibility() == View.VISIBLE)
    		{
				for(int i=0;i<gridView.getChildCount();i++)
	    		{
	    			View view = gridView.getChildAt(i);
	    			
	    			LinearLayout bgLayout1 = (LinearLayout)view.findViewById(R.id.bgColorLayout1);
	    	        CustomImageViewForGridList folderImage1 = (CustomImageViewForGridList)view.findViewById(R.id.folderImageView1);
	   		
	    	        // Each cell's tag holds an Integer index; cells whose index is at or past
	    	        // items.size(), in a partly filled last row, are left untouched.
	    	        if((Integer)bgLayout1.getTag() < items.size())
	    	        {folderImage1.setSelectedToDraw(false);
	    	        bgLayout1.setBackgroundColor(Color.TRANSPARENT);}
	    	        
	    	        LinearLayout bgLayout2 = (LinearLayout)view.findViewById(R.id.bgColorLayout2);
	    	        CustomImageViewForGridList folderImage2 = (CustomImageViewForGridList)view.findViewById(R.id.folderImageView2);
	    	        
	    	        if((Integer)bgLayout2.getTag() < items.size())
	    	        {folderImage2.setSelectedToDraw(false);
	    	        bgLayout2.setBackgroundColor(Color.TRANSPARENT);}
	    	        
	    	        LinearLayout bgLayout3 = (LinearLayout)view.findViewById(R.id.bgColorLayout3);
	    	        CustomImageViewForGridList folderImage3 = (CustomImageViewForGridList)view.findViewById(R.id.folderImageView3);
	   		
	    	        if((Integer)bgLayout3.getTag() < items.size())
	    	        {folderImage3.setSelectedToDraw(false);
	    	        bgLayout3.setBackgroundColor(Color.TRANSPARENT);}
	    	        
	    	        LinearLayout bgLayout4 = (LinearLayout)view.findViewById(R.id.bgColorLayout4);
	    	        CustomImageViewForGridList folderImage4 = (CustomImageViewForGridList)view.findViewById(R.id.folderImageView4);
	    	        
	    	        if((Integer)bgLayout4.getTag() < items.size())
	    	        {folderImage4.setSelectedToDraw(false);
	    	        bgLayout4.setBackgroundColor(Color.TRANSPARENT);}
	    		}
    		}
			else
			{
				for(int i=0;i<listView.getChildCount();i++)
	    		{
	    			View view = listView.getChildAt(i);
	    			
	    			LinearLayout bgLayout = (LinearLayout)view.findViewById(R.id.bgColorLayout);
	    			
	    			((CustomImageViewForGridList)view.findViewById(R.id.folderImageView)).setSelectedToDraw(false);
	    			bgLayout.setBackgroundColor(Color.TRANSPARENT);
	    		}
			}	    		
		}
	}	
	
	/**
	 * Rebuilds the host's copied-file list from the currently selected entries, replacing whatever
	 * it held before.
	 */
	public void updateSelectedList()
	{
		((FileManagerHomeScreen)getActivity()).getCopiedFiles().clear();
    	
    	if(getItems() != null)
		{
			for(FileEntry f : getItems())
			{
				if(f.isSelected())
    				((FileManagerHomeScreen)getActivity()).getCopiedFiles().add(f.getFile()); 
			}
		}
	}	
	
	/**
	 * Deletes every selected entry. On the SD card each deletion goes through ExternalStorageIo
	 * and any failure makes the result false. Otherwise entries are deleted recursively, and the
	 * result is false when an exception occurs or when any selected path still exists afterwards.
	 */
	public boolean deleteSelected()
	{
		if(externalSdMode)
		{
			boolean flag = true;
			for(FileEntry f : getItems())
			{
				if(f.isSelected())
    				if(!ExternalStorageIo.deleteFile(getActivity(), f.getFile()))
    					flag = false; 
			}
			return flag;
		}
		else
		{
			try{	
				if(getItems() != null)
        		{
        			for(FileEntry f : getItems())
        			{
        				if(f.isSelected())
        					deleteRecursive(f.getFile());
        			}
        		}
        		}catch(Exception e){e.printStackTrace();return false;}
        		
        		for(FileEntry f : getItems())
        		{
        			if(f.isSelected() && (f.getFile()).exists())
        			{
        				return false;
        			}
        		}
        		return true;
		}	
	}
	
	/**
	 * Deletes f with everything inside it; a missing f is left alone. On the SD card a single
	 * ExternalStorageIo call is made for the whole entry.
	 */
	private void deleteRecursive(File f) 
	{
		if(externalSdMode)
		{
			if(f.exists()){
				ExternalStorageIo.deleteFile(getActivity(), f);
			}
		}
		else
		{
			if(f.exists())
			{
				// File.delete removes only empty folders, so children are deleted first, depth
				// first.
				if(f.isDirectory())
				{
					if(f.listFiles() != null)
					{
						for(File child : f.listFiles())
							deleteRecursive(child);
					}
				}
				f.delete();
			}
		}	
	}
	
	/**
	 * Selects every entry and paints the visible cells or rows highlighted; cells past the end of
	 * items are skipped by their tag.
	 */
	public void selectAll()
	{
		for(FileEntry f : getItems())
		{
			f.setSelected(true);
		}
		
		if(gridView.getVisibility() == View.VISIBLE)
		{
			for(int i=0;i<gridView.getChildCount();i++)
    		{
    			View view = gridView.getChildAt(i);
    			
    			LinearLayout bgLayout1 = (LinearLayout)view.findViewById(R.id.bgColorLayout1);
    	        CustomImageViewForGridList folderImage1 = (CustomImageViewForGridList)view.findViewById(R.id.folderImageView1);
    	        
    	        if((Integer)bgLayout1.getTag() < items.size())
    	        {folderImage1.setSelectedToDraw(true);
    	        bgLayout1.setBackgroundColor(-16711940);}
    	        
    	        LinearLayout bgLayout2 = (LinearLayout)view.findViewById(R.id.bgColorLayout2);
    	        CustomImageViewForGridList folderImage2 = (CustomImageViewForGridList)view.findViewById(R.id.folderImageView2);
    	        
    	        if((Integer)bgLayout2.getTag() < items.size())
    	        {folderImage2.setSelectedToDraw(true);
    	        bgLayout2.setBackgroundColor(-16711940);}
    	        
    	        LinearLayout bgLayout3 = (LinearLayout)view.findViewById(R.id.bgColorLayout3);
    	        CustomImageViewForGridList folderImage3 = (CustomImageViewForGridList)view.findViewById(R.id.folderImageView3);
   		
    	        if((Integer)bgLayout3.getTag() < items.size())
    	        {folderImage3.setSelectedToDraw(true);
    	        bgLayout3.setBackgroundColor(-16711940);}
    	        
    	        LinearLayout bgLayout4 = (LinearLayout)view.findViewById(R.id.bgColorLayout4);
    	        CustomImageViewForGridList folderImage4 = (CustomImageViewForGridList)view.findViewById(R.id.folderImageView4);
    	        
    	        if((Integer)bgLayout4.getTag() < items.size())
    	        {folderImage4.setSelectedToDraw(true);
    	        bgLayout4.setBackgroundColor(-16711940);}
    		}
		}
		else
		{
			for(int i=0;i<listView.getChildCount();i++)
    		{
    			View view = listView.getChildAt(i);
    			
    			LinearLayout bgLayout = (LinearLayout)view.findViewById(R.id.bgColorLayout);
    			
    			((CustomImageViewForGridList)view.findViewById(R.id.folderImageView)).setSelectedToDraw(true);
    			bgLayout.setBackgroundColor(-16711940);
    		}
		}
	}
	
	/**
	 * Counterpart of selectAll; unlike clearSelection it repaints even when nothing was selected.
	 */
	public void deselectAll()
	{
		for(FileEntry f : getItems())
		{
			f.setSelected(false);
		}
		
		if(gridView.getVisibility() == View.VISIBLE)
		{
			for(int i=0;i<gridView.getChildCount();i++)
    		{
    			View view = gridView.getChildAt(i);
    			
    			LinearLayout bgLayout1 = (LinearLayout)view.findViewById(R.id.bgColorLayout1);
    	        CustomImageViewForGridList folderImage1 = (CustomImageViewForGridList)view.findViewById(R.id.folderImageView1);
    	        
    	        if((Integer)bgLayout1.getTag() < items.size())
    	        {folderImage1.setSelectedToDraw(false);
    	        bgLayout1.setBackgroundColor(Color.TRANSPARENT);}
    	        
    	        LinearLayout bgLayout2 = (LinearLayout)view.findViewById(R.id.bgColorLayout2);
    	        CustomImageViewForGridList folderImage2 = (CustomImageViewForGridList)view.findViewById(R.id.folderImageView2);
    	        
    	        if((Integer)bgLayout2.getTag() < items.size())
    	        {folderImage2.setSelectedToDraw(false);
    	        bgLayout2.setBackgroundColor(Color.TRANSPARENT);}
    	        
    	        LinearLayout bgLayout3 = (LinearLayout)view.findViewById(R.id.bgColorLayout3);
    	        CustomImageViewForGridList folderImage3 = (CustomImageViewForGridList)view.findViewById(R.id.folderImageView3);
   		
    	        if((Integer)bgLayout3.getTag() < items.size())
    	        {folderImage3.setSelectedToDraw(false);
    	        bgLayout3.setBackgroundColor(Color.TRANSPARENT);}
    	        
    	        LinearLayout bgLayout4 = (LinearLayout)view.findViewById(R.id.bgColorLayout4);
    	        CustomImageViewForGridList folderImage4 = (CustomImageViewForGridList)view.findViewById(R.id.folderImageView4);
    	        
    	        if((Integer)bgLayout4.getTag() < items.size())
    	        {folderImage4.setSelectedToDraw(false);
    	        bgLayout4.setBackgroundColor(Color.TRANSPARENT);}
    		}
		}
		else
		{
			for(int i=0;i<listView.getChildCount();i++)
    		{
    			View view = listView.getChildAt(i);
    			
    			LinearLayout bgLayout = (LinearLayout)view.findViewById(R.id.bgColorLayout);
    			
    			((CustomImageViewForGridList)view.findViewById(R.id.folderImageView)).setSelectedToDraw(false);
    			bgLayout.setBackgroundColor(Color.TRANSPARENT);
    		}
		}
	}
	
	/**
	 * Replaces the selection with exactly the folders: clearSelection drops earlier picks, then
	 * each folder is flagged and its visible cell or row painted. A toast says so when there is no
	 * folder.
	 */
	public void selectFolders()
	{
		clearSelection();
				
		boolean aFolder = false;
    	
		for(FileEntry f : getItems())
		{
			if(f.getFile().isDirectory())
			{
				f.setSelected(true);
    			aFolder = true;
			}
		}
		
		if(aFolder)
    	{	
			if(gridView.getVisibility() == View.VISIBLE)
        	{		
				for(int i=0;i<gridView.getChildCount();i++)
	    		{
	    			View view = gridView.getChildAt(i);
	    			
	    			LinearLayout bgLayout1 = (LinearLayout)view.findViewById(R.id.bgColorLayout1);
	    	        CustomImageViewForGridList folderImage1 = (CustomImageViewForGridList)view.findViewById(R.id.folderImageView1);
	    	        
	    	        // The tag is checked against the size before indexing, so empty cells of the
	    	        // last row are never looked up.
	    	        if(((Integer)bgLayout1.getTag() < items.size()) && getItems().get((Integer)bgLayout1.getTag()).getFile().isDirectory())
	    	        {folderImage1.setSelectedToDraw(true);
	    	        bgLayout1.setBackgroundColor(-16711940);}
	    	        
	    	        LinearLayout bgLayout2 = (LinearLayout)view.findViewById(R.id.bgColorLayout2);
	    	        CustomImageViewForGridList folderImage2 = (CustomImageViewForGridList)view.findViewById(R.id.folderImageView2);
	    	        
	    	        if(((Integer)bgLayout2.getTag() < items.size()) && getItems().get((Integer)bgLayout2.getTag()).getFile().isDirectory())
	    	        {folderImage2.setSelectedToDraw(true);
	    	        bgLayout2.setBackgroundColor(-16711940);}
	    	        
	    	        LinearLayout bgLayout3 = (LinearLayout)view.findViewById(R.id.bgColorLayout3);
	    	        CustomImageViewForGridList folderImage3 = (CustomImageViewForGridList)view.findViewById(R.id.folderImageView3);
	   		
	    	        if(((Integer)bgLayout3.getTag() < items.size()) && getItems().get((Integer)bgLayout3.getTag()).getFile().isDirectory())
	    	        {folderImage3.setSelectedToDraw(true);
	    	        bgLayout3.setBackgroundColor(-16711940);}
	    	        
	    	        LinearLayout bgLayout4 = (LinearLayout)view.findViewById(R.id.bgColorLayout4);
	    	        CustomImageViewForGridList folderImage4 = (CustomImageViewForGridList)view.findViewById(R.id.folderImageView4);
	    	        
	    	        if(((Integer)bgLayout4.getTag() < items.size()) && getItems().get((Integer)bgLayout4.getTag()).getFile().isDirectory())
	    	        {folderImage4.setSelectedToDraw(true);
	    	        bgLayout4.setBackgroundColor(-16711940);}
	    		}
        	}
        	else
        	{
        		for(int i=0;i<listView.getChildCount();i++)
	    		{
	    			View view = listView.getChildAt(i);
	    			
	    			LinearLayout bgLayout = (LinearLayout)view.findViewById(R.id.bgColorLayout);
	    			CustomImageViewForGridList folderImage = (CustomImageViewForGridList)view.findViewById(R.id.folderImageView);
	    			
	    			if(getItems().get((Integer)bgLayout.getTag()).getFile().isDirectory())
	    			{
	    				folderImage.setSelectedToDraw(true);
	    				bgLayout.setBackgroundColor(-16711940);
	    			}
	    		}
        	}    	     	
    	}
    	else
    	{
    		Toast.makeText(getActivity(), getResources().getString(R.string.nothing_to_select), Toast.LENGTH_SHORT).show();
    	}    	
	}
	
	/**
	 * Same as selectFolders, for entries that are not directories.
	 */
	public void selectFiles()
	{
		clearSelection();
		
		boolean aFile = false;
    	
		for(FileEntry f : getItems())
		{
			if(!f.getFile().isDirectory())
			{
				f.setSelected(true);
    			aFile = true;
			}
		}
		
		if(aFile)
    	{	
			if(gridView.getVisibility() == View.VISIBLE)
        	{		
				for(int i=0;i<gridView.getChildCount();i++)
	    		{
	    			View view = gridView.getChildAt(i);
	    			
	    			LinearLayout bgLayout1 = (LinearLayout)view.findViewById(R.id.bgColorLayout1);
	    	        CustomImageViewForGridList folderImage1 = (CustomImageViewForGridList)view.findViewById(R.id.folderImageView1);
	    	        
	    	        if(((Integer)bgLayout1.getTag() < items.size()) && !getItems().get((Integer)bgLayout1.getTag()).getFile().isDirectory())
	    	        {folderImage1.setSelectedToDraw(true);
	    	        bgLayout1.setBackgroundColor(-16711940);}
	    	        
	    	        LinearLayout bgLayout2 = (LinearLayout)view.findViewById(R.id.bgColorLayout2);
	    	        CustomImageViewForGridList folderImage2 = (CustomImageViewForGridList)view.findViewById(R.id.folderImageView2);
	    	        
	    	        if(((Integer)bgLayout2.getTag() < items.size()) && !getItems().get((Integer)bgLayout2.getTag()).getFile().isDirectory())
	    	        {folderImage2.setSelectedToDraw(true);
	    	        bgLayout2.setBackgroundColor(-16711940);}
	    	        
	    	        LinearLayout bgLayout3 = (LinearLayout)view.findViewById(R.id.bgColorLayout3);
	    	        CustomImageViewForGridList folderImage3 = (CustomImageViewForGridList)view.findViewById(R.id.folderImageView3);
	   		
	    	        if(((Integer)bgLayout3.getTag() < items.size()) && !getItems().get((Integer)bgLayout3.getTag()).getFile().isDirectory())
	    	        {folderImage3.setSelectedToDraw(true);
	    	        bgLayout3.setBackgroundColor(-16711940);}
	    	        
	    	        LinearLayout bgLayout4 = (LinearLayout)view.findViewById(R.id.bgColorLayout4);
	    	        CustomImageViewForGridList folderImage4 = (CustomImageViewForGridList)view.findViewById(R.id.folderImageView4);
	    	        
	    	        if(((Integer)bgLayout4.getTag() < items.size()) && !getItems().get((Integer)bgLayout4.getTag()).getFile().isDirectory())
	    	        {folderImage4.setSelectedToDraw(true);
	    	        bgLayout4.setBackgroundColor(-16711940);}
	    		}
        	}
        	else
        	{
        		for(int i=0;i<listView.getChildCount();i++)
	    		{
	    			View view = listView.getChildAt(i);
	    			
	    			LinearLayout bgLayout = (LinearLayout)view.findViewById(R.id.bgColorLayout);
	    			CustomImageViewForGridList folderImage = (CustomImageViewForGridList)view.findViewById(R.id.folderImageView);
	    			
	    			if(!getItems().get((Integer)bgLayout.getTag()).getFile().isDirectory())
	    			{
	    				folderImage.setSelectedToDraw(true);
	    				bgLayout.setBackgroundColor(-16711940);
	    			}
	    		}
        	}    	     	
    	}
    	else
    	{
    		Toast.makeText(getActivity(), getResources().getString(R.string.nothing_to_select), Toast.LENGTH_SHORT).show();
    	}
	}
	
	/**
	 * Zips the selected entries into zipFileName in the current folder. The selection is first
	 * copied into a hidden ".tempDirForZipOp" folder, its files and empty folders are gathered as
	 * paths relative to it, and writeZip stores them; the staging folder is deleted afterwards. A
	 * selection of one ".zip" file is refused as not needing compression.
	 */
	public void compressSelected(final String zipFileName)
	{
		final Vector<File> selected = new Vector<File>();
		
		for(FileEntry f : getItems())
		{
			if(f.isSelected())
				selected.add(f.getFile());
		}
		
		// The test trims and lower-cases the name, so " Backup.ZIP" counts as a zip too.
		if(!(selected.size() == 1 && selected.get(0).getName().trim().toLowerCase().endsWith(".zip")))
		{					
			zipEntries.clear();
			tempDirPath = "";
			zipOutputPath = "";
			totalBytes = 0; 
			copiedBytes = 0;
			cancelled = false;
			currentTask = null;
			progressView = null;
			
			currentTask = new AsyncTask<Void, Void, Boolean>()
			{
				Dialog dialog = null;
				
				@Override
				protected void onPreExecute() 
				{
					super.onPreExecute();
					setReady(false);
					
					dialog = new Dialog(getActivity(),android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialog.setContentView(R.layout.file_m_dialog_copy_progress);
					dialog.getWindow().getAttributes().windowAnimations = R.style.dialog;
					dialog.setCancelable(false);
					
					((LinearLayout)dialog.findViewById(R.id.copyLayout)).setVisibility(View.GONE);
					((TextView)dialog.findViewById(R.id.copyDHeader)).setText("Compressing..");	
					
					progressView = (CustomCopyOrZipProgressView)dialog.findViewById(R.id.customCopyProgressView1);
					
					LinearLayout cancleLayout = (LinearLayout)dialog.findViewById(R.id.cancleLayout);
					progressView.startAnimation();
					
					cancleLayout.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
						// Code 4567 makes the cancel handler delete the archive and the staging
						// folder.
						onCancelOperation(dialog,4567);
					}});
					
					dialog.show();
				}
				
				@Override
				protected Boolean doInBackground(Void... p){
				
					// Each byte is counted twice, once copying into the staging folder and once
					// writing the archive, so the total is doubled: with 5 MB selected the bar is
					// near 50 when staging ends and near 100 when the archive is written.
					totalBytes = totalSize(selected)*2L;	
					
					try{
					
					File f = new File(navigator.getCurrentDir(),".tempDirForZipOp");
					
					// A staging folder left by an earlier run is removed so old files cannot end
					// up in the new archive.
					if(f.exists()){deleteRecursive(new File(navigator.getCurrentDir(),".tempDirForZipOp"));}
						
					// createFolder follows externalSdMode, so the staging folder is made the same
					// way as the copies placed in it.
					boolean dirCreated = createFolder(".tempDirForZipOp");
						
					if(dirCreated)
					{
						for(File file : selected)
						{
							// isCancelled turns true once onCancelOperation calls cancel(true) on
							// this task.
							if(isCancelled())
								break;
							
							copyRecursive(file,new File(navigator.getCurrentDir().getAbsolutePath()  + File.separator + ".tempDirForZipOp",file.getName()));
						}
						
						// Set after staging, before the entries are collected, so relativePath and
						// the cancel handler see the final paths.
						tempDirPath = navigator.getCurrentDir().getAbsolutePath()  + File.separator + ".tempDirForZipOp";
			    		// ".zip" is appended unless the name already contains ".zip" anywhere;
			    		// zipExists applies the same rule, so its check matches this path.
			    		zipOutputPath = navigator.getCurrentDir().getAbsolutePath() + File.separator + zipFileName + (zipFileName.contains(".zip") ? "" : ".zip");
			    		
						if(!isCancelled())
							collectZipEntries(new File(tempDirPath));	
						
						if(!isCancelled())
							writeZip(zipOutputPath);
						
			    		// The success path deletes the staging folder here and again below; the
			    		// second call finds nothing and does nothing.
			    		deleteRecursive(new File(tempDirPath));	    		
					}
					else{return false;}
				}
				catch (IOException e) {
					deleteRecursive(new File(tempDirPath));
					e.printStackTrace();
					return false;
				}
											
				deleteRecursive(new File(tempDirPath));
				
				return true;
				}
						
				@Override
				protected void onPostExecute(Boolean result) {
							
					 dialog.dismiss();
					 
					 if(progressView != null)
				   		{progressView.stopAnimation();progressView = null;}
					 
					 Toast toast;
					 // A failed task toasts a failure; success names the archive path.
					 if(!result){toast = Toast.makeText(getActivity(), getResources().getString(R.string.operation_failed), Toast.LENGTH_SHORT);}
					 else{toast = Toast.makeText(getActivity(), "Files compressed to " + zipOutputPath + ".", Toast.LENGTH_LONG);}
					 
					 toast.show();
					 
					 ((FileManagerHomeScreen)getActivity()).resetToMainHeader();
					 refreshCurrentFolder();
		     		 refreshList(getItems());
					 					 
		     		 totalBytes = 0;
			     	 copiedBytes = 0;
			     	 cancelled = false;
			    	 currentTask = null;
			    	 zipEntries.clear();
			    	 zipOutputPath = "";
			    	 tempDirPath = "";
				}			
			}.execute();
	     }
	     else
	     {
	    	 Toast.makeText(getActivity(), getResources().getString(R.string.not_required), Toast.LENGTH_SHORT).show();
	     }
	}
	
	/**
	 * Strips tempDirPath and the following separator from absolutePath: with tempDirPath
	 * "/s/.tempDirForZipOp", the path "/s/.tempDirForZipOp/pics/a.jpg" becomes "pics/a.jpg".
	 * absolutePath must lie inside tempDirPath.
	 */
	private String relativePath(String absolutePath)
	{
		return (absolutePath.substring(tempDirPath.length() + 1,absolutePath.length()));
	}
	
	/**
	 * Walks dir depth first, adding every file and every empty folder to zipEntries. Folders with
	 * content get no entry of their own, because their files' paths already name them.
	 */
	private void collectZipEntries(File dir)
	{
		if(dir.isFile() || (dir.isDirectory() && (dir.list() != null && dir.list().length == 0)))
    	{
			String entryPath = relativePath(dir.getAbsoluteFile().toString());
    		zipEntries.add(entryPath);
    	}
		
		if(dir.isDirectory())
		{
			String[] children = dir.list();
			if(children != null)
			{
				for(String f : children)
	    		{	
					if(cancelled)
			    		break;
	    			collectZipEntries(new File(dir,f));
	    		}
			}	    		
		}	
	}
	
	/**
	 * Sum of the lengths of all files under f, counted recursively; folders add nothing
	 * themselves, and an unreadable or empty folder gives 0.
	 */
	private long sizeOf(final File f) 
	{
		final File[] children = f.listFiles();
		long total = 0;
		
		if (children != null)
	    {
	        for (final File child : children)
	        {
	            total += child.isDirectory() ? sizeOf(child) : child.length();
	        }
	    }
		return total;
	}
	
	/**
	 * Writes zipEntries from the temp folder into zipPath. IO errors are printed and passed on, so
	 * the compress task reports the failure.
	 */
	private void writeZip(String zipPath) throws IOException
	{
		try {
			FileOutputStream fileOut;
			ZipOutputStream zipStream;
			
			// On the SD card the archive is created through its DocumentFile and opened via the
			// content resolver; a missing stream is reported as FileNotFoundException.
			if(externalSdMode)
			{
				fileOut = null;
				
				DocumentFile extractFile = ExternalStorageIo.getDocumentFile(getActivity(), new File(zipPath), false, true);
				if(extractFile != null)
					fileOut = (FileOutputStream)getActivity().getContentResolver().openOutputStream(extractFile.getUri());
				if(fileOut == null)
					throw new FileNotFoundException("Cannot create " + zipPath);
				
				zipStream = new ZipOutputStream(fileOut);
	    		
	    		for(String s : zipEntries)
	    		{
	    			// Only empty folders reach this branch, as collectZipEntries adds no other
	    			// folders.
	    			if(new File(tempDirPath + File.separator + s).isDirectory())
	    			{    				
	    				// A trailing "/" marks a zip entry as a directory.
	    				zipStream.putNextEntry(new ZipEntry(s + "/"));
	    			}
	    			else
	    			{
	    				zipStream.putNextEntry(new ZipEntry(s));
		        			    				
	    				FileInputStream in = new FileInputStream(tempDirPath + File.separator + s);
	        							    				
	    				byte[] buf = new byte[2048];
	    				int len;			    				
				    				
	    				while ((len = in.read(buf)) != -1) 
	    				{
			                if(cancelled)
			                	break;
			                
			                zipStream.write(buf, 0, len);			                
			                copiedBytes += len;
			                updateProgress();
			            }
	    				
		    			zipStream.closeEntry();
	    				in.close();
	    			}		    			
	    		}
	    		
	    		// Closing the ZipOutputStream writes the archive's central directory, which a
	    		// reader needs to list the entries.
	    		zipStream.close();
				fileOut.flush();
			}
			else
			{
				fileOut = new FileOutputStream(zipPath);	
	    		zipStream = new ZipOutputStream(fileOut);
	    		
	    		for(String s : zipEntries)
	    		{
	    			if(new File(tempDirPath + File.separator + s).isDirectory())
	    			{    				
	    				zipStream.putNextEntry(new ZipEntry(s + "/"));
	    			}
	    			else
	    			{
	    				zipStream.putNextEntry(new ZipEntry(s));
		        			    				
	    				FileInputStream in = new FileInputStream(tempDirPath + File.separator + s);
	        							    				
	    				byte[] buf = new byte[2048];
	    				int len;			    				
				    				
	    				while ((len = in.read(buf)) > 0) 
	    				{
			                if(cancelled)
			                	break;
			                
			                zipStream.write(buf, 0, len);			                
			                copiedBytes += len;
			                updateProgress();
			            }
	    				
		    			zipStream.closeEntry();
	    				in.close();
	    			}		    			
	    		}
	    		
	    		zipStream.close();
				fileOut.flush();
			}	
			
			fileOut.close();
		}
		catch (FileNotFoundException e) {e.printStackTrace();throw e;}
		catch (IOException e) {e.printStackTrace();throw e;}
	}
	
	//****************************************Search*****************************************
	public void searchForThat(final String searchString)
	{
		// Searches by name below what the view currently lists. The base listing is reloaded
		// first: the category's files, the document list under documentFilter, or the current
		// folder. The path bar is switched to "Search Results :", the listed entries are copied
		// into an array, and a worker walks them and their subfolders. The matches replace items
		// in onPostExecute and are then sorted and bound by refreshList.
		if(isSearchEnabled())
		{
			setSearchEnabled(false);
			
			int fragmentType = ((FileManagerHomeScreen)getActivity()).getFragmentType();
			
			Vector<FileEntry> allFiles = null;
			String storageType = "";
			
			// storageType names which storage the category loaders scan, from the host's fragment
			// type 1, 2 or 3; any other type leaves it empty.
			if(fragmentType == 1)
				storageType = "loadFomInternal";
			else if(fragmentType == 2)
				storageType = "loadFromExternal";
			else if(fragmentType == 3)
				storageType = "loadFromUsbStorage";
			
			// These loaders run on the main thread here, before the search task starts.
			if(currentCategory.equals("All Music (Internal Storage) :") || currentCategory.equals("All Music (SD Card) :") || currentCategory.equals("All Music (USB Storage) :"))
	        {	        
	    		allFiles = FileUtils.loadMusicFiles(getActivity(), storageType);			    
	    		showFiles(allFiles);		        
	        }
			else if(currentCategory.equals("All Images (Internal Storage) :") || currentCategory.equals("All Images (SD Card) :") || currentCategory.equals("All Images (USB Storage) :"))
	        {	        
	    		allFiles = FileUtils.loadImageFiles(getActivity(), storageType);			    
	    		showFiles(allFiles);		        
	        }
			else if(currentCategory.equals("All Videos (Internal Storage) :") || currentCategory.equals("All Videos (SD Card) :") || currentCategory.equals("All Videos (USB Storage) :"))
	        {	       
	    		allFiles = FileUtils.loadVideoFiles(getActivity(), storageType);			    
	    		showFiles(allFiles);		        
	        }
			else if(currentCategory.equals("All Documents (Internal Storage) :") || currentCategory.equals("All Documents (SD Card) :") || currentCategory.equals("All Documents (USB Storage) :"))
	        {	        
	    		loadFilteredFiles(getActivity(), documentFilter);
	        }
			else
			{
				refreshCurrentFolder();
			}
			
			showSearchLabel();				
						
			// A plain array snapshot, so the worker reads fixed File objects rather than the items
			// vector the main thread may change.
			final File[] rootFileForSearch = new File[getItems().size()];
			
			for(int i=0;i<getItems().size();i++)
				rootFileForSearch[i] = getItems().get(i).getFile();
				    		
			final Vector<FileEntry> searchedFiles = new Vector<FileEntry>();			
			AsyncTask<Void,Void,Void> task = new AsyncTask<Void,Void,Void>()
			{
				ProgressDialog dialog;
				@Override
				protected void onPreExecute() 
				{
					super.onPreExecute();
					setReady(false);
					dialog = new ProgressDialog(getActivity());
					dialog.setMessage(getResources().getString(R.string.searching));
					dialog.setIndeterminate(true);
					dialog.setCancelable(false);
					dialog.show();
				}

				@Override
				protected Void doInBackground(Void... params) 
				{   		
		    		collectMatches(rootFileForSearch, searchString, searchedFiles);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) 
				{		
					dialog.dismiss();
					// items backs the adapter on screen, so the matches go into it here, on the
					// main thread.
		    		showFiles(searchedFiles);
		    		refreshList(getItems());
		    		// Searching is allowed again only once results are shown.
		    		setSearchEnabled(true);
				}	
				
			};
			
			task.execute();	
		}	
	}
	
	/**
	 * Adds a FileEntry for every file or folder whose name contains searchString ignoring case,
	 * then descends into each folder whether it matched or not. Searching "rep" under a folder
	 * holding "Report.pdf" and "reports/q1-report.txt" adds all three: the file, the folder and
	 * the file inside it.
	 */
	private void collectMatches(File[] rootFiles,String searchString,Vector<FileEntry> matches)
	{
		for(File rootFile : rootFiles)
    	{	
    		if(rootFile.getName().toUpperCase().contains(searchString.toUpperCase()))
    		{
    			matches.add(new FileEntry(rootFile));
    		}
    		
    		if(rootFile.isDirectory() && rootFile.listFiles() != null)
        	{
    			collectMatches(rootFile.listFiles(),searchString,matches);	
        	}   		
    	}	
	}
	
	/**
	 * Checks a name in the current folder; used before creating the unzip target.
	 */
	public boolean folderExists(String folderName)
	{
		File f = new File(navigator.getCurrentDir().getAbsolutePath() + File.separator + folderName);
		return f.exists();
	}
	
	public boolean zipExists(String zipFileName)
	{
		File f = new File(navigator.getCurrentDir().getAbsolutePath() + File.separator + zipFileName + (zipFileName.contains(".zip") ? "" : ".zip"));
		return f.exists();
	}
	
	/**
	 * Opens file in another app through a content URI from the FileProvider authority given here,
	 * which must match a provider declared in the app's manifest; read and write grants go with
	 * the intent. When no app can handle it a toast is shown.
	 */
	private void openFile(File file)
	{
		MimeTypeMap.getSingleton();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(FileProvider.getUriForFile(getContext(),
				"com.fennolor.cleanerboosterapp.com.creative.cleanerboosterapp.provider", file));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		
		try
		{
			getActivity().startActivity(intent);
		}
		catch(ActivityNotFoundException e)
		{
			Toast.makeText(getActivity(), getResources().getString(R.string.no_handler_for_this_file), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * With null, the first selected entry becomes the archive to extract.
	 */
	protected void promptExtract(File zipFile)
	{
		if(zipFile == null)
		{
			for(FileEntry entry : getItems())
			{
				if(entry.isSelected())
				{
					zipFile = entry.getFile();
					break;
				}
			}
		}
		showExtractDialog(zipFile);
	}
	
	/**
	 * Asks for the folder to extract zipFile into, reusing the zip-password layout with new texts.
	 * The name field starts as the archive name without its extension plus " Extracted", so
	 * "photos.zip" gives "photos Extracted". OK trims the input, rejects an empty name or an
	 * existing folder, creates the folder and only then starts the unzip.
	 */
	protected void showExtractDialog(final File zipFile)
	{
		final Dialog dialog = new Dialog(getActivity(),android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.file_m_dialog_zip_password);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().getAttributes().dimAmount = 0.7f;
		
		final EditText nameEditText = (EditText)dialog.findViewById(R.id.zipPassword);
		TextView headerText = (TextView)dialog.findViewById(R.id.dialogZipHeaderText);
		TextView midText = (TextView)dialog.findViewById(R.id.dialogZipMidText);
		Button okBtn = (Button)dialog.findViewById(R.id.ok);
		Button cancleBtn = (Button)dialog.findViewById(R.id.cancle);
		
		headerText.setText("New Folder");
		midText.setText(getResources().getString(R.string.enter_new_folder_name_to_extract));
		
		// With no dot in the name the field stays empty.
		if(zipFile.getName().lastIndexOf(".") != -1)
			nameEditText.setText(zipFile.getName().substring(0, zipFile.getName().lastIndexOf(".")) + " Extracted");
		
		nameEditText.requestFocus();
		nameEditText.setSelection(("" + nameEditText.getText()).length());
		
		okBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if(!(nameEditText.getText() + "").trim().equals(""))
                {
                    if(!folderExists((nameEditText.getText() + "").trim()))
                    {
                    	if(createFolder((nameEditText.getText() + "").trim()))
                    	{
                    		dialog.dismiss();
                    		startUnzip(zipFile,(nameEditText.getText() + "").trim());
                    	}
                    	else
                    	{
                    		Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                    	}
                    }   
                    else
                    {
                    	Toast.makeText(getActivity(), getResources().getString(R.string.already_exist), Toast.LENGTH_SHORT).show();
                    }
                }}});
		
		cancleBtn.setOnClickListener(new View.OnClickListener()
		{@Override public void onClick(View v) {dialog.dismiss();}});
		
		dialog.show();
	}
	
	/**
	 * Shows name, path, type, modified time, child counts and size of f. With null, the first
	 * selected entry is shown and the open and extract buttons stay hidden; a given f, as from
	 * tapping a zip, adds them. For folders the counts cover direct children and the size covers
	 * the whole tree.
	 */
	public void showDetails(File f)
	{
		final Dialog dialog = new Dialog(getActivity(),android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.file_m_dialog_details);	
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().getAttributes().dimAmount = 0.85f;
		
		ImageView icon = (ImageView)dialog.findViewById(R.id.fileFolderIcon);
		TextView name = (TextView)dialog.findViewById(R.id.fileName);
		TextView type = (TextView)dialog.findViewById(R.id.type);
		TextView address = (TextView)dialog.findViewById(R.id.path);
		TextView childs = (TextView)dialog.findViewById(R.id.childs);
		TextView size = (TextView)dialog.findViewById(R.id.size);
		TextView modifiedDate = (TextView)dialog.findViewById(R.id.modified);
		
		if(f == null){
			for(FileEntry file : getItems())
			{
				if(file.isSelected())
				{
					f = file.getFile();
					break;
				}	
			}		
		}
		else
		{
			LinearLayout bottomView = (LinearLayout)dialog.findViewById(R.id.detailBottomLayout);
			bottomView.setVisibility(View.VISIBLE);
			
			ImageView openBtn = (ImageView)dialog.findViewById(R.id.detailOpen);
			ImageView moreBtn = (ImageView)dialog.findViewById(R.id.detailDeleteUnzip);
			
			moreBtn.setImageResource(R.drawable.selector_dialog_extract);
			
			final File selected = f;
			openBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					openFile(selected);
			}});
			
			moreBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					promptExtract(selected);
			}});
		}
		
		if(f != null)
		{		
			name.setText(f.getName());
			address.setText(f.getAbsolutePath());
			// "hh" is the 12-hour hour field of SimpleDateFormat.
			modifiedDate.setText(formatDate(f.lastModified(), "MMM dd,yyyy hh:mm:ss"));
			
			long sizeF = 0;
			
			if(f.isDirectory())
			{
				icon.setImageBitmap(IconLoader.loadBitmap(getActivity(), R.drawable.folder_icon));
				type.setText("Folder");
				
				int folders = 0,files = 0;
				File[] children = f.listFiles();
				if(children != null)
				{	
					for(File child : children)
					{
						if(child.isDirectory())
							++folders;
						else
							++files;
					}
				}
				
				childs.setText(folders + " Folders,  " + files + " Files");
				sizeF = sizeOf(f);
			}
			else
			{
				icon.setImageBitmap(IconLoader.loadBitmap(getActivity(),FileUtils.getIconForItem(new FileEntry(f))));
				type.setText("File");
				childs.setText("NaN");
				sizeF = f.length();
			}
			
			size.setText(FileUtils.formatSizeWithUnit(sizeF));
		}
		
		dialog.show();		
	}
	
	/**
	 * Deletes every source in tempItems and returns true only if none of them exists afterwards;
	 * an exception during deletion returns false.
	 */
	private boolean deleteSources(Vector<ClipboardEntry> tempItems)
	{
		try{	
			for(ClipboardEntry f : tempItems)
				deleteRecursive(f.getFile());		
		}catch(Exception e){e.printStackTrace();return false;}
		
		for(ClipboardEntry f : tempItems)
		{
			if((f.getFile()).exists())
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Bytes in all clipboard entries, with folders summed recursively through sizeOf.
	 */
	protected long sizeOfSelection(Vector<ClipboardEntry> tempItems)
	{				
		long size = 0;
		
		for(ClipboardEntry f : tempItems)
		{
			if(f.getFile().isDirectory())
				size += sizeOf(f.getFile());
			else
				size += f.getFile().length();
		}
		
		return size;	
	}
	
	/**
	 * Same sum over plain Files, used for the compress total.
	 */
	protected long totalSize(Vector<File> files)
	{
		long size = 0;
		for(File f : files)
		{
			if(f.isDirectory())
				size += sizeOf(f);
			else
				size += f.length();
		}
		return size;
	}
	
	/**
	 * Renames the selected entries to newName, keeping or setting the extension from
	 * newExtension. With more than one entry each gets "(1)", "(2)" and so on in listing order, so
	 * the new names do not collide with each other.
	 */
	public boolean renameSelected(String newName, String newExtension) 
	{
		// The selection is collected first so each rename works on a fixed list of paths.
		Vector<File> selectedFiles = new Vector<File>();
    	
		for(FileEntry f : getItems())
		{
			if(f.isSelected())
				selectedFiles.add(f.getFile());
		}
    	
		if(selectedFiles.size() != 0)
		{
			int id = 1;
			boolean isSuccess = true;
			
			// A single entry gets the bare name with no numbering.
			if(selectedFiles.size() == 1)
			{
				return renameWithSuffix(selectedFiles.get(0), newName, newExtension, "");
			}
			else
			{
				// Every rename is tried; one failure only makes the result false.
				for(File f : selectedFiles)
				{
					if(!renameWithSuffix(f, newName, newExtension, "(" + id + ")"))
						isSuccess = false;
					
					id++;
				}
			}
			
			return isSuccess;
		}
		
		// Nothing selected returns false.
		return false;
	}
	
	/**
	 * Builds the new name from newName, suffix and an extension. Folders ignore newExtension. A
	 * non-empty newExtension becomes the extension, with a dot added when missing, so "trip",
	 * "jpg", "(2)" gives "trip(2).jpg". An empty newExtension keeps the old extension.
	 */
	private boolean renameWithSuffix(File file,String newName,String newExtension,String suffix)
	{
		if(file.isDirectory())
    	{
    		File newFile = new File(file.getParent(),newName + suffix);
    		/*already exist*/
    		// A new name that differs from the old one only in case is the entry itself on the
    		// phone's storage, which matches names without regard to case.
    		if(newFile.exists() && !newFile.getName().equalsIgnoreCase(file.getName()))
    			return false;
    		if(externalSdMode)
			{
				return ExternalStorageIo.renameFile(getActivity(), file, newFile);
			}
			else
			{
				return file.renameTo(newFile);
			}
    	}
		else
		{
			// charAt(0) is only reached when newExtension is not empty, so this cannot go out of range.
			if(!newExtension.equals(""))
	    	{
				File newFile = new File(file.getParent(),newName + suffix + (newExtension.charAt(0)=='.' ? "" : ".") + newExtension);
				if(newFile.exists() && !newFile.getName().equalsIgnoreCase(file.getName()))
					return false;
				if(externalSdMode)
				{
					return ExternalStorageIo.renameFile(getActivity(), file, newFile);
				}
				else
				{
					return file.renameTo(newFile);
				}
	    	}
			else
			{
				// With suffix "(1)" and newName "trip", "IMG.JPG" becomes "trip(1).JPG" and a file
				// named "notes" becomes "trip(1)".
				String extension = "";
				if(file.getName().lastIndexOf(".") != -1)
					extension = file.getName().substring(file.getName().lastIndexOf("."));
				File newFile = new File(file.getParent(),newName + suffix + extension);
				if(newFile.exists() && !newFile.getName().equalsIgnoreCase(file.getName()))
					return false;
	   			if(externalSdMode)
				{
					return ExternalStorageIo.renameFile(getActivity(), file, newFile);
				}
				else
				{
					return file.renameTo(newFile);
				}
			}
		}				
	}
	
	public void shareSelected()
	{
		Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        ArrayList<Uri> files = new ArrayList<Uri>();
        
        for(FileEntry f : getItems())
        {
        	if(f.isSelected()){
            	files.add(FileProvider.getUriForFile(getContext(),
						"com.fennolor.cleanerboosterapp.com.creative.cleanerboosterapp.provider",f.getFile() ));
        	}
        }
        
        shareIntent.setType("*/*");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        startActivity(Intent.createChooser(shareIntent, "Share files using :"));
	}
	
	public int getItemCount()
	{
		return getItems().size();
	}
	
	/**
	 * Jumps to f, first telling the host which storage tab to underline; the external path is
	 * tested before the internal one, so a path containing both is treated as external.
	 */
	public void navigateTo(File f)
	{
		if(f.getAbsolutePath().contains(FileUtils.getExternalPath()))
    	{
    		((FileManagerHomeScreen)getActivity()).updateTabUnderlines(FileUtils.getExternalPath());
    	}
    	else if(f.getAbsolutePath().contains(FileUtils.getInternalPath()))
    	{
    		((FileManagerHomeScreen)getActivity()).updateTabUnderlines(FileUtils.getInternalPath());
    	}
		
		navigator.setCurrentDir(f);
    	refreshCurrentFolder();
    	refreshList(getItems());
	}
	
	/**
	 * Counted by walking items each time.
	 */
	public int countSelected()
	{
		int k = 0;
		for(FileEntry f : getItems())
		{
			if(f.isSelected())
				k++;
		}
		return k;
	}
	
	/**
	 * Sorts a copy of the given vector on a worker thread, puts the new order into the vector on
	 * the main thread, then builds a fresh list or grid adapter over it. sortKey picks the order:
	 * 1 name, 2 size descending, 3 date, 1034 size ascending, 1047 name descending, 2221
	 * extension. Any other value keeps the listing order.
	 */
	public void refreshList(Vector<FileEntry> list)
	{
		// files is the vector the caller passed, usually items itself.
		final Vector<FileEntry> files = list;
		// The worker sorts a copy: files backs the adapter on screen until onPostExecute puts the
		// sorted entries back into it.
		final Vector<FileEntry> sorted = new Vector<FileEntry>(list);
		
		AsyncTask<Void,Void,Void> task = new AsyncTask<Void,Void,Void>()
		{
			ProgressDialog dialog;
			
			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
				// The dialog cannot be dismissed, so the user waits for the sort.
				setReady(false);
				dialog = new ProgressDialog(getActivity());
				dialog.setMessage(getResources().getString(R.string.loading));
				dialog.setIndeterminate(true);
				dialog.setCancelable(false);
				dialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) 
			{
				// Each branch reads the "sortKey" preference anew.
				if(PrefsHelper.getIntDefaultOne("sortKey",getActivity().getApplicationContext()) == 1){sortByName(sorted);}
				else if (PrefsHelper.getIntDefaultOne("sortKey",getActivity().getApplicationContext()) == 2) {sortBySizeDesc(sorted);}
				else if (PrefsHelper.getIntDefaultOne("sortKey",getActivity().getApplicationContext()) == 3) {sortByDate(sorted);}
				else if (PrefsHelper.getIntDefaultOne("sortKey",getActivity().getApplicationContext()) == 1034) {sortBySize(sorted);}
				else if (PrefsHelper.getIntDefaultOne("sortKey",getActivity().getApplicationContext()) == 1047) {sortByNameDesc(sorted);}
				else if (PrefsHelper.getIntDefaultOne("sortKey",getActivity().getApplicationContext()) == 2221) {sortByExtension(sorted);}
				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) 
			{		
				dialog.dismiss();
				
				// Here the busy state ends for every load and task, and host actions are turned
				// back on.
				setNavigating(true);
				setReady(true);
				
				((FileManagerHomeScreen)(getActivity())).setActionsEnabled(true);
				
				if(files == null)
					return;
				// Because the same vector object is refilled, items and the new adapter both see
				// the sorted order.
				files.clear();
				files.addAll(sorted);
				
				// "folderTypeStoreKey" set to true picks the grid; a new adapter is built on every
				// call, so the view starts again from the top.
				if(PrefsHelper.getBooleanDefaultFalse("folderTypeStoreKey", getView().getContext()) == true)
				{
					listView.setVisibility(View.GONE);
		    		gridView.setVisibility(View.VISIBLE);
		    		FileGridAdapter adapter = new FileGridAdapter(getActivity(),R.layout.file_m_folder_grid_view,files, screenWidth);
		    		gridView.setAdapter(adapter);
		    		gridView.setEmptyView(emptyView);
				}
				else
				{
					listView.setVisibility(View.VISIBLE);
		    		gridView.setVisibility(View.GONE);
		    		FileListAdapter adapter = new FileListAdapter(getActivity(),R.layout.file_m_folder_list_view,files,screenWidth);
		    		listView.setAdapter(adapter);
		    		listView.setEmptyView(emptyView);
				}
			}	
			
		};
		
		task.execute();
	}
	
	/**
	 * Moves every selected entry into the subfolder newDirName of the current folder. Plain
	 * storage uses renameTo; the SD card copies and, only when every step succeeded, deletes all
	 * selected sources. A target that already exists is skipped and makes the result false.
	 */
	public boolean moveSelectedTo(String newDirName)
	{	
		File newDir = new File(navigator.getCurrentDir(), newDirName);
		boolean flag = true;
		
		for(FileEntry f : getItems())
		{
			if(f.isSelected())
    		{
				File destination = new File(newDir, f.getFile().getName());
				// Two entries of one name, as a search or category lists them, must not replace
				// each other in the new folder; the second stays where it is.
				if(destination.exists())
				{
					flag = false;
					continue;
				}
				
				if(externalSdMode)
				{
					try{
						copyRecursive(f.getFile(), destination);
					}
					catch(Exception e)
					{
						flag = false;
					}
				}
				else
				{
					if(!f.getFile().renameTo(destination))
    				{
    					flag = false;
    				}
				}    								
    		}
		}
		
		if(externalSdMode && flag)
		{
			for(FileEntry f : getItems())
			{
				if(f.isSelected())
					deleteRecursive(f.getFile());
			}
		}
		
		return flag;
	}
	
	/**
	 * Creates an empty file, mirroring createFolder: through a DocumentFile on the SD card,
	 * otherwise through the FileBrowser.
	 */
	public boolean createFile(String newFileName)
	{
		if(externalSdMode)
		{
			DocumentFile file = ExternalStorageIo.getDocumentFile(getActivity(), new File(navigator.getCurrentDir(),newFileName), false, true);
			return file == null ? false : true;
		}
		else
		{
			return navigator.createFile(newFileName);
		}
	}
	
	/**
	 * Handles back. In a category or search view there is no parent folder, so the view is left
	 * directly; otherwise the browser moves up one level, and false means it was already at the
	 * top. Leaving search results while searchActive is false restores the category label in the
	 * path bar; every other case reloads through refreshCategory.
	 */
	public boolean backButton()
	{
		boolean isUpdated;
    	
		if(isCategoryView() || (urlEditText.getText() + "").equals("Search Results :"))
			isUpdated = true;
		else
			isUpdated = navigator.navigateUp();
    	
    	if(isUpdated)
    	{
    		if((urlEditText.getText() + "").equals("Search Results :") && !isSearchActive())
    		{
    			urlEditText.setText(currentCategory);
				urlEditText.setSelection(urlEditText.length());
    		}
    		else
    		{
    			setNavigating(false);
    			refreshCategory();
    		}
    	}
    	
    	((FileManagerHomeScreen)getActivity()).resetToMainHeader();
		
		return isUpdated;
	}
	
	/**
	 * Returns "" before the views exist.
	 */
	public String getUrlText()
	{
		String urlText = "";
		
		if(urlEditText != null)
			urlText = "" + urlEditText.getText();
		
		return urlText;
		
	}
	
	/**
	 * Orders folders before files, each group by label ignoring case, A before Z. Empty labels are
	 * first filled with the file name. Each pair i < j is compared and swapped when out of order,
	 * so after pass i slot i holds the smallest remaining label; the cost grows with the square of
	 * the count.
	 */
	public void sortByName(Vector<FileEntry> files) 
	{
		Vector<FileEntry> folders = new Vector<FileEntry>();
		Vector<FileEntry> normalFiles = new Vector<FileEntry>();
		
		for(FileEntry f: files)
		{
			if(f.getLabel().equals(""))
				f.setLabel(f.getFile().getName());		
			
			if(f.getFile().isDirectory())
				folders.add(f);
			else
				normalFiles.add(f);
		}
		
		for (int i = 0; i < folders.size() - 1; i++) 
		{
			for (int j = i + 1; j < folders.size(); j++) 
			{
				FileEntry item1 = folders.get(i);
				FileEntry item2 = folders.get(j);

				// For labels "b", "A", "c", pass 0 swaps "b" with "A", giving "A", "b", "c", and
				// the later comparisons change nothing.
				if (item1.getLabel().compareToIgnoreCase(item2.getLabel()) > 0) 
				{
					folders.setElementAt(item2, i);
					folders.setElementAt(item1, j);
				}
			}
		}
		
		for (int i = 0; i < normalFiles.size() - 1; i++) 
		{
			for (int j = i + 1; j < normalFiles.size(); j++) 
			{
				FileEntry item1 = normalFiles.get(i);
				FileEntry item2 = normalFiles.get(j);

				if (item1.getLabel().compareToIgnoreCase(item2.getLabel()) > 0) 
				{
					normalFiles.setElementAt(item2, i);
					normalFiles.setElementAt(item1, j);
				}
			}
		}
		
		// The vector is refilled in place because the caller goes on with this same object.
		files.clear();
		
		for(FileEntry f : folders)
		{
			files.add(f);
		}
		
		for(FileEntry f : normalFiles)
		{
			files.add(f);
		}	
	}
	
	/**
	 * Same as sortByName with the comparison reversed, so Z comes before A within folders and
	 * within files.
	 */
	protected void sortByNameDesc(Vector<FileEntry> files) 
	{
		Vector<FileEntry> folders = new Vector<FileEntry>();
		Vector<FileEntry> normalFiles = new Vector<FileEntry>();
		
		for(FileEntry f: files)
		{
			if(f.getLabel().equals(""))
				f.setLabel(f.getFile().getName());	
			
			if(f.getFile().isDirectory())
				folders.add(f);
			else
				normalFiles.add(f);
		}
		
		for (int i = 0; i < folders.size() - 1; i++) 
		{
			for (int j = i + 1; j < folders.size(); j++) 
			{
				FileEntry item1 = folders.get(i);
				FileEntry item2 = folders.get(j);

				if (item1.getLabel().compareToIgnoreCase(item2.getLabel()) < 0) 
				{
					folders.setElementAt(item2, i);
					folders.setElementAt(item1, j);
				}
			}
		}
		
		for (int i = 0; i < normalFiles.size() - 1; i++) 
		{
			for (int j = i + 1; j < normalFiles.size(); j++) 
			{
				FileEntry item1 = normalFiles.get(i);
				FileEntry item2 = normalFiles.get(j);

				if (item1.getLabel().compareToIgnoreCase(item2.getLabel()) < 0) 
				{
					normalFiles.setElementAt(item2, i);
					normalFiles.setElementAt(item1, j);
				}
			}
		}
		
		files.clear();
		
		for(FileEntry f : folders)
		{
			files.add(f);
		}
		
		for(FileEntry f : normalFiles)
		{
			files.add(f);
		}
	}
	
	/**
	 * Puts folders first in their listing order, then files ordered by extension ignoring case. A
	 * label without a dot sorts as ".", which comes before any real extension: "readme", "a.JPG",
	 * "b.pdf" stay in that order.
	 */
	protected void sortByExtension(Vector<FileEntry> files) 
	{
		Vector<FileEntry> folders = new Vector<FileEntry>();
		Vector<FileEntry> normalFiles = new Vector<FileEntry>();
		
		for(FileEntry f: files)
		{
			if(f.getLabel().equals(""))
				f.setLabel(f.getFile().getName());	
			
			if(f.getFile().isDirectory())
				folders.add(f);
			else
				normalFiles.add(f);
		}

		// The vector is refilled in place, folders first, before the files are sorted.
		files.clear();
		
		for(FileEntry f : folders)
		{
			files.add(f);
		}
		
		for (int i = 0; i < normalFiles.size() - 1; i++) 
		{
			for (int j = i + 1; j < normalFiles.size(); j++) 
			{
				FileEntry item1 = normalFiles.get(i);
				FileEntry item2 = normalFiles.get(j);

				String extension1 = ".";
				if(item1.getLabel().lastIndexOf(".") != -1)
				{
					extension1 = item1.getLabel().substring(item1.getLabel().lastIndexOf("."));
				}
				
				String extension2 = ".";
				if(item2.getLabel().lastIndexOf(".") != -1)
				{
					extension2 = item2.getLabel().substring(item2.getLabel().lastIndexOf("."));
				}
				
				if (extension1.compareToIgnoreCase(extension2) > 0) 
				{
					normalFiles.setElementAt(item2, i);
					normalFiles.setElementAt(item1, j);
				}
			}
		}
		
		for(FileEntry f : normalFiles)
		{
			files.add(f);
		}
	}
	
	/**
	 * Orders newest first within folders and within files, folders leading. The modification time
	 * is cached in each entry; 0 counts as not yet read.
	 */
	public void sortByDate(Vector<FileEntry> files) 
	{
		Vector<FileEntry> folders = new Vector<FileEntry>();
		Vector<FileEntry> normalFiles = new Vector<FileEntry>();
		
		for(FileEntry f: files)
		{
			if(f.getLastModified() == 0)
				f.setLastModified(f.getFile().lastModified());
			
			if(f.getFile().isDirectory())
				folders.add(f);
			else
				normalFiles.add(f);
		}
		
		for (int i = 0; i < folders.size() - 1; i++) 
		{
			for (int j = i + 1; j < folders.size(); j++) 
			{
				FileEntry item1 = folders.get(i);
				FileEntry item2 = folders.get(j);

				if (item1.getLastModified() < item2.getLastModified()) 
				{
					folders.setElementAt(item2, i);
					folders.setElementAt(item1, j);
				}
			}
		}
		
		for (int i = 0; i < normalFiles.size() - 1; i++) 
		{
			for (int j = i + 1; j < normalFiles.size(); j++) 
			{
				FileEntry item1 = normalFiles.get(i);
				FileEntry item2 = normalFiles.get(j);

				if (item1.getLastModified() < item2.getLastModified()) 
				{
					normalFiles.setElementAt(item2, i);
					normalFiles.setElementAt(item1, j);
				}
			}
		}
		
		files.clear();
		
		for(FileEntry f : folders)
		{
			files.add(f);
		}
		
		for(FileEntry f : normalFiles)
		{
			files.add(f);
		}
	}		
	
	/**
	 * Orders smallest first within folders and within files, folders leading. Sizes are cached in
	 * the entries and 0 means not yet measured, so empty entries are measured again each time; a
	 * folder's size is its whole tree through sizeOf.
	 */
	protected void sortBySize(Vector<FileEntry> files) 
	{
		Vector<FileEntry> folders = new Vector<FileEntry>();
		Vector<FileEntry> normalFiles = new Vector<FileEntry>();
		
		for(FileEntry f: files)
		{
			if(f.getFile().isDirectory())
			{
				if(f.getSize() == 0)
				{
					f.setSize(sizeOf(f.getFile()));
				}				
				folders.add(f);				
			}
			else
			{
				if(f.getSize() == 0)
				{
					f.setSize(f.getFile().length());
				}
				normalFiles.add(f);
			}
		}
		
		for (int i = 0; i < folders.size() - 1; i++) 
		{
			for (int j = i + 1; j < folders.size(); j++) 
			{
				FileEntry item1 = folders.get(i);
				FileEntry item2 = folders.get(j);

				if (item1.getSize() > item2.getSize()) 
				{
					folders.setElementAt(item2, i);
					folders.setElementAt(item1, j);
				}
			}
		}
		
		for (int i = 0; i < normalFiles.size() - 1; i++) 
		{
			for (int j = i + 1; j < normalFiles.size(); j++) 
			{
				FileEntry item1 = normalFiles.get(i);
				FileEntry item2 = normalFiles.get(j);

				if (item1.getSize() > item2.getSize()) 
				{
					normalFiles.setElementAt(item2, i);
					normalFiles.setElementAt(item1, j);
				}
			}
		}
		
		files.clear();
		
		for(FileEntry f : folders)
		{
			files.add(f);
		}
		
		for(FileEntry f : normalFiles)
		{
			files.add(f);
		}
	}
	
	/**
	 * Largest first, otherwise as sortBySize.
	 */
	public void sortBySizeDesc(Vector<FileEntry> files) 
	{
		Vector<FileEntry> folders = new Vector<FileEntry>();
		Vector<FileEntry> normalFiles = new Vector<FileEntry>();
		
		for(FileEntry f: files)
		{
			if(f.getFile().isDirectory())
			{
				if(f.getSize() == 0)
				{
					f.setSize(sizeOf(f.getFile()));
				}				
				folders.add(f);				
			}
			else
			{
				if(f.getSize() == 0)
				{
					f.setSize(f.getFile().length());
				}
				normalFiles.add(f);
			}
		}
		
		for (int i = 0; i < folders.size() - 1; i++) 
		{
			for (int j = i + 1; j < folders.size(); j++) 
			{
				FileEntry item1 = folders.get(i);
				FileEntry item2 = folders.get(j);

				if (item1.getSize() < item2.getSize()) 
				{
					folders.setElementAt(item2, i);
					folders.setElementAt(item1, j);
				}
			}
		}
		
		for (int i = 0; i < normalFiles.size() - 1; i++) 
		{
			for (int j = i + 1; j < normalFiles.size(); j++) 
			{
				FileEntry item1 = normalFiles.get(i);
				FileEntry item2 = normalFiles.get(j);

				if (item1.getSize() < item2.getSize()) 
				{
					normalFiles.setElementAt(item2, i);
					normalFiles.setElementAt(item1, j);
				}
			}
		}
		
		files.clear();
		
		for(FileEntry f : folders)
		{
			files.add(f);
		}
		
		for(FileEntry f : normalFiles)
		{
			files.add(f);
		}		
	}
	
	/**
	 * java.sql.Date extends java.util.Date, so SimpleDateFormat accepts it; month names follow the
	 * default locale.
	 */
	private String formatDate(long date,String format)
	{
		Date myDate = new Date(date);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		return simpleDateFormat.format(myDate);
	}
	
	/**
	 * Lists all music of one storage: source 1, 2 or 3 picks the label and the storage to scan.
	 * The label is set at once, so isCategoryView already reports the category while loading; the
	 * scan runs on a worker and onPostExecute passes the result through showFiles and refreshList.
	 */
	public void loadMusic(final Context context,final int source)
	{
		if(source == 1)
        {
        	urlEditText.setText("All Music (Internal Storage) :");
        }
		else if(source == 2)
			urlEditText.setText("All Music (SD Card) :");
		else if(source == 3)
			urlEditText.setText("All Music (USB Storage) :");
        
        urlEditText.setSelection(urlEditText.length());
        
		AsyncTask<Void,Void,Void> task = new AsyncTask<Void,Void,Void>()
		{
			private ProgressDialog dialog;
			// Found off the main thread and shown in onPostExecute, because items backs the
			// adapter on screen.
			private Vector<FileEntry> found;

			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
				setReady(false);
				dialog = new ProgressDialog(getActivity());
				dialog.setMessage(getResources().getString(R.string.loading));
				dialog.setIndeterminate(true);
				dialog.setCancelable(false);
				dialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) 
			{		
		    	
		        if(source == 1)
		        {
		        	found = FileUtils.loadMusicFiles(context, "loadFomInternal");		    
		        }
		        else if(source == 2)
		        {
		        	found = FileUtils.loadMusicFiles(context, "loadFromExternal");
		        }
		        else if(source == 3)
		        {
		        	found = FileUtils.loadMusicFiles(context, "loadFromUsbStorage");
		        }	
		       
				return null;
			}

			@Override
			protected void onPostExecute(Void result) 
			{
				dialog.dismiss();
				showFiles(found);
				refreshList(getItems());
			}	
			
		};

		task.execute();
	}
	
	/**
	 * Image counterpart of loadMusic, with the same labels per source and the same flow.
	 */
	public void loadImages(final Context context,final int source)
    {
		if(source == 1)
        {
        	urlEditText.setText("All Images (Internal Storage) :");
        }
		else if(source == 2)
			urlEditText.setText("All Images (SD Card) :");
		else if(source == 3)
			urlEditText.setText("All Images (USB Storage) :");
        
        urlEditText.setSelection(urlEditText.length());
        
		AsyncTask<Void,Void,Void> task = new AsyncTask<Void,Void,Void>()
		{
			private ProgressDialog dialog;
			// Found off the main thread and shown in onPostExecute, because items backs the
			// adapter on screen.
			private Vector<FileEntry> found;

			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
				setReady(false);
				dialog = new ProgressDialog(getActivity());
				dialog.setMessage(getResources().getString(R.string.loading));
				dialog.setIndeterminate(true);
				dialog.setCancelable(false);
				dialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) 
			{		
		        if(source == 1)
		        {
		        	found = FileUtils.loadImageFiles(context, "loadFomInternal");		    
		        }
		        else if(source == 2)
		        {
		        	found = FileUtils.loadImageFiles(context, "loadFromExternal");
		        }
		        else if(source == 3)
		        {
		        	found = FileUtils.loadImageFiles(context, "loadFromUsbStorage");
		        }	
		       
				return null;
			}

			@Override
			protected void onPostExecute(Void result) 
			{
				dialog.dismiss();
				showFiles(found);
				refreshList(getItems());
			}	
			
		};

		task.execute();
    }
	
	/**
	 * Video counterpart of loadMusic, with the same labels per source and the same flow.
	 */
	public void loadVideos(final Context context,final int source)
    {
		if(source == 1)
        {
        	urlEditText.setText("All Videos (Internal Storage) :");
        }
		else if(source == 2)
			urlEditText.setText("All Videos (SD Card) :");
		else if(source == 3)
			urlEditText.setText("All Videos (USB Storage) :");
        
        urlEditText.setSelection(urlEditText.length());
        
		AsyncTask<Void,Void,Void> task = new AsyncTask<Void,Void,Void>()
		{
			private ProgressDialog dialog;
			// Found off the main thread and shown in onPostExecute, because items backs the
			// adapter on screen.
			private Vector<FileEntry> found;

			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
				setReady(false);
				dialog = new ProgressDialog(getActivity());
				dialog.setMessage(getResources().getString(R.string.loading));
				dialog.setIndeterminate(true);
				dialog.setCancelable(false);
				dialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) 
			{		
		        if(source == 1)
		        {
		        	found = FileUtils.loadVideoFiles(context, "loadFomInternal");		    
		        }
		        else if(source == 2)
		        {
		        	found = FileUtils.loadVideoFiles(context, "loadFromExternal");
		        }
		        else if(source == 3)
		        {
		        	found = FileUtils.loadVideoFiles(context, "loadFromUsbStorage");
		        }	
		       
				return null;
			}

			@Override
			protected void onPostExecute(Void result) 
			{
				dialog.dismiss();
				showFiles(found);
				refreshList(getItems());
			}	
			
		};

		task.execute();
    }
    
    /**
     * Lists documents of fileType. source changes only the label; the scan depends on fileType
     * alone. The type is kept in documentFilter so a later search reloads the same list.
     */
    public void loadDocuments(final Context context,final String fileType,final int source)
    {
    	documentFilter = fileType;
    	
		if(source == 1)
        {
        	urlEditText.setText("All Documents (Internal Storage) :");
        }
		else if(source == 2)
			urlEditText.setText("All Documents (SD Card) :");
		else if(source == 3)
			urlEditText.setText("All Documents (USB Storage) :");
        
        urlEditText.setSelection(urlEditText.length());
        
		AsyncTask<Void,Void,Void> task = new AsyncTask<Void,Void,Void>()
		{
			private ProgressDialog dialog;
			// Found off the main thread and shown in onPostExecute, because items backs the
			// adapter on screen.
			private Vector<FileEntry> found;

			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
				setReady(false);
				dialog = new ProgressDialog(getActivity());
				dialog.setMessage(getResources().getString(R.string.loading));
				dialog.setIndeterminate(true);
				dialog.setCancelable(false);
				dialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) 
			{		
		        found = FileUtils.loadFilesOfType(context, fileType);
		       
				return null;
			}

			@Override
			protected void onPostExecute(Void result) 
			{
				dialog.dismiss();
				showFiles(found);
				refreshList(getItems());
			}	
			
		};

		task.execute();
    }
    
    /**
     * Runs the document scan on the calling thread and puts the result into items without binding
     * it.
     */
    private void loadFilteredFiles(Context context, String fileType)
    {
    	showFiles(FileUtils.loadFilesOfType(context, fileType));
    }
    
    /**
     * Puts files into items. With hidden files shown, items simply becomes the given vector;
     * otherwise items is cleared and refilled with the entries whose trimmed name does not start
     * with a dot, so ".nomedia" is dropped. Callers bind the result with refreshList.
     */
    public void showFiles(Vector<FileEntry> files) 
    {
    	if(PrefsHelper.getBooleanDefaultFalse("hiddenFilesKey",getActivity()))
		{
			items = files;
		}
		else
		{
			items.clear();
			for(FileEntry f : files)
			{
				if(!(f.getFile().getName().trim().startsWith(".")))
				{					
					items.add(f);
				}
			}
		}
    }
    
    /**
     * Switching the label also changes how paste, back and reload treat the view.
     */
    public void showSearchLabel()
    {
		urlEditText.setText("Search Results :");
		urlEditText.setSelection(urlEditText.length());
    }
    
	public String getCurrentCategory() {return currentCategory;}
	public boolean isSearchActive() {return searchActive;}
	public void setSearchActive(boolean searchActive) {this.searchActive = searchActive;}
	public void setCurrentCategory(String category){currentCategory = category;}
	public boolean isNavigating(){return navigating;}
	public Vector<FileEntry> getItems(){return items;}
	public void setNavigating(boolean b){navigating = b;}
	/**
	 * Read by reloadCurrentView; false while a load or file task is running.
	 */
	public boolean isReady(){return ready;}
	public void setReady(boolean r){ready = r;}
	public boolean isSearchEnabled() {return searchEnabled;}
	public void setSearchEnabled(boolean searchEnabled) {this.searchEnabled = searchEnabled;}
}
