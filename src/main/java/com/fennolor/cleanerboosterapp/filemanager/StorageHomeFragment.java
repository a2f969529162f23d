/*
 * Shows storage usage for internal storage, external storage and a secondary USB store, each as a
 * circle, a line and a used/total text. onCreateView inflates the layout and caches every widget through
 * initViews. onActivityCreated then measures the screen, refreshes storage paths through FileUtils and fills the
 * panels, while updateUsbStorage later shows or hides the USB panel when its mount state changes.
 * The mount state is kept in a static flag on FileManagerHomeScreen, so onActivityCreated reuses whatever
 * updateUsbStorage last stored. The widget fields are assigned only in initViews, so onActivityCreated and
 * updateUsbStorage rely on onCreateView having run first.
 */
package com.fennolor.cleanerboosterapp.filemanager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.filemanager.util.ClipboardActions;
import com.fennolor.cleanerboosterapp.filemanager.util.FileUtils;
import com.fennolor.cleanerboosterapp.filemanager.views.HomeStorageCircleView;
import com.fennolor.cleanerboosterapp.filemanager.views.HomeStorageLineView;

import java.io.File;

public class StorageHomeFragment extends android.support.v4.app.Fragment implements ClipboardActions
{
	private HomeStorageCircleView sdCardCircle;
	private HomeStorageLineView sdCardLine;
	private TextView sdCardMemoryText;
	private TextView sdCardText;
	private HomeStorageCircleView deviceCircle;
	private HomeStorageLineView deviceLine;
	private TextView deviceMemoryText;
	private TextView deviceStorageText;
	private HomeStorageCircleView usbCircle;
	private HomeStorageLineView usbLine;
	private TextView usbMemoryText;
	private TextView usbText;
	/**
	 * Display width in pixels, taken in onActivityCreated. Text sizes are fractions of it: on a 1080-pixel-wide
	 * screen, 0.035 and 0.045 give limits of 37.8 and 48.6 for the memory and label texts.
	 */
	private int screenWidth;
	private int screenHeight;
	private LinearLayout usbStorageLayout=null;
	private ViewPager viewPager=null;
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
		View view=inflater.inflate(R.layout.file_m_fragment_home_screen,container,false);
		initViews(view);
		return view;
	}
	private void initViews(View view)
	{
		sdCardCircle=(HomeStorageCircleView)view.findViewById(R.id.sdCardCircleView);
		sdCardLine=(HomeStorageLineView)view.findViewById(R.id.sdCardLineView);
		sdCardMemoryText=(TextView)view.findViewById(R.id.sdCardMemorySpaceTextView);
		sdCardText=(TextView)view.findViewById(R.id.sdCardTextView);
		deviceCircle=(HomeStorageCircleView)view.findViewById(R.id.deviceCircleView);
		deviceLine=(HomeStorageLineView)view.findViewById(R.id.deviceLineView);
		deviceMemoryText=(TextView)view.findViewById(R.id.deviceMemorySpaceTextView);
		deviceStorageText=(TextView)view.findViewById(R.id.deviceStorageTextView);
		usbCircle=(HomeStorageCircleView)view.findViewById(R.id.usbCircleView);
		usbLine=(HomeStorageLineView)view.findViewById(R.id.usbLineView);
		usbMemoryText=(TextView)view.findViewById(R.id.usbMemorySpaceTextView);
		usbText=(TextView)view.findViewById(R.id.usbTextView);
		usbStorageLayout=(LinearLayout)view.findViewById(R.id.usbStorageLayout);
	}

	/**
	 * Stores the new mount state first, so a later onActivityCreated call restores the same visibility. When
	 * mounted, it fills the USB panel from the secondary storage path; when unmounted, it only
	 * hides the panel.
	 */
	public void updateUsbStorage(boolean usbMounted)
	{
		FileManagerHomeScreen.setUsbMounted(usbMounted);
		if(usbMounted)
		{
			usbCircle.setImageBit(303);
			// The circle's sweep comes from getUsageAngle and the line fill from getFreeRatio,
			// both for the same path.
			usbCircle.setSweepAngle(FileUtils.getUsageAngle(FileUtils.getSecondaryStoragePath(getContext())));
			usbLine.setLineFillPercent(FileUtils.getFreeRatio(FileUtils.getSecondaryStoragePath(getContext())));
			FileUtils.shrinkTextSize(usbMemoryText,(float)(0.035*screenWidth));
			FileUtils.shrinkTextSize(usbText,(float)(0.045*screenWidth));
			// The text is used space and total space, each formatted with its unit and joined by
			// File.separator.
			usbMemoryText.setText(FileUtils.formatSizeWithUnit(FileUtils.getUsedSpace(FileUtils.getSecondaryStoragePath(getContext())))+File.separator+FileUtils.formatSizeWithUnit(FileUtils.getTotalSpace(FileUtils.getSecondaryStoragePath(getContext()))));
			usbStorageLayout.setVisibility(View.VISIBLE);
		}
		else usbStorageLayout.setVisibility(View.GONE);
	}
	/**
	 * Reads the real display size, refreshes the storage paths and fills the internal and external
	 * panels unconditionally; the USB panel follows the stored mount flag and does not query the
	 * device.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		WindowManager windowManager=(WindowManager)getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics=new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		this.screenWidth=displayMetrics.widthPixels;
		this.screenHeight=displayMetrics.heightPixels;
		// The refresh comes before any path lookup, so all three panels read from the same
		// refreshed set of paths.
		FileUtils.refreshStoragePaths(getContext());
		deviceCircle.setImageBit(5656);
		deviceCircle.setSweepAngle(FileUtils.getUsageAngle(FileUtils.getInternalPath()));
		deviceLine.setLineFillPercent(FileUtils.getFreeRatio(FileUtils.getInternalPath()));
		FileUtils.shrinkTextSize(deviceMemoryText,(float)(0.035*screenWidth));
		FileUtils.shrinkTextSize(deviceStorageText,(float)(0.045*screenWidth));
		deviceMemoryText.setText(FileUtils.formatSizeWithUnit(FileUtils.getUsedSpace(FileUtils.getInternalPath()))+File.separator+FileUtils.formatSizeWithUnit(FileUtils.getTotalSpace(FileUtils.getInternalPath())));
		sdCardCircle.setImageBit(8787);
		FileUtils.shrinkTextSize(sdCardMemoryText,(float)(0.035*screenWidth));
		FileUtils.shrinkTextSize(sdCardText,(float)(0.045*screenWidth));
		sdCardCircle.setSweepAngle(FileUtils.getUsageAngle(FileUtils.getExternalPath()));
		sdCardLine.setLineFillPercent(FileUtils.getFreeRatio(FileUtils.getExternalPath()));
		sdCardMemoryText.setText(FileUtils.formatSizeWithUnit(FileUtils.getUsedSpace(FileUtils.getExternalPath()))+File.separator+ FileUtils.formatSizeWithUnit(FileUtils.getTotalSpace(FileUtils.getExternalPath())));
		// Same as the mounted branch of updateUsbStorage, except that the flag is not written
		// back.
		if(FileManagerHomeScreen.isUsbMounted())
		{
			usbCircle.setImageBit(303);
			usbCircle.setSweepAngle(FileUtils.getUsageAngle(FileUtils.getSecondaryStoragePath(getContext())));
			usbLine.setLineFillPercent(FileUtils.getFreeRatio(FileUtils.getSecondaryStoragePath(getContext())));
			FileUtils.shrinkTextSize(usbMemoryText,(float)(0.035*screenWidth));
			FileUtils.shrinkTextSize(usbText,(float)(0.045*screenWidth));
			usbMemoryText.setText(FileUtils.formatSizeWithUnit(FileUtils.getUsedSpace(FileUtils.getSecondaryStoragePath(getContext())))+File.separator+FileUtils.formatSizeWithUnit(FileUtils.getTotalSpace(FileUtils.getSecondaryStoragePath(getContext()))));
			usbStorageLayout.setVisibility(View.VISIBLE);
		}
		else usbStorageLayout.setVisibility(View.GONE);
	}
	@Override
	public void onDestroyView()
	{
		// Adds nothing to the superclass call.
		super.onDestroyView();
	}
}
