/*
 * Shows saved images from a fixed folder under the public Pictures directory as a three-column
 * grid, newest first, and lets the user delete a selection of them. onResume rescans the folder
 * and builds a new GridViewAdapter, passing the fragment itself so the adapter can reach it.
 * Selection mode is tracked by mSelectionActive and shown by the selection bar and the hosting
 * DownloadsActivity's select-all control. Deleting goes through a confirmation dialog, removes
 * each file that was deleted from the adapter, then refreshes the empty-state view and leaves
 * selection mode.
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

public class ImagesFragment extends Fragment {
	
	public static ImagesFragment newInstance() {
		return new ImagesFragment();
	}
	
	/**
	 * True from showDeleteButton until hideDeleteButton runs; while it is false, hideDeleteButton
	 * does nothing.
	 */
	public boolean mSelectionActive = false;
	private RecyclerView mRecyclerView;
	private LinearLayout mSelectionLayout;
	private TextView mCancel;
	private TextView mDeleteAll;
	private ErrorView mErrorView;
	
	private static final int COLUMN_SIZE = 3;
	private GridViewAdapter mGridViewAdapter;
	
	public ImagesFragment() {
		// Required empty public constructor
	}
	
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_images, container, false);
		
		return view;
	}
	
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		
		mRecyclerView = view.findViewById(R.id.rvImages);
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
		// A new adapter is built on every resume, so files added or removed while the fragment was
		// paused show up; methods that use mGridViewAdapter need this to have run first.
		mGridViewAdapter = new GridViewAdapter(getActivity(), getAllImages(), false, this);
		mRecyclerView.setAdapter(mGridViewAdapter);
		checkErrorView();
	}
	
	public void selectAll() {
		mGridViewAdapter.selectAll();
	}
	
	private void checkErrorView() {
		// An empty grid shows the error view instead, as happens when the folder is missing or
		// holds no matching files.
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
		// With no attached activity there is no context for the dialog, so nothing happens.
		if (getActivity() != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.confirm_delete);
			
			builder.setPositiveButton(R.string.delete_caps, (dialog, which) -> {
				
				ArrayList<String> delFiles = mGridViewAdapter.getSelectedItem();
				
				// Only files that exist and were actually deleted are removed from the adapter;
				// any others stay listed.
				for (String uri : delFiles) {
					File file = new File(uri);
					if (file.exists()) {
						if (file.delete()) {
							mGridViewAdapter.removeItem(uri);
						}
					}
				}
				
				// Runs after the removals so that emptying the grid brings up the error view;
				// hideDeleteButton then clears the selection and hides the bar.
				checkErrorView();
				dialog.dismiss();
				hideDeleteButton();
			});
			
			builder.setNegativeButton(R.string.cancel_caps, (dialog, which) -> {
				dialog.dismiss();
				hideDeleteButton();
			});
			
			AlertDialog dialog = builder.create();
			
			// Colours are set once the dialog is shown, because AlertDialog only returns its
			// buttons after that point.
			dialog.setOnShowListener(dialog1 -> {
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
			});
			dialog.show();
		}
	}
	
	
	private ArrayList<String> getAllImages() {
		ArrayList<String> imagesPath = new ArrayList<>();
		String downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/InstaSave/InstaImages/";
		
		File downloadFile = new File(downloadPath);
		// A missing folder gives an empty list, which later shows the error view.
		if (!downloadFile.exists()) {
			return new ArrayList<>();
		}
		
		try {
			// listFiles returns null if the path is not a readable directory; the
			// NullPointerException this causes is caught below and leaves the list empty.
			ArrayList<File> sortedList = sortByDate(new ArrayList<>(Arrays.asList(downloadFile.listFiles())));
			
			for (File file : sortedList) {
				
				// The match ignores case, so "a.JPG" and "b.jpeg" are kept while "c.mp4" is
				// skipped.
				if (file.getName().toLowerCase().endsWith(".jpeg")) {
					imagesPath.add(file.getPath());
				} else if (file.getName().toLowerCase().endsWith(".png")) {
					imagesPath.add(file.getPath());
				} else if (file.getName().toLowerCase().endsWith(".gif")) {
					imagesPath.add(file.getPath());
				} else if (file.getName().toLowerCase().endsWith(".jpg")) {
					imagesPath.add(file.getPath());
				}
				
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			
		}
		
		return imagesPath;
	}
	
	/**
	 * Sorts the given list in place, newest first, and returns the same list; for times 100 and
	 * 200 the diff is -100, so the comparator returns 1 and the older file goes after the newer
	 * one.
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
	
	/**
	 * The host is cast to DownloadsActivity, so this fragment must sit in that activity.
	 */
	public void showDeleteButton() {
		mSelectionActive = true;
		mSelectionLayout.setVisibility(View.VISIBLE);
		if (getActivity() != null) {
			((DownloadsActivity) getActivity()).showSelectAll();
		}
	}
	
	public void hideDeleteButton() {
		// The adapter's selection is reset before the flag is cleared, so a later call finds
		// nothing to undo.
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
