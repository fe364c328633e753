/*
 * Serializable copy of a list of accounts, built through newInstance.
 */
package com.renbeno.android.model;

import com.renbeno.android.api.model.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * AccountList - a Serializable list of accounts for fragment arguments, read back as an ArrayList.
 */
public class AccountList extends ArrayList<Account> {

	private static final long serialVersionUID = -2379064925386407251L;

	public static AccountList newInstance(List<Account> accounts) {
		AccountList list = new AccountList();
		// Copies the element references into a new list; a null argument makes addAll throw.
		list.addAll(accounts);
		return list;
	}
}
