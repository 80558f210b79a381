/*
 * Pages a ViewPager through image paths, inflating one item_image view per page and loading it
 * with Glide. removeView drops a path and notifies the pager. getItemPosition then decides whether
 * existing pages are kept or rebuilt.
 */
package com.brineno.instantsaver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.brineno.instantsaver.R;
import com.brineno.instantsaver.glide.GlideApp;

import java.util.ArrayList;

public class ImageSliderAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<String> mImages;
    private LayoutInflater mLayoutInflater;

    public ImageSliderAdapter(Context context, ArrayList<String> images) {
        this.context = context;
        this.mImages = images;
        mLayoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return mImages != null ? mImages.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity is the match.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemview = mLayoutInflater.inflate(R.layout.item_image, container, false);

        String itemPath = mImages.get(position);
        ImageView photoView = itemview.findViewById(R.id.photo_view);
        // Shows a tenth-size thumbnail first and crossfades to the full image.
        GlideApp.with(context)
                .load(itemPath)
                .thumbnail(0.1f)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(photoView);

        container.addView(itemview);
        return itemview;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of item_image to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    /**
     * Removes the path at that index, then notifies so the pager re-queries page positions.
     */
    public void removeView(int position) {
        mImages.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // The pager passes page views here, which never equal the path strings in mImages, so
        // POSITION_NONE is returned and every page is rebuilt after a change.
        if (mImages.contains(object)) {
            return mImages.indexOf(object);
        } else {
            return POSITION_NONE;
        }
    }

}
