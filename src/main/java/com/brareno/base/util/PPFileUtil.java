/*
 * Moves text and bytes between the app's cache directory, its private files area, other installed
 * apps' files areas and media-store paths. Temporary copies and PNG exports go to the cache
 * directory through createTempFile, and getFileExt supplies the suffix for copies. Reads from the
 * app's own files or from another app's files both go through readSingleLine, so only the first
 * line of a stored file is returned. Failures are logged through the class logger: read methods
 * return null, while copy and write methods rethrow. All stream cleanup goes through
 * PPStreamUtil.closeQuietly.
 */
package com.brareno.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.brareno.base.manager.PPLoggerManager;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Locale;

public class PPFileUtil
{
    /**
     * Created once when the class loads and shared by every static method.
     */
    private static PPLogger logger = PPLoggerManager.getLogger(PPFileUtil.class);

    /**
     * Streams the source into the destination in 8 KB chunks and overwrites any existing
     * destination content. The input stream is opened before the try, so a missing source throws
     * FileNotFoundException without being logged. A failure while opening the output or copying is
     * logged, both streams are closed, and the exception is rethrown.
     */
    private static void copyFile(File fromFile, File toFile) throws IOException
    {
        FileInputStream fis = new FileInputStream(fromFile);
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(toFile);
            byte[] buffer = new byte[8192];
            int bytesRead = 0;
            // read returns -1 at end of stream; the >= 0 test also accepts a zero-byte read, which
            // writes nothing and loops again.
            while ((bytesRead = fis.read(buffer)) >= 0)
            {
                fos.write(buffer, 0, bytesRead);
            }
        }
        catch (Exception e)
        {
            logger.e(e);
            throw e;
        }
        finally
        {
            PPStreamUtil.closeQuietly(fis);
            PPStreamUtil.closeQuietly(fos);
        }
    }

    /**
     * Create a tmp file of the file you specified. :)
     * 
     * @param context
     * @param file a file to want to copy
     * @return the copied file.
     */
    public static File copyTempFile(Context context, File file) throws IOException
    {
        // The extension is taken after the last dot, so a name without a dot yields the whole name
        // lowercased; for example "README" gives the temp suffix ".readme".
        String fileExt = getFileExt(file.getName());
        File tempFile = createTempFile(context, fileExt);
        copyFile(file, tempFile);
        return tempFile;
    }

    /**
     * create PNG File from Bitmap.
     * 
     * @param context application context
     * @param bitmap A file to be created to PNG format.
     * @return A created PNG file.
     */
    public static File createBitmapToPngFile(Context context, Bitmap bitmap)
    {
        BufferedOutputStream bos = null;
        try
        {
            // Any exception from creating, opening, compressing or flushing is logged, and the
            // method then returns null instead of a file.
            File file = createTempFile(context, "png");
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            // Flushing inside the try lets a write failure reach the catch and produce null; a
            // failure during closeQuietly in finally would only be logged.
            bos.flush();
            return file;
        }
        catch (Exception e)
        {
            logger.e(e);
        }
        finally
        {
            PPStreamUtil.closeQuietly(bos);
        }
        return null;
    }

    /**
     * Create a file to the specified with the extension.
     * 
     * @param context
     * @param ext
     * @return a created file.
     */
    public static File createTempFile(Context context, String ext) throws IOException
    {
        // The prefix is the current time in whole seconds. File.createTempFile adds random
        // characters to the name, so two calls in the same second still get distinct files.
        return File.createTempFile(Long.toString(System.currentTimeMillis() / 1000), "." + ext, context.getCacheDir());
    }

    /**
     * @param fileName is file name.
     * @return a file extension by a file name.
     */
    public static String getFileExt(String fileName)
    {
        // lastIndexOf gives -1 when there is no dot, and +1 turns that into 0, so the whole name
        // is returned. For example "photo.JPG" gives "jpg", "a.tar.gz" gives "gz", and a trailing
        // dot gives "". Locale.ENGLISH keeps the lowercasing the same under every device locale.
        return fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase(Locale.ENGLISH);
    }

    /**
     * Get file from app files.
     * 
     * @param context
     * @param fileName is file name without path.
     * @return a file from other app files on /data/data/sub/folder/path/filename.
     */
    private static File getFileFromInstallApp(Context context, String fileName)
    {
        // ex: Local app files path: /data/data/com.pmang/files/
        String packagePath = context.getFilesDir().getAbsolutePath().substring(context.getApplicationInfo().dataDir.length());
            
        // packagePath is this app's files directory relative to its own data directory; for
        // example a data dir /data/data/x with files dir /data/data/x/files gives "/files". That
        // suffix is appended to each other app's dataDir. The first existing match wins, in the
        // order PackageManager lists apps, and this app itself is in that list.
        List<ApplicationInfo> installedApplications = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo application : installedApplications)
        {
            // Apps with the FLAG_SYSTEM bit set are skipped.
            if ((application.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
            {
                // ex: other app files path: /data/data/com.pmangothers/files/filename
                File file = new File(application.dataDir + packagePath, fileName);
                logger.d("search file in %s", application.dataDir);
                if (file.exists())
                {
                    logger.d("searched file in %s", application.dataDir);
                    return file;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first line of fileName from this app's private files area, or null when fileList
     * is null, the name is not listed, or any error occurs.
     */
    public static String getFileStringFromAppContext(Context ctx, String fileName)
    {
        FileInputStream is = null;

        try
        {
            String[] fileNames = ctx.fileList();
            if (null == fileNames)
            {
                return null;
            }

            // Matching against fileList first means a missing file returns null without an
            // exception being thrown and logged.
            for (String name : fileNames)
            {
                if (name.equals(fileName))
                {
                    is = ctx.openFileInput(fileName);
                    break;
                }
            }

            if (is == null)
            {
                return null;
            }

            logger.d("got file from local app");
            // An empty file also gives null, because readLine returns null at end of stream.
            return readSingleLine(is);
        }
        catch (Throwable e)
        {
            // Throwable is caught, so even Errors end in a logged null rather than propagating.
            logger.e(e);
        }
        finally
        {
            PPStreamUtil.closeQuietly(is);
        }

        return null;
    }

    /**
     * Performs the same single-line read as getFileStringFromAppContext, but on the first matching
     * file found in another installed app's files area.
     */
    public static String getFileStringFromOtherAppContext(Context ctx, String fileName)
    {
        File otherAppFile = getFileFromInstallApp(ctx, fileName);
        if (otherAppFile == null)
        {
            return null;
        }

        FileInputStream is = null;
        try
        {
            is = new FileInputStream(otherAppFile);

            logger.d("got file from other app %s", otherAppFile.getAbsolutePath());
            return readSingleLine(is);
        }
        catch (Throwable e)
        {
            logger.e(e);
        }
        finally
        {
            PPStreamUtil.closeQuietly(is);
        }

        return null;
    }

    /**
     * Get file from media.
     * 
     * @param context
     * @param uri uri to file.
     * @return an exist file from media uri.
     */
    public static File getMediaFile(Context context, Uri uri)
    {
        // Resolves a Uri to a filesystem path through the media DATA column. Only the first row is
        // used, with rows sorted by modification date newest first. A null uri, a null cursor, no
        // rows or a null path all give null.
        String[] proj = { MediaStore.Images.Media.DATA };
        if (uri != null)
        {
            Cursor cursor = context.getContentResolver().query(uri, proj, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
            if (cursor != null)
            {
                if (cursor.moveToNext())
                {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    String path = cursor.getString(column_index);
                    cursor.close();
                    // The File is built from the path only; whether it exists is not checked.
                    return path == null ? null : new File(path);
                }
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns the first line without its terminator, or null for an empty stream, and ignores
     * everything after it. Decoding uses the platform default charset. Closing the reader chain
     * also closes the stream that was passed in.
     */
    private static String readSingleLine(InputStream is) throws IOException
    {
        BufferedReader bufferedReader = null;
        InputStreamReader inputStreamReader = null;
        String line = null;
        try
        {
            inputStreamReader = new InputStreamReader(is);
            bufferedReader = new BufferedReader(inputStreamReader);

            line = bufferedReader.readLine();
        }
        catch (Exception e)
        {
            logger.e("falied to read content from input stream", e);
            throw e;
        }
        finally
        {
            PPStreamUtil.closeQuietly(bufferedReader);
            PPStreamUtil.closeQuietly(inputStreamReader);
        }
        return line;
    }

    /**
     * Writes content as UTF-8 to fileName in the private files area. MODE_PRIVATE replaces any
     * existing file rather than appending to it. Any failure is logged and rethrown as a bare
     * Exception with no message or cause.
     */
    public static void writeStringToAppContextFile(Context ctx, String fileName, String content) throws Exception
    {
        OutputStreamWriter streamWriter = null;
        BufferedWriter bw = null;
        FileOutputStream fos = null;
        try
        {
            fos = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
            streamWriter = new OutputStreamWriter(fos, "utf-8");
            bw = new BufferedWriter(streamWriter);

            bw.write(content);
        }
        catch (Exception e)
        {
            logger.e("failed to write content to file: %s", e);
            throw new Exception();
        }
        finally
        {
            // bw is closed first, so its buffered characters are flushed through streamWriter into
            // fos before fos itself is closed.
            PPStreamUtil.closeQuietly(bw);
            PPStreamUtil.closeQuietly(streamWriter);
            PPStreamUtil.closeQuietly(fos);
        }
    }

    /**
     * Same target area, mode, encoding and error handling as writeStringToAppContextFile.
     */
    public static void writeStringToLocalFile(Context ctx, String fileName, String content) throws Exception
    {
        OutputStreamWriter streamWriter = null;
        BufferedWriter bw = null;
        FileOutputStream fos = null;
        try
        {
            fos = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
            streamWriter = new OutputStreamWriter(fos, "utf-8");
            bw = new BufferedWriter(streamWriter);

            bw.write(content);
        }
        catch (Exception e)
        {
            logger.e("failed to write content to file: %s", e);
            throw new Exception();
        }
        finally
        {
            PPStreamUtil.closeQuietly(bw);
            PPStreamUtil.closeQuietly(streamWriter);
            PPStreamUtil.closeQuietly(fos);
        }
    }

}
