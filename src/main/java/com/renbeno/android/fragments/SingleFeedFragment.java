/*
 * A feed fragment that takes its behaviour from FeedsFragment and adds only how it is built and
 * which host it accepts. newInstance packs a timeline response, a store and two role flags into
 * the arguments bundle. onAttach rejects any host activity that does not implement
 * SingleFeedFragmentAction.
 */
package com.renbeno.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.renbeno.android.McdApp;
import com.renbeno.android.api.model.Message;
import com.renbeno.android.api.model.Store;
import com.renbeno.android.api.model.TimelineResponse;

public class SingleFeedFragment extends FeedsFragment {

    public static SingleFeedFragment newInstance(TimelineResponse myCelebritiesResponse,
                                           Store store,
                                           boolean isSubmitter,
                                           boolean isAdminOrPublisher) {
    	SingleFeedFragment fragment = new SingleFeedFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable("response", myCelebritiesResponse);
        arguments.putSerializable("store", store);
        // The key is spelled isSubmiter, so any code reading this flag must use exactly that
        // spelling.
        arguments.putBoolean("isSubmiter", isSubmitter);
        arguments.putBoolean("isAdminOrPublisher", isAdminOrPublisher);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        Log.i(McdApp.LOG, "SINGLE FEED FRAGMENT - on attach");
        super.onAttach(activity);
        if (!(activity instanceof SingleFeedFragmentAction)) {
            throw new IllegalStateException(getClass().getSimpleName() + " must be attached to a SingleFeedFragmentAction.");
        }

    }

    /**
     * Host contract checked in onAttach; it adds a callback that receives an updated Message to
     * the feed host contract.
     */
    public interface SingleFeedFragmentAction extends FeedsFragmentAction {

    	void onMessageUpdated(Message message);
    }

}
