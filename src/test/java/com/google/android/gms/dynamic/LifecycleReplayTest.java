/*
 * Checks that DeferredLifecycleHelper, before its delegate exists, answers onCreateView with a
 * frame that holds a placeholder, records the lifecycle calls, and replays them once
 * createDelegate's callback delivers the delegate. The delegate is a dynamic proxy that logs each
 * method name, which lets the test see the replay order. The test also checks that the frame's
 * only child is swapped from the placeholder to the delegate's view.
 */
package com.google.android.gms.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LifecycleReplayTest {

    @Test
    public void callsBeforeTheDelegateArriveAreReplayedInOrderBehindAPlaceholder() {
        Context context = RuntimeEnvironment.getApplication();
        final List<OnDelegateCreatedListener<LifecycleDelegate>> callbacks = new ArrayList<>();
        // createDelegate only keeps the callback, so the delegate stays absent until the test
        // invokes that callback itself.
        DeferredLifecycleHelper<LifecycleDelegate> holder = new DeferredLifecycleHelper<LifecycleDelegate>() {
            @Override
            public void createDelegate(OnDelegateCreatedListener<LifecycleDelegate> callback) {
                callbacks.add(callback);
            }
        };

        holder.onCreate(new Bundle());
        FrameLayout frame = (FrameLayout) holder.onCreateView(LayoutInflater.from(context), null, null);
        holder.onStart();
        holder.onResume();

        assertEquals(1, frame.getChildCount());
        LinearLayout placeholder = (LinearLayout) frame.getChildAt(0);
        assertTrue(placeholder.getChildAt(0) instanceof TextView);

        final List<String> calls = new ArrayList<>();
        final View delegateView = new View(context);
        LifecycleDelegate delegate = (LifecycleDelegate) Proxy.newProxyInstance(
                LifecycleDelegate.class.getClassLoader(), new Class<?>[] {LifecycleDelegate.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    // Only onCreateView returns a view; every other call returns null, which suits
                    // the void lifecycle methods.
                    return method.getName().equals("onCreateView") ? delegateView : null;
                });
        // The most recent callback is used in case the helper asked for a delegate more than once.
        callbacks.get(callbacks.size() - 1).onDelegateCreated(delegate);

        assertEquals(Arrays.asList("onCreate", "onCreateView", "onStart", "onResume"), calls);
        assertEquals(1, frame.getChildCount());
        assertSame(delegateView, frame.getChildAt(0));
    }
}
