/*
 * Callbacks a hosting activity gives fragments: header title, drawer, fragment registration.
 */
package com.renbeno.android.fragments;

public interface BaseFragmentAction {
    void onHeaderTitleChange( String headerText );
    void enableDrawerMenu(boolean enable);
    void onAttachFragment( AbstractMcdFragment f );
}
