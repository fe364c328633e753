/*
 * Holds the celebrity list's data in plain fields. The constructor fixes the account lists, the
 * followed-account map, the size and the image size, while the state, title, filter and full
 * account list are set afterwards through setters. No method copies or checks what it is given, so
 * the model and its callers share the same list and map objects. Fields that are never set stay
 * null.
 */
package com.renbeno.android.model;

import com.renbeno.android.api.model.Account;
import com.renbeno.android.fragments.CelebritiesFragment.CelebrityState;

import java.util.HashMap;
import java.util.List;

/**
 * CelebrityModel - the celebrity list's state, kept by the activity while the fragment is rebuilt.
 */
public class CelebrityModel {

	private List<Account> accounts;
	private List<Account> myAccounts;
	/**
	 * Stored as handed to the constructor, so a lookup reads the caller's own map and sees any
	 * later change the caller makes to it.
	 */
	private HashMap<String, Account> myAccountMap;
	private int size;
	private String imageSize;
	private CelebrityState celebrityState;
	/**
	 * The header title: the chosen category, or null for the home list.
	 */
	private String celebrityTitle;
	private String filterString;
	private List<Account> allAccounts;

	public CelebrityModel(List<Account> accounts, List<Account> myAccounts, HashMap<String, Account> myAccountMap,
			int size, String imageSize) {
		this.accounts = accounts;
		this.myAccounts = myAccounts;
		this.myAccountMap = myAccountMap;
		this.size = size;
		this.imageSize = imageSize;
	}

	public List<Account> getAccounts() {
		return accounts;
	}

	public List<Account> getMyAccountsList() {
		return myAccounts;
	}

	public HashMap<String, Account> getMyAccountMap() {
		return myAccountMap;
	}

	public int getSize() {
		return size;
	}

	public String getImageSize() {
		return imageSize;
	}

	public CelebrityState getCelebrityState() {
		return celebrityState;
	}

	public void setCelebrityState(CelebrityState celebrityState) {
		this.celebrityState = celebrityState;
	}

	/**
	 * Writes celebrityTitle, so getCelebrityTitle returns the category set here. Passing null
	 * gives the home-list title described on the field.
	 */
	public void setCategory(String category) {
		this.celebrityTitle = category;
	}

	public String getCelebrityTitle() {
		return celebrityTitle;
	}

	public void setFilterString(String filterString) {
		this.filterString = filterString;
	}

	public List<Account> getAllAccounts() {
		return allAccounts;
	}

	public void setAllAccounts(List<Account> allAccounts) {
		this.allAccounts = allAccounts;
	}
}
