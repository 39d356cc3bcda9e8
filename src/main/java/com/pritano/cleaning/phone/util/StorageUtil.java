/*
 * Works out total, used, available and system storage for the device, reports them as text through
 * StorageInfoCallback and logs each figure. Below Android 6.0 it sums the sizes of hidden
 * StorageVolume paths found by reflection. From 6.0 on, it reflects over the hidden volume list,
 * keeps volumes whose type field is 1, and combines a file-system size, taken from
 * StorageStatsManager or a hidden StorageManager method, with the mount's own total and free
 * space. formatBytes turns byte counts into unit strings, and StatFs figures are logged only when
 * the reflective path fails.
 */
package com.pritano.cleaning.phone.util;

import android.annotation.SuppressLint;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

@SuppressLint("all")
public class StorageUtil {
    private static final String TAG = "t";

    private static final String[] SIZE_UNITS =  new String[]{"B", "KB", "MB", "GB", "TB"};

    private static long getTotalBytesForUuid(Context context, String uuid) {
        try {
            // A null UUID selects the default internal volume; any other value must parse as a
            // UUID.
            UUID realId = (uuid == null) ? StorageManager.UUID_DEFAULT : UUID.fromString(uuid);
            StorageStatsManager statsManager = (StorageStatsManager) context.getSystemService(StorageStatsManager.class);
            return statsManager.getTotalBytes(realId) ;
        } catch (NoSuchFieldError | NoClassDefFoundError | NullPointerException | IOException e){
            e.printStackTrace();
        }
        // -1 signals one of the caught failures. A parse error from UUID.fromString is not caught
        // here and reaches the general catch in getStorageInfo.
        return -1L;
    }

    private static String formatBytes(float value, float base){
        int i = 0;
        // Divides while the value is strictly greater than the base and stops at TB. So 1536 with
        // base 1024 gives 1.5, shown as "1.50KB", while exactly 1024 stays "1024.00B".
        while (value > base && i < SIZE_UNITS.length - 1){
            value /= base;
            i ++;
        }

        // Uses the default locale, so the decimal separator follows the device setting.
        return String.format(Locale.getDefault(), "%.2f%s", value,SIZE_UNITS[i]);
    }

    private static void logInfo(String msg){
        Log.i(TAG, msg);
    }

    private static void logStatFsInfo() {
        StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = sf.getBlockSize();
        long blockCount = sf.getBlockCount();
        long availCount = sf.getAvailableBlocks();
        long freeCount = sf.getFreeBlocks();
        // Byte sizes are block counts times block size. "Available" counts only the blocks usable
        // by apps, while "free" also includes reserved blocks.
        long totalSize = blockCount * blockSize;
        long freeSize = freeCount * blockSize;
        long availSize = availCount * blockSize;
        logInfo("=========");
        logInfo("total = " + formatBytes(totalSize, 1024f));
        logInfo("available = " + formatBytes(availSize, 1024f));
        logInfo("free = " + formatBytes(freeSize, 1024f));
    }

    /**
     * 获取内置存储器空间
     */
    public static void getStorageInfo(Context context, StorageInfoCallback callback) {
        // Everything runs on the calling thread, including the reflection and the file-system
        // queries.
        StorageManager storageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
        int sdkInt = Build.VERSION.SDK_INT;

        if(sdkInt < Build.VERSION_CODES.M){
            //Android 6.0以下
            //获取外存路径列表
            try {
                Method getVolumeList = StorageManager.class.getDeclaredMethod("getVolumeList");
                StorageVolume[] volumes = (StorageVolume[]) getVolumeList.invoke(storageManager);
                long totalSize = 0; long available = 0; Method getPathFile = null;
                if(volumes != null){
                    for(StorageVolume volume : volumes){
                        // getPathFile is looked up once, on the first volume's class, and reused
                        // for the rest.
                        if(getPathFile == null){
                            getPathFile = volume.getClass().getDeclaredMethod("getPathFile");
                        }
                        // Volumes without a path are skipped; every other listed volume adds its
                        // total and usable space.
                        File path = (File) getPathFile.invoke(volume);
                        if(path == null) continue;

                        //获取总存储空间
                        totalSize += path.getTotalSpace();
                        //可用空间
                        available += path.getUsableSpace();
                    }
                }
                String totalSizeStr = formatBytes(totalSize, 1024f);
                String usedSizeStr = formatBytes(totalSize - available, 1024f);
                String availableSizeStr = formatBytes(available, 1024f);
                // System size is not measured on this branch and is always reported as the
                // formatted 0, "0.00B".
                String systemSizeStr = formatBytes(0, 1024f);
                logInfo("总内存: " + totalSizeStr + ", 已用: "+usedSizeStr+", 可用: "+availableSizeStr+", 系统大小: "+ systemSizeStr);
                if(callback != null) {
                    callback.onStorageInfo(totalSizeStr, usedSizeStr, availableSizeStr, systemSizeStr);
                }

            } catch (Exception e) {
                // When this branch fails, the callback is not called.
                e.printStackTrace();
            }

        }else{
            try {
                // 使用StorageManager访问
                Method getVolumes = StorageManager.class.getDeclaredMethod("getVolumes");
                List volumes = (List) getVolumes.invoke(storageManager);
                // 内置存储器总空间
                long totalInternalStorage = 0;
                //内置系统大小
                long systemInternalStorage = 0;
                // 内置存储器已用空间（含系统大小）
                long usedInternalStorage = 0;

                for (Object volume: volumes) {
                    // type is read as a public field through reflection. A volume that lacks it
                    // throws, which ends the whole measurement in the catch below.
                    Field typeField = volume.getClass().getField("type");
                    int type = typeField.getInt(volume);
                    logInfo("type: " + type);
                    if (type == 1) {
                        //获取内置存储器空间
                        long fsTotalSize = 0;
                        // From Android 8.0 the file-system size comes from StorageStatsManager,
                        // and on 7.1 from a hidden StorageManager method. On 6.0 to 7.0 it stays 0
                        // and is later replaced by the mount's total.
                        if(sdkInt >= Build.VERSION_CODES.O) {
                            Method getFsUuid = volume.getClass().getDeclaredMethod("getFsUuid");
                            String fsUuid = (String) getFsUuid.invoke(volume);
                            fsTotalSize = getTotalBytesForUuid(context, fsUuid);
                        }
                        else if (sdkInt >= Build.VERSION_CODES.N_MR1){
                            Method getPrimaryStorageSize = StorageManager.class.getMethod("getPrimaryStorageSize");
                            fsTotalSize = (long)getPrimaryStorageSize.invoke(storageManager);
                        }

                        Method isMountedReadable = volume.getClass().getDeclaredMethod("isMountedReadable");
                        boolean readable = (boolean)isMountedReadable.invoke(volume);

                        // Only readable mounts are counted. For example, a file-system size of 128
                        // GB with a mount total of 110 GB and 50 GB free gives system 18 GB, used
                        // 78 GB (system included), and available 128 − 78 = 50 GB.
                        if(readable){
                            Method getPath = volume.getClass().getDeclaredMethod("getPath");
                            File path = (File) getPath.invoke(volume);
                            if(fsTotalSize == 0){
                                fsTotalSize = path.getTotalSpace();
                            }
                            //系统大小
                            systemInternalStorage = (fsTotalSize - path.getTotalSpace());
                            // 累计总内存
                            totalInternalStorage += (fsTotalSize);
                            // 累加已用内存(已包含系统大小)
                            usedInternalStorage += (fsTotalSize - path.getFreeSpace()); // 系统大小加上已用，才是已使用空间
                        }
                        logInfo("totalSize=" + formatBytes(fsTotalSize, 1024f)+", used(with system)=" +
                                formatBytes(usedInternalStorage, 1024f) + ", free=" + formatBytes(fsTotalSize-usedInternalStorage, 1024f));
                    }
                }
                //总内存
                String totalSizeStr = formatBytes(totalInternalStorage, 1024f);
                //已用内存
                String usedSizeStr = formatBytes(usedInternalStorage, 1024f);
                //可用内存
                String availableSizeStr = formatBytes(totalInternalStorage - usedInternalStorage, 1024f);
                //系统大小
                String systemSizeStr = formatBytes(systemInternalStorage, 1024f);
                logInfo("总内存: " + totalSizeStr + ", 已用: "+usedSizeStr+", 可用: "+availableSizeStr+", 系统大小: "+ systemSizeStr);

                //以下为以1000为基数的计算方式
                totalSizeStr = formatBytes(totalInternalStorage, 1000f);
                usedSizeStr = formatBytes(usedInternalStorage, 1000f);
                availableSizeStr = formatBytes(totalInternalStorage - usedInternalStorage, 1000f);
                systemSizeStr = formatBytes(systemInternalStorage, 1000f);
                logInfo("总内存 total=" + totalSizeStr + ", 已用 used(with system)="+usedSizeStr+", 可用 available="+availableSizeStr+", 系统大小："+ systemSizeStr);

                // The callback receives the base-1000 strings from the second pass; the base-1024
                // strings are only logged.
                if(callback != null) {
                    callback.onStorageInfo(totalSizeStr, usedSizeStr, availableSizeStr, systemSizeStr);
                }

            } catch (SecurityException e){
                // This narrower catch must come before the general one. It logs the missing
                // usage-stats permission and skips the StatFs log, and neither failure path calls
                // the callback.
                logInfo("缺少权限：permission.PACKAGE_USAGE_STATS");
            } catch (Exception e) {
                e.printStackTrace();
                // 使用StatFs输出存储信息
                logStatFsInfo();
            }
        }
    }

    /**
     * Receives four preformatted strings. Each getStorageInfo call invokes it at most once,
     * synchronously, on the caller's thread.
     */
    public interface StorageInfoCallback{
        void onStorageInfo(String totalSizeStr, String usedSizeStr, String availableSizeStr, String systemSizeStr);
    }
}
