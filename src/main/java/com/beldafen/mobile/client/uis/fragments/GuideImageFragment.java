/*
 * Shows one guide image, chosen through setImageId, and a go button only when setEnd(true) marks
 * it as the last page.
 */
package com.beldafen.mobile.client.uis.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.uis.BaseFragment;
import com.beldafen.mobile.client.uis.activitys.MainTabsActivity;

public class GuideImageFragment extends BaseFragment implements View.OnClickListener {

	private ImageView imageView;
	private View goButton;
	/**
	 * Both fields are read only while the view is built, so they must be set before the fragment
	 * is shown.
	 */
	private int imageId;
	private boolean end;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_guideimage, null, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Applied here because onViewCreated has already found imageView through initViews.
		imageView.setImageResource(imageId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the image before dropping the reference lets the ImageView release its
		// drawable.
		imageView.setImageBitmap(null);
		imageView = null;
	}	

	private void initViews(View page) {
		imageView = (ImageView) page.findViewById(R.id.image);
		goButton = page.findViewById(R.id.go);
		// Changing end after the view exists does not change the button.
		if (end) {
			goButton.setVisibility(View.VISIBLE);
			goButton.setOnClickListener(this);
		} else {
			goButton.setVisibility(View.GONE);
		}
	}

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}
	
	public boolean isEnd() {
		return end;
	}

	public void setEnd(boolean isEnd) {
		this.end = isEnd;
	}

	@Override
	public void onClick(View v) {
		if (v == goButton) {
			// Pressing go opens the main tabs and finishes the activity hosting the guide.
			MainTabsActivity.launch(getActivity());
			getActivity().finish();
		}
	}
}
