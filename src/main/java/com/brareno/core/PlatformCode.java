package com.brareno.core;

/**
 * Platform of an external session (login through a partner platform).
 */
public enum PlatformCode {
	KAKAO, T_GAME_CENTER, DAUM, NAVER, BAND
}
