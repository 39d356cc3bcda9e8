/*
 * Application subclass that keeps the running instance in a static field and installs multidex
 * before anything else runs. During onCreate it sets up scoped-storage permission handling,
 * swipe-back activity tracking, HTTP, the LitePal database and analytics pre-initialisation. It
 * also builds paths under public external storage for screenshots and videos, creating each
 * directory through FileUtil.ensureDir before returning it.
 */
package com.pritano.cleaning.phone;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager;
import com.pritano.cleaning.phone.util.FileUtil;
import com.pritano.cleaning.phone.util.HttpInit;
import com.umeng.commonsdk.UMConfigure;

import com.hjq.permissions.XXPermissions;

import java.io.File;

import org.litepal.LitePal;

public class App extends Application {
  /**
   * Assigned only in onCreate, so getContext returns null if it is called before the application
   * has been created.
   */
  private static App instance;

  public static App getContext() {
    return instance;
  }

  /**
   * The parent of the public Pictures directory is the top of shared external storage.
   */
  public  File getExternalRootDir() {
    // 取出SD卡的保存路径
    File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile();
    return file;
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Runs in attachBaseContext, before onCreate, so classes from secondary dex files can load
    // during startup.
    androidx.multidex.MultiDex.install(this);
  }

  /**
   * 获取系统截屏文件输出路径
   * type 为 1 时使用 DCIM 目录，否则使用 Pictures 目录
   */
  public String getScreenshotPath(int type) {
    String path = Environment.getExternalStoragePublicDirectory(type == 1 ? Environment.DIRECTORY_DCIM : Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/Screenshots";
    System.out.println("getSystemScreenshotPath: " + path);
    // The path is returned whatever ensureDir reports.
    FileUtil.ensureDir(path);
    return path;
  }

  /**
   * 获取视频输出路径
   */
  public String getVideoPath() {
    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/" + getText(R.string.app_name);
    System.out.println(FileUtil.ensureDir(path));
    return path;
  }


  @Override
  public void onCreate() {
    super.onCreate();
    // Set before the library setup calls that follow.
    instance = this;

    XXPermissions.setScopedStorage(true);
    QMUISwipeBackActivityManager.init(this);
    HttpInit.init(this);
    LitePal.initialize(this);
    //数据采集
    UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", getString(R.string.channel));
  }
}
