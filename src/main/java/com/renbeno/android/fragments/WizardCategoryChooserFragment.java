/*
 * Shows five category toggles for the wizard and reports each toggle change to the host
 * WizardActions as an added or removed category key. The intro text adapts to screen height: short
 * screens get a shorter middle text and no bottom text. Music starts checked, but only user clicks
 * reach the host.
 */
package com.renbeno.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renbeno.android.R;
import com.renbeno.android.model.ApplicationModel;

public class WizardCategoryChooserFragment extends Fragment implements View.OnClickListener {

	private ToggleButton newsToggle,sportToggle,musicToggle,entertainmentToggle,influentialToggle;

	public static WizardCategoryChooserFragment newInstance() {
		return new WizardCategoryChooserFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// updateCategory casts the activity to WizardActions, so any other host is rejected at
		// attach time.
		if(!(activity instanceof WizardActions)) {
			throw new IllegalStateException(this.getClass().getSimpleName()+" must be instance of WizardActions");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.wizard_category_chooser, null);
		if(rootView != null) {
			newsToggle = (ToggleButton)rootView.findViewById(R.id.btnNews);
			sportToggle = (ToggleButton)rootView.findViewById(R.id.btnSport);
			musicToggle = (ToggleButton)rootView.findViewById(R.id.btnMusic);
			entertainmentToggle = (ToggleButton)rootView.findViewById(R.id.btnEntertainment);
			influentialToggle = (ToggleButton)rootView.findViewById(R.id.btnInfluental);				
			TextView titleText = (TextView)rootView.findViewById(R.id.wizardTitle);				
			TextView middleText = (TextView)rootView.findViewById(R.id.wizardTextMiddle);				
			TextView bottomText = (TextView)rootView.findViewById(R.id.wizardTextBottom);				

            titleText.setTypeface(ApplicationModel.regularFont);
            middleText.setTypeface(ApplicationModel.regularFont);
            bottomText.setTypeface(ApplicationModel.regularFont);

            // Screen height is divided by density and truncated; for example 1280 / 2.0 gives 640,
            // above 533, so the full text and bottom text are shown.
            final int screenHeight = (int)(ApplicationModel.getInstance().getScreenHeight() / ApplicationModel.getInstance().getDensity());
            final boolean screenH720Down = screenHeight <= 533;
            final String text = screenH720Down ? getString(R.string.wizardTextCustomSmallerScreens) : getString(R.string.wizardTextCustom);
            middleText.setText(text);
            bottomText.setVisibility(screenH720Down ? View.GONE : View.VISIBLE);

            newsToggle.setOnClickListener(this);
            sportToggle.setOnClickListener(this);
            musicToggle.setOnClickListener(this);
            entertainmentToggle.setOnClickListener(this);
            influentialToggle.setOnClickListener(this);

            // setChecked doesn't call the click listener, so no addCategory call is made for this
            // starting state.
            musicToggle.setChecked(true);
		}
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Each toggle maps to a fixed category key; isChecked already holds the state after the
		// tap toggled it.
		if(v == newsToggle) {
			updateCategory(newsToggle.isChecked(), "news");
		} else if(v == sportToggle) {
			updateCategory(sportToggle.isChecked(), "sport");
		} else if(v == musicToggle) {
			updateCategory(musicToggle.isChecked(), "music");
		} else if(v == entertainmentToggle) {
			updateCategory(entertainmentToggle.isChecked(), "entertainment");
		} else if(v == influentialToggle) {
			updateCategory(influentialToggle.isChecked(), "influential");
		}
	}

	/**
	 * A tap on an unchecked toggle gives true and adds the key; a tap on a checked one gives false
	 * and removes it.
	 */
	private void updateCategory(boolean val, String category) {
		if(val) {
			((WizardActions)getActivity()).addCategory(category);
		} else {
			((WizardActions)getActivity()).removeCategory(category);
		}
	}

}
