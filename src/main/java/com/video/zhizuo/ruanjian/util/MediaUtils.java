/*
 * Lists video, image and audio files for pickers and formats their lengths. loadMedia scans one
 * folder on disk, while queryImages, queryVideos and queryAudios ask MediaStore. Each of these
 * runs on a new background thread and builds an ArrayList of MediaModel. It then hands the list
 * through deliver to the listener on the main thread. Both paths put the newest first: by
 * modification time on disk, and by date added in MediaStore. Nothing is cached, so every call
 * does a fresh scan or query.
 */
package com.video.zhizuo.ruanjian.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.video.zhizuo.ruanjian.entity.MediaModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 媒体工具：时间格式化、媒体库扫描与查询
 */
public class MediaUtils {
    /**
     * Lower-case extensions that loadMedia accepts. The matched extension also becomes the MIME
     * subtype, so clip.MKV is listed as video/mkv.
     */
    private static final List<String> VIDEO_TYPES = Arrays.asList("mp4", "3gp", "mkv", "webm", "mov", "avi", "flv", "m4v", "ts");

    /**
     * Called through deliver on the main thread with the finished list, which is empty when
     * nothing matched.
     */
    public interface OnQueryListener {
        void onResult(ArrayList<MediaModel> list);
    }

    /**
     * 毫秒转 mm:ss
     */
    public static String formatTime(long ms) {
        // Integer division drops the sub-second part. Minutes are not wrapped into hours, so
        // 125000 ms gives 02:05 and 3725000 ms gives 62:05.
        long seconds = ms / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Formats the span between two millisecond positions after a label, with right as the later
     * one. For example, right 90000 and left 30000 give the label followed by 01:00.
     */
    public static String getDurationText(String label, long right, long left) {
        return label + formatTime(right - left);
    }

    /**
     * 通知媒体库，使文件在相册中可见
     */
    public static void scanFile(Context context, String path) {
        // With null MIME types the scanner uses the file extension. The null callback means the
        // caller is not told when scanning ends.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * 读取文件夹下的视频，最新的在前
     */
    public static void loadMedia(Context context, final String dir, final OnQueryListener listener) {
        new Thread(() -> {
            ArrayList<MediaModel> list = new ArrayList<>();
            // listFiles returns null when dir is missing or is not a directory, and that case
            // falls through to delivering an empty list.
            File[] files = new File(dir).listFiles();
            if (files != null) {
                // Sorting before filtering keeps the kept videos in newest-modified-first order.
                Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
                for (File file : files) {
                    String name = file.getName();
                    // A name with no dot gives lastIndexOf -1, so the whole name is taken as the
                    // type.
                    String type = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
                    if (file.isFile() && VIDEO_TYPES.contains(type)) {
                        // Each file's duration is read from its metadata on this worker thread, so
                        // a large folder delivers only after every file has been opened.
                        list.add(new MediaModel(file.getAbsolutePath(), name, getDuration(file.getAbsolutePath()), file.length(), "video/" + type));
                    }
                }
            }
            deliver(listener, list);
        }).start();
    }

    /**
     * Images have no duration column, so passing null makes query leave it out and store 0 as each
     * duration.
     */
    public static void queryImages(Context context, OnQueryListener listener) {
        query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, listener);
    }

    public static void queryVideos(Context context, OnQueryListener listener) {
        query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DURATION, listener);
    }

    public static void queryAudios(Context context, OnQueryListener listener) {
        query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DURATION, listener);
    }

    private static void query(Context context, final Uri uri, final String durationColumn, final OnQueryListener listener) {
        // The resolver is taken on the caller's thread; only the query itself runs in the
        // background.
        final ContentResolver resolver = context.getContentResolver();
        new Thread(() -> {
            ArrayList<MediaModel> list = new ArrayList<>();
            // The duration column is added only when one is given, so getColumnIndexOrThrow below
            // is asked only for requested columns.
            String[] projection = durationColumn == null
                    ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE}
                    : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, durationColumn};
            // try-with-resources closes the cursor after the loop. A null cursor skips the loop,
            // and an empty list is delivered.
            try (Cursor cursor = resolver.query(uri, projection, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
                while (cursor != null && cursor.moveToNext()) {
                    list.add(new MediaModel(
                            cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)),
                            cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)),
                            durationColumn == null ? 0 : cursor.getLong(cursor.getColumnIndexOrThrow(durationColumn)),
                            cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)),
                            cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE))));
                }
            }
            deliver(listener, list);
        }).start();
    }

    /**
     * Returns the length in milliseconds. It returns 0 when the duration key is absent or when
     * setDataSource, parsing or closing throws, so one unreadable file does not stop the folder
     * scan.
     */
    private static long getDuration(String path) {
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        }
    }

    private static void deliver(final OnQueryListener listener, final ArrayList<MediaModel> list) {
        // Posting to the main looper lets listeners touch views directly.
        new Handler(Looper.getMainLooper()).post(() -> listener.onResult(list));
    }
}
