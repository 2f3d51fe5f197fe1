/*
 * NetworkStatsHelper sums the Wi-Fi bytes sent and received across the device, using the
 * NetworkStatsManager it is given.
 */
package com.example.keep_pets_flutter;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.net.ConnectivityManager;
import android.os.RemoteException;

public class NetworkStatsHelper {

  NetworkStatsManager networkStatsManager;
  int packageUid;
  
  public NetworkStatsHelper(NetworkStatsManager networkStatsManager) {
      this.networkStatsManager = networkStatsManager;
      
  }
  
  public long getAllBytesWifi(){
    NetworkStats.Bucket summaryBucket;
    try {
          // Queries the window from time 0 to now. A RemoteException from the system service is
          // reported as -1 rather than thrown.
          summaryBucket = networkStatsManager.querySummaryForDevice(ConnectivityManager.TYPE_WIFI, "", 0, System.currentTimeMillis());
      } catch (RemoteException e) {
          return -1;
      }
      return summaryBucket.getTxBytes() + summaryBucket.getRxBytes();
  }
  
}
