/*
 * Holds a partial wake lock and a high-performance Wi-Fi lock together; both are created on
 * acquire and dropped on release. A system service that is missing is skipped.
 */
package com.project.gugu.music.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

/**
 * Keeps the CPU (partial wake lock) and Wi-Fi awake while the player plays.
 */
public class LockManager {
    private static final String TAG = "MusicFM:LockManager";

    private final PowerManager powerManager;
    private final WifiManager wifiManager;
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;

    public LockManager(Context context) {
        powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void acquireWifiAndCpu() {
        // Returns early only when both locks are already held; otherwise new locks are created and
        // acquired.
        if (wakeLock != null && wakeLock.isHeld() && wifiLock != null && wifiLock.isHeld()) return;
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            wakeLock.acquire();
        }
        if (wifiManager != null) {
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, TAG);
            wifiLock.acquire();
        }
    }

    public void releaseWifiAndCpu() {
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
        // Clearing the references lets the next acquire create fresh locks; a second release call
        // finds nothing held and does nothing.
        wakeLock = null;
        wifiLock = null;
    }
}
