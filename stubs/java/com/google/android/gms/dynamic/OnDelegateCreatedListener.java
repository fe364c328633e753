// Stand-in for Google Play services (com.google.android.gms.dynamic): the listener through which DeferredLifecycleHelper receives its delegate.
package com.google.android.gms.dynamic;

public interface OnDelegateCreatedListener<T extends LifecycleDelegate> {
    void onDelegateCreated(T delegate);
}
