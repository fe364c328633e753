/*
 * Defers the lifecycle calls a host forwards until a LifecycleDelegate exists. Calls that begin a
 * state (inflate, create, create view, start, resume) go through runOrQueue, which runs them at
 * once or appends them to pendingOperations. Calls that end a state (stop, pause, destroy view,
 * destroy) forward to the delegate, or without one trim the queue back below that state. A
 * subclass's createDelegate receives the single listener built in the constructor; calling it sets
 * delegate and replays the queue. Bundles given to queued calls are merged into savedState, so
 * onSaveInstanceState can still write them out before the delegate exists.
 */
package com.google.android.gms.dynamic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Holds lifecycle calls until a delegate arrives through the listener handed to createDelegate.
 * Once the delegate is set, calls go straight to it. Queued calls carry a state: 0 inflate,
 * 1 create, 2 create view, 4 start, 5 resume.
 */
public abstract class DeferredLifecycleHelper<T extends LifecycleDelegate> {
    /**
     * Null until the listener runs; every forwarding method branches on it.
     */
    T delegate;
    /**
     * Created on the first queued call and set back to null after the replay, so null means
     * nothing is waiting.
     */
    LinkedList<DeferredOperation> pendingOperations;
    /**
     * One instance, passed to every createDelegate call, so any of those calls may answer through
     * it.
     */
    private final OnDelegateCreatedListener<T> onDelegateCreatedListener;
    /**
     * Union of the bundles handed to queued calls; null when none was given or once the delegate
     * has arrived.
     */
    Bundle savedState;

    public DeferredLifecycleHelper() {
        super();
        this.onDelegateCreatedListener = new OnDelegateCreatedListener<T>() {
            @Override
            public final void onDelegateCreated(T delegate) {
                // delegate must be set before the replay, since every queued call runs against it.
                DeferredLifecycleHelper.this.delegate = delegate;
                // Null when the listener fires without any call having been queued.
                if (DeferredLifecycleHelper.this.pendingOperations != null) {
                    Iterator<DeferredOperation> iterator = DeferredLifecycleHelper.this.pendingOperations.iterator();
                    while (iterator.hasNext()) {
                        // Each run() reaches the new delegate through the field, so any lifecycle
                        // call it triggers runs directly instead of being added to the list being
                        // iterated.
                        iterator.next().run();
                    }
                    // Replay follows queue order, so the delegate sees the calls in the order they
                    // were made.
                    DeferredLifecycleHelper.this.pendingOperations = null;
                }
                // From here on onSaveInstanceState forwards to the delegate, so the merged bundle
                // is no longer needed.
                DeferredLifecycleHelper.this.savedState = null;
            }
        };
    }

    // Drops queued calls that belong to the given lifecycle state or a later one.
    private void popPendingOperationsFrom(int state) {
        // Trims from the tail only and stops at the first call below the state. With [0, 1, 2]
        // queued, onDestroyView calls popPendingOperationsFrom(2) and leaves [0, 1].
        while(!this.pendingOperations.isEmpty()) {
            // The comparison is "below", not "equal": popPendingOperationsFrom(4) on [1, 4, 5]
            // removes 5, then 4, and stops at 1.
            if(this.pendingOperations.getLast().getState() < state) {
                return;
            }

            this.pendingOperations.removeLast();
        }
    }

    /**
     * Runs the call now if the delegate exists. Otherwise it queues the call, merges its saved
     * state and asks for the delegate again, once per queued call.
     */
    private void runOrQueue(Bundle savedInstanceState, DeferredOperation operation) {
        // With a delegate the call runs at once, and neither the queue nor savedState is touched.
        if(this.delegate != null) {
            operation.run();
        }
        else {
            if(this.pendingOperations == null) {
                this.pendingOperations = new LinkedList<DeferredOperation>();
            }

            this.pendingOperations.add(operation);
            if(savedInstanceState != null) {
                // The first bundle is cloned so that merging later ones does not alter the
                // caller's bundle. On later calls, equal keys are overwritten.
                if(this.savedState == null) {
                    this.savedState = (Bundle)savedInstanceState.clone();
                }
                else {
                    this.savedState.putAll(savedInstanceState);
                }
            }

            // If createDelegate answers the listener before returning, the operation just added is
            // replayed at once.
            this.createDelegate(this.onDelegateCreatedListener);
        }
    }

    /**
     * Puts, inside container, a vertical column holding the Play services error text for the
     * current availability status. The resolution button is added only when the button text lookup
     * returns one.
     */
    public static void showStatusMessage(FrameLayout container) {
        final Context context = container.getContext();
        // Captured as final, so the click listener starts the resolution for the status read now,
        // not for a later one.
        final int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        String message = GooglePlayServicesUtil.getErrorMessage(context, statusCode);
        String buttonText = GooglePlayServicesUtil.getErrorButtonText(context, statusCode);
        LinearLayout layout = new LinearLayout(container.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        container.addView(layout);
        TextView textView = new TextView(container.getContext());
        textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        textView.setText(message);
        layout.addView(textView);
        // A button is added only when a button text came back, and its click uses the same status
        // code.
        if(buttonText != null) {
            Button button = new Button(context);
            button.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            button.setText(buttonText);
            layout.addView(button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    context.startActivity(GooglePlayServicesUtil.getErrorResolutionIntent(statusCode));
                }
            });
        }
    }

    /**
     * By default the placeholder is the Play services status message; a subclass can override it
     * to show something else while the delegate is missing.
     */
    public void showPlaceholder(FrameLayout container) {
        DeferredLifecycleHelper.showStatusMessage(container);
    }

    /**
     * Called on every queued lifecycle call until the subclass passes a delegate to
     * listener.onDelegateCreated.
     */
    public abstract void createDelegate(OnDelegateCreatedListener<T> listener);

    /**
     * Null until the delegate has been created.
     */
    public T getDelegate() {
        return this.delegate;
    }

    /**
     * State 1; replayed with the same bundle, which is also merged into savedState.
     */
    public void onCreate(final Bundle savedInstanceState) {
        this.runOrQueue(savedInstanceState, new DeferredOperation() {
            @Override
            public final int getState() {
                return 1;
            }

            @Override
            public final void run() {
                DeferredLifecycleHelper.this.delegate.onCreate(savedInstanceState);
            }
        });
    }

    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
        // The frame is returned right away and stays the container; the delegate's view is added
        // to it later, when the queued call replays.
        final FrameLayout frame = new FrameLayout(inflater.getContext());
        this.runOrQueue(savedInstanceState, new DeferredOperation() {
            @Override
            public final int getState() {
                return 2;
            }

            @Override
            public final void run() {
                // Clears the placeholder put in by showPlaceholder(frame) before the delegate's
                // view goes in.
                frame.removeAllViews();
                frame.addView(DeferredLifecycleHelper.this.delegate.onCreateView(inflater, parent, savedInstanceState));
            }
        });
        // Checked after queuing: if the delegate arrived during that call, the frame already holds
        // its view and no placeholder goes in.
        if(this.delegate == null) {
            this.showPlaceholder(frame);
        }

        return frame;
    }

    /**
     * Without a delegate this drops queued states 1 and above, leaving at most a pending inflate.
     */
    public void onDestroy() {
        if(this.delegate != null) {
            this.delegate.onDestroy();
        }
        else {
            this.popPendingOperationsFrom(1);
        }
    }

    /**
     * Without a delegate this drops a queued view creation, start and resume (states 2, 4 and 5).
     */
    public void onDestroyView() {
        if(this.delegate != null) {
            this.delegate.onDestroyView();
        }
        else {
            this.popPendingOperationsFrom(2);
        }
    }

    /**
     * State 0 is the lowest, and the smallest threshold any caller passes to
     * popPendingOperationsFrom is 1, so a queued inflate is never dropped.
     */
    public void onInflate(final Activity activity, final Bundle attrs, final Bundle savedInstanceState) {
        this.runOrQueue(savedInstanceState, new DeferredOperation() {
            @Override
            public final int getState() {
                return 0;
            }

            @Override
            public final void run() {
                DeferredLifecycleHelper.this.delegate.onInflate(activity, attrs, savedInstanceState);
            }
        });
    }

    /**
     * Not queued, so it is dropped while there is no delegate.
     */
    public void onLowMemory() {
        if(this.delegate != null) {
            this.delegate.onLowMemory();
        }
    }

    /**
     * Without a delegate this removes only a queued resume (state 5).
     */
    public void onPause() {
        if(this.delegate != null) {
            this.delegate.onPause();
        }
        else {
            this.popPendingOperationsFrom(5);
        }
    }

    public void onResume() {
        // Resume and start pass no bundle, so savedState is left as it is.
        this.runOrQueue(null, new DeferredOperation() {
            @Override
            public final int getState() {
                return 5;
            }

            @Override
            public final void run() {
                DeferredLifecycleHelper.this.delegate.onResume();
            }
        });
    }

    /**
     * Without a delegate, the pending merged state is written out so it survives another save.
     */
    public void onSaveInstanceState(Bundle outState) {
        // With a delegate, saving belongs to it alone; savedState is null by then anyway.
        if(this.delegate != null) {
            this.delegate.onSaveInstanceState(outState);
            return;
        }

        if(this.savedState == null) {
            return;
        }

        // Merged state from queued calls is copied into outState, so a recreated host gets it
        // back.
        outState.putAll(this.savedState);
    }

    public void onStart() {
        // State 4, the state that onStop trims back.
        this.runOrQueue(null, new DeferredOperation() {
            @Override
            public final int getState() {
                return 4;
            }

            @Override
            public final void run() {
                DeferredLifecycleHelper.this.delegate.onStart();
            }
        });
    }

    public void onStop() {
        if(this.delegate != null) {
            this.delegate.onStop();
        }
        else {
            // Without a delegate this removes a queued start and resume (states 4 and 5).
            this.popPendingOperationsFrom(4);
        }
    }

    // A lifecycle call held back until the delegate exists; getState() is the lifecycle state it
    // belongs to.
    interface DeferredOperation {
        /**
         * The thresholds used by the ending calls are 1, 2, 4 and 5; no call here uses 3.
         */
        int getState();

        void run();
    }
}
