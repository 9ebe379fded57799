/*
 * Reports whether the device runs API 23 or later.
 */
package com.norritec.misc;

import android.os.Build;

/**
 * Runtime permissions begin with API 23 (Android 6.0).
 */
public class SdkVersionCheck {
    public static boolean isRuntimePermissionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
