/*
 * Stores files in a flat cache directory under a key, and gives each key its own read-write lock
 * so that saving and looking up the same key never overlap. saveFile copies a stream or a
 * temporary file into that directory while holding the key's write lock. checkAndGetFileStream
 * opens the file while holding the read lock and stamps its modification time. The directory
 * handles live in static fields and are recreated whenever they are null or missing on disk.
 * cleanup deletes the cache and tmp trees and then clears those fields.
 */
package com.brareno.core.internal.util;

import android.os.Build;
import android.os.Environment;

import com.brareno.core.internal.PPCore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class Cache {
    public static final String CACHE_DIR = ".cache"; // cache directory
    public static final String TMP_DIR = ".tmp";     // tmp directory
    public static final String EXT_STORE_ROOT = "brareno";
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    public static final long MAX_CACHE_SIZE = 10 * 1024 * 1024; //10M

    private static final String PP_CACHE = "pplus_cache";

    /**
     * Holds one lock per key ever passed to lockFor, and no entry is removed in this class.
     */
    private static ConcurrentHashMap<String, ReentrantReadWriteLock> lockMap = new ConcurrentHashMap<String, ReentrantReadWriteLock>();

    /**
     * These stay null until first use and become null again after resetExtStoreRoot, which makes
     * the getters rebuild them.
     */
    static File cacheDir = null;
    static File tmpDir = null;
    static File extStoreRoot = null;

    static Object extStoreLock = new Object();

    /**
     * The key's lock, shared by its readers and writers. It stays in the map, so every later caller
     * takes this same lock.
     */
    private static ReentrantReadWriteLock lockFor(String key) {
        ReentrantReadWriteLock newLock = new ReentrantReadWriteLock();
        // putIfAbsent returns null when our new lock was the one stored, so that new lock is used.
        ReentrantReadWriteLock initLock = lockMap.putIfAbsent(key, newLock);
        return initLock == null ? newLock : initLock;
    }

    /**
     * Returns an open stream that the caller must close, or null when the file is absent or cannot
     * be opened. The read lock covers only the existence check and the open, not the caller's
     * later reads.
     */
    public static FileInputStream checkAndGetFileStream(String key) {
        PPLog.d(PP_CACHE, "finding cached file " + key);
        ReentrantReadWriteLock initLock = lockFor(key);

        initLock.readLock().lock();   // 읽기

        File targetFile = new File(getCacheDir(), key);
        if (targetFile.exists() == false) {
            PPLog.d(PP_CACHE, "cached target file not found: " + targetFile.getAbsolutePath());
            initLock.readLock().unlock();  // 읽기 해제
            return null;
        } else {
            PPLog.d(PP_CACHE, "cached target file found: " + targetFile.getAbsolutePath());
        }

        // Each hit sets the file's modification time to now, and the boolean result is ignored.
        targetFile.setLastModified(System.currentTimeMillis());
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(targetFile);
        } catch (FileNotFoundException e) {
            PPLog.w(PP_CACHE, "cache file not found", e);
        }

        initLock.readLock().unlock();  // 읽기 해제

        return stream;
    }

    /**
     * The size sum counts only top-level entries and is used only for the log. For example, files
     * of 3 MiB and 2 MiB log "cache size:5.0M".
     */
    public static void cleanup() {
        PPLog.d(PP_CACHE, "cached file will cleanedUp : " + getCacheDir().getAbsolutePath());

        File sumfile[] = getCacheDir().listFiles();
        long sumbytes = 0l;
        if (sumfile != null) {
            for (File file : sumfile) {
                sumbytes += file.length();
            }
        }
        PPLog.d(PP_CACHE, "cache size:" + (sumbytes / 1024f / 1024f) + "M");

        try {
            deleteDir(cacheDir);
            // deleteDir has already cleared the fields, so getTmpDir rebuilds the paths and runs
            // mkdirs before the tmp tree is deleted. On SDK 14 and up, that also recreates an
            // empty cache directory.
            deleteDir(getTmpDir());
        } catch (Exception e) {
            PPLog.e(PP_CACHE, "deleteDir exception : " + e.toString());
        }
    }

    /**
     * Deletes children before their parent, because File.delete does not remove a directory that
     * still has contents. Each call, including each recursive one and calls on a missing
     * directory, ends by resetting the cached fields.
     */
    private static void deleteDir(File deldir) {
        if (deldir != null && deldir.exists() && deldir.isDirectory()) {
            File[] files = deldir.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDir(file);
                } else {
                    file.delete();
                }
            }
            deldir.delete();
        }
        resetExtStoreRoot();
    }

    public static File getCacheDir() {
        if (cacheDir == null || !cacheDir.exists()) {
            synchronized (extStoreLock) {
                // On ICE_CREAM_SANDWICH (API 14) and later the cache goes in the app's own cache
                // directory, and on older versions it goes under getExtStoreRoot.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    cacheDir = new File(PPCore.getInstance().getCtx().getCacheDir(), CACHE_DIR);
                    cacheDir.mkdirs();
                } else {
                    cacheDir = new File(getExtStoreRoot(), CACHE_DIR);
                    cacheDir.mkdirs();
                }
            }
        }

        return cacheDir;
    }

    /**
     * saveFile and checkAndGetFileStream use their key as the file name exactly as given, and
     * neither calls this method.
     */
    public static String getCacheFileName(String key) {
        return Util.encodeUrlInUTF8(key);
    }

    public static File getExtStoreRoot() {
        if (extStoreRoot == null || !extStoreRoot.exists()) {
            synchronized (extStoreLock) {
                // Uses the "brareno" folder on external storage when it is mounted, and otherwise
                // the same folder name inside the app's cache directory.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    extStoreRoot = new File(Environment.getExternalStorageDirectory(), EXT_STORE_ROOT);
                    extStoreRoot.mkdirs();

                } else {
                    extStoreRoot = new File(PPCore.getInstance().getCtx().getCacheDir(), EXT_STORE_ROOT);
                    extStoreRoot.mkdirs();
                }
            }
        }

        return extStoreRoot;
    }

    public static File getTmpDir() {
        if (tmpDir == null || !tmpDir.exists()) {
            synchronized (extStoreLock) {
                // On API 14 and up the tmp directory sits inside the cache directory.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    tmpDir = new File(getCacheDir(), TMP_DIR);
                    tmpDir.mkdirs();
                } else {
                    tmpDir = new File(getExtStoreRoot(), TMP_DIR);
                    tmpDir.mkdirs();
                }
            }
        }

        PPLog.d(PP_CACHE, "tmp Dir:" + tmpDir);
        return tmpDir;
    }

    /**
     * Clears all three handles, so each getter recreates its directory on its next call.
     */
    public static synchronized void resetExtStoreRoot() {
        extStoreRoot = null;
        tmpDir = null;
        cacheDir = null;
    }

    /**
     * A null key returns null without taking any lock. Closing the buffered wrapper also closes
     * temp, unless creating or opening the file fails before the wrapper is made.
     */
    public static File saveFile(String key, InputStream temp) {
        if (key == null) {
            return null;
        }

        PPLog.d(PP_CACHE, "enter save cache");

        ReentrantReadWriteLock initLock = lockFor(key);

        initLock.writeLock().lock(); //write

        PPLog.d(PP_CACHE, "get initLock");
        File targetFile = new File(getCacheDir(), key);
        FileOutputStream stream = null;

        try {
            // When the file already exists this returns false, and the stream below still
            // truncates it because append is false.
            targetFile.createNewFile();

            stream = new FileOutputStream(targetFile, false);
            byte[] b = new byte[2048];
            int bytesRead;
            InputStream bufferedIn = null;
            try {
                bufferedIn = new BufferedInputStream(temp);
                // Copies in 2048-byte chunks and stops when read returns -1 at end of stream, or
                // 0.
                while ((bytesRead = bufferedIn.read(b)) > 0) {
                    stream.write(b, 0, bytesRead);
                }

                stream.flush();
            } catch (Exception e) {
                PPLog.e(PP_CACHE, "failed to write cache file", e);
                // A partly copied file is not kept, and null tells the caller nothing was cached.
                targetFile.delete();
                targetFile = null;
            } finally {
                Util.closeQuietly(bufferedIn);
            }
        } catch (Exception e) {
            // A failure to create or open the file is only logged, and the file is still returned.
            PPLog.e(PP_CACHE, "failed to write cache file", e);
        } finally {
            Util.closeQuietly(stream);
        }

        // Released only after the output stream is closed, so a reader waiting on this key opens
        // the finished file.
        initLock.writeLock().unlock();
        PPLog.d(PP_CACHE, "release initLock");

        return targetFile;
    }

    /**
     * Returns null when tmpFile cannot be opened or the copy fails, and tmpFile itself is left in
     * place.
     */
    public static File saveFile(String key, File tmpFile) {
        InputStream in = null;
        File targetFile = null;

        try {
            in = new FileInputStream(tmpFile);
            targetFile = saveFile(key, in);
            if (targetFile != null) {
                PPLog.d(PP_CACHE, "create cached image in" + targetFile.getAbsolutePath());
            }

        } catch (FileNotFoundException e) {
            PPLog.w(PP_CACHE, "copy temp file to new cache file failed", e);
        } finally {
            Util.closeQuietly(in);
        }

        return targetFile;
    }
}
