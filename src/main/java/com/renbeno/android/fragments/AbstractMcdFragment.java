/*
 * Base fragment holding shared UI helpers: a network check that toasts when offline, an action-bar
 * progress spinner, toasts, debug logging gated on a release flag, and keyboard hiding.
 * showProgress and hideProgress record the state in isProgressActive, then post to the UI thread
 * to toggle the spinner and invalidate the options menu, so menu code can read that flag. The menu
 * field is read only by setMenuItemsVisibility and stays null until something assigns it.
 */
package com.renbeno.android.fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.renbeno.android.McdApp;
import com.renbeno.android.R;
import com.renbeno.android.helpers.LogHelper;
import com.renbeno.android.helpers.ToasterHelper;
import com.renbeno.android.model.ApplicationModel;

/**
 * Abstract mcd fragment implementation
 * Support for progress bar, toasts ...
 */
public class AbstractMcdFragment extends Fragment {

    protected boolean isProgressActive;

    protected Menu menu;

    public AbstractMcdFragment() {
        super();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps fields such as isProgressActive and menu across activity
        // recreation, for example on rotation.
        setRetainInstance(true);
    }

    /**
     * @return true if there is a proper connection
     */
    protected Boolean hasConnection() {
        Boolean hasConnection = false;
        // Requires an attached activity, since getActivity() is dereferenced directly.
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null NetworkInfo means no active network, which counts as no connection.
        if (info != null && info.isConnected()) {
            hasConnection = true;
        }
        // The toast is a side effect of every failed check, so callers need not show their own
        // message.
        if (!hasConnection) {
            Toast.makeText(getActivity(), "No Internet connection", Toast.LENGTH_SHORT).show();
        }
        return hasConnection;
    }

    public void showProgress() {

        try {
            // When the fragment is not visible, nothing happens and isProgressActive keeps its
            // previous value.
            if (this.isVisible()) {
                isProgressActive = true;

                // Kept for the posted task: the fragment may be detached by the time it runs.
                final FragmentActivity activity = this.getActivity();
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Only ActionBarActivity hosts get the spinner; any other FragmentActivity
                        // still has its menu invalidated.
                        if (activity instanceof ActionBarActivity) {

                            ((ActionBarActivity) activity).setSupportProgressBarIndeterminateVisibility(true);
                        }
                        // Rebuilding the options menu lets menu preparation react to the new
                        // isProgressActive value.
                        activity.supportInvalidateOptionsMenu();
                    }
                });
            }
        } catch (Exception e) {
            Log.e(McdApp.LOG, "Show progress error");
            Log.e(McdApp.LOG, LogHelper.stackTraceToString(e));
        }
    }

    public void hideProgress() {
        // Any exception here is logged instead of propagating to the caller.
        try {
            // Kept for the posted task: the fragment may be detached by the time it runs.
            final FragmentActivity activity = getActivity();
            // Unlike showProgress, the flag is cleared even when the fragment is hidden or has no
            // activity.
            isProgressActive = false;
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (activity instanceof ActionBarActivity) {
                            ((ActionBarActivity) activity).setSupportProgressBarIndeterminateVisibility(false);
                        }
                        activity.supportInvalidateOptionsMenu();
                    }
                });
            }
        } catch (Exception e) {
            Log.e(McdApp.LOG, "Hide progress error");
            Log.e(McdApp.LOG, LogHelper.stackTraceToString(e));
        }
    }

    protected void setMenuItemsVisibility(boolean visible) {
        if (menu != null) {
            for (int x = 0; x < menu.size(); x++) {
                menu.getItem(x).setVisible(visible);
            }
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is matched by its title text against the menuItemOptions string, not by id, and
        // forwarded only if the host implements McdFragmentAction.
        if (item.getTitle().equals(getResources().getString(R.string.menuItemOptions))) {
            if (getActivity() instanceof McdFragmentAction) {
                ((McdFragmentAction) getActivity()).onMenuItemOptionSelected();
            }
        }
        // Returning false leaves the event unconsumed, so other handlers still receive it.
        return false;
    }

    protected void toaster(final String message) {
        final FragmentActivity activity = this.getActivity();
        // Posting to the UI thread lets callers on background threads toast; with no attached
        // activity the message is dropped.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToasterHelper.toaster(activity, message);
                }
            });
        }
    }

    protected void toasterHigh(final String message) {
        final FragmentActivity activity = this.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToasterHelper.toasterHigh(activity, message);
                }
            });
        }
    }

    protected void debug(String message) {
        // Debug output is suppressed whenever IS_RELEASE_SERVER is true.
        if (!ApplicationModel.IS_RELEASE_SERVER) {
            Log.d(McdApp.LOG, message);
        }
    }

    protected boolean hideKeyboard() {
        boolean status = false;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        // Returns true only when a focused view existed to take the window token from; with no
        // focus nothing is hidden.
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            status = true;
        }
        return status;
    }
}
