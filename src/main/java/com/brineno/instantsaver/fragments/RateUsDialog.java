/*
 * Dialog with three buttons: one closes it, one ends the app's task and one opens the app's store
 * page. If no app can handle the store link, a toast is shown instead of crashing.
 */
package com.brineno.instantsaver.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.brineno.instantsaver.R;

public class RateUsDialog extends DialogFragment {
	public static RateUsDialog newInstance() {
		return new RateUsDialog();
	}
	
	private Button btnCancelDialog;
	private Button btnExitApp;
	private Button btnRateApp;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.dialog_rate_us, container);
		
		btnCancelDialog = view.findViewById(R.id.btnCancel);
		btnExitApp = view.findViewById(R.id.btnExit);
		btnRateApp = view.findViewById(R.id.btnRateUs);
		
		btnCancelDialog.setOnClickListener(view1 -> {
			dismiss();
		});
		
		btnExitApp.setOnClickListener(view1 -> {
			if (getActivity() != null) {
				// finishAffinity closes this activity and those below it in the task that share
				// its affinity.
				getActivity().finishAffinity();
			}
		});
		
		btnRateApp.setOnClickListener(view1 -> {
			rateApp();
		});
		
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	private void rateApp() {
		Intent rateApp = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.brineno.instantsaver"));
		try {
			// Any of the listed failures, such as no app being able to open the link, ends in a
			// short toast.
			startActivity(rateApp);
		} catch (ActivityNotFoundException | SecurityException | IllegalArgumentException | NullPointerException e) {
			Toast.makeText(getActivity(), R.string.no_suitable_app, Toast.LENGTH_SHORT).show();
		}
	}
	
}
