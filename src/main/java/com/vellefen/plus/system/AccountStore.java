/*
 * Tracks which stored account is current, across three layers: the in-memory currentAccount field,
 * a global preference holding the current user id (with "none" meaning no account), and the
 * Account table reached through DbHelper. setCurrentAccount writes all three layers.
 * getCurrentAccount takes the id from the field, or from the preference when the field is empty,
 * then loads the account from the database. If that row is missing, it falls back to the most
 * recently logged-in account. Deleting or logging out moves the current pointer to the next most
 * recent account or clears it. A single instance exists, created when the class loads.
 */
package com.vellefen.plus.system;

import android.content.Context;

import com.vellefen.core.utils.LogUtil;
import com.vellefen.core.utils.StringUtil;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.data.DbHelper;
import com.vellefen.plus.model.Account;
import com.vellefen.plus.preferences.WLPreferences;

import java.util.List;

public class AccountStore {
	/**
	 * Once set, this is what getCurUserId reports, so getCurrentAccount returns it without a
	 * database read.
	 */
	private Account currentAccount;
	/**
	 * Preference key for the current user id; getCurUserId reads "none" when it is unset, and
	 * getCurrentAccount treats "none" as no account.
	 */
	private final static String KEY_PREFERENCE_CUR_USER_ID = "KEY_PREFERENCE_CUR_USER_ID";

	/**
	 * Static shortcut over the singleton that returns the current account's user id, or null when
	 * getCurrentAccount finds no account.
	 */
	public static String getCurUid(Context context) {
		return getInstance().getCurrentAccount(context) != null ? getInstance().getCurrentAccount(context)
				.getUserId() : null;
	}

	/**
	 * The cached account's id takes priority, so the persisted id is only consulted while nothing
	 * is held in memory.
	 */
	public String getCurUserId(Context context) {
		return currentAccount != null ? currentAccount.getUserId()
				: WLPreferences.getInstance().mGlobal.getStringValue(KEY_PREFERENCE_CUR_USER_ID, "none");
	}

	/**
	 * Stamping the login time before saving makes this account sort first in getAccounts, which
	 * orders by loginTime descending; the fallbacks in getCurrentAccount and deleteAccountById
	 * rely on that order.
	 */
	public void setCurrentAccount(Account account, Context context) {

		account.setLoginTime(System.currentTimeMillis());

		// save to db
		DbHelper<Account> dbHelper = new DbHelper<Account>(WApplication.getContext(),
				Account.class);

		// A lookup by user id decides between insert and update, so calling this again for the
		// same user refreshes the row rather than adding a second one.
		Account bak = dbHelper.findById(account.getUserId());
		if (bak == null)
			dbHelper.insert(account);
		else
			dbHelper.updateById(account);

		WLPreferences.getInstance().mGlobal.setStringValue(KEY_PREFERENCE_CUR_USER_ID,
				account.getUserId());

		this.currentAccount = account;
	}

	public Account getCurrentAccount(Context context) {

		String uid = getCurUserId(context);

		if (uid.equals("none")) {
			return null;
		}

		if (currentAccount != null && currentAccount.getUserId().equals(uid)) {
			return currentAccount;
		}

		// not initialized yet
		// load from database

		DbHelper<Account> dbHelper = new DbHelper<Account>(WApplication.getContext(),
				Account.class);
		// Reached only when the field is empty, so the persisted id is resolved from the database.
		Account account = dbHelper.findById(uid);

		if (account != null) {
			currentAccount = account;
			return currentAccount;
		}

		// reset default account
		List<Account> accounts = getAccounts(context);

		// The persisted id has no row, so the most recently logged-in account becomes current and
		// its id replaces the persisted one; with no accounts stored the result is null.
		if (accounts.size() > 0) {
			accounts.get(0);
			currentAccount = accounts.get(0);
			WLPreferences.getInstance().mGlobal.setStringValue(KEY_PREFERENCE_CUR_USER_ID,
					currentAccount.getUserId());
			return currentAccount;
		}

		return null;
	}

	public void updateAccount(Account account, Context context) {
		DbHelper<Account> dbHelper = new DbHelper<Account>(WApplication.getContext(),
				Account.class);
		dbHelper.updateById(account);
	}

	public List<Account> getAccounts(Context context) {

		DbHelper<Account> dbHelper = new DbHelper<Account>(WApplication.getContext(),
				Account.class);
		List<Account> accounts = dbHelper.findByCondition(null, null, "loginTime desc", "10");

		return accounts;
	}

	/**
	 * After the row is removed, the most recent remaining account becomes current; with none left,
	 * both the field and the preference return to the "none" state.
	 */
	public void deleteAccountById(String userId, Context context) {

		DbHelper<Account> dbHelper = new DbHelper<Account>(WApplication.getContext(),
				Account.class);
		dbHelper.deleteById(userId);

		List<Account> accounts = getAccounts(context);
		if (accounts.size() > 0) {
			currentAccount = accounts.get(0);
			WLPreferences.getInstance().mGlobal.setStringValue(KEY_PREFERENCE_CUR_USER_ID,
					currentAccount.getUserId());
		} else {
			currentAccount = null;
			WLPreferences.getInstance().mGlobal.setStringValue(KEY_PREFERENCE_CUR_USER_ID, "none");
		}
	}

	/**
	 * Deletes the current account's row, which may promote another account inside
	 * deleteAccountById, and only then removes the persisted id key.
	 */
	public void loginOut(Context context) {
		Account currentAccount = getCurrentAccount(context);
		if (currentAccount != null) {
			if (!StringUtil.isEmpty(currentAccount.getUserId())) {
				deleteAccountById(currentAccount.getUserId(), context);
			}
		}
		WLPreferences.getInstance().mGlobal.clearKeyStringValue(KEY_PREFERENCE_CUR_USER_ID);
	}

	private static AccountStore ourInstance = new AccountStore();

	public static AccountStore getInstance() {
		return ourInstance;
	}

	/**
	 * Runs once, when the class loads; an account waiting in StaticCache.upgradeAccount is
	 * inserted and made the persisted current id, and the slot is cleared so a later load does not
	 * insert it again.
	 */
	private AccountStore() {

		DbHelper<Account> dbHelper = new DbHelper<Account>(WApplication.getContext(),
				Account.class);
		Account bak = dbHelper.findById("0");

		// migrate an account left over from an app upgrade
		Account account = StaticCache.upgradeAccount;
		LogUtil.d("" + StaticCache.upgradeAccount);
		if (account != null) {
			dbHelper.insert(account);
			WLPreferences.getInstance().mGlobal.setStringValue(KEY_PREFERENCE_CUR_USER_ID,
					account.getUserId());

			StaticCache.upgradeAccount = null;
			return;
		}
	}

}
