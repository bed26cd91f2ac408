package com.melvetia.android.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.content.Context;

/**
 * Base of the account authenticators that AccountAuthenticatorService binds. Subclasses supply the
 * AbstractAccountAuthenticator operations; getIBinder comes from the framework class.
 */
public abstract class AccountAuthenticator extends AbstractAccountAuthenticator {
    public AccountAuthenticator(Context context) {
        super(context);
    }
}
