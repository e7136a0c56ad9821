package com.brareno.ui.internal;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public class GoogleAdidTask {
	
	/**
	 * "NONE" means no result has arrived yet. The tasks replace it with the id or "" on their own
	 * thread, so a caller waiting on the main thread sees it; nothing sets it back to "NONE".
	 */
	private static volatile String m_ADID = "NONE";
	
	private static class getADIDTask extends AsyncTask<Context, Integer, String> {

		@Override
		protected String doInBackground(Context... params) {

			// Stays empty when ad tracking is limited or the lookup throws, so the result is ""
			// rather than null.
			String mADID = "";
			try {
				AdvertisingIdClient.Info adInfo = AdvertisingIdClient
						.getAdvertisingIdInfo(params[0]);

				// check if user has opted out of tracking
				if (!adInfo.isLimitAdTrackingEnabled()) {
					mADID = adInfo.getId();
				}

				Log.d("pplus", "doInBackground: mADID : " + mADID);

			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (GooglePlayServicesRepairableException e) {
				e.printStackTrace();
			} catch (GooglePlayServicesNotAvailableException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Null becomes "" so the "NONE" checks never run on null.
			m_ADID = mADID == null ? "" : mADID;
			return mADID;
		}

	}// end of class getADIDTask
	
	/**
	 * Starts a lookup and polls up to three times at 330 ms, about one second, for a result. It
	 * returns "" if none has arrived. Once a value is stored, later calls return it without
	 * waiting.
	 */
	public static String getADIDSync(Context ctx)
	{
		String ADID = "";
		try{
			getADIDTask gt = new getADIDTask();
			gt.execute(ctx);
			int cnt = 0;
			while(m_ADID.equals("NONE") && cnt < 3)
			{
				Thread.sleep(330);
				++cnt;
			}
		}catch(Exception e){
			Log.e("pplus", "getADIDSync Exception: " + e.getMessage());
			// On failure the cached value becomes "", so this and later calls return an empty
			// string.
			m_ADID = "";
		}
		
		if(!m_ADID.equals("NONE"))
			ADID = m_ADID;
		
		return ADID;
	}
	
	/**
	 * Same as getADIDTask, except the id is kept even when ad tracking is limited.
	 */
	private static class getADIDTask2 extends AsyncTask<Context, Integer, String> {

		@Override
		protected String doInBackground(Context... params) {

			String mADID = "";
			try {
				// the id is taken regardless of the limit-ad-tracking setting
				mADID = AdvertisingIdClient
						.getAdvertisingIdInfo(params[0]).getId();

				Log.d("pplus", "doInBackground: mADID : " + mADID);

			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (GooglePlayServicesRepairableException e) {
				e.printStackTrace();
			} catch (GooglePlayServicesNotAvailableException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			m_ADID = mADID == null ? "" : mADID;
			return mADID;
		}

	}// end of class getADIDTask2
	/**
	 * Same wait and fallback rules as getADIDSync.
	 */
	public static String getADIDSync2(Context ctx)
	{
		String ADID = "";
		try{
			getADIDTask2 gt = new getADIDTask2();
			gt.execute(ctx);
			int cnt = 0;
			while(m_ADID.equals("NONE") && cnt < 3)
			{
				Thread.sleep(330);
				++cnt;
			}
		}catch(Exception e){
			Log.e("pplus", "getADIDSync Exception: " + e.getMessage());
			m_ADID = "";
		}
		
		if(!m_ADID.equals("NONE"))
			ADID = m_ADID;
		
		return ADID;
	}
	

}
