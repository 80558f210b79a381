/*
 * Feeds a RecyclerView grid of image or video thumbnails from a list of file paths and keeps a
 * multi-select mode. A long press turns selection mode on, asks the owning fragment to show its
 * delete button, and rebinds every cell. Each holder's click then either toggles its path in the
 * shared selected list or opens the image or video viewer at that position. Callers read the
 * selection with getSelectedItem, can remove paths, and end the mode with resetSelection.
 */
package com.brineno.instantsaver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brineno.instantsaver.R;
import com.brineno.instantsaver.activities.ImageViewerActivity;
import com.brineno.instantsaver.activities.VideoViewerActivity;
import com.brineno.instantsaver.fragments.ImagesFragment;
import com.brineno.instantsaver.fragments.VideosFragment;
import com.brineno.instantsaver.glide.GlideApp;
import com.brineno.instantsaver.views.SquareImageView;

import java.util.ArrayList;

public class GridViewAdapter extends RecyclerView.Adapter<GridViewAdapter.ItemViewHolder> {

    /**
     * When true, every cell shows a selection marker and clicks toggle selection instead of
     * opening a viewer.
     */
    public boolean mSelectionStarted = false;
    private Context mContext;
    private ArrayList<String> mItemList;
    /**
     * The adapter and every holder share this one list object, so a toggle in a holder changes the
     * adapter's selection directly.
     */
    private ArrayList<String> mSelectedItems = new ArrayList<>();
    private boolean mIsVideo;
    /**
     * Only a VideosFragment or an ImagesFragment is told to show its delete button on a long
     * press; any other fragment is ignored.
     */
    private Fragment mFragment;

    public GridViewAdapter(Context context, ArrayList<String> itemList, boolean video, Fragment fragment) {
        mItemList = itemList;
        mContext = context;
        mIsVideo = video;
        mFragment = fragment;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_square_image, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, int position) {
        final String item = mItemList.get(position);
        // The path is passed twice: once as the thumbnail to load and once as the key to test
        // against the selection.
        holder.bindView(mContext, item, position, mIsVideo, mSelectionStarted, mSelectedItems, item,this);

        holder.mImage.setOnLongClickListener(v -> {
            if(mFragment instanceof VideosFragment)
                ((VideosFragment) mFragment).showDeleteButton();
            else if(mFragment instanceof ImagesFragment)
                ((ImagesFragment) mFragment).showDeleteButton();
            mSelectionStarted = true;
            // The long-pressed item is added once, so a second long press on it stores no
            // duplicate path.
            if (!mSelectedItems.contains(item))
                mSelectedItems.add(item);
            // A full rebind is needed because each holder's click listener captures the selection
            // flag at bind time.
            notifyDataSetChanged();
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    /**
     * Removes the first matching path but does not notify the view, so the caller must refresh the
     * grid.
     */
    public void removeItem(String item) {
        mItemList.remove(item);
    }

    /**
     * The rebind runs on a later layout pass, after the clear, so cells redraw with no selection.
     */
    public void resetSelection(){
        mSelectionStarted = false;
        notifyDataSetChanged();
        mSelectedItems.clear();
    }

    /**
     * Clearing first keeps duplicates out; this neither sets mSelectionStarted nor shows markers
     * unless selection mode is already on.
     */
    public void selectAll(){
        mSelectedItems.clear();
        mSelectedItems.addAll(mItemList);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller affect the adapter.
     */
    public ArrayList<String> getSelectedItem(){
        return mSelectedItems;
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView mPlayButton;
        private SquareImageView mImage;
        private ImageView mImgSelect;
        private ImageView mImgDeselect;
        private View mViewSelect;

        ItemViewHolder(View itemView) {
            super(itemView);
            mPlayButton = itemView.findViewById(R.id.playButton);
            mImage = itemView.findViewById(R.id.image);
            mImgSelect = itemView.findViewById(R.id.imgSelect);
            mImgDeselect = itemView.findViewById(R.id.imgDeselect);
            mViewSelect = itemView.findViewById(R.id.viewSelect);
        }

        void bindView(Context context, String item, int position, boolean video
                , boolean selectionStarted, ArrayList<String> selectedPath, String path, GridViewAdapter gridViewAdapter) {

            if (video) {
                mPlayButton.setVisibility(View.VISIBLE);
            } else {
                mPlayButton.setVisibility(View.GONE);
            }

            // In selection mode a cell shows either the selected marker with its overlay or the
            // unselected marker; outside it, all three are hidden.
            if (selectionStarted) {
                if (selectedPath.contains(path)) {
                    mImgDeselect.setVisibility(View.GONE);
                    mImgSelect.setVisibility(View.VISIBLE);
                    mViewSelect.setVisibility(View.VISIBLE);
                } else {
                    mViewSelect.setVisibility(View.GONE);
                    mImgSelect.setVisibility(View.GONE);
                    mImgDeselect.setVisibility(View.VISIBLE);
                }
            } else {
                mImgSelect.setVisibility(View.GONE);
                mImgDeselect.setVisibility(View.GONE);
                mViewSelect.setVisibility(View.GONE);
            }

            // A thumbnail at a tenth of full size loads first while the full image loads.
            GlideApp.with(context)
                    .load(item)
                    .thumbnail(0.1f)
                    .into(mImage);

            // The viewer receives this adapter position as its start index.
            mImage.setOnClickListener(v -> {

                if(selectionStarted){
                    if(selectedPath.contains(path)){
                        selectedPath.remove(path);
                        gridViewAdapter.notifyItemChanged(position);
                    }else{
                        selectedPath.add(path);
                        gridViewAdapter.notifyItemChanged(position);
                    }
                }else{
                    if (video) {
                        VideoViewerActivity.start(context, position);
                    } else {
                        ImageViewerActivity.start(context, position);
                    }
                }

            });
        }
    }
}
