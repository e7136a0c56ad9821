/*
 * Fetches URL bodies on background tasks for a Unity player, reading through Android's HTTP
 * response cache. That cache is reached by reflection, so a missing class only makes those calls
 * fail and print a stack trace. open installs the cache in the app's cache directory, and delete,
 * close and flush act on whatever cache is installed. queryData builds a task that either takes
 * the body from the cache or reads it over HttpURLConnection and stores the outcome in the task.
 * It then sends key to the named Unity object and method, so the caller can read data, status and
 * message from the returned Task.
 */
package com.brareno.unity3d;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class CachedWWW {

  public static final String TAG = "CachedWWW";
  public static final String HTTP_CACHE_NAME = "android.net.http.HttpResponseCache";
  public static final String CACHE_RESPONSE_NAME = "java.net.CacheResponse";
  public static final String CACHE_CONTROL = "Cache-Control";


  /**
   * Outcome of one fetch: a body with code 200, an HTTP error carrying the server's status, any
   * other failure reported as 502, or a bare message with code 0 and no data, which is used for
   * cancellation.
   */
  private static class Result {
      public byte[] data;
      public String message;
      public int code;
      public Exception error;
      public boolean cached;
      public Result(byte[] data, boolean cached) {
          this.data = data;
          this.cached = cached;
          this.code = HttpURLConnection.HTTP_OK;
          this.message = "OK";
      }
      public Result(HttpException e) {
          this.error = e;
          this.code = e.code;
          this.message = e.message;
      }
      public Result(Exception e) {
          this.error = e;
          this.code = HttpURLConnection.HTTP_BAD_GATEWAY;
          this.message = "Bad gateway - " + e.getMessage();
      }
      public Result(String message) {
          this.message = message;
      }
  }

  /**
   * Carries the server's status code and status line for responses of 400 and up, wrapping the
   * IOException that HttpURLConnection threw.
   */
  public static class HttpException extends IOException{
      private static final long serialVersionUID = 1L;
      public int code;
      public String message;
      HttpException(IOException cause, int code, String message) {
          super(cause);
          this.code = code;
          this.message = message;
      }
  }

  public abstract static class OnComplete {
      public abstract void onComplete(Result result);
  }

  /**
   * mResult stays null while the request runs and is set on the UI thread in onPostExecute or
   * onCancelled; volatile lets other threads see it, and until then every getter falls back to
   * null, false, an empty string or 0.
   */
  public abstract static class Task extends AsyncTask<Void, Void, Result>{
       protected volatile Result mResult;

       public byte[] getData() {
           return mResult !=null ? mResult.data : null;
       }

       public boolean hasData() {
           return getData()!= null;
       }

       public boolean isCached() {
           return mResult !=null ? mResult.cached : false;
       }


       public String getMessage() {
           return mResult !=null ? mResult.message : "";
       }

       public boolean isBusy() {
           return mResult == null;
       }

       public int getStatusCode(){
           return mResult != null? mResult.code : 0;
       }
  }


  public synchronized static boolean open(Context context) {
      return open(context, 1024*1024*10); // 10 mb
  }

  public synchronized static boolean open(Context context, long size) {
      try {
          // Before API 8, HTTP keep-alive is switched off for the whole process.
          if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO){
              System.setProperty("http.keepAlive", "false");
          }
          File cacheDir = new File(context.getApplicationContext().getCacheDir(), "CachedWWW");
          Class<?> cacheClass = Class.forName(HTTP_CACHE_NAME);
          // Calls the static install(File, long); the method returns false if the class or method
          // is missing or install throws.
          cacheClass.getMethod("install", File.class, long.class).invoke(null, cacheDir, size);
          return true;
      } catch (Exception e) { e.printStackTrace(); }
      return false;
  }

  public synchronized static void delete() {
      try {
          // Does nothing when no cache is installed.
          Object cache = getInstalledCache();
          if(cache != null) {
              Class<?> cacheClass = Class.forName(HTTP_CACHE_NAME);
              cacheClass.getMethod("delete").invoke(cache);
          }
      } catch (Exception e) { e.printStackTrace(); }
  }

  public synchronized static void close() {
      try {
          Object cache = getInstalledCache();
          if(cache != null) {
              Class<?> cacheClass = Class.forName(HTTP_CACHE_NAME);
              cacheClass.getMethod("close").invoke(cache);
          }
      } catch (Exception e) { e.printStackTrace(); }
  }

  public synchronized static void flush() {
      try {
          Object cache = getInstalledCache();
          if(cache != null) {
              Class<?> cacheClass = Class.forName(HTTP_CACHE_NAME);
              cacheClass.getMethod("flush").invoke(cache);
          }
      } catch (Exception e) { e.printStackTrace(); }
  }

  private static Object getInstalledCache() {
      try {
          Class<?> cacheClass = Class.forName(HTTP_CACHE_NAME);
          // Static getInstalled; the result is null when no cache has been installed or the
          // reflective call fails.
          return cacheClass.getMethod("getInstalled").invoke(null);
      } catch (Exception e) { e.printStackTrace(); }
      return null;
  }

  public Task queryData(Activity activity, final String objectName, final String methodName, final String key, final String requestUri) {
      return  this.queryData(activity, objectName, methodName, key, requestUri, null, false);
  }

  public Task queryData(Activity activity, final String objectName, final String methodName, final String key, final String requestUri, boolean force) {
      return  this.queryData(activity, objectName, methodName, key, requestUri, null, force);
  }

  public Task queryData(Activity activity, final String objectName, final String methodName, final String key, final String requestUri, Map<String,String> headers, boolean force) {
      // The completion callback sends only key to Unity; the data, status and message must be read
      // from the returned task, which is no longer busy by then.
      final Task task  = createTask(requestUri, headers, force, new OnComplete() {
          @Override
         public void onComplete(Result result) {
              UnityPlayer.UnitySendMessage(objectName, methodName, key);
          }
      });
      // AsyncTask.execute has to be called on the main thread, so the call is posted there;
      // queryData returns before the task has even started.
      activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
              task.execute();
          }
      });
      return task;
  }

 private Task createTask(final String requestUri, final Map<String,String>headers, final boolean forceRequest,  final OnComplete callback){
    return new Task(){
        @Override  protected void onPreExecute() {}
        @Override  protected Result doInBackground(Void... v) {
            try {
                URL url = new URL(requestUri);
                byte[] data = null;
                boolean cached = false;
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Lets the installed response cache take part in the network request as well as in
                // the explicit lookup below.
                conn.setUseCaches(true);
                if (headers != null) {
                    for (Map.Entry<String, String> e : headers.entrySet()) {
                        conn.addRequestProperty(e.getKey(), e.getValue());
                    }
                }

              // setRequestProperty replaces any Cache-Control the caller passed; max-stale lets
              // the cache serve an entry up to that many seconds past its expiry.
              conn.setRequestProperty(CACHE_CONTROL, "max-stale=2592000");// 2592000sec = 30Day

              // Without force, the cache is asked directly first; getRequestProperties can only be
              // read before the connection opens, which holds here because nothing has connected
              // yet.
              if(!forceRequest)
                  try {
                      data = getCachedData(url.toURI(), "GET", conn.getRequestProperties());
                  } catch (URISyntaxException e) {e.printStackTrace();}

                // On a hit the connection is never opened and the result is flagged as cached.
                if (data != null) {
                    cached = true;
                } else {
                    // A forced request replaces max-stale with no-cache so the server is asked
                    // again.
                    if( forceRequest ) conn.setRequestProperty(CACHE_CONTROL, "no-cache");
                    data = readResponseBody(conn);
                }
                return new Result(data, cached);
            } catch (HttpException e) {
                e.printStackTrace();
                return new Result(e);
            } catch (Exception e) {
                e.printStackTrace();
                return new Result(e);
            }
        }
        // mResult is set before the callback, so Unity is notified only once the task has
        // finished.
        @Override protected void onPostExecute(Result result) { callback.onComplete(mResult = result);}
        // A cancelled task gets code 0 and no data.
        @Override protected void onCancelled(Result result) {callback.onComplete(mResult = new Result("Cancelled")); }
    };
  }

  /**
   * Any lookup failure returns null and counts as a miss, so the request falls through to the
   * network.
   */
  private byte[] getCachedData(URI uri, String method, Map<String, List<String>> requestHeaders) {
      Object cache = getInstalledCache();
       if(cache != null ) {
           try {
               Class<?> cacheClass = Class.forName(HTTP_CACHE_NAME);
               Object cacheResp = cacheClass.getMethod("get", URI.class, String.class, Map.class)
                   .invoke(cache, uri, method, requestHeaders);
              if(cacheResp != null) {
                  Class<?> cacheRespClass = Class.forName(CACHE_RESPONSE_NAME);
                  // getBody gives the cached body stream, which is read fully and closed.
                  return   streamToByteArray((InputStream) cacheRespClass.getMethod("getBody")
                          .invoke(cacheResp));
              }
          } catch (Exception e) { e.printStackTrace(); }
      }
      return null;
  }

  private static byte[] readResponseBody(HttpURLConnection conn) throws IOException {
      try {
          return streamToByteArray(conn.getInputStream());
      } catch (IOException e) {
          // An error status (400 and up) becomes an HttpException carrying the server's code, for
          // example 404; its error body is read to the end so the connection can be reused.
          // Anything else, such as a read that fails during a 200 body, is rethrown and reported
          // as 502. getResponseCode can itself throw and is then reported as 502 too.
          int code = conn.getResponseCode();
          String message = conn.getResponseMessage();
          if (code >= HttpURLConnection.HTTP_BAD_REQUEST) {
              try { streamToByteArray(conn.getErrorStream()); } catch (IOException ignore) {}
              throw new HttpException(e, code, message);
          }
          throw e;
      }
  }

  private static byte[] streamToByteArray(InputStream in) throws IOException {
      // A null stream gives null, while an empty stream gives an empty array, which hasData still
      // counts as data.
      if (in == null) return null;
      try {
          byte[] buffer = new byte[1024*4];
          ByteArrayOutputStream b = new ByteArrayOutputStream();
          int n = 0;
          while ((n = in.read(buffer)) != -1) b.write(buffer, 0, n);
          return b.toByteArray();
      } finally {
          // The stream is closed in every case, and a failure to close does not replace the result
          // or the original error.
          try { in.close(); } catch (IOException ignore) {}
      }
  }
}
