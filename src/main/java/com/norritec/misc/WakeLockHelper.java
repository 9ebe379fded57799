/*
 * Gets a partial wake lock, reusing the one passed in or creating a new one, and returns the lock
 * it worked on.
 */
package com.norritec.misc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

public class WakeLockHelper {
    /***
     * Acquire a wake lock. Create a new wake lock if necessary.
     * @param act : context
     * @param wakeLock : initial wake lock, can be null.
     * @return  wake lock object
     */
    @SuppressLint("Wakelock")
    public static PowerManager.WakeLock acquireWakeLock(Context act, PowerManager.WakeLock wakeLock) {
        final String TAG="gpslogger_app";
        Log.i(TAG, "Acquiring wake lock.");
        try {
            PowerManager pm =     (PowerManager) act.getSystemService(Context.POWER_SERVICE);

            if (null == pm) {
                Log.e(TAG, "Power manager null.");
                // Without a PowerManager, the passed lock goes back unchanged, even if it is null.
                return wakeLock;
            }


            if (null == wakeLock) {
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "gsensorpro_lock");
                if (null == wakeLock) {
                    Log.e(TAG, "Cannot create a new wake lock.");
                    return null;
                }
            }


            // acquire() runs only when the lock is not already held, so repeated calls do not
            // stack holds. With no timeout, the lock stays held until it is released.
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
                if (!wakeLock.isHeld()) {
                    Log.e(TAG, "Cannot acquire wake lock.");
                }
            }
        } catch (RuntimeException ex) {
            // Runtime errors are logged and the current lock is still returned, even one that was
            // created but not acquired.
            Log.e(TAG, ex.getMessage(), ex);
        }
        return wakeLock;
    }
}
