/*
 * Requests runtime permissions through XXPermissions and calls PermissionCallback.onGranted only
 * when every requested permission is granted. A partial grant or a denial instead shows, at most
 * once per request, a confirmation dialog that can open the system permission settings for the
 * permissions it was given.
 */
package com.pritano.cleaning.phone.util;

import android.app.Activity;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.util.List;

public class PermissionUtil {
    /**
     * 权限检测
     */
    public static void requestPermissions(final Activity activity, final PermissionCallback callback, String... permissions){
        XXPermissions.with(activity).permission(permissions).request(new OnPermissionCallback() {
            // 提示弹窗只显示一次
            boolean dialogShown = false;

            @Override
            public void onGranted(List<String> granted, boolean isAll) {
                if (isAll) {
                    if (callback != null) {
                        callback.onGranted();
                    }
                } else if (!dialogShown) {
                    // On a partial grant, the list passed on is the granted subset, and the
                    // settings page is opened for that same list.
                    showPermissionDialog(activity, granted);

                    dialogShown = true;
                }
            }

            @Override
            public void onDenied(List<String> denied, boolean never) {
                // The flag is a field of this one callback object and is shared with onGranted, so
                // a partial grant followed by a denial shows a single dialog.
                if (!dialogShown) {
                    showPermissionDialog(activity, denied);

                    dialogShown = true;
                }
            }

        });

    }

    private static void showPermissionDialog(final Activity activity, final List<String> permissions){
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(activity);
        builder.setMessage("未授予相关权限，功能无法正常使用，是否去授权？");
        builder.addAction("否", (dialog, index) -> dialog.dismiss());
        builder.addAction("是", (dialog, index) -> {
            dialog.dismiss();
            XXPermissions.startPermissionActivity(activity, permissions);
        });

        builder.show();
    }


    public interface PermissionCallback{
        public void onGranted();
    }
}
