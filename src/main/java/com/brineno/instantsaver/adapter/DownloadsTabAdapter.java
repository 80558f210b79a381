/*
 * Feeds the two-tab pager of the downloads screen: getItem builds a new fragment for each position
 * and getPageTitle reads the matching string resource. setPrimaryItem records whichever fragment
 * the pager shows so that getCurrentFragment can hand it to callers. Any position other than 0
 * yields the images fragment.
 */
package com.brineno.instantsaver.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brineno.instantsaver.R;
import com.brineno.instantsaver.fragments.ImagesFragment;
import com.brineno.instantsaver.fragments.VideosFragment;

/**
 * Tabs of the downloads screen: 0 is VideosFragment, 1 is ImagesFragment.
 */
public class DownloadsTabAdapter extends FragmentPagerAdapter {

    private Context mContext;
    /**
     * Null until the pager first calls setPrimaryItem, so callers of getCurrentFragment must allow
     * for null.
     */
    private Fragment mCurrentFragment;

    public DownloadsTabAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return position == 0 ? VideosFragment.newInstance() : ImagesFragment.newInstance();
    }

    @Override
    public int getCount() {
        // Must agree with the two branches of getItem and getPageTitle.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(position == 0 ? R.string.videos : R.string.images);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The pager calls this with the fragment on screen.
        mCurrentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }
}
