/*
 * Shows the store list. onActivityCreated parses an XML resource in the background behind a
 * non-cancelable progress dialog, and onPostExecute hands the result to AppStoreAdapter. Touches
 * on the list and on the empty view both pass through handleTouch, which turns quick, mostly
 * horizontal swipes into navigateSwipe calls on FileManagerHomeScreen. A row tap opens that app's
 * market page unless a swipe has just switched tabs.
 */
package com.fennolor.cleanerboosterapp.filemanager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolor.cleanerboosterapp.R;
import com.fennolor.cleanerboosterapp.filemanager.AppStoreLoader.AppEntry;
import com.fennolor.cleanerboosterapp.filemanager.util.ClipboardActions;
import com.fennolor.cleanerboosterapp.filemanager.util.FileUtils;

import java.util.ArrayList;

public class StoreFragment extends Fragment implements ClipboardActions {
    private ListView listView = null;
    private TextView emptyView = null;
    private AppStoreLoader appStoreLoader = new AppStoreLoader();
    private ArrayList<AppEntry> apps = null;
    /**
     * Set by switchTab and cleared at the start of each ACTION_UP, so a swipe that switches tabs
     * suppresses the row click ListView reports after that same touch ends.
     */
    private boolean itemClickBlocked = false;
    private ProgressDialog progressDialog = null;

    private int touchDownX = 0;
    private int touchDownY = 0;
    private int deltaX = 0;
    private int deltaY = 0;
    private int swipeThreshold = 0;
    private long touchDownTime = 0;

    private void bindViews(View v)
    {
        listView = (ListView) v.findViewById(R.id.listViewAppStore);
        emptyView = (TextView) v.findViewById(R.id.emptyViewForStore);
    }

    private void switchTab(int direction)
    {
        itemClickBlocked = true;
        ((FileManagerHomeScreen)getActivity()).navigateSwipe(direction);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.file_m_fragment_app_store, container, false);
        bindViews(v);

        return v;
    }

    protected void handleTouch(MotionEvent event)
    {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            swipeThreshold = FileUtils.dpToPx(getActivity(), 20);
            touchDownTime = System.currentTimeMillis();
            touchDownX = (int) event.getX();
            touchDownY = (int) event.getY();
        }

        if(event.getAction() == MotionEvent.ACTION_UP) {
            itemClickBlocked = false;

            int eventX = (int) event.getX();
            int eventY = (int) event.getY();

            deltaX = eventX - touchDownX;
            deltaY = eventY - touchDownY;

            // A switch needs more than 20 dp of sideways travel, an end within 300 ms, and more
            // horizontal than vertical travel; ties and slower moves do nothing.
            if(Math.abs(deltaX) <= swipeThreshold)
                return;

            if(System.currentTimeMillis() - touchDownTime < 300) {
                // Rightward swipes end in switchTab(12), leftward ones in switchTab(11). Down at
                // (100, 200) and up at (180, 190) within 300 ms gives deltaX 80 and deltaY -10;
                // with a threshold under 80 px the first branch runs, and since 80 exceeds 10 it
                // calls switchTab(12). Up at (20, 215) instead gives deltaX -80 and deltaY 15,
                // which skips both inner branches, passes the final test and reaches
                // switchTab(11).
                if(deltaX > 0 || deltaY > 0) {
                    if(deltaX >= 0 && deltaY <= 0) {
                        if (Math.abs(deltaX) <= Math.abs(deltaY))
                            return;

                        switchTab(12);
                        return;
                    }
                    else if(deltaX > 0 || deltaY < 0) {
                        if (deltaX < 0 || deltaY < 0 || Math.abs(deltaX) <= Math.abs(deltaY))
                            return;

                        switchTab(12);
                        return;
                    }

                    if (Math.abs(deltaX) <= Math.abs(deltaY))
                        return;
                }
                else {
                    if (Math.abs(deltaX) <= Math.abs(deltaY))
                        return;
                }

                switchTab(11);
            }
        }
    }

    protected void openAppPage(int position)
    {
        // Position 5 is the empty slot AppStoreAdapter draws, so it opens nothing; other positions
        // index apps, which the adapter shuffled in place, so they match the rows shown.
        if(position != 5)
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + apps.get(position).getPackageName())));
    }

    /**
     * The list may still be loading when the screen is turned or closed, or a restored screen
     * replaces this tab, so the loading dialog goes with this view.
     */
    @Override
    public void onDestroyView() {
        // progressDialog is set by then, because execute() runs onPreExecute at once in
        // onActivityCreated.
        progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        (new AsyncTask<Void, Void, Void>() {
            private XmlResourceParser appData;

            protected void onPreExecute() {
                super.onPreExecute();

                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getResources().getString(R.string.loading_data));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();
                // Taken while the fragment is attached; a turn of the device may detach it
                // before the parse runs.
                appData = getResources().getXml(R.xml.app_data);
            }

            protected Void doInBackground(Void... params) {
                // Runs off the main thread; onPostExecute reads apps afterwards on the main
                // thread.
                apps = appStoreLoader.loadFromXml(appData);
                return null;
            }

            protected void onPostExecute(Void retval) {
                // A fragment whose screen was turned or closed meanwhile, or that a restored
                // screen replaced, has lost its context, and its dialog went in onDestroyView.
                if(!isAdded())
                    return;
                progressDialog.dismiss();

                // A null result leaves the list without an adapter.
                if(apps != null) {
                    AppStoreAdapter adapter = new AppStoreAdapter(getContext(), R.layout.file_m_single_app_store_layout, apps);
                    listView.setAdapter(adapter);
                    // Once an adapter is set, the empty view shows whenever the parsed list has no
                    // entries.
                    listView.setEmptyView(emptyView);
                }
            }
        }).execute();

        emptyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleTouch(event);
                // Returning true keeps the gesture coming to the empty view, which would otherwise
                // not receive the ACTION_UP that handleTouch needs.
                return true;
            }
        });

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                handleTouch(event);
                // Returning false lets the ListView go on scrolling and reporting clicks after
                // handleTouch has seen the event.
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(itemClickBlocked)
                    return;

                openAppPage(position);
            }
        });
    }
}
