/*
 * Binds Android's account framework to one Authenticator, made in onCreate, which runs before
 * onBind.
 */
package com.brarefen.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Hands Android the sync account's authenticator. */
public class AuthenticatorService extends Service {
  private Authenticator authenticator;

  @Override
  public void onCreate() {
    authenticator = new Authenticator(this);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return authenticator.getIBinder();
  }
}
