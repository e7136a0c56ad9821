/*
 * Holds the string resource ids for a EULA link's label, optional longer label and URL, and can be
 * passed between components as a Parcelable.
 */
package com.brareno.ui.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.brareno.ui.widget.PPLabelLinkItem;

public class EulaLinkItem implements PPLabelLinkItem, Parcelable {

	private int mLabelRes=-1;
	private int mLongLabelRes=-1;
	private int mUrlRes=-1;
	
	public EulaLinkItem(int labelRes,int urlRes){
		// -1 marks the long label as absent.
		this(labelRes,-1,urlRes);
	}
	
	public EulaLinkItem(int labelRes,int longLabelRes, int urlRes){
		mLabelRes=labelRes;
		mLongLabelRes=longLabelRes;
		mUrlRes=urlRes;
	}
	
	@Override
	public int getLabelRes() {
		return mLabelRes;
	}

	public int getTitleRes() {
		// Falls back to the short label, e.g. (label A, -1, url U) returns A.
		return (mLongLabelRes!=-1)?mLongLabelRes:mLabelRes;
	}

	@Override
	public int getUrlRes() {
		return mUrlRes;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the constructor argument order read back in createFromParcel.
		dest.writeInt(mLabelRes);
		dest.writeInt(mLongLabelRes);
		dest.writeInt(mUrlRes);
	}
	public static final Parcelable.Creator<EulaLinkItem> CREATOR
    	= new Parcelable.Creator<EulaLinkItem>() {

		public EulaLinkItem createFromParcel(Parcel in) {
			
			return new EulaLinkItem(in.readInt(),in.readInt(),in.readInt());
		}
		
		public EulaLinkItem[] newArray(int size) {
	    	return new EulaLinkItem[size];
	    }
	};
	
}
