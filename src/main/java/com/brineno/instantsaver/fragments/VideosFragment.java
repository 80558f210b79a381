/*
 * Lists saved .mp4 and .avi files from a fixed folder under the public Pictures directory in a
 * three-column grid, newest first, and supports deleting a selection. Each onResume rescans the
 * folder and replaces the adapter, passing true where the image fragment passes false and handing
 * the fragment to the adapter. mSelectionActive, the selection bar and the host's select-all
 * control change together in showDeleteButton and hideDeleteButton. deleteAll asks for
 * confirmation, deletes the selected files, drops each one that was deleted from the adapter and
 * updates the empty-state view.
 */
package com.brineno.instantsaver.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brineno.instantsaver.R;
import com.brineno.instantsaver.activities.DownloadsActivity;
import com.brineno.instantsaver.adapter.GridViewAdapter;
import com.brineno.instantsaver.views.ErrorView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class VideosFragment extends Fragment {
	
	public static VideosFragment newInstance() {
		return new VideosFragment();
	}
	
	
	/**
	 * Set by showDeleteButton and cleared by hideDeleteButton, which returns at once when it is
	 * false.
	 */
	public boolean mSelectionActive = false;
	private RecyclerView mRecyclerView;
	private LinearLayout mSelectionLayout;
	private TextView mCancel;
	private TextView mDeleteAll;
	private ErrorView mErrorView;
	
	private static final int COLUMN_SIZE = 3;
	private GridViewAdapter mGridViewAdapter;
	
	
	public VideosFragment() {
		// Required empty public constructor
	}
	
	
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_videos, container, false);
		
		return view;
	}
	
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		
		mRecyclerView = view.findViewById(R.id.rvVideos);
		mSelectionLayout = view.findViewById(R.id.selectionLayout);
		mDeleteAll = view.findViewById(R.id.deleteAll);
		mCancel = view.findViewById(R.id.closeButton);
		mErrorView = view.findViewById(R.id.errorView);
		
		mDeleteAll.setOnClickListener(view1 -> deleteAll());
		mCancel.setOnClickListener(view1 -> closeButton());
		
		GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), COLUMN_SIZE);
		mRecyclerView.setLayoutManager(layoutManager);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The grid is rebuilt from disk on each resume; mGridViewAdapter stays null until the
		// first resume, and selectAll and checkErrorView use it without a null check.
		mGridViewAdapter = new GridViewAdapter(getActivity(), getAllVideos(), true, this);
		mRecyclerView.setAdapter(mGridViewAdapter);
		checkErrorView();
	}
	
	private void checkErrorView() {
		// With no items, the error view replaces the empty grid.
		if (mGridViewAdapter.getItemCount() <= 0) {
			mErrorView.setVisibility(View.VISIBLE);
		} else {
			mErrorView.setVisibility(View.GONE);
		}
	}
	
	private void closeButton() {
		hideDeleteButton();
	}
	
	private void deleteAll() {
		// If the fragment is detached, no dialog is built.
		if (getActivity() != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.confirm_delete);
			
			builder.setPositiveButton(R.string.delete_caps, (dialog, which) -> {
				
				ArrayList<String> delFiles = mGridViewAdapter.getSelectedItem();
				
				// A file that no longer exists or fails to delete keeps its grid entry.
				for (String uri : delFiles) {
					File file = new File(uri);
					if (file.exists()) {
						if (file.delete()) {
							mGridViewAdapter.removeItem(uri);
						}
					}
				}
				
				// The empty-state check follows the removals so it sees the final count;
				// hideDeleteButton then resets the selection.
				checkErrorView();
				dialog.dismiss();
				hideDeleteButton();
			});
			
			builder.setNegativeButton(R.string.cancel_caps, (dialog, which) -> {
				dialog.dismiss();
				hideDeleteButton();
			});
			
			AlertDialog dialog = builder.create();
			
			// AlertDialog buttons exist only once the dialog is shown, so they are coloured here.
			dialog.setOnShowListener(dialog1 -> {
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
			});
			dialog.show();
		}
	}
	
	
	private ArrayList<String> getAllVideos() {
		ArrayList<String> videosPath = new ArrayList<>();
		String downloadPath = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/InstaSave/InstaVideos/";
		
		File downloadFile = new File(downloadPath);
		// A missing folder returns an empty list without scanning.
		if (!downloadFile.exists()) {
			return new ArrayList<>();
		}
		
		try {
			// A null result from listFiles makes the list copy throw NullPointerException, which
			// the catch turns into an empty result.
			ArrayList<File> sortedList = sortByDate(new ArrayList<>(Arrays.asList(downloadFile.listFiles())));
			
			for (File file : sortedList) {
				
				// Extensions are compared in lower case, so "clip.MP4" is listed and "pic.jpg" is
				// not.
				if (file.getName().toLowerCase().endsWith(".mp4")) {
					videosPath.add(file.getPath());
				} else if (file.getName().toLowerCase().endsWith(".avi")) {
					videosPath.add(file.getPath());
				}
				
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			
		}
		
		return videosPath;
	}
	
	/**
	 * Same newest-first in-place sort as for images: a file modified at 500 goes before one
	 * modified at 300, because the diff of -200 makes the comparator return 1 for the older file.
	 */
	public ArrayList<File> sortByDate(ArrayList<File> files) {
		Collections.sort(files, (o1, o2) -> {
			long diff = o1.lastModified() - o2.lastModified();
			if (diff < 0) {
				return 1;
			} else if (diff == 0) {
				return 0;
			} else {
				return -1;
			}
		});
		return files;
	}
	
	public void selectAll() {
		mGridViewAdapter.selectAll();
	}
	
	/**
	 * Enters selection mode; casting the host means the fragment only works inside
	 * DownloadsActivity.
	 */
	public void showDeleteButton() {
		mSelectionActive = true;
		mSelectionLayout.setVisibility(View.VISIBLE);
		if (getActivity() != null) {
			((DownloadsActivity) getActivity()).showSelectAll();
		}
	}
	
	public void hideDeleteButton() {
		// Only acts during selection mode, so repeated calls after the first do nothing.
		if (mSelectionActive) {
			mGridViewAdapter.resetSelection();
			mSelectionActive = false;
			mSelectionLayout.setVisibility(View.GONE);
			if (getActivity() != null) {
				((DownloadsActivity) getActivity()).hideSelectAll();
			}
			
		}
	}
}
