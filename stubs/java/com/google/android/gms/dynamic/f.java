// Stand-in for Google Play services (com.google.android.gms.dynamic): the callback through which a.java receives its delegate.
package com.google.android.gms.dynamic;

public interface f<T extends LifecycleDelegate> {
    void a(T delegate);
}
