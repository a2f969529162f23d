/*
 * Shows a storage volume as a browsable list and lets the user select and delete entries. The list
 * puts folders before files, each group ordered by size from largest down, and the header shows
 * the volume's total, free and used space. onCreate picks the root from the intent action; each
 * navigation then calls updatePathAndList to fetch and filter the entries, followed by
 * reloadFileList, which sorts and sizes them in the background and builds a fresh FileListAdapter.
 * The fileItems vector is shared by the adapter, the selection methods and several AsyncTasks, and
 * selection is kept both in each entry's flag and in the visible rows' check boxes. On an external
 * card that PermissionHelper reports as needing tree access, a hint dialog asks the user to pick a
 * tree; its URI is stored in preferences, and deletes in sdCardMode go through ExternalStorageIo.
 */
package com.fennolor.cleanerboosterapp.filemanager.storage_analyzer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.filemanager.FileEntry;
import com.fennolor.cleanerboosterapp.filemanager.browser.FileBrowser;
import com.fennolor.cleanerboosterapp.filemanager.util.ClipboardActions;
import com.fennolor.cleanerboosterapp.filemanager.util.ExternalStorageIo;
import com.fennolor.cleanerboosterapp.filemanager.util.FileUtils;
import com.fennolor.cleanerboosterapp.filemanager.util.IconLoader;
import com.fennolor.cleanerboosterapp.filemanager.util.PermissionHelper;
import com.fennolor.cleanerboosterapp.filemanager.util.PrefsHelper;
import com.fennolor.cleanerboosterapp.filemanager.views.BorderDrawable;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Vector;

public class StorageDisplayScreenActivity extends Activity implements ClipboardActions {

	private TextView totalSpaceView = null, usedSpaceView = null, freeSpaceView = null, headerView = null;
	private EditText pathEditText = null;
	private LinearLayout pathLayout = null;
	/**
	 * The visibility of this button also serves as the selection-mode flag: the click, long-click
	 * and back handlers test whether it is VISIBLE or GONE.
	 */
	public TextView deleteFilesButton = null;
	private ListView listView = null;
	public LinearLayout deleteFilesLayout = null;
	/**
	 * Entries of the current directory, which the adapter, the selection methods and background
	 * tasks all read. setFileItems may either replace this reference or refill it in place,
	 * depending on the hidden-files preference.
	 */
	private Vector<FileEntry> fileItems = new Vector<FileEntry>();
	private FileBrowser fileBrowser = null;
	/**
	 * Display width in pixels, read once in onCreate and handed to every FileListAdapter built by
	 * reloadFileList.
	 */
	private int screenWidth = 0;
	/**
	 * Recursive size of the current directory, written in reloadFileList's background step and
	 * passed to the adapter in its onPostExecute.
	 */
	private long folderSize = 0;
	/**
	 * Set by checkExtSdCardAccess and never cleared here; while true, deleteRecursively hands
	 * every delete to ExternalStorageIo instead of java.io.File.
	 */
	private boolean sdCardMode = false;
	/**
	 * Cleared while a navigation reload is pending and set again when the adapter is rebuilt, so
	 * back presses during loading are ignored.
	 */
	private boolean backEnabled = true;
	/**
	 * Sum of the selected entries, summed in the background by updateSelectedSizeLabel and set on
	 * the main thread when the label is drawn.
	 */
	private long selectedSize = 0;
	
	/**
	 * Builds a new SimpleDateFormat on each call with the default locale and time zone;
	 * showFileDetails uses it for the last-modified time.
	 */
	private String formatDate(long dateInMillis, String pattern) {
		Date dateToFormat = new Date(dateInMillis);
		SimpleDateFormat sp = new SimpleDateFormat(pattern);
		return sp.format(dateToFormat);
	}

	/**
	 * Deletes given file. If it is a folder, it will delete recursively.
	 * 
	 * @param file The file to delete.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	final void deleteRecursively(File file) {
		// In sdCardMode, the whole tree, folder or file, is handed to ExternalStorageIo in one
		// call, with no recursion here.
		if (sdCardMode) {
			if (file.exists()) {
				ExternalStorageIo.deleteFile(StorageDisplayScreenActivity.this, file);
			}
		} else {
			if (file.exists()) {
				// Children are deleted before the directory itself because File.delete fails on a
				// non-empty directory; listFiles returns null when the directory cannot be read.
				if (file.isDirectory() && file.listFiles() != null) {
					File[] subFiles = file.listFiles();
					for (int i = 0; i < subFiles.length; i++) {
						deleteRecursively(subFiles[i]);
					}
				}
				// The boolean result is ignored, so callers detect failure by checking exists()
				// afterwards, as deleteSelected and showFileDetails do.
				file.delete();
			}
		}
	}

	/**
	 * Open file in external app, if possible.
	 * 
	 * @param file File to open.
	 */
	@SuppressWarnings("deprecation")
	private void openFile(File file) {
		// Wraps the file in a FileProvider content URI under the given authority and asks the
		// system for any app that can view it.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri fileUri = FileProvider.getUriForFile(StorageDisplayScreenActivity.this,
				"com.fennolor.cleanerboosterapp.com.creative.cleanerboosterapp.provider", file);
		intent.setData(fileUri);
		// The grant flags let the receiving app read and write through the content URI. NEW_TASK
		// starts that app in its own task.
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		// With no app able to handle the URI's type, startActivity throws
		// ActivityNotFoundException, which becomes a long toast instead of a crash.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			String noHandlerForThisFile = getResources().getString(R.string.no_handler_for_this_file);
			Toast.makeText(StorageDisplayScreenActivity.this, noHandlerForThisFile, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Computes the size of a directory recursively.
	 * 
	 * @param directory The given directory.
	 * @return Size of this directory.
	 */
	private long computeSize(File directory) {
		// Adds up the length of every regular file below the directory, descending into
		// subfolders. For a folder holding a 100-byte file and a subfolder with a 50-byte file,
		// the result is 150. Directories' own entries count nothing.
		long folderSize = 0;
		File[] files = directory.listFiles();
		// listFiles returns null for an unreadable path or a plain file, so such input yields 0
		// rather than an exception.
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					folderSize += computeSize(files[i]);
				} else {
					folderSize += files[i].length();
				}
			}
		}
		return folderSize;
	}

	/**
	 * If the current directory is on an external sd card, switches to sd card mode and asks for access when
	 * no valid tree uri is stored.
	 */
	@SuppressLint("NewApi")
	private void checkExtSdCardAccess() {
		// sdCardMode is switched on whenever the directory needs tree access, even if a valid URI
		// is already stored.
		if (PermissionHelper.needsSafAccess(StorageDisplayScreenActivity.this, fileBrowser.getCurrentDir())) {
			sdCardMode = true;
			String extSdCardUri = PrefsHelper.getString("keyUriExtSdCard", StorageDisplayScreenActivity.this);
			// The dialog appears when no URI has been stored yet, or when the stored one no longer
			// passes ExternalStorageIo.checkWritableDir for the current directory.
			if (extSdCardUri.equals("") || !ExternalStorageIo.checkWritableDir(StorageDisplayScreenActivity.this,
					fileBrowser.getCurrentDir(), extSdCardUri)) {
				showSdCardHintDialog();
			}
		}
	}

	/**
	 * Full-screen, non-cancelable dialog explaining the tree selection. It leaves only two ways
	 * out: launching the system tree picker or closing the activity.
	 */
	@SuppressLint("NewApi")
	private void showSdCardHintDialog() {
		final Dialog dialog = new Dialog(StorageDisplayScreenActivity.this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.file_m_dialog_hint_sd_select);
		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		wmlp.windowAnimations = R.style.dialog;
		// Back and outside touches cannot dismiss it, so the user must choose one of the two
		// buttons.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		Button cancle = (Button) dialog.findViewById(R.id.cancle);
		Button select = (Button) dialog.findViewById(R.id.select);
		select.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
				// Request code 546 links this launch to the matching branch in onActivityResult,
				// which shows this dialog again when the pick is rejected.
				startActivityForResult(intent, 546);
			}
		});
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Cancelling access also finishes the activity, so the screen is not left open on
				// a card it cannot write to.
				finish();
			}
		});
		dialog.show();
	}

	/**
	 * Confirms the deletion of every flagged entry, runs deleteSelected off the main thread behind
	 * a non-cancelable progress dialog, and then leaves selection mode. With nothing flagged, only
	 * a toast is shown.
	 */
	private void showDeleteConfirmDialog() {
		if (hasSelectedFiles()) {
			final Dialog dialog = new Dialog(StorageDisplayScreenActivity.this,
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialog.setContentView(R.layout.file_m_dialog_delete);
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.getWindow().getAttributes().dimAmount = 0.70f;
			Button ok = (Button) dialog.findViewById(R.id.ok);
			Button cancle = (Button) dialog.findViewById(R.id.cancle);
			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					new AsyncTask<Void, Void, Boolean>() {

						ProgressDialog progressDialog;

						// Plain helper methods that doInBackground and onPostExecute delegate to.
						// They are not AsyncTask callbacks themselves.
						protected Boolean deleteInBackground(Void... params) {
							return deleteSelected();
						}

						protected void onDeleteFinished(Boolean deleted) {

							// The adapter's setSelectionMode flag is set to true here; the delete
							// layout and button are then hidden, which is what ends selection mode
							// for the click handlers.
							if (listView.getAdapter() != null) {
								((FileListAdapter) listView.getAdapter()).setSelectionMode(true);
							}
							deleteFilesLayout.setVisibility(LinearLayout.GONE);
							deleteFilesButton.setVisibility(TextView.GONE);

							progressDialog.dismiss();
							if (deleted) {
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.files_deleted),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(),
										getResources().getString(R.string.operation_not_completed), Toast.LENGTH_SHORT)
										.show();
							}

							// The directory is listed again first so deleted entries drop out of
							// fileItems, then reloadFileList re-sorts them and rebuilds the
							// adapter.
							updatePathAndList();
							reloadFileList();
						}

						// Stuff to do before the actual job is running in background.
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							progressDialog = new ProgressDialog(StorageDisplayScreenActivity.this);
							progressDialog.setMessage(getResources().getString(R.string.deleting_files));
							progressDialog.setIndeterminate(true);
							progressDialog.setCancelable(false);
							progressDialog.show();
						}

						// Final job on main thread after background job is finished.
						@Override
						protected void onPostExecute(Boolean deleted) {
							onDeleteFinished(deleted);
						}

						// Actual job that is running in background.
						@Override
						protected Boolean doInBackground(Void... params) {
							return deleteInBackground(params);
						}

					}.execute();
				}
			});
			cancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});
			dialog.show();
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_atleast_one),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns true as soon as one entry in fileItems has its selection flag set. An empty list
	 * returns false.
	 */
	private boolean hasSelectedFiles() {
		for (FileEntry fileEntry : getFileItems()) {
			if (fileEntry.isSelected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Displays the current path in path edit text and refreshes the list of files.
	 */
	final void updatePathAndList() {
		// getCurrentDir may be null, in which case the path box is left unchanged but the list is
		// still refreshed.
		File currentDir = fileBrowser.getCurrentDir();
		if (currentDir != null) {
			pathEditText.setText(currentDir.getAbsolutePath());
			// Placing the cursor at the end keeps the deepest part of a long path in view.
			pathEditText.setSelection(pathEditText.length());
		}
		// Only fetches and filters entries; sorting and sizing happen later in reloadFileList.
		setFileItems(fileBrowser.listItems());
	}

	private void bindViews() {

		headerView = (TextView) findViewById(R.id.headerTv);
		deleteFilesLayout = (LinearLayout) findViewById(R.id.deleteFilesAnaLayout);
		totalSpaceView = (TextView) findViewById(R.id.totalSpaceTv);
		usedSpaceView = (TextView) findViewById(R.id.usedSpaceTv);
		freeSpaceView = (TextView) findViewById(R.id.freeSpaceTv);
		pathEditText = (EditText) findViewById(R.id.urlEditText);
		pathLayout = (LinearLayout) findViewById(R.id.urlLayoutBG);
		listView = (ListView) findViewById(R.id.listViewStorageDisplay);
		deleteFilesButton = (TextView) findViewById(R.id.deleteFilesAna);
	}

	/**
	 * Clears every entry's flag, unchecks the check boxes of the rows currently attached to the
	 * list, and recomputes the label, which becomes zero. It returns early on an empty list,
	 * leaving the label as it is.
	 */
	protected void clearSelection() {

		if (getFileItems() == null || getFileItems().size() == 0) {
			return;
		}

		selectedSize = 0;

		for (int i = 0; i < getFileItems().size(); i++) {
			getFileItems().get(i).setSelected(false);

		}

		// Only rows currently laid out are children of the ListView, so this loop covers the
		// visible rows and no others.
		for (int i = 0; i < listView.getChildCount(); i++) {
			((CheckBox) listView.getChildAt(i).findViewById(R.id.checkBoxStorageDsplay)).setChecked(false);
		}
		updateSelectedSizeLabel();
	}

	/**
	 * Detail dialog for a single file, with buttons to open it externally or delete it after a
	 * second confirmation. The type and child-count fields are fixed text because only plain files
	 * reach this dialog from the item click handler.
	 */
	public void showFileDetails(final File file) {
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.file_m_dialog_details);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().getAttributes().dimAmount = 0.85f;
		ImageView fileFolderIcon = (ImageView) dialog.findViewById(R.id.fileFolderIcon);
		TextView fileNameTextView = (TextView) dialog.findViewById(R.id.fileName);
		TextView typeTextView = (TextView) dialog.findViewById(R.id.type);
		TextView pathTextView = (TextView) dialog.findViewById(R.id.path);
		TextView childsTextView = (TextView) dialog.findViewById(R.id.childs);
		TextView sizeTextView = (TextView) dialog.findViewById(R.id.size);
		TextView lastModifiedTextView = (TextView) dialog.findViewById(R.id.modified);
		LinearLayout bottomsButtonOptionsLayout = (LinearLayout) dialog.findViewById(R.id.detailBottomLayout);
		bottomsButtonOptionsLayout.setVisibility(LinearLayout.VISIBLE);
		ImageView openButton = (ImageView) dialog.findViewById(R.id.detailOpen);
		ImageView deleteUnzipButton = (ImageView) dialog.findViewById(R.id.detailDeleteUnzip);
		openButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The details dialog stays open while the external app starts.
				openFile(file);
			}
		});
		deleteUnzipButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The details dialog is closed before the confirmation dialog opens; the inner
				// dialog variable shadows the outer one.
				dialog.dismiss();

				final Dialog dialog = new Dialog(StorageDisplayScreenActivity.this,
						android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				dialog.setContentView(R.layout.file_m_dialog_delete);
				dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				dialog.getWindow().getAttributes().dimAmount = 0.70f;
				Button ok = (Button) dialog.findViewById(R.id.ok);
				Button cancle = (Button) dialog.findViewById(R.id.cancle);
				ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						new AsyncTask<Void, Void, Void>() {

							ProgressDialog progressDialog;

							@Override
							protected void onPreExecute() {
								super.onPreExecute();

								progressDialog = new ProgressDialog(StorageDisplayScreenActivity.this);
								progressDialog.setMessage(getResources().getString(R.string.deleting_files));
								progressDialog.setIndeterminate(true);
								progressDialog.setCancelable(false);
								progressDialog.show();
							}

							@Override
							protected void onPostExecute(Void res) {
								progressDialog.dismiss();
								// Success is judged by whether the file still exists, since
								// deleteRecursively reports nothing itself.
								if (!file.exists()) {
									Toast.makeText(getApplicationContext(),
											getResources().getString(R.string.files_deleted), Toast.LENGTH_SHORT)
											.show();

									updatePathAndList();
									reloadFileList();

								} else {
									Toast.makeText(getApplicationContext(),
											getResources().getString(R.string.operation_failed), Toast.LENGTH_SHORT)
											.show();
								}
							}

							@Override
							protected Void doInBackground(Void... params) {
								deleteRecursively(file);
								return null;
							}

						}.execute();
					}
				});
				cancle.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

					}
				});
				dialog.show();
			}
		});
		fileNameTextView.setText(file.getName());
		pathTextView.setText(file.getAbsolutePath());
		lastModifiedTextView.setText(formatDate(file.lastModified(), "MMM dd,yyyy HH:mm:ss"));
		fileFolderIcon.setImageBitmap(IconLoader.loadBitmap(StorageDisplayScreenActivity.this,
				FileUtils.getIconForItem(new FileEntry(file))));
		// Fixed label: only non-directory entries open this dialog from the item click handler.
		typeTextView.setText("File");
		childsTextView.setText("NaN");
		sizeTextView.setText(FileUtils.formatSizeWithUnit(file.length()));

		dialog.show();
	}

	/**
	 * When the hidden-files preference is on, the given vector becomes fileItems itself. Otherwise
	 * the existing vector is cleared and refilled, keeping its identity. A name counts as hidden
	 * if it starts with a dot after trimming, so both ".nomedia" and " .cache" are dropped.
	 */
	public void setFileItems(Vector<FileEntry> items) {
		if (PrefsHelper.getBooleanDefaultFalse("hiddenFilesKey", getApplicationContext())) {
			// From here on, fileItems and the caller's vector are the same object.
			this.fileItems = items;
		} else {
			// Clearing before the loop assumes the argument is a different vector from fileItems.
			this.fileItems.clear();
			for (FileEntry fileEntry : items) {
				if (!fileEntry.getFile().getName().trim().startsWith(".")) {
					this.fileItems.add(fileEntry);
				}
			}
		}

	}

	/**
	 * Set to false while a navigation reload is pending and back to true in reloadFileList's
	 * onPostExecute.
	 */
	public void setBackEnabled(boolean backEnabled) {
		this.backEnabled = backEnabled;
	}

	/**
	 * Flags every directory entry and enters selection mode. clearSelection runs first so
	 * previously flagged files are unmarked. With no folders present, a toast is shown and the
	 * mode is not entered, although the earlier selection has already been cleared.
	 */
	protected void selectFolders() {

		if (getFileItems() == null || getFileItems().size() == 0) {
			Toast.makeText(getApplicationContext(), R.string.nothing_to_select, Toast.LENGTH_SHORT).show();
			return;
		}
		// Also resets the total and starts a label update, which the call at the end of this
		// method repeats.
		this.clearSelection();

		boolean foundFolder = false;
		for (FileEntry fileEntry : getFileItems()) {
			if (fileEntry.getFile().isDirectory()) {
				fileEntry.setSelected(true);
				foundFolder = true;
			}
		}

		if (!foundFolder) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.nothing_to_select),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (listView.getAdapter() != null) {
			((FileListAdapter) listView.getAdapter()).setSelectionMode(true);
		}
		deleteFilesLayout.setVisibility(LinearLayout.VISIBLE);
		deleteFilesButton.setVisibility(TextView.VISIBLE);

		selectedSize = 0;
		for (int i = 0; i < listView.getChildCount(); i++) {
			CheckBox checkBox = (CheckBox) listView.getChildAt(i).findViewById(R.id.checkBoxStorageDsplay);
			// Each row's check box tag holds its position in fileItems, which maps the visible row
			// back to its entry.
			if (getFileItems().get((Integer) checkBox.getTag()).getFile().isDirectory()) {
				checkBox.setChecked(true);
			}
		}
		updateSelectedSizeLabel();
	}

	/**
	 * Handler for the on-screen back view. Unlike wholeBackButton, it respects backEnabled and
	 * leaves selection mode before moving up a folder.
	 */
	public void backButton(View v) {
		if (isBackEnabled()) {
			navigateUp();
		}
	}

	/**
	 * Same as selectFolders but for plain files.
	 */
	protected void selectFiles() {

		if (getFileItems() == null || getFileItems().size() == 0) {
			Toast.makeText(getApplicationContext(), R.string.nothing_to_select, Toast.LENGTH_SHORT).show();
			return;
		}
		// Clearing first keeps earlier folder selections from staying flagged alongside the files.
		this.clearSelection();

		boolean foundFile = false;
		for (FileEntry fileEntry : getFileItems()) {
			if (!fileEntry.getFile().isDirectory()) {
				fileEntry.setSelected(true);
				foundFile = true;
			}
		}

		if (!foundFile) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.nothing_to_select),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (listView.getAdapter() != null) {
			((FileListAdapter) listView.getAdapter()).setSelectionMode(true);
		}
		deleteFilesLayout.setVisibility(LinearLayout.VISIBLE);
		deleteFilesButton.setVisibility(TextView.VISIBLE);

		selectedSize = 0;
		for (int i = 0; i < listView.getChildCount(); i++) {
			CheckBox checkBox = (CheckBox) listView.getChildAt(i).findViewById(R.id.checkBoxStorageDsplay);
			if (!getFileItems().get((Integer) checkBox.getTag()).getFile().isDirectory()) {
				checkBox.setChecked(true);
			}
		}
		updateSelectedSizeLabel();
	}

	/**
	 * Flags every entry and checks each visible row. No clearSelection call is needed because
	 * every flag ends up true anyway.
	 */
	protected void selectAll() {
		if (getFileItems() == null || getFileItems().size() == 0) {
			Toast.makeText(getApplicationContext(), R.string.nothing_to_select, Toast.LENGTH_SHORT).show();
			return;
		}
		if (listView.getAdapter() != null) {
			((FileListAdapter) listView.getAdapter()).setSelectionMode(true);
		}
		deleteFilesLayout.setVisibility(LinearLayout.VISIBLE);
		deleteFilesButton.setVisibility(TextView.VISIBLE);

		selectedSize = 0;
		for (int i = 0; i < getFileItems().size(); i++) {
			getFileItems().get(i).setSelected(true);

		}

		for (int i = 0; i < listView.getChildCount(); i++) {
			((CheckBox) listView.getChildAt(i).findViewById(R.id.checkBoxStorageDsplay)).setChecked(true);
		}
		updateSelectedSizeLabel();

	}

	/**
	 * Deletes every flagged entry on the calling thread, which is a background task when called
	 * from the confirm dialog. Any exception stops the loop and returns false. Otherwise it
	 * returns true only if no flagged entry still exists: with three flagged entries of which one
	 * survives, it returns false.
	 */
	public boolean deleteSelected() {
		try {
			if (getFileItems() != null) {
				for (FileEntry fileEntry : getFileItems()) {
					if (fileEntry.isSelected()) {
						deleteRecursively(fileEntry.getFile());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An exception aborts the remaining deletions, and the existence check below is
			// skipped.
			return false;
		}
		// Failures are found by checking exists(), since deleteRecursively discards the result of
		// File.delete.
		boolean deleted = true;
		for (FileEntry fileEntry : getFileItems()) {
			if (fileEntry.isSelected() && fileEntry.getFile().exists()) {
				deleted = false;
				break;
			}
		}
		return deleted;
	}

	/**
	 * Shows a loading dialog, sorts and sizes the entries and measures the current directory off
	 * the main thread, then builds a new adapter over fileItems. Each call creates a new adapter
	 * rather than notifying the old one.
	 */
	public void reloadFileList() {
		new AsyncTask<Void, Void, Void>() {

			private ProgressDialog loadingDialog;

			// Stuff to do before the actual job is running in background.
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadingDialog = new ProgressDialog(StorageDisplayScreenActivity.this);
				loadingDialog.setMessage(getResources().getString(R.string.loading));
				loadingDialog.setIndeterminate(true);
				loadingDialog.setCancelable(false);
				loadingDialog.show();
			}

			// Final job on main thread after background job is finished.
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				loadingDialog.dismiss();
				// Re-enables back presses that navigateUp turned off before starting this reload.
				setBackEnabled(true);
				// folderSize was written by doInBackground; AsyncTask makes that write visible
				// here in onPostExecute.
				FileListAdapter adapter = new FileListAdapter(StorageDisplayScreenActivity.this,
						R.layout.file_m_single_file_storage_display, getFileItems(),screenWidth, folderSize);
				listView.setAdapter(adapter);

				listView.setEmptyView(findViewById(R.id.emptyViewForListAnalyzer));
			}

			// Actual job that is running in background.
			@Override
			protected Void doInBackground(Void... params) {
				// sortFileItems queues its refill on the main thread before this method returns,
				// so it reaches the main queue ahead of onPostExecute, which then reads the sorted
				// vector.
				sortFileItems();
				folderSize = computeSize(fileBrowser.getCurrentDir());
				return null;
			}

		}.execute();
	}

	/**
	 * Fills in any missing sizes, then orders folders and files separately from largest to
	 * smallest and refills fileItems with all folders ahead of all files. For file sizes 3, 9 and
	 * 5, the first pass swaps to 9, 3, 5 and the second to 9, 5, 3.
	 */
	public void sortFileItems() {

		Vector<FileEntry> folders = new Vector<FileEntry>();
		Vector<FileEntry> files = new Vector<FileEntry>();
		for (FileEntry fileEntry : getFileItems()) {
			if (fileEntry.getFile().isDirectory()) {
				// A size of 0 is taken to mean not yet computed, so empty folders and files are
				// measured again on every call.
				if (fileEntry.getSize() == 0) {
					fileEntry.setSize(computeSize(fileEntry.getFile()));
				}
				folders.add(fileEntry);
			} else {
				if (fileEntry.getSize() == 0) {
					fileEntry.setSize(fileEntry.getFile().length());
				}
				files.add(fileEntry);
			}
		}
		// Exchange sort over every pair, with O(n²) comparisons. Entries of equal size are not
		// swapped.
		for (int i = 0; i < folders.size() - 1; i++) {
			for (int j = i + 1; j < folders.size(); j++) {
				FileEntry entry1 = folders.get(i);
				FileEntry entry2 = folders.get(j);
				if (entry1.getSize() < entry2.getSize()) {
					folders.setElementAt(entry2, i);
					folders.setElementAt(entry1, j);
				}
			}
		}
		for (int i = 0; i < files.size() - 1; i++) {
			for (int j = i + 1; j < files.size(); j++) {
				FileEntry entry1 = files.get(i);
				FileEntry entry2 = files.get(j);
				if (entry1.getSize() < entry2.getSize()) {
					files.setElementAt(entry2, i);
					files.setElementAt(entry1, j);
				}
			}
		}
		// Refills the same vector in place, so references held by the adapter stay valid. The refill
		// runs on the main thread, where the adapter reads the vector.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getFileItems().clear();
				for (FileEntry fileEntry : folders) {
					getFileItems().add(fileEntry);
				}
				for (FileEntry fileEntry : files) {
					getFileItems().add(fileEntry);
				}
			}
		});

	}

	/**
	 * Returns whether the back action was consumed. In selection mode it clears all flags, hides
	 * the delete controls and redraws the rows, always returning true. Otherwise it returns
	 * FileBrowser.navigateUp's result; onBackPressed closes the activity when that is false.
	 */
	public boolean navigateUp() {
		boolean navigateUp = true;
		// Leaving selection mode takes priority over moving up a folder.
		if (deleteFilesButton.getVisibility() == TextView.VISIBLE) {

			for (FileEntry fileEntry : getFileItems()) {
				fileEntry.setSelected(false);
			}

			selectedSize = 0;
			if (listView.getAdapter() != null) {
				((FileListAdapter) listView.getAdapter()).setSelectionMode(true);
			}
			deleteFilesLayout.setVisibility(LinearLayout.GONE);
			deleteFilesButton.setVisibility(TextView.GONE);
			listView.invalidateViews();
		} else {

			// The browser decides whether there is a parent to move to; false at the root lets
			// onBackPressed finish.
			navigateUp = fileBrowser.navigateUp();
			if (navigateUp) {
				// Back stays disabled until reloadFileList's onPostExecute turns it on again, so
				// repeated presses cannot stack reloads.
				setBackEnabled(false);
				updatePathAndList();
				reloadFileList();
			}
		}

		return navigateUp;
	}

	public Vector<FileEntry> getFileItems() {
		return fileItems;
	}

	public boolean isBackEnabled() {
		return backEnabled;
	}

	/**
	 * Resets the total on the main thread, then sums the selected entries in the background and
	 * sets the total with the label. Folder sizes are recomputed each time instead of using the cached entry size.
	 */
	public void updateSelectedSizeLabel() {
		selectedSize = 0;

		new AsyncTask<Void, Void, Void>() {

			// This task's own sum, so a reset or another update meanwhile cannot mix into it.
			long size = 0;

			// Final job on main thread after background job is finished.
			@Override
			protected void onPostExecute(Void result) {
				selectedSize = size;
				deleteFilesButton.setText("Delete (" + FileUtils.formatSizeWithUnit(selectedSize) + ")");
			}

			// Actual job that is running in background.
			@Override
			protected Void doInBackground(Void... params) {
				// Reads the shared vector from the background thread while the main thread may
				// still change flags.
				for (FileEntry fileEntry : getFileItems()) {
					if (fileEntry.isSelected()) {
						if (fileEntry.getFile().isDirectory()) {
							size += computeSize(fileEntry.getFile());
						} else {
							size += fileEntry.getFile().length();
						}
					}
				}
				return null;
			}

		}.execute();

	}
	/**
	 * Drop-down menu anchored to the tapped view, offering select all, clear all, select files and
	 * select folders. The share entry is hidden. Each option dismisses the popup before acting.
	 */
	public void moreButton(View anchorView){
		final PopupWindow popupWindow = new PopupWindow(this);
		popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		View popUpView = LayoutInflater.from(this).inflate(R.layout.file_m_popup_menu_more_more, null);
		popupWindow.setContentView(popUpView);
		LinearLayout selectAllLayout = (LinearLayout) popUpView.findViewById(R.id.popSelectAll);
		LinearLayout unMarkAllLayout = (LinearLayout) popUpView.findViewById(R.id.unMarkAll);
		LinearLayout selectAllFilesLayout = (LinearLayout) popUpView.findViewById(R.id.popSelectAllFiles);
		LinearLayout selectAllFoldersLayout = (LinearLayout) popUpView.findViewById(R.id.popSelectAllFolders);
		LinearLayout sharetButton = (LinearLayout) popUpView.findViewById(R.id.shareButtonPop);
		
		selectAllFilesLayout.setVisibility(View.VISIBLE);
		selectAllFoldersLayout.setVisibility(View.VISIBLE);
		sharetButton.setVisibility(View.GONE);
		selectAllFilesLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				selectFiles();
			}
		});
		selectAllFoldersLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				selectFolders();
			}
		});
		selectAllLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				selectAll();
			}
		});
		unMarkAllLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				clearSelection();
			}
		});
		popupWindow.showAsDropDown(anchorView);
	}
	/**
	 * Handles only the tree-picker result. A URI that passes the writability check is stored under
	 * "keyUriExtSdCard" with persistable permission. Any other outcome shows a toast and reopens
	 * the hint dialog, so the user either picks a valid tree or cancels, which finishes the
	 * activity.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		super.onActivityResult(requestCode, resultCode, resultIntent);

		// We only care about Uri of SD card here.
		if (requestCode == 546) {

			if (resultCode == RESULT_OK) {
				Uri treeUri = resultIntent.getData();
				if (ExternalStorageIo.checkWritableDir(
						StorageDisplayScreenActivity.this, fileBrowser.getCurrentDir(),
						treeUri.toString())) {
					Toast.makeText(StorageDisplayScreenActivity.this, R.string.permission_granted,
							Toast.LENGTH_LONG).show();
					PrefsHelper.saveString("keyUriExtSdCard", treeUri.toString(),
							StorageDisplayScreenActivity.this);
					// Persistable permission may only be requested for the grant bits present on
					// the result intent, so the flags are masked down to read and write.
					int modeFlags = resultIntent.getFlags()
							& (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					getContentResolver().takePersistableUriPermission(treeUri, modeFlags);
					return;
				}
			}

			// Reached on a cancelled picker, on a tree that fails the check, or on any other
			// result code.
			Toast.makeText(StorageDisplayScreenActivity.this, R.string.wrong_selection, Toast.LENGTH_LONG)
					.show();
			showSdCardHintDialog();
		}

	}

	/**
	 * Does nothing while backEnabled is false. Otherwise navigateUp handles the press, and the
	 * activity finishes only when there is nothing to leave and no parent to go to.
	 */
	@Override
	public void onBackPressed() {
		if (isBackEnabled()) {
			if (!navigateUp()) {
				finish();
			}
		}
	}

	/**
	 * Builds the screen, picks the storage root from the intent action, fills in the space
	 * summary, wires list and button handlers, and loads the first listing. The SD-card access
	 * check comes last, so its dialog opens over the loading list.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.file_m_activity_storage_display_screen);
		// The row adapter reads the "appsBackupFolder" path that setup writes.
		FileUtils.setup(this);
		WindowManager windowmanager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowmanager.getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		bindViews();
		pathEditText.setMovementMethod(new ScrollingMovementMethod());
		BorderDrawable borderDrawable = new BorderDrawable(Color.WHITE, 0x60000000, 1002);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			pathLayout.setBackgroundDrawable(borderDrawable);
		} else {
			pathLayout.setBackground(borderDrawable);
		}

		// The action string "sdCardAnalysis" selects the external path; any other action uses the
		// internal path.
		if (getIntent().getAction().equals("sdCardAnalysis")) {
			fileBrowser = new FileBrowser(new File(FileUtils.getExternalPath()),
					StorageDisplayScreenActivity.this);
			headerView.setText("All Files (SD Card)");
			final long total = FileUtils.getTotalSpace(FileUtils.getExternalPath());
			final long available = FileUtils.getAvailableBytes(FileUtils.getExternalPath());
			// Used space is derived rather than queried: for a total of 64 GB with 20 GB
			// available, "Used" shows 44 GB.
			final long inUse = total - available;
			totalSpaceView.setText("Total: " + FileUtils.formatSizeWithUnit(total));
			freeSpaceView.setText("Free: " + FileUtils.formatSizeWithUnit(available));
			usedSpaceView.setText("Used: " + FileUtils.formatSizeWithUnit(inUse));

		} else {
			fileBrowser = new FileBrowser(new File(FileUtils.getInternalPath()),
					StorageDisplayScreenActivity.this);
			headerView.setText("All Files (Internal Storage)");
			final long total = FileUtils.getTotalSpace(FileUtils.getInternalPath());
			final long available = FileUtils.getAvailableBytes(FileUtils.getInternalPath());
			final long inUse = total - available;
			totalSpaceView.setText("Total: " + FileUtils.formatSizeWithUnit(total));
			freeSpaceView.setText("Free: " + FileUtils.formatSizeWithUnit(available));
			usedSpaceView.setText("Used: " + FileUtils.formatSizeWithUnit(inUse));

		}

		deleteFilesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteConfirmDialog();
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				// With the delete button hidden, taps browse: a directory is entered by name and
				// reloaded, and a file opens the details dialog. With the delete button shown,
				// taps toggle selection.
				if (deleteFilesButton.getVisibility() == TextView.GONE) {
					if (getFileItems().get(position).getFile().isDirectory()) {
						fileBrowser.enterChild(getFileItems().get(position).getFile().getName());
						updatePathAndList();
						reloadFileList();

					} else {
						showFileDetails(getFileItems().get(position).getFile());

					}

				} else {
					// The tapped row's flag and its check box are flipped together so the model
					// and the visible row agree before the label is recomputed.
					CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkBoxStorageDsplay);
					if (getFileItems().get(position).isSelected()) {
						getFileItems().get(position).setSelected(false);
						checkBox.setChecked(false);

					} else {
						getFileItems().get(position).setSelected(true);
						checkBox.setChecked(true);
					}
					updateSelectedSizeLabel();

				}

			}
		});

		// A long press in browse mode enters selection mode and toggles the pressed entry. In
		// selection mode it does nothing more.
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapter, View v, int position, long id) {
				if (deleteFilesButton.getVisibility() == TextView.GONE) {
					if (listView.getAdapter() != null) {
						((FileListAdapter) listView.getAdapter()).setSelectionMode(true);
					}
					deleteFilesLayout.setVisibility(LinearLayout.VISIBLE);
					deleteFilesButton.setVisibility(TextView.VISIBLE);
					listView.invalidateViews();
					selectedSize = 0;
					CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkBoxStorageDsplay);

					if (getFileItems().get(position).isSelected()) {
						getFileItems().get(position).setSelected(false);

						checkBox.setChecked(false);

					} else {
						getFileItems().get(position).setSelected(true);

						checkBox.setChecked(true);
					}
					updateSelectedSizeLabel();

				}
				// Returning true consumes the long press, so the item click handler does not also
				// fire and toggle the entry back.
				return true;
			}

		});
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Every scroll state change sets the adapter's selection mode to false.
				if (listView.getAdapter() != null) {
					((FileListAdapter) listView.getAdapter()).setSelectionMode(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		// Lists the root, then sorts and shows it, then checks card access.
		updatePathAndList();
		reloadFileList();
		checkExtSdCardAccess();

	}

	/**
	 * Storage paths are refreshed on every resume so FileUtils sees volumes mounted or removed
	 * while the screen was in the background.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		FileUtils.refreshStoragePaths(StorageDisplayScreenActivity.this);

	}
	/**
	 * Handler for the close view. It finishes at once, ignoring selection mode and backEnabled.
	 */
	public void wholeBackButton(View view){
		finish();
	}
}
