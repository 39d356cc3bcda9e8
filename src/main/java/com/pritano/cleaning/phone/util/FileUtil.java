/*
 * Static helpers for formatting byte sizes, creating directories, deleting files, reading a file's
 * byte size and building file names from the current time plus a random number.
 * getFormattedFileSize passes the result of getFileSize to formatSize, and createDefaultFileName
 * passes a fixed date-time pattern to createFileName.
 */
package com.pritano.cleaning.phone.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class FileUtil {
    /**
     * 格式化文件大小
     */
    public static String formatSize(long size){
        String unit = "B";
        // The "#.00" pattern always prints two decimals, so 500 bytes becomes "500.00B" and 1536
        // bytes becomes 1536/1024 = 1.5, shown as "1.50KB".
        DecimalFormat df = new DecimalFormat("#.00");
        if(size == 0){
            return "0"+unit;
        }
        if(size < 1024){
            return df.format(size)+unit;
        }
        // The thresholds are powers of 1024: 1048576 is 1024² and 1073741824 is 1024³. Anything at
        // or above 1024³ is shown in GB, since there is no larger unit.
        if(size < 1048576) {
            //KB
            return df.format(size/1024d)+"KB";
        }
        if(size < 1073741824) {
            //MB
            return df.format(size/1048576d)+"MB";
        }

        return df.format(size/1073741824d)+"GB";
    }

    /**
     * 创建目录
     */
    public static boolean ensureDir(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            return dir.mkdirs();
        } else {
            if (dir.isFile()) {
                return dir.mkdirs();
            }
        }
        // A directory that already exists counts as success without calling mkdirs.
        return true;
    }

    /**
     * 删除文件，路径为空或文件不存在时返回true
     */
    public static boolean deleteFile(String path) {
        if(TextUtils.isEmpty(path)){
            return true;
        }
        File file = new File(path);
        if (file.exists()) {
            return file.delete();
        } else {
            return true;
        }
    }

    /**
     * 获取文件大小，按字节计算
     */
    public static long getFileSize(File file){
        // Stays 0 when the file is missing or when opening it throws, so a caller cannot tell an
        // empty file from an unreadable one.
        long size = 0;
        try {
            if (file.exists()) {
                try (FileInputStream fis = new FileInputStream(file)) {
                    size = fis.getChannel().size();
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 获取格式化的文件大小
     */
    public static String getFormattedFileSize(File file){
        return formatSize(getFileSize(file));
    }

    /**
     * 创建默认的文件名称
     */
    public static String createDefaultFileName() {
        String defaultNameFormat = "yyyyMMdd_HHmmss";
        return createFileName(defaultNameFormat);
    }

    /**
     * 创建文件名称
     */
    public static String createFileName(String dateFormat) {
        Calendar cal = Calendar.getInstance();
        // A null or empty pattern falls back to the day-only "yyyyMMdd".
        if (TextUtils.isEmpty(dateFormat)) {
            dateFormat = "yyyyMMdd";
        }
        SimpleDateFormat format = new SimpleDateFormat(dateFormat, Locale.CHINA);
        String name = format.format(cal.getTime());
        Random random = new Random();
        // nextDouble is in [0,1), so the suffix ranges from 10000 to 99999 and always has five
        // digits. For example, 0.5 gives 10000 + 45000 = 55000. Two names made in the same second
        // can still be the same.
        name += "_" + (10000 + (int)(random.nextDouble() * 90000));
        return name;
    }
}
