/*
 * A lazily created singleton that listens for system connectivity changes and relays each one as a
 * local broadcast named networkStateChanged. It also answers on demand whether an active network
 * is connected.
 */
package com.dravitro.ilank.marathon_israel.repositories;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravitro.ilank.marathon_israel.MyApplication;
import com.dravitro.ilank.marathon_israel.utils.Utils;

public class NetworkManager extends BroadcastReceiver {
  private static NetworkManager instance;

  public static NetworkManager factory() {
    if(instance == null)
      instance = new NetworkManager();
    return instance;
  }

  /**
   * Registering in the constructor ties the receiver to the application context, so broadcasts
   * start only once factory() has been called.
   */
  private NetworkManager(){
    IntentFilter filter = new IntentFilter();
    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    MyApplication.factory().getAppContext().registerReceiver(this, filter);
  }

 @Override
 public void onReceive(Context context, Intent intent) {
    Intent messageIntent = new Intent(Utils.BroadcastMessage.networkStateChanged.name());
    LocalBroadcastManager.getInstance(context).sendBroadcast(messageIntent);
 }

  public boolean isNetworkAvailable(){
    return isOnline(MyApplication.factory().getAppContext());
  }

  private boolean isOnline(Context context) {
    ConnectivityManager cm =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    // With no active network netInfo is null, which is reported as offline.
    return (netInfo != null && netInfo.isConnected());
  }
}
