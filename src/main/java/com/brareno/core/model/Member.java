package com.brareno.core.model;

import com.google.gson.JsonObject;
import com.brareno.core.internal.model.OptionProfile;
import com.brareno.core.internal.util.PPLog;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * 플랫폼 회원 정보를 저장하는 모델 객체입니다.
 *
 */
public class Member extends BasicMember implements Cloneable {
	private static final long serialVersionUID = 8787167787090486601L;

	/** 이메일 주소 */
	private String email;

	/** 이메일 주소 인증 여부 */
	private YN isEmailAuth;

	/** 최근 사용앱 ID */
	private int recentAppId;

	/** 성인 인증 여부 */
	private YN adultAuthYn;

	/** 최근 사용앱 이름 */
	private String recentAppTitle;

	/** 최종 앱 로그인 일시 */
	private Date recentLoginDt;

	/** 성인 인증 일시 */
	private Date adultAuthDt;

	/** 상태 메시지 */
	private String feeling;

	/** 부가정보 */
	private JsonObject extraInfos;

	/** 익명 플래그 */
	private YN anonymousYn;

    /** 대화상대찾기 허용 구분 코드 */
	private String friendAcceptCd;

    /** 플랫폼 사용자 옵션 */
	private OptionProfile options;

    /** 회원 가입시 사용한 SNS 종류 */
	private String regPath;

    /** 마지막 쪽지수신 일시 */
	private Date lastMsgDt;

	/**
	 * Copies every field declared by c itself, not inherited ones, from this into member by
	 * reference. A non-null Date gets a copy of its own.
	 */
	@SuppressWarnings("rawtypes")
	private void setField(Class c, Member member) {
		Field[] fields = c.getDeclaredFields();
		for (Field f : fields) {
			// extraInfos is assigned directly in clone(). serialVersionUID is static final, so
			// setting it would throw.
			if(f.getName().equals("extraInfos") || f.getName().equals("serialVersionUID")) {
				continue;
			}
			// Each field is copied in its own try, so one failure is logged and skipped and the
			// clone is left partly filled.
			try {
				if(f.getType().equals(Date.class) && f.get(this) != null) {
					f.set(member, new Date(((Date)(f.get(this))).getTime()));
					continue;
				}
				// NOTE Date가 실패해도 다른 field에 대해서는 시도해야 함.
				f.set(member,(f.get(this)));
			} catch(Exception e) {
    			PPLog.w("pplus", "set member field in clone failed:", e);
    		}
		}
	}

    /**
     * 성인 인증 일시를 반환합니다.
     * @return 성인 인증 일시
     */
    public Date getAdultAuthDt() {
		return adultAuthDt;
	}

    /**
     * 성인 인증 여부를 반환합니다.
     * @return 성인 인증 여부
     */
    public YN getAdultAuthYn() {
		return adultAuthYn;
	}

    /**
     * 익명 플래그를 반환합니다.
     * @return 익명 플래그
     */
    public YN getAnonymousYn() {
		return anonymousYn;
	}

    /**
     * 이메일 주소를 반환합니다.
     * @return 이메일 주소
     */
    public String getEmail() {
		return email;
	}

    /**
     * 부가 정보를 반환합니다.
     * @return 부가 정보
     */
    public JsonObject getExtraInfos() {
		return extraInfos;
	}

    /**
     * 상태 메시지를 반환합니다.
     * @return 상태 메시지
     */
    public String getFeeling() {
		return feeling;
	}

    /**
     * 이메일 인증 여부를 반환합니다.
     * @return 이메일 인증 여부
     */
    public YN getIsEmailAuth() {
		return isEmailAuth;
	}

    /**
     * 마지막 쪽지 수신 일시를 반환합니다.
     * @return 마지막 쪽지 수신 일시
     */
    public Date getLastMsgDt() {
		return lastMsgDt;
	}

    /**
     * 플랫폼 사용자 옵션을 반환합니다.
     * @return 플랫폼 사용자 옵션
     */
    public OptionProfile getOptions() {
		return options;
	}

	/**
	 * @return recentAppId
	 */
	public int getRecentAppId() {
		return recentAppId;
	}

    /**
     * 최근 사용앱 이름을 반환합니다.
     * @return 최근 사용앱 이름
     */
    public String getRecentAppTitle() {
		return recentAppTitle;
	}

    /**
     * 최종 앱 로그인 일시를 반환합니다.
     * @return 최종 앱 로그인 일시
     */
    public Date getRecentLoginDt() {
		return recentLoginDt;
	}

    /**
     * 회원 가입시 사용한 SNS 종류를 반환합니다.
     * @return 회원 가입시 사용한 SNS 종류
     */
    public String getRegPath() {
		return regPath;
	}

    /**
     * 성인 인증 여부를 저장합니다.
     * @param adultAuthYn 성인 인증 여부
     */
    public void setAdultAuthYn(YN adultAuthYn) {
		this.adultAuthYn = adultAuthYn;
	}

    /**
     * 이메일 주소를 저장합니다.
     * @param email 이메일 주소
     */
    public void setEmail(String email) {
		this.email = email;
	}

    /**
     * 부가 정보를 저장합니다.
     * @param extraInfos 부가 정보
     */
    public void setExtraInfos(JsonObject extraInfos) {
		this.extraInfos = extraInfos;
	}

    /**
     * 상태 메시지를 저장합니다.
     * @param feeling 상태 메시지
     */
    public void setFeeling(String feeling) {
		this.feeling = feeling;
	}

	@Override
	public String toString() {
		return "Member [email=" + email + ", isEmailAuth=" + isEmailAuth + ", recentAppId=" + recentAppId + ", lastMsgDt="
				+ lastMsgDt + ", adultAuthYn=" + adultAuthYn + ", recentAppTitle=" + recentAppTitle + ", recentLoginDt="
				+ recentLoginDt + ", adultAuthDt=" + adultAuthDt + ", feeling=" + feeling + ", extraInfos="
				+ extraInfos + ", anonymousYn=" + anonymousYn + ", friendAcceptCd=" + friendAcceptCd + ", options="
				+ options + ", regPath=" + regPath + "]";
	}

	@Override
    /**
     * @return clone member
     */
	public Member clone() {
		Member m = new Member();
		if (extraInfos != null) {
			m.extraInfos = extraInfos;
		}
		// Both classes must be passed because getDeclaredFields returns only a class's own fields;
		// fields of any further superclass are not copied.
		setField(Member.class, m);
		setField(BasicMember.class, m);
		return m;
	}
}
