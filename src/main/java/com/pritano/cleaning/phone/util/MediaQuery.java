/*
 * Queries the device's MediaStore for audio, images and videos, starting a new background thread
 * for each call. Rows are dropped when the file is gone, when the size is at most 1024 bytes, or,
 * for audio and video, when the duration truncates to zero seconds. The remaining rows become
 * MediaModel objects, sorted newest-modified first, and the list is handed to MediaListCallback on
 * the activity's UI thread. The image queries share a MIME selection built by buildMimeSelection.
 * scanMediaFile asks the media scanner to index a path, and formatDuration supplies the mm:ss text
 * that also drives the duration filter.
 */
package com.pritano.cleaning.phone.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.pritano.cleaning.phone.entity.MediaModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class MediaQuery {

    /**
     * MIME types accepted by the image queries when GIFs are excluded; each entry becomes one
     * bound argument of the selection.
     */
    private static final String[] IMAGE_MIME_TYPES = new String[]{"image/jpeg", "image/png", "image/jpg", "image/bmp", "image/webp"};

    /**
     * The same list plus "image/gif", used only when loadImagesInFolder is asked to include GIFs.
     */
    private static final String[] IMAGE_MIME_TYPES_WITH_GIF = new String[]{"image/jpeg", "image/png", "image/jpg", "image/bmp", "image/webp", "image/gif"};

    /**
     * Produces one "MIME_TYPE=?" clause per type, joined by " or ". The loop adds length-1 clauses
     * and the final "=?" closes the last one, so three types give "MIME_TYPE=? or MIME_TYPE=? or
     * MIME_TYPE=?". The same array must then be passed as the selection arguments so the number of
     * placeholders matches the number of arguments.
     */
    private static String buildMimeSelection(String[] types) {
        StringBuilder sb = new StringBuilder(MediaStore.Images.Media.MIME_TYPE);
        for (int i = 0; i < types.length - 1; i++) {
            sb.append("=? or ").append(MediaStore.Images.Media.MIME_TYPE);
        }
        sb.append("=?");
        return sb.toString();
    }

    /**
     * 查询音频文件
     */
    public static void loadAudios(final Activity activity, final MediaListCallback callback){
        // A null activity or callback returns at once, without starting a thread or calling back.
        if(activity == null || callback == null){
            return;
        }

        // The ContentResolver query and the per-row file checks block, so they run on a plain
        // thread started for each call.
        new Thread(()->{
            final ArrayList<MediaModel> mediaModels = new ArrayList<>();
            // Sorting by DATE_MODIFIED "desc" puts the most recently changed files first, and the
            // filters below keep that order.
            final String order = MediaStore.Audio.Media.DATE_MODIFIED + " desc";
            final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            final String [] projection = {
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.MIME_TYPE
            };

            // An empty selection with no arguments returns every audio row; all filtering happens
            // in the loop.
            final Cursor cursor = activity.getContentResolver().query(uri, projection, "", new String[]{}, order);
            // If the resolver returns null, the callback is never invoked.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    File file = new File(path);
                    // Rows whose DATA path no longer exists on disk are dropped.
                    if(!file.exists()){
                        continue;
                    }
                    // The size comes from the store rather than from the file, so the 1024-byte
                    // threshold uses the indexed byte count.
                    long fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                    if (fileSize <= 1024) continue;
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    // Duration is in milliseconds. Non-positive values are skipped, and so is
                    // anything under 1000 ms, because formatDuration truncates it to "00:00" (999
                    // ms gives 0 seconds).
                    if (duration <= 0) continue;
                    String durationFormat = formatDuration(duration);
                    if(durationFormat.equals("00:00")) continue;
                    MediaModel audio = new MediaModel();
                    audio.setPath(path);
                    audio.setName(file.getName());
                    // setSizeV keeps the raw byte count, while setSize gets the display text from
                    // FileUtil.formatSize.
                    audio.setSizeV(fileSize);
                    audio.setSize(FileUtil.formatSize(fileSize));
                    audio.setDuration(duration, durationFormat);
                    audio.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE)));
                    // Flag 1 marks audio, while images use 0 and videos use 2, so one list type
                    // can carry all three kinds.
                    audio.setFlag(1);
                    mediaModels.add(audio);
                }
                // The cursor is closed on the worker thread before the list is posted. After
                // posting, the worker never touches the list again, so the UI thread owns it.
                cursor.close();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onMediaLoaded(mediaModels);
                    }
                });
            }

        }).start();

    }

    /**
     * 加载相册图片
     */
    public static void loadImages(final Activity activity, final MediaListCallback callback){
        if(activity == null || callback == null){
            return;
        }

        new Thread(()->{
            final ArrayList<MediaModel> mediaModels = new ArrayList<>();
            final String order = MediaStore.Images.Media.DATE_MODIFIED + " desc";
            final Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            final String [] projection = {
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.MIME_TYPE,
                        MediaStore.Images.Media.SIZE,
                        MediaStore.Images.Media.WIDTH,
                        MediaStore.Images.Media.HEIGHT
            };

            // Unlike loadAllImages, this query restricts rows to the listed MIME types, so GIFs
            // are not returned.
            final Cursor cursor = activity.getContentResolver().query(uri, projection, buildMimeSelection(IMAGE_MIME_TYPES), IMAGE_MIME_TYPES, order);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    File file = new File(imagePath);
                    if(!file.exists()){
                        continue;
                    }
                    long fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                    if (fileSize <= 1024) continue;

                    MediaModel image = new MediaModel();
                    image.setPath(imagePath);
                    image.setName(file.getName());
                    image.setSizeV(fileSize);
                    image.setSize(FileUtil.formatSize(fileSize));
                    image.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)));
                    int imageWidth = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
                    int imageHeight = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
                    // When the store has no dimensions, the file's bounds are decoded instead.
                    // That fallback swaps width and height for rotated EXIF tags, while values
                    // from the store are used exactly as stored.
                    if(imageWidth == 0 || imageHeight == 0){
                        int[] size = ImageUtil.getImageSize(file.getPath());
                        imageWidth = size[0];
                        imageHeight = size[1];
                    }
                    image.setWidth(imageWidth);
                    image.setHeight(imageHeight);
                    image.setFlag(0);

                    mediaModels.add(image);

                }
                cursor.close();

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onMediaLoaded(mediaModels);
                    }
                });

            }

        }).start();

    }

    /**
     * 查询文件夹下的所有图片
     */
    public static void loadImagesInFolder(final Activity activity, final String fileFolderPath, final boolean forGif, final MediaListCallback callback){
        if(activity == null || callback == null){
            return;
        }
        new Thread(()->{
            final ArrayList<MediaModel> mediaModels = new ArrayList<>();
            final String order = MediaStore.Images.Media.DATE_MODIFIED + " desc";
            final Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            final String [] projection = {
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.MIME_TYPE,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.WIDTH,
                    MediaStore.Images.Media.HEIGHT
            };

            Cursor cursor;

            // forGif only widens the MIME filter. The folder is filtered in the loop below, so
            // every matching image in the store is read and checked.
            if(forGif){
                cursor = activity.getContentResolver().query(uri, projection, buildMimeSelection(IMAGE_MIME_TYPES_WITH_GIF), IMAGE_MIME_TYPES_WITH_GIF, order);
            }else {
                cursor = activity.getContentResolver().query(uri, projection, buildMimeSelection(IMAGE_MIME_TYPES), IMAGE_MIME_TYPES, order);
            }

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    File file = new File(imagePath);
                    if(!file.exists()){
                        continue;
                    }
                    long fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                    if (fileSize <= 1024) continue;
                    // The parent's absolute path must equal fileFolderPath exactly as a string, so
                    // a value with a trailing separator, or another spelling of the same folder,
                    // matches nothing.
                    if(file.getParentFile() == null || !file.getParentFile().getAbsolutePath().equals(fileFolderPath)){
                        continue;
                    }
                    MediaModel image = new MediaModel();
                    image.setPath(imagePath);
                    image.setName(file.getName());
                    image.setSizeV(fileSize);
                    image.setSize(FileUtil.formatSize(fileSize));
                    image.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)));

                    int imageWidth = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
                    int imageHeight = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
                    if(imageWidth == 0 || imageHeight == 0){
                        int[] size = ImageUtil.getImageSize(file.getPath());
                        imageWidth = size[0];
                        imageHeight = size[1];
                    }
                    image.setWidth(imageWidth);
                    image.setHeight(imageHeight);
                    image.setFlag(0);

                    mediaModels.add(image);

                }
                cursor.close();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onMediaLoaded(mediaModels);
                    }
                });

            }
        }).start();
    }

    /**
     * 查询所有图片
     */
    public static void loadAllImages(final Activity activity, final MediaListCallback callback){
        if(activity == null || callback == null){
            return;
        }
        new Thread(()->{
            final ArrayList<MediaModel> mediaModels = new ArrayList<>();
            final String order = MediaStore.Images.Media.DATE_MODIFIED + " desc";
            final Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            final String [] projection = {
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.MIME_TYPE,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.WIDTH,
                    MediaStore.Images.Media.HEIGHT
            };

            // There is no MIME selection here, so any image type the store holds, including GIF,
            // is returned.
            final Cursor cursor = activity.getContentResolver().query(uri, projection, "", new String[]{}, order);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    File file = new File(imagePath);
                    if(!file.exists()){
                        continue;
                    }
                    long fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                    if (fileSize <= 1024) continue;
                    MediaModel image = new MediaModel();
                    image.setPath(imagePath);
                    image.setName(file.getName());
                    image.setSizeV(fileSize);
                    image.setSize(FileUtil.formatSize(fileSize));

                    image.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)));

                    int imageWidth = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
                    int imageHeight = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
                    if(imageWidth == 0 || imageHeight == 0){
                        int[] size = ImageUtil.getImageSize(file.getPath());
                        imageWidth = size[0];
                        imageHeight = size[1];
                    }
                    image.setWidth(imageWidth);
                    image.setHeight(imageHeight);
                    image.setFlag(0);

                    mediaModels.add(image);

                }
                cursor.close();

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onMediaLoaded(mediaModels);
                    }
                });

            }

        }).start();

    }

    /**
     * 加载视频列表
     */
    public static void loadVideos(final Activity activity, final MediaListCallback callback){
        if(activity == null || callback == null){
            return;
        }
        new Thread(()->{
            final ArrayList<MediaModel> mediaModels = new ArrayList<>();
            final String order = MediaStore.Video.Media.DATE_MODIFIED + " desc";
            final Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            final String [] projection = {
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.MIME_TYPE,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.WIDTH,
                    MediaStore.Video.Media.HEIGHT
            };

            // All video rows are read, then filtered by the same size and duration rules as audio.
            final Cursor cursor = activity.getContentResolver().query(uri, projection, "", new String[]{}, order);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    File file = new File(path);
                    if(!file.exists()){
                        continue;
                    }
                    long fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                    if (fileSize <= 1024) continue;
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    if (duration <= 0) continue;
                    String durationFormat = formatDuration(duration);
                    if(durationFormat.equals("00:00")) continue;
                    MediaModel video = new MediaModel();
                    video.setPath(path);
                    video.setName(file.getName());
                    video.setSizeV(fileSize);
                    video.setSize(FileUtil.formatSize(fileSize));
                    video.setDuration(duration, durationFormat);
                    video.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE)));
                    // Width and height come straight from the store with no decode fallback, so a
                    // missing value is passed on as read.
                    video.setWidth(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.WIDTH)));
                    video.setHeight(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT)));

                    // Flag 2 marks video.
                    video.setFlag(2);
                    mediaModels.add(video);
                }
                cursor.close();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onMediaLoaded(mediaModels);
                    }
                });

            }

        }).start();

    }

    /**
     * 刷新媒体文件路径
     */
    public static void scanMediaFile(final Context context, String path){
        if(TextUtils.isEmpty(path)){
            return;
        }
        // A null MIME-type array leaves the type to the scanner. Once the path is indexed, the
        // completion listener broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with the uri the scanner
        // returned.
        MediaScannerConnection.scanFile(context, new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(uri);
                        context.sendBroadcast(mediaScanIntent);
                    }
                });
    }

    /**
     * 格式化时长
     */
    public static String formatDuration(long duration) {
        // Milliseconds are truncated to whole seconds, and minutes are never wrapped into hours.
        // For example, 125500 ms gives 125 s, shown as "02:05", and 3725000 ms gives "62:05".
        duration /= 1000;
        long minute = duration / 60;
        long second = duration % 60;
        return String.format(Locale.CHINA, "%02d:%02d", minute, second);
    }

    /**
     * Receives the filtered list on the UI thread. When no rows pass the filters, an empty list is
     * delivered.
     */
    public interface MediaListCallback{
        public void onMediaLoaded(ArrayList<MediaModel> models);
    }
}
