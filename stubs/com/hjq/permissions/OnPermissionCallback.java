/*
 * Replacement for the XXPermissions library's answer callback.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** all: every requested permission was granted. */
    void onGranted(List<String> permissions, boolean all);

    /** never: the user chose not to be asked again, so only the system settings can grant it. */
    void onDenied(List<String> permissions, boolean never);
}
