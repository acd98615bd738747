/*
 * Replacement for the XXPermissions library's permission names (the library is not served by any
 * reachable registry): only the one the app asks for.
 */
package com.hjq.permissions;

import android.Manifest;

public final class Permission {
    public static final String RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
}
