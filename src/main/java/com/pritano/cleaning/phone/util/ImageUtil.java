/*
 * Bitmap helpers that take EXIF orientation into account. getExifRotation turns the orientation
 * tag into degrees. compressImage uses that angle to rotate the decoded image, then scales it,
 * re-encodes it and writes it to a target path. getImageSize reads only the image bounds and swaps
 * them for quarter-turn orientations.
 */
package com.pritano.cleaning.phone.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
    /**
     * 图片压缩
     */
    public static String compressImage(String srcPath, float scale, Bitmap.CompressFormat format, int quality, String tgtPath){
        Bitmap bm = BitmapFactory.decodeFile(srcPath);
        // A missing or undecodable source gives no bitmap and no output file.
        if (bm == null) {
            return null;
        }
        Matrix m = new Matrix();
        int exifRotation = getExifRotation(srcPath);
        // Rotation is applied before scaling. For example, a 4000x3000 source tagged ROTATE_90
        // with scale 0.5 yields a 1500x2000 result.
        m.postRotate(exifRotation);
        m.postScale(scale, scale);
        Bitmap result = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
        // The whole encoded image is held in memory before the target file is opened, so an
        // unwritable target path only fails after compression has finished.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        result.compress(format, quality, os);
        try (FileOutputStream fos = new FileOutputStream(new File(tgtPath))) {
            fos.write(os.toByteArray());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // null, like an undecodable source: no compressed file was written.
            return null;
        }
        return tgtPath;
    }

    /**
     * 获取图片的尺寸
     */
    public static int[] getImageSize(String imagePath) {
        int[] size = new int[]{200,200};
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels, which keeps
        // the fallback used by the media queries cheap.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, opts);
        size[0] = opts.outWidth;
        size[1] = opts.outHeight;
        int exifOrientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            exifOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // For 90- and 270-degree tags, the returned width and height are swapped so they describe
        // the image as displayed.
        if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90 || exifOrientation == ExifInterface.ORIENTATION_ROTATE_270){
            size[0] = opts.outHeight;
            size[1] = opts.outWidth;
        }
        return size;
    }

    /**
    * 获取图片旋转角度
    */
    public static int getExifRotation(String imagePath){
        int rotationAngle = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Any other tag, including the mirrored orientations, leaves the angle at 0, and so
            // does a file whose EXIF data cannot be read.
            switch(orientation){
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationAngle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationAngle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationAngle = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rotationAngle;
    }
}
