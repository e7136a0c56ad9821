/*
 * Downloads an HTTP 200 response body into a new temp file under Cache.getTmpDir() and returns
 * that file. A file name is worked out from Content-Disposition or from the URL's last path
 * segment, but it is only logged; the temp file keeps its generated name. Any other status raises
 * PPException, and IOExceptions are rethrown unwrapped. The second argument is never read.
 */
package com.brareno.core.internal.request;

import com.brareno.base.exception.PPException;
import com.brareno.core.internal.util.Cache;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

public class FileGetRequestHandler implements PPHandler<File> {
    /**
     * Number of bytes copied per read from the response stream into the file.
     */
    private static final int BUFFER_SIZE = 4096;

    @Override
    public File sendAndRecv(HttpURLConnection conn, Map<String, Object> fileParam) {
        int responseCode;
        try {
            responseCode = conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                String disposition = conn.getHeaderField("Content-Disposition");
                String contentType = conn.getContentType();
                int contentLength = conn.getContentLength();

                String fileName = "";
                if (disposition != null) {
                    //TODO 파일 확장자까지 포함한 파일 명을 리턴해야한다.
                    int index = disposition.indexOf("filename=");
                    // The +10 skips "filename=" (9 characters) plus an opening quote, and
                    // length()-1 drops the closing character. So attachment; filename="a.png"
                    // yields a.png. An index of 0 is treated like not found, leaving the name
                    // empty.
                    if (index > 0) {
                        fileName = disposition.substring(index + 10,
                                disposition.length() - 1);
                    }
                } else {
                    String fileUrl = conn.getURL().toString();
                    // With no header, takes the text after the last '/'. For example,
                    // .../files/img.jpg gives img.jpg; a query string would stay attached.
                    fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1, fileUrl.length());
                }
                PPLog.d("pplus_network", "FileGet Content-Type = " + contentType);
                PPLog.d("pplus_network", "FileGet Content-Disposition = " + disposition);
                PPLog.d("pplus_network", "FileGet Content-Length = " + contentLength);
                PPLog.d("pplus_network", "FileGet fileName = " + fileName);

                InputStream inputStream = conn.getInputStream();

                // createTempFile adds a random part and the suffix "tmp" as given, without
                // inserting a dot.
                File file = File.createTempFile("pp_url_tmp", "tmp", Cache.getTmpDir());
                PPLog.d("pplus_network", "FileGetRequestHandler::sendAndRecv temp filePath:" + file.getPath());

                FileOutputStream outputStream = null;

                try {
                    outputStream = new FileOutputStream(file);

                    int bytesRead;
                    byte[] buffer = new byte[BUFFER_SIZE];

                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                    // Both streams are closed here on success. On any failure the catch below
                    // closes them quietly instead.
                    outputStream.close();
                    inputStream.close();

                    PPLog.d("pplus_network", "FileGet File downloaded");

                } catch (Exception e) {
                    // A failed download is not returned: its partial file is deleted.
                    Util.closeQuietly(outputStream);
                    Util.closeQuietly(inputStream);
                    file.delete();
                    throw sneakyThrow(e);
                }


                // The returned file is also scheduled for deletion when the JVM exits, so callers
                // must copy it if they want to keep it.
                file.deleteOnExit();
                return file;
            } else {
                PPLog.d("pplus_network", "No file to download. Server replied HTTP code: " + responseCode);
                throw new PPException("No file to download. Server replied HTTP code: "
                        + conn.getResponseCode());
            }


        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    // checked 예외를 감싸지 않고 그대로 던진다.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable t) throws E {
        throw (E) t;
    }
}
