// Stand-in for XXPermissions' OnPermissionCallback (com.hjq.permissions, not served).
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

  /**
   * @param permissions the permissions that are granted
   * @param all whether every requested permission is granted
   */
  void onGranted(List<String> permissions, boolean all);

  /**
   * @param permissions the permissions that are refused
   * @param never whether one of them was refused for good (no rationale will be shown)
   */
  default void onDenied(List<String> permissions, boolean never) {
  }
}
