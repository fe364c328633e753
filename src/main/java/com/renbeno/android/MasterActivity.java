package com.renbeno.android;

import android.app.Activity;

/**
 * Base of the full-screen activities that live outside the fragment holder (upload manager and
 * picture gallery); they use the framework action bar of their theme.
 */
public class MasterActivity extends Activity {
}
