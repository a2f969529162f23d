/*
 * Serves a fixed vector of views, already built, to a ViewPager, one page per element.
 * instantiateItem adds the view to the container and returns it as the page key. destroyItem
 * removes it again, and isViewFromObject matches by identity because the key is the view.
 */
package com.fennolor.cleanerboosterapp.filemanager.applications;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.Vector;

/**
 * An adapter for the ViewPager - Works by adding views to the pager
 */
public class ViewPageAdapter extends PagerAdapter {

    private Vector<View> views = null;

    public ViewPageAdapter(Vector<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {

        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
