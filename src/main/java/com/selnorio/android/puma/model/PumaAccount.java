package com.selnorio.android.puma.model;

import android.accounts.Account;
import android.accounts.AccountManager;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Para acceder al elemento "systemAccount" con las propiedades de la instancia actual. 
 * Offer method to create list.
 * @see android.accounts.Account
 */
public class PumaAccount implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String extraData;
	private boolean actualAccountInUse;
	private Account systemAccount;
	
	/**
	 * Creates an Puma Account based on the generic Account got in android. 
	 * @param systemAccount it is the generic account in the system.
	 */
	public PumaAccount(Account systemAccount) {
		this.systemAccount = systemAccount;
		this.name = systemAccount.name;
	}

	/**
	 * @return the generic Android Account.
	 */
	public Account getSystemAccount() {
		return systemAccount;
	}

	public static PumaAccount createFromAccount(Account systemAccount) {
		return new PumaAccount(systemAccount);
	}

	/**
	 * Lists only accounts of this app's account type. actualAccountInUse is set only on an exact
	 * name match, and every other account stays false.
	 */
	public static ArrayList<PumaAccount> createListFromManager(AccountManager accountManager, String actualAccount) {
		Account[] accounts = accountManager.getAccountsByType("com.selnorio.android.puma.sync.account");
		ArrayList<PumaAccount> list = new ArrayList<PumaAccount>();
		for (int i = 0; i < accounts.length; ++i) {
			PumaAccount pAcc = PumaAccount.createFromAccount(accounts[i]);
			// The "userdata" key is read per account and may be null if it was never stored.
			pAcc.setExtraData(accountManager.getUserData(accounts[i],"userdata"));
			if (accounts[i].name.equals(actualAccount)) {
				pAcc.setActualAccountInUse(true);
			}
			list.add(pAcc);
		}
		return list;
	}

	/**
	 * 
	 * @param systemAccounts Recibe un array de account del sistema de android.
	 * @return list of PumaAccounts.
	 */
	public static ArrayList<PumaAccount> createListAccountsArray(Account[] systemAccounts) {
		ArrayList<PumaAccount> list = new ArrayList<PumaAccount>();
		for (int i = 0; i < systemAccounts.length; ++i) {
			PumaAccount pAcc = PumaAccount.createFromAccount(systemAccounts[i]);
			list.add(pAcc);
		}
		return list;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExtraData() {
		return extraData;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	public boolean isActualAccountInUse() {
		return actualAccountInUse;
	}

	public void setActualAccountInUse(boolean actualAccountInUse) {
		this.actualAccountInUse = actualAccountInUse;
	}

}
