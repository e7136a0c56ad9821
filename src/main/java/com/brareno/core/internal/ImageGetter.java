/*
 * Loads images by URL on a fixed pool of 20 threads, and posts results from the pool to the
 * handler PPCore supplies. For a cacheable request the cached file is decoded first; otherwise, or
 * on a cache miss, the image is downloaded through a RequestProcessor. ImageApiCallback then
 * decodes the temp file with downsampling, hands the bitmap over, and caches or deletes the file.
 * Any URL that fails for a reason other than a timeout goes into a static set, and later requests
 * for it fail at once until resetNotExistUrlSet clears it.
 */
package com.brareno.core.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;

import com.brareno.core.ApiCallback;
import com.brareno.core.PPConfig;
import com.brareno.base.exception.PPException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.model.ImageCallback;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.UrlFileGetRequest;
import com.brareno.core.internal.request.dto.UrlFile;
import com.brareno.core.internal.util.Cache;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageGetter {

	/**
	 * Shared by all callers; written in ImageApiCallback.onError and read by getImage.
	 */
	private static HashSet<String> notExistFileSet = new HashSet<String>();
	
	/**
	 * Image Resize 
	 */
	private static final int IMAGE_MAX_SIZE = 108;   //72 * 1.5
	private final static int[] DEFAULT_COOR = { IMAGE_MAX_SIZE, IMAGE_MAX_SIZE };
	/**
	 * 9 × 108 = 972 pixels per side: decodeStream downsamples only images larger than this.
	 */
	private final static int[] DEFAULT_PROCESS_COOR = { DEFAULT_COOR[0] * 9, DEFAULT_COOR[1] * 9 };
	
	private static ExecutorService exec = null; 
	static {
		resetExecutor();
	}
	
	/**
	 * Downloads always use a processor built with ApiServer.REAL, not the server named in
	 * PPConfig.
	 */
	static RequestProcessor processor = new RequestProcessor(PPConfig.ApiServer.REAL);
	
	static class ImageGetRunnable implements Runnable {
		
		final String url;
		final boolean cacheable;
		final ImageApiCallback apiCallback;
		final Handler handler;
		
		public ImageGetRunnable(String uriStr, boolean cacheable, ImageApiCallback callback, Handler handler) {
			this.url = uriStr;
			this.cacheable = cacheable;
			this.apiCallback = callback;
			this.handler = handler;
		}
		
		@Override
		public void run() {
			try {
				if (cacheable) {
					// A cached file that decodes to null falls through to a fresh download instead
					// of reporting an error.
					FileInputStream fis = Cache.checkAndGetFileStream(Cache.getCacheFileName(this.url));
					if (fis != null) {
						final Bitmap bitmap = BitmapFactory.decodeStream(fis);
						Util.closeQuietly(fis);
						if (bitmap != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									// A cache hit calls onLoad directly and skips
									// ImageApiCallback, so nothing is written back or deleted.
									apiCallback.callback.onLoad(bitmap);
								}
							});
							return;
						}
					}
				}
				
				// Blocks this pool thread until the download ends. Decoding happens later in
				// onSuccess on the handler's thread. A thrown failure is posted to onError by the
				// catch below.
				final UrlFile ret = processor.execV2(new UrlFileGetRequest(url), null);
				handler.post(new Runnable() {
					@Override
					public void run() {
						apiCallback.onSuccess(ret);
					}
				});
				
			} catch (final Throwable e) {
				StringBuilder logMessage = new StringBuilder();
				logMessage.append("get image error. url:").append(this.url);
				if (e instanceof RequestFailException) {
					logMessage.append(",status line:").append(e.getMessage()); 
				}
				PPLog.w("pplus_ui", logMessage.toString());
				handler.post(new Runnable() {
					@Override
					public void run() {
						apiCallback.onError(e);
					}
				});
			}
		}
		
	}
	
	/**
	 * Returns f even when compress or flush failed; f is null only when createTempFile threw.
	 */
	public static File createTempPngFile(Bitmap originalBitmap)  {
		File f = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try {
			f = File.createTempFile("upload_img", ".png", Cache.getTmpDir());
		
			fos = new FileOutputStream(f);
			bos = new BufferedOutputStream(fos);
			originalBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();
		} catch (Exception e) {
			PPLog.w("pplus", "create resized temp image file failed", e);
		} finally {
			Util.closeQuietly(bos);
			Util.closeQuietly(fos);
		}
		return f;
	}
	
	/**
	 * Opens the file twice because decodeStream reads one stream for the bounds and needs a fresh
	 * one for the pixels. A missing file surfaces as an unchecked FileNotFoundException.
	 */
	public static Bitmap decodeFile(File f) {
		FileInputStream fin1, fin2;
		try {
			fin1 = new FileInputStream(f);
			fin2 = new FileInputStream(f);
		} catch (FileNotFoundException e) {
			throw sneakyThrow(e);
		}
		
		try {
			return decodeStream(fin1, fin2);
		} catch (Exception e) {
			throw e;
		} finally {
			Util.closeQuietly(fin1);
			Util.closeQuietly(fin2);
		}

	}
	
	/**
	 * Picks a power-of-two inSampleSize that brings the longer side near 972. Example: 4000×3000
	 * gives rate 972/4000 = 0.243; log base 0.5 of that is about 2.04, which rounds to 2, so scale
	 * is 4 and the result is 1000×750.
	 */
	public static Bitmap decodeStream(InputStream fin1, InputStream fin2) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(fin1, null, op);
		PPLog.d("pplus_ui", "decodeFile before:" + op.outWidth + "," + op.outHeight);
		
		int scale = 1;
		if (op.outHeight > DEFAULT_PROCESS_COOR[1] || op.outWidth > DEFAULT_PROCESS_COOR[0]) {
			
			int max = Math.max(op.outHeight, op.outWidth); // find max width 
			double rate = ((double)DEFAULT_PROCESS_COOR[0]) / max;
			// power of two sample size, rounded from log base 0.5 of rate
			scale = (int)Math.pow(2, (int)Math.round(Math.log(rate)/Math.log(0.5)));
		}
		
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = scale;
		
		Bitmap bm = BitmapFactory.decodeStream(fin2, null, opt);
		
		PPLog.d("pplus_ui", "on decodeFile, image:" + bm.getWidth() + "," + bm.getHeight() + "," + "scale?" + scale);
		return bm;
	}
		
	/**
	 * A null URL returns with no callback at all. A URL in the failed set gets onError at once on
	 * the caller's thread, not through the handler.
	 */
	public static void getImage(ImageCallback callback, String url, boolean cacheable) {
		if (url == null) {
			return;
		}
		if (ImageGetter.notExistFileSet.contains(url)) {
			callback.onError(new PPException("not exist url:" + url));
			return;
		}
		ImageApiCallback apiCallback = new ImageApiCallback(callback, url, cacheable);
		ImageGetRunnable runnable = new ImageGetRunnable(url, cacheable, apiCallback, PPCore.getInstance().getHandler()); 
		exec.execute(runnable);
	}

	/**
	 * Saves under the same cache name that a cacheable getImage looks up for this URL.
	 */
	public static void putProfileImage(File file, String url) {
		if (url == null) {
			return;
		}
		Cache.saveFile(Cache.getCacheFileName(url), file);
	}
	
	static class ImageApiCallback implements ApiCallback<UrlFile> {
		ImageCallback callback;
		final String url;
		final boolean cacheable;
		ImageApiCallback(ImageCallback callback, String url, boolean cacheable) {
			this.callback = callback;
			this.url = url;
			this.cacheable = cacheable;
		}

		@Override
		public void onAlreadyRunning() {
			
		}

		@Override
		public void onError(Throwable t) {
			//not exist in our server
			if (t instanceof TimeoutException || t instanceof SocketTimeoutException) {
				// nothing to do
			} else {
				// Timeouts are treated as passing and leave the URL usable.
				notExistFileSet.add(url);
			}
			callback.onError(t);
		}

		@Override
		public void onPrepare() {
			callback.onPrepare();
		}

		@Override
		public void onSuccess(final UrlFile result) {
			try {
				// A decode failure reports onError and deletes the temp file. On success the file
				// is cached on a new thread, which deletes it after saving, or it is deleted at
				// once when not cacheable.
				Bitmap bm = decodeFile(result.getTempFile());
				callback.onLoad(bm);
				if (cacheable) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							Cache.saveFile(result.getFileName(), result.getTempFile());
							PPLog.d("pplus_ui", "delete temp file after save file");
							result.getTempFile().delete();
						}
					}).start();
				} else {
					result.getTempFile().delete();
				}
			} catch (Exception e) {
				callback.onError(e);
				result.getTempFile().delete();
			}
		}
	}
	
	/**
	 * 실행 중인 executor 를 중지하고 새 executor 를 만든다.
	 */
	public static synchronized void resetExecutor() {
		// shutdownNow drops queued requests, so their callbacks never fire.
		if (ImageGetter.exec != null && !ImageGetter.exec.isShutdown()) {
			exec.shutdownNow();
		}
		ImageGetter.exec = Executors.newFixedThreadPool(20);
	}
	
	public static void resetNotExistUrlSet() {
		ImageGetter.notExistFileSet.clear();
	}
	
	/**
	 * Resize 
	 * @param bitmap original image bitmap
	 * @param degree rotate degree, if 0 and coors are same, resize won't be worked.
	 * @param coor target image coor, after this image coor must be same with this parameter.
	 *   if null, use IMAGE_MAX_SIZE for width and height.
	 * @return resized bitmap, or null if bitmap is null
	 */
	public static Bitmap resize(Bitmap bitmap, Integer degree, int[] coor) {
		
		Bitmap result;
		
		/* 0. check value */
		if (bitmap == null) {
			//nothing to do 
			return null;
		}
		if (degree == null) {
			degree = 0;
		}
		
		/** 1. get orig size. */
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		
		/* 2. set target coor */
		if (coor == null)
			coor = DEFAULT_COOR;
		
		/* target setting */
		int width = coor[0], height = coor[1];
		
		// Comparing h*width with w*height compares aspect ratios without division. Example:
		// 200×100 to 108×108 gives wh1 = 10800 < wh2 = 21600, so scale = 1.08 and deltaX = (200 −
		// 100) / 2 = 50 per side, leaving a centred 100×100 crop that scales to 108×108.
		int wh1 = h * width;
		int wh2 = w * height;
		
		/* 3-1. 회전이 없을때  */
		if (degree == 0) {
			// The same-size return and the plain-scale shortcuts apply only with no rotation; any
			// degree goes to the crop path.
			if (w == width && h == height) {
				return bitmap;
			} 
			
			/* 4-0. case1. 가로대 세로 비가 같다면. 그냥 스케일. 가장 이상적 */
			if (wh1 == wh2) {
				result = Bitmap.createScaledBitmap(bitmap, width, height, true);
				return result;
			}
			
			/*4-1. case2. 가로 대 세로 비가 오차 범위 1% 이내라면 */
			int diff = Math.abs(wh1 - wh2);
			// The tolerance is 1% of h*height. Example: 217×200 to 108×100 gives a diff of 100,
			// under 200, so the image is stretched slightly instead of cropped.
			if (diff < h * height * 0.01) {
				/* just scale */
				result = Bitmap.createScaledBitmap(bitmap, width, height, true);
				return result;
			}
		}
		
		/* 4. ----------------------------------------------------- 실사용 view 좌표로 나머지는 날린다. */
		
		float scale;
        float deltaX = 0;
        float deltaY = 0;
		Matrix m = new Matrix();
        if (wh1 > wh2) {
        	// 가로폭에 맞춰 스케일한 후 남는 높이를 위아래로 잘라낸다.
        	scale = width / (float)w;
        	deltaY = (h - height / scale) / 2f;
        } else {
        	scale = height / (float)h;
        	deltaX = (w - width / scale) / 2f;
        }
        m.setScale(scale, scale);
        // Rotation is applied after scaling; 90 or 270 degrees swaps the output width and height.
        m.postRotate((float)degree);
        PPLog.d("pplus_ui", "ImageGetter.resize: orig coor:" + w + "," + h + " ==> target coor:" + width + "," + height);
        /*
         * deltaX, deltaY: 소숫점 문제로 img 가 여러번 resize 일어날 경우 삐뚤어질 수 있는데 거기에 대처
        */
        
        result = Bitmap.createBitmap(bitmap, (int)(deltaX + 0.4f), (int)(deltaY + 0.4f),
        		(int) (w - 2 * deltaX), (int) (h- 2 * deltaY), m, true);
        
        PPLog.d("pplus_ui", "ImageGetter.resize result: coor:" + result.getWidth() + "," + result.getHeight());
   
		return result;
	}

	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// Erasure makes the cast a no-op, so the checked exception propagates unchanged; the
		// return type only lets callers write throw.
		throw (T) t;
	}
}
