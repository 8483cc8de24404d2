package com.brarefen.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;

/**
 * The app's sync account, through which Android runs the question sync.
 */
public class AccountGeneral {
  public static final String ACCOUNT_TYPE = "com.brarefen.jnanadhara";
  public static final String ACCOUNT_NAME = "Jnanadhara";

  public static Account getAccount() {
    // A new but equal Account each call; Android matches accounts by name and type.
    return new Account(ACCOUNT_NAME, ACCOUNT_TYPE);
  }

  /** Adds the account once, syncable and synced automatically for the question provider. */
  public static void createSyncAccount(Context context) {
    Account account = getAccount();
    // addAccountExplicitly gives false when the account already exists, so the sync settings are
    // applied only on first creation.
    if (AccountManager.get(context).addAccountExplicitly(account, null, null)) {
      ContentResolver.setIsSyncable(account, QuestionProvider.AUTHORITY, 1);
      ContentResolver.setSyncAutomatically(account, QuestionProvider.AUTHORITY, true);
    }
  }
}
