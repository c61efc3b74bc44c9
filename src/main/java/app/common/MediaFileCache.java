/*
 * Keeps media in the app cache directory. It creates empty files, named either by the current time
 * or by the fixed name temp.jpg, deletes cached files, and re-encodes images as JPEG. Every path
 * comes from mediaDir and its video subfolder, which are computed once when the class loads.
 * compressToSize keeps halving an image until it fits under a size limit.
 */
package app.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.chat.presenter.StringIds;

import app.core.AppHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MediaFileCache {

    /**
     * Resolved once in the static block, so AppHolder.application must be set before this class is
     * first used.
     */
    private static final String mediaDir;
    /**
     * Subfolder for video files; getFirstVideo, clearVideos and createVideoFile use it.
     */
    private static final String videoDir;

    static {
        mediaDir = AppHolder.application.getCacheDir().getAbsolutePath() + File.separator + AppHolder.application.getString(StringIds.cacheDirName);
        videoDir = mediaDir + File.separator + "/video";
    }

    /**
     * Replaces any existing file with an empty one. An IOException is only printed, so callers
     * still get the File back even if nothing was created.
     */
    private static void createFile(File file) {
        if (file.exists())
            file.delete();
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void clearCache() {
        deleteRecursively(new File(mediaDir));
        deleteTempFiles();
    }
    
    public static void clearVideos() {
        deleteRecursively(new File(videoDir));
    }
    
    /**
     * Only files are deleted; directories are walked but left in place, so the folder tree
     * survives.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if(fileOrDirectory == null || !fileOrDirectory.exists())
            return;
        if (fileOrDirectory.isDirectory()) {
            // listFiles() returns null on an I/O error, so the walk stops there.
            if(fileOrDirectory.listFiles() == null)
                return;
            for (File child : fileOrDirectory.listFiles())
                deleteRecursively(child);
        } else
            fileOrDirectory.delete();
    }

    /**
     * For "a.b.jpg" this gives "jpg"; with no dot, lastIndexOf gives -1 and the whole name is
     * returned.
     */
    public static String getExtension(String fileName) {
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }

    public static File getTempImage() {
        return new File(mediaDir + "/temp.jpg");
    }
    
    public static File getFirstVideo() {
        File[] files = new File(videoDir).listFiles();
        return files == null || files.length == 0 ? null : files[0];
    }

    /**
     * mkdirs makes sure the video folder exists so createVideoFile can succeed. Each
     * create-then-delete removes any existing temp.jpg, but the timestamped calls remove only the
     * new files they just made.
     */
    public static void deleteTempFiles() {
        new File(videoDir).mkdirs();
        try {
            createTempImage().delete();
            createTempVideo().delete();
            createVideoFile().delete();
        } catch (Exception ignored) {}
    }

    public static File createTempVideo() {
        // Names come from milliseconds, so two calls in the same millisecond resolve to one path
        // and the second replaces the first.
        File file = new File(mediaDir + "/" + System.currentTimeMillis() + ".mp4");
        createFile(file);
        return file;
    }

    public static File createCacheFile(String extension) {
        File file = new File(mediaDir + "/" + System.currentTimeMillis() + "." + extension);
        createFile(file);
        return file;
    }

    public static File createExtensionFile(String extension) {
        File file = new File(mediaDir + "/" + System.currentTimeMillis() + "." + extension);
        createFile(file);
        return file;
    }

    public static File createTempImage() {
        File file = new File(mediaDir + "/temp.jpg");
        createFile(file);
        return file;
    }

    public static File createVideoFile() {
        File file = new File(videoDir, System.currentTimeMillis() + ".mp4");
        createFile(file);
        return file;
    }

    public static String buildFileName(File originalFile) {
        return System.currentTimeMillis() + "." + getExtension(originalFile.getName());
    }

    /**
     * inSampleSize 1 decodes at full size; the result is written as JPEG at quality 100 under the
     * original's extension.
     */
    public static File recompressImage(File originalFile) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;

        Bitmap image = BitmapFactory.decodeFile(originalFile.getPath(), options);
        File newFile = MediaFileCache.createExtensionFile(MediaFileCache.getExtension(originalFile.getName()));
        saveBitmap(image, newFile, 100);
        return newFile;
    }

    /**
     * A file already below maxSize comes back unchanged. Otherwise each pass decodes at
     * inSampleSize 2, halving width and height (4000x3000 becomes 2000x1500, then 1000x750), saves
     * the result to a new file and recurses on it, and intermediate files stay in the cache.
     */
    public static File compressToSize(File file, long maxSize) {
        if(file.length() < maxSize)
            return file;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        Bitmap image = BitmapFactory.decodeFile(file.getPath(), options);
        File newFile = MediaFileCache.createExtensionFile(MediaFileCache.getExtension(file.getName()));
        saveBitmap(image, newFile, 100);
        return compressToSize(newFile, maxSize);
    }

    /**
     * Writes JPEG whatever photoFile's name is; a failure is printed and the file is still
     * returned.
     */
    public static File saveBitmap(Bitmap image, File photoFile, int quality) {
        try (FileOutputStream out = new FileOutputStream(photoFile)) {
            image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return photoFile;
    }
}
