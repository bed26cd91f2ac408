/*
 * Base Android Service that returns its subclass's AccountAuthenticator binder to every client
 * that binds, whatever the intent.
 */
package com.melvetia.android.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class AccountAuthenticatorService extends Service {
  @Override public IBinder onBind(Intent intent) {
    return getAccountAuthenticator().getIBinder();
  }

  protected abstract AccountAuthenticator getAccountAuthenticator();
}
