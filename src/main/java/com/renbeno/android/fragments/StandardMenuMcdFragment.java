/*
 * Fragment base that keeps the options menu passed to onCreateOptionsMenu and offers a helper that
 * closes the soft keyboard.
 */
package com.renbeno.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Fragment that works with the host's standard options menu (search, refresh and options items,
 * inflated by the activity) and can close the soft keyboard.
 */
public class StandardMenuMcdFragment extends AbstractMcdFragment {

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Keeps the menu so later code can reach its items after creation.
        this.menu = menu;
    }

    /**
     * The view is only used for its window token.
     */
    protected void hideSoftKeyboard(Activity activity, View view) {
        if (activity != null && view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flag 0 passes no extra hide options.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
