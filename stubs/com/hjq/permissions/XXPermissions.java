// Stand-in for XXPermissions (com.hjq.permissions, not served): permissions are checked with
// ContextCompat.checkSelfPermission and requested with the activity's permission request
// (ActivityResultContracts.RequestMultiplePermissions); the settings page is opened for request
// code 1025.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class XXPermissions {

  public static final int REQUEST_CODE = 1025;

  private static final AtomicInteger REQUEST_KEYS = new AtomicInteger();

  private final Context context;
  private final List<String> permissions = new ArrayList<>();

  private XXPermissions(Context context) {
    this.context = context;
  }

  public static XXPermissions with(Context context) {
    return new XXPermissions(context);
  }

  /** Whether the app has adapted to scoped storage; no check of this stand-in depends on it. */
  public static void setScopedStorage(boolean scopedStorage) {
  }

  public XXPermissions permission(String... permissions) {
    this.permissions.addAll(Arrays.asList(permissions));
    return this;
  }

  public static boolean isGranted(Context context, String... permissions) {
    for (String permission : permissions) {
      // Every permission goes through checkSelfPermission, special ones such as
      // MANAGE_EXTERNAL_STORAGE included, unlike XXPermissions, which checks those through their
      // own system calls (Environment.isExternalStorageManager for that one).
      if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  /**
   * Answers at once when everything is granted; otherwise asks the user, then reports the granted
   * ones through onGranted and the refused ones through onDenied.
   */
  public void request(OnPermissionCallback callback) {
    if (isGranted(context, permissions.toArray(new String[0]))) {
      callback.onGranted(new ArrayList<>(permissions), true);
      return;
    }
    ComponentActivity activity = (ComponentActivity) context;
    List<ActivityResultLauncher<String[]>> launcher = new ArrayList<>();
    launcher.add(activity.getActivityResultRegistry().register("XXPermissions#" + REQUEST_KEYS.getAndIncrement(),
        new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
          launcher.get(0).unregister();
          List<String> granted = new ArrayList<>();
          List<String> denied = new ArrayList<>();
          boolean never = false;
          for (String permission : permissions) {
            if (Boolean.TRUE.equals(result.get(permission))) {
              granted.add(permission);
            } else {
              denied.add(permission);
              never |= !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
          }
          if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
          }
          if (!denied.isEmpty()) {
            callback.onDenied(denied, never);
          }
        }));
    // Special permissions are asked for like runtime ones here, unlike XXPermissions, which sends
    // the user to their settings pages instead.
    launcher.get(0).launch(permissions.toArray(new String[0]));
  }

  public static void startPermissionActivity(Activity activity, String... permissions) {
    startPermissionActivity(activity, Arrays.asList(permissions));
  }

  /** Opens the app's permission page (the all-files access page for MANAGE_EXTERNAL_STORAGE). */
  public static void startPermissionActivity(Activity activity, List<String> permissions) {
    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
    Intent intent = permissions.contains("android.permission.MANAGE_EXTERNAL_STORAGE") && Build.VERSION.SDK_INT >= 30
        ? new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri)
        : new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
    activity.startActivityForResult(intent, REQUEST_CODE);
  }
}
