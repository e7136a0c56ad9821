package com.brareno.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * 플랫폼의 지역 구분 정보를 저장하는 모델 객체입니다.
 *
 */
public class District implements Parcelable {
    /** 글로벌 구분 ID*/
    public static final int DISTRICT_SRL_GLOBAL = 0;
    /** '선택 안함' 구분 ID*/
    public static final int DISTRICT_SRL_ETC = 9999;
    /** 현재 위치 구분 ID*/
    public static final int DISTRICT_SRL_CURRENT_POSITION = -100;

	/** 구분 ID*/
	private int districtSrl = -1;

	/** 국가 구분 ID*/
	private int countySrl = -1;

    /** 생성일시 */
    private Date crtDt;

	/** 지역 구분 이름 */
	private String districtName;

    /** 국가 구분 이름 */
    private String countyName;

    /** 갱신일시 */
    private Date updDt;

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "District [districtSrl=" + districtSrl + ", countySrl=" + countySrl + ", districtName=" + districtName
                + ", countyName=" + countyName + "]";
    }

    
    /**
     * 국가 구분 이름을 반환합니다.
     * @return 국가 구분 이름
     */
    public String getCountyName() {
        return countyName;
    }

    /**
     * 국가 구분 ID를 반환한다.
     * @return 국가 구분 ID
     */
    public int getCountySrl() {
    	// Global, none-selected and current-position IDs have no separate country, so the district
    	// ID itself is returned in place of countySrl.
    	if (isSpecialDistrict()) {
    		// NOTE 글로벌, 선택안함, 현재 위치는 지역 구분 ID와 동일
    		return districtSrl;
    	}
        return countySrl;
    }

    /**
     * 생성일시를 반환합니다.
     * @return 생성일시
     */
    public Date getCrtDt() {
        return crtDt;
    }

    /**
     * 지역 구분 이름을 반환합니다.
     * @return 지역 구분 이름
     */
    public String getDistrictName() {
        return districtName;
    }

    /**
     * 지역 구분 ID를 반환합니다.
     * @return 지역 구분 ID
     */
    public int getDistrictSrl() {
        return districtSrl;
    }

    public Date getUpdDt() {
        return updDt;
    }
    
    /**
     * True for the global (0), none-selected (9999) and current-position (-100) IDs; any other
     * value, including the default -1, gives false.
     */
    public boolean isSpecialDistrict() {
    	if (districtSrl == DISTRICT_SRL_CURRENT_POSITION || districtSrl == DISTRICT_SRL_GLOBAL || 
    			districtSrl == DISTRICT_SRL_CURRENT_POSITION || districtSrl == DISTRICT_SRL_ETC) {
    		return true;
    	}
    	return false;
    }

	/**
	 * 지역 구분 이름을 저장합니다. 
	 * @param districtName 지역 구분 이름
	 */
    public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	/**
	 * 지역 구분 ID를 저장합니다.
	 * @param districtSrl 지역 구분 ID
	 */
    public void setDistrictSrl(int districtSrl) {
		this.districtSrl = districtSrl;
	}

    // //////////////////////////////////////////////////////////////////////////
	// Parcelable Method 
	// //////////////////////////////////////////////////////////////////////////
	public static final Parcelable.Creator<District> CREATOR = new Parcelable.Creator<District>() {
		public District createFromParcel(Parcel in) {
			return new District(in);
		}

		public District[] newArray(int size) {
			return new District[size];
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in this exact order and read back in the same order in
		// District(Parcel); change both together. crtDt and updDt are not written, so they are
		// null after unparcelling.
		dest.writeInt(districtSrl);
		dest.writeInt(countySrl);
		dest.writeString(districtName);
		dest.writeString(countyName);
	}

	private District(Parcel in) {
		districtSrl = in.readInt();
		countySrl = in.readInt();
		districtName = in.readString();
		countyName = in.readString();
	}

	public District() {
	}
}
