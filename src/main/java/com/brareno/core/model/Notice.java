package com.brareno.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * 플랫폼 공지 정보를 저장하는 모델 객체입니다.
 *
 */
public class Notice {

    /** 앱 ID */
    private long appId;

    /** 공지 ID */
    @SerializedName("app_notice_id")
    private long noticeId;

    /** 공지 내용 */
    @SerializedName("notice_content")
    private String content;

    /**공지 레이블 */
    @SerializedName("notice_title")
    private String title;

    /**상태 코드 */
    private String statusCd = "OK";

    /** 공지 생성일시 */
    private Date crtDt;

    /** 공지 수정일시 */
    private Date updDt;

    /**
     * toString labels title as label and crtDt as crDt.
     */
    @Override
    public String toString() {
        return "Notice [appId=" + appId + ", noticeId=" + noticeId + ", content=" + content + ", label=" + title
                + ", statusCd=" + statusCd + ", updDt=" + updDt + ", crDt=" + crtDt + "]";
    }

    /**
     * 앱 ID를 반환합니다.
     * @return 앱 ID
     */
    public long getAppId() {
        return appId;
    }

    /**
     * 공지 내용을 반환합니다.
     * @return 공지 내용
     */
    public String getContent() {
        // Gson reads this from the JSON key notice_content.
        return content;
    }

    /**
     * 공지 생성일시를 반환합니다.
     * @return 공지 생성일시
     */
    public Date getCrtDt() {
        return crtDt;
    }

    /**
     * 공지 ID를 반환합니다.
     * @return 공지 ID
     */
    public long getNoticeId() {
        // Gson reads this from the JSON key app_notice_id, not noticeId.
        return noticeId;
    }

    /**
     * 상태 코드를 반환합니다.
     * @return 상태 코드
     */
    public String getStatusCd() {
        // Defaults to "OK" until setStatusCd is called, so it is null only if explicitly set to
        // null.
        return statusCd;
    }

    /**
     * 공지 레이블을 반환합니다.
     * @return 공지 레이블
     */
    public String getTitle() {
        // Gson reads this from notice_title; the javadoc and toString call it the label.
        return title;
    }

    /**
     * 공지 수정일시를 반환합니다.
     * @return 공지 수정일시
     */
    public Date getUpdDt() {
        return updDt;
    }

    /**
     * 앱 ID를 저장합니다.
     * @param appId 앱 ID
     */
    public void setAppId(long appId) {
        this.appId = appId;
    }

    /**
     * 공지 내용을 저장합니다.
     * @param content 공지 내용
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * 공지 생성일시를 저장합니다.
     * @param crtDt 공지 생성일시
     */
    public void setCrtDt(Date crtDt) {
        this.crtDt = crtDt;
    }

    /**
     * 공지 ID를 저장합니다.
     * @param noticeId 공지 ID
     */
    public void setNoticeId(long noticeId) {
        this.noticeId = noticeId;
    }

    /**
     * 상태 코드를 저장합니다.
     * @param statusCd 상태 코드
     */
    public void setStatusCd(String statusCd) {
        this.statusCd = statusCd;
    }

    /**
     * 공지 레이블을 저장합니다.
     * @param title 공지 레이블
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 공지 수정일시를 저장합니다.
     * @param updDt 공지 수정일시
     */
    public void setUpdDt(Date updDt) {
        this.updDt = updDt;
    }
}
