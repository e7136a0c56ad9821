/*
 * Closes readers, writers and streams while logging and swallowing failures, so finally blocks can
 * release resources without replacing an exception already in flight. It also reads a whole stream
 * into a String. A null argument is ignored, so callers can pass variables that were never
 * assigned.
 */
package com.brareno.base.util;

import com.brareno.base.manager.PPLoggerManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

public class PPStreamUtil
{
    private static PPLogger logger = PPLoggerManager.getLogger(PPStreamUtil.class);

    /**
     * The overload is picked by the argument's static type; any exception from close is logged and
     * never rethrown.
     */
    static void closeQuietly(Reader reader)
    {
        if (reader != null)
        {
            try
            {
                reader.close();
            }
            catch (Exception e)
            {
                logger.e("close reader failed", e);
            }
        }
    }

    static void closeQuietly(Writer writer)
    {
        if (writer != null)
        {
            try
            {
                writer.close();
            }
            catch (Exception e)
            {
                logger.e("close writer failed", e);
            }
        }
    }

    static void closeQuietly(InputStream is)
    {
        if (is != null)
        {
            try
            {
                is.close();
            }
            catch (Exception e)
            {
                logger.e("close input stream failed", e);
            }
        }
    }

    static void closeQuietly(OutputStream os)
    {
        if (os != null)
        {
            try
            {
                os.close();
            }
            catch (Exception e)
            {
                logger.e("close output stream failed", e);
            }
        }
    }

    /**
     * Reads to end of stream in 2048-character chunks, decoding with the platform default charset;
     * an empty stream gives "". An IOException propagates without being logged, and the caller's
     * stream is closed either way.
     */
    public static String readStreamToString(InputStream is) throws IOException
    {
        BufferedInputStream bis = null;
        InputStreamReader reader = null;
        try
        {
            bis = new BufferedInputStream(is);
            reader = new InputStreamReader(bis);

            StringBuilder sbuilder = new StringBuilder();
            int charsRead;
            char[] charBuffer = new char[2 * 1024];
            while ((charsRead = reader.read(charBuffer)) != -1)
            {
                sbuilder.append(charBuffer, 0, charsRead);
            }

            return sbuilder.toString();
        }
        finally
        {
            // Closing bis also closes the caller's stream. The reader's close that follows reaches
            // the same already-closed stream, and closeQuietly logs anything it throws.
            PPStreamUtil.closeQuietly(bis);
            PPStreamUtil.closeQuietly(reader);
        }
    }

}
