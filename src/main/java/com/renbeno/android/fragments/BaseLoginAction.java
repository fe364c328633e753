/*
 * Adds wizard and celebrities callbacks, each taking a Login, to those fragment callbacks.
 */
package com.renbeno.android.fragments;

import com.renbeno.android.api.model.Login;

public interface BaseLoginAction extends BaseFragmentAction {
    void onWizardAction( Login l );
    void onCelebritiesAction( Login l ); 
}
