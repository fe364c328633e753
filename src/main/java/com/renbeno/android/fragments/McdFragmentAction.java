/*
 * Callbacks a host activity gives its fragments: alerts, login requests, closing the menu, toasts,
 * category visibility, menu selection, the drawer toggle and fetching all accounts.
 */
package com.renbeno.android.fragments;

import android.support.v4.app.ActionBarDrawerToggle;

public interface McdFragmentAction extends BaseFragmentAction {
	public void onLoginAlert();
	public void onNeutralAlert(String title, String message);
	public void onLoginRequest();
	public void onCloseMenu();
	public void toaster(String message);
	public void onCategoriesVisibility(int visibility);
	public void onMenuItemOptionSelected();
	public ActionBarDrawerToggle getToggle();
	public void getAllAccounts();
}
