/*
 * Serializable model of one app entry with listing, store and platform fields. The description and
 * shop URL getters return "" in place of null. getImageUrl picks one title image from titleImgUrls
 * by size.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.YN;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class App implements Serializable {
	private static final long serialVersionUID = -542554398700687959L;

	private long appId;
	private String publisher;
	private String mobileLaunchInfo;
	private String appTitle;
	/**
	 * The platform flags default to N and adultAuthYn to Y when no value is set; the other YN
	 * fields start as null.
	 */
	private YN androidYn = YN.N;
	private YN iosYn = YN.N;
	private YN adultAuthYn = YN.Y;
	private Date releaseDt;
	private YN leaderboardYn;
	private YN achievementYn;
	private String ratingAvg;
	private long totalMembers;
	private String developerName;
	private Date lastLoginDt;
	private Date loginDt;
	private String shortShopUrl;
	private String shopUrl;
	private String longDesc;
	private String shortDesc;
	private String publisherName;
	/**
	 * Keys are image sizes written as decimal strings, since getImageUrl parses each with
	 * Integer.parseInt; a non-numeric key makes it throw NumberFormatException.
	 */
	private Map<String, String> titleImgUrls = new HashMap<String, String>();
	private YN forumYn;
	private int appPrice;
	private String appCategoryTitle;
	private int point;
	private YN installAppMissionYn;
	private Date lastUpdated;

	public App() {
	}

	public YN getAchievementYn() {
		return achievementYn;
	}

	public YN getAdultAuthYn() {
		return adultAuthYn;
	}

	public YN getAndroidYn() {
		return androidYn;
	}

	public String getAppCategoryTitle() {
		return appCategoryTitle;
	}

	public long getAppId() {
		return appId;
	}

	public int getAppPrice() {
		return appPrice;
	}

	public String getAppTitle() {
		return appTitle;
	}

	public String getDeveloperName() {
		return developerName;
	}

	public YN getForumYn() {
		return forumYn;
	}

	/**
	 * Returns the URL of the largest size not above imageSize, or of the largest size overall if
	 * every size is bigger; returns null when the map is null or empty.
	 */
	public String getImageUrl(int imageSize) {

		if (titleImgUrls == null || titleImgUrls.isEmpty()) {
			return null;
		}

		List<Integer> imageSizeList = new ArrayList<Integer>();

		for (String strImageSize : titleImgUrls.keySet()) {
			imageSizeList.add(Integer.parseInt(strImageSize));
		}

		// Sorting then reversing gives descending order, so the first size at or below the request
		// is the closest one. For keys 50, 100 and 200 and a request of 150, the list is 200, 100,
		// 50 and 100 is chosen.
		Collections.sort(imageSizeList);
		Collections.reverse(imageSizeList);

		Integer finalSize = 0;

		for (Integer size : imageSizeList) {
			if (size <= imageSize) {
				finalSize = size;
				break;
			}
		}

		// finalSize still 0 means nothing fit, e.g. a request of 30 with the keys above; index 0
		// of the descending list is then the largest image, 200.
		if (finalSize == 0) {
			if (imageSizeList.size() != 0) {
				return titleImgUrls.get(imageSizeList.get(0).toString()).toString();
			} else {
				return null;
			}
		} else {
			return titleImgUrls.get(finalSize.toString()).toString();
		}
	}

	public YN getInstallAppMissionYn() {
		return installAppMissionYn;
	}

	public YN getIosYn() {
		return iosYn;
	}

	public Date getLastLoginDt() {
		return lastLoginDt;
	}

	public Date getLastUpdated() {
		return lastUpdated;
	}

	public YN getLeaderboardYn() {
		return leaderboardYn;
	}

	public Date getLoginDt() {
		return loginDt;
	}

	public String getLongDesc() {
		// Null becomes "", so callers can take the length or concatenate without a null check;
		// getShopUrl, getShortDesc and getShortShopUrl do the same.
		if (longDesc == null) {
			return "";
		} else {
			return longDesc;
		}
	}

	public String getMobileLaunchInfo() {
		return mobileLaunchInfo;
	}

	public int getPoint() {
		return point;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getPublisherName() {
		return publisherName;
	}

	public String getRatingAvg() {
		return ratingAvg;
	}

	public Date getReleaseDt() {
		return releaseDt;
	}

	public String getShopUrl() {
		if (shopUrl == null) {
			return "";
		} else {
			return shopUrl;
		}
	}

	public String getShortDesc() {
		if (shortDesc == null) {
			return "";
		} else {
			return shortDesc;
		}
	}

	public String getShortShopUrl() {
		if (shortShopUrl == null) {
			return "";
		} else {
			return shortShopUrl;
		}
	}

	public long getTotalMembers() {
		return totalMembers;
	}

	@Override
	public String toString() {
		// Lists most fields for logging, including the whole image map.
		return "App ["
		    + "appId="
		    + appId
		    + ", mobileLaunchInfo="
		    + mobileLaunchInfo
		    + ", appTitle="
		    + appTitle
		    + ", androidYn="
		    + androidYn
		    + ", iosYn="
		    + iosYn
		    + ", adultAuthYn="
		    + adultAuthYn
		    + ", releaseDt="
		    + releaseDt
		    + ", leaderboardYn="
		    + leaderboardYn
		    + ", achievementYn="
		    + achievementYn
		    + ", totalMembers="
		    + totalMembers
		    + ", developerName="
		    + developerName
		    + ", lastLoginDt="
		    + lastLoginDt
		+ ",loginDt=" + loginDt
		    + ", shortShopUrl="
		    + shortShopUrl
		    + ", shopUrl="
		    + shopUrl
		    + ", longDesc="
		    + longDesc
		    + ", shortDesc="
		    + shortDesc
		    + ", publisherName="
		    + publisherName
		    + ", titleImgUrls="
		    + titleImgUrls
		    + ", forumYn="
		    + forumYn
		    + ", ratingAvg="
		    + ratingAvg
		    + ", appPrice="
		    + appPrice
		    + ", appCategoryTitle="
		    + appCategoryTitle
		    + ", point="
		    + point
		    + ", installAppMissionYn="
		+ installAppMissionYn
		+ ", lastUpdated="
		+ lastUpdated
		+ "]";
	}
}
