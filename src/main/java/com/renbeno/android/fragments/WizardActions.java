/*
 * Callbacks the wizard fragments require from their host activity: avatar lookup and upload
 * notice, and category changes.
 */
package com.renbeno.android.fragments;

import com.renbeno.android.api.model.Account;

import java.util.List;

public interface WizardActions {

	void accountImageUploaded();

	void saveCategoryList(String category, List<Account> list);

	void addCategory(String category);

	void removeCategory(String category);

    String getAvatar();

}
