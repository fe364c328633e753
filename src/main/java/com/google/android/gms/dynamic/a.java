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
 * Holds lifecycle calls until a delegate arrives through the callback handed to a(f). Once a_4 is
 * set, calls go straight to it. Queued calls carry a state: 0 inflate, 1 create, 2 create view, 4
 * start, 5 resume.
 */
public abstract class a<T extends LifecycleDelegate> {
    T a_4;
    LinkedList<a_2> c;
    private final f<T> d;
    Bundle b_3;

    public a() {
        super();
        this.d = new f<T>() {
            @Override
            public final void a(T delegate) {
                // a_4 must be set before the replay, since every queued call runs against it.
                a.this.a_4 = delegate;
                if (a.this.c != null) {
                    Iterator<a_2> iterator = a.this.c.iterator();
                    while (iterator.hasNext()) {
                        iterator.next().b();
                    }
                    // Replay follows queue order, so the delegate sees the calls in the order they
                    // were made.
                    a.this.c = null;
                }
                // From here on onSaveInstanceState forwards to the delegate, so the merged bundle
                // is no longer needed.
                a.this.b_3 = null;
            }
        };
    }

    // Drops queued calls that belong to the given lifecycle state or a later one.
    private void a(int state) {
        // Trims from the tail only and stops at the first call below the state. With [0, 1, 2]
        // queued, onDestroyView calls a(2) and leaves [0, 1].
        while(!this.c.isEmpty()) {
            if(this.c.getLast().a() < state) {
                return;
            }

            this.c.removeLast();
        }
    }

    /**
     * Runs the call now if the delegate exists. Otherwise it queues the call, merges its saved
     * state and asks for the delegate again, once per queued call.
     */
    private void a(Bundle savedInstanceState, a_2 task) {
        if(this.a_4 != null) {
            task.b();
        }
        else {
            if(this.c == null) {
                this.c = new LinkedList<a_2>();
            }

            this.c.add(task);
            if(savedInstanceState != null) {
                // The first bundle is cloned so that merging later ones does not alter the
                // caller's bundle. On later calls, equal keys are overwritten.
                if(this.b_3 == null) {
                    this.b_3 = (Bundle)savedInstanceState.clone();
                }
                else {
                    this.b_3.putAll(savedInstanceState);
                }
            }

            this.a(this.d);
        }
    }

    public static void b(FrameLayout container) {
        final Context context = container.getContext();
        final int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        String message = GooglePlayServicesUtil.b(context, statusCode);
        String buttonText = GooglePlayServicesUtil.c(context, statusCode);
        LinearLayout layout = new LinearLayout(container.getContext());
        // Orientation 1 is vertical and -2 is wrap content.
        layout.setOrientation(1);
        layout.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
        container.addView(layout);
        TextView textView = new TextView(container.getContext());
        textView.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
        textView.setText(message);
        layout.addView(textView);
        // A button is added only when a button text came back, and its click uses the same status
        // code.
        if(buttonText != null) {
            Button button = new Button(context);
            button.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
            button.setText(buttonText);
            layout.addView(button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    context.startActivity(GooglePlayServicesUtil.aj(statusCode));
                }
            });
        }
    }

    public void a(FrameLayout container) {
        a.b(container);
    }

    public abstract void a(f<T> callback);

    public T je() {
        return this.a_4;
    }

    public void onCreate(final Bundle savedInstanceState) {
        this.a(savedInstanceState, new a_2() {
            @Override
            public final int a() {
                return 1;
            }

            @Override
            public final void b() {
                a.this.a_4.onCreate(savedInstanceState);
            }
        });
    }

    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
        final FrameLayout frame = new FrameLayout(inflater.getContext());
        this.a(savedInstanceState, new a_2() {
            @Override
            public final int a() {
                return 2;
            }

            @Override
            public final void b() {
                // Clears the placeholder put in by a(frame) before the delegate's view goes in.
                frame.removeAllViews();
                frame.addView(a.this.a_4.onCreateView(inflater, parent, savedInstanceState));
            }
        });
        // Checked after queuing: if the delegate arrived during that call, the frame already holds
        // its view and no placeholder goes in.
        if(this.a_4 == null) {
            this.a(frame);
        }

        return frame;
    }

    public void onDestroy() {
        if(this.a_4 != null) {
            this.a_4.onDestroy();
        }
        else {
            this.a(1);
        }
    }

    public void onDestroyView() {
        if(this.a_4 != null) {
            this.a_4.onDestroyView();
        }
        else {
            this.a(2);
        }
    }

    public void onInflate(final Activity activity, final Bundle attrs, final Bundle savedInstanceState) {
        this.a(savedInstanceState, new a_2() {
            @Override
            public final int a() {
                return 0;
            }

            @Override
            public final void b() {
                a.this.a_4.onInflate(activity, attrs, savedInstanceState);
            }
        });
    }

    /**
     * Not queued, so it is dropped while there is no delegate.
     */
    public void onLowMemory() {
        if(this.a_4 != null) {
            this.a_4.onLowMemory();
        }
    }

    public void onPause() {
        if(this.a_4 != null) {
            this.a_4.onPause();
        }
        else {
            this.a(5);
        }
    }

    public void onResume() {
        this.a(null, new a_2() {
            @Override
            public final int a() {
                return 5;
            }

            @Override
            public final void b() {
                a.this.a_4.onResume();
            }
        });
    }

    /**
     * Without a delegate, the pending merged state is written out so it survives another save.
     */
    public void onSaveInstanceState(Bundle outState) {
        if(this.a_4 != null) {
            this.a_4.onSaveInstanceState(outState);
            return;
        }

        if(this.b_3 == null) {
            return;
        }

        outState.putAll(this.b_3);
    }

    public void onStart() {
        this.a(null, new a_2() {
            @Override
            public final int a() {
                return 4;
            }

            @Override
            public final void b() {
                a.this.a_4.onStart();
            }
        });
    }

    public void onStop() {
        if(this.a_4 != null) {
            this.a_4.onStop();
        }
        else {
            this.a(4);
        }
    }

    // A lifecycle call held back until the delegate exists; a() is the lifecycle state it belongs to.
    interface a_2 {
        int a();

        void b();
    }
}
