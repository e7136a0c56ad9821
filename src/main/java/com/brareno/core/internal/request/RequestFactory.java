/*
 * Declares the client's server API endpoints as shared static request descriptors, each pairing a
 * scheme, an HTTP method, a path, the expected response type and an auth mode. Every constant is
 * built during class initialization through newBasicURLRequest or, when the extra static flag is
 * needed, newBasicURLRequestExt. Both helpers take a Gson TypeToken of the JsonResult envelope and
 * pass its reflective Type to BasicJsonUrlRequest, so each constant's generic T names the payload
 * inside that envelope. Paths may hold {name} placeholders of the form that
 * RequestHelper.setPathVariables substitutes. Every constant here uses HTTPS, while the auth mode
 * varies between NO_AUTH, APP_AUTH and TOKEN_AUTH.
 */
package com.brareno.core.internal.request;

import static com.brareno.core.internal.request.RequestScheme.HTTPS;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.AreaItem;
import com.brareno.core.internal.model.ContactFriend;
import com.brareno.core.internal.model.ContactPagingList;
import com.brareno.core.internal.model.DeviceUsed;
import com.brareno.core.internal.model.LoginResult;
import com.brareno.core.internal.model.MyArea;
import com.brareno.core.internal.model.PayLimitResult;
import com.brareno.core.internal.model.PolicyStatus;
import com.brareno.core.internal.model.ProfileAll;
import com.brareno.core.internal.model.RegisterTokenResult;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.model.AuthInfo;
import com.brareno.core.model.District;
import com.brareno.core.model.Inspection;
import com.brareno.core.model.purchase.GoogleIAPRequest;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.core.model.purchase.IAPRequest;
import com.brareno.core.model.purchase.IAPResult;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Several constants are configured identically and differ only in name. LOGIN_BY_GUEST_SHARE and
 * LOGIN_BY_GAME_PLAY_ID both POST to /accounts/v3/global/login with APP_AUTH and a LoginResult
 * payload, and the two _TQ constants share /accounts/v3/global/login_dmq. They are still separate
 * objects, so editing one leaves its twin untouched. Placeholder names are matched literally:
 * BANNER_VOID and SET_POLICY_ADVERTISE use {appId}, while APP_INFO, GCM_REGISTER, PUSH_ALLOW and
 * the push group constants use {app_id}. The variables map must therefore use the exact spelling
 * that each path uses.
 */
public class RequestFactory {

    /**
     * Shared Boolean response token used by LOGOUT_WITH_GOOGLEPLAY, UNREGISTER_BY_SNS,
     * REVOKE_BY_SNS and LOGOUT_WITH_SNS; the other Boolean endpoints create their own identical
     * tokens. It must stay declared above those four constants, because static fields initialize
     * in textual order. A constant placed before it would receive a null token, and
     * newBasicURLRequest would throw while calling getType() during class initialization. The
     * empty anonymous subclass body is what lets Gson read the full JsonResult<Boolean> type at
     * runtime despite erasure.
     */
    static TypeToken<JsonResult<Boolean>> booleanToken = new TypeToken<JsonResult<Boolean>>() {
    };

    /**
     * 게스트로그인 (/accounts/v3/global/login)
     */
    public static final BasicJsonUrlRequest<LoginResult> LOGIN_BY_GUEST_SHARE = newBasicURLRequest(
            HTTPS, HttpMethod.POST, "/accounts/v3/global/login",
            new TypeToken<JsonResult<LoginResult>>() {
            }, ApiAuthType.APP_AUTH);

    /**
     * 게스트로그인 (/accounts/v3/global/login_dmq)
     */
    public static final BasicJsonUrlRequest<LoginResult> LOGIN_BY_GUEST_SHARE_TQ = newBasicURLRequest(
            HTTPS, HttpMethod.POST, "/accounts/v3/global/login_dmq",
            new TypeToken<JsonResult<LoginResult>>() {
            }, ApiAuthType.APP_AUTH);

    /**
     * 플레이아이디로 로그인. /accounts/v3/global/login
     */
    public static final BasicJsonUrlRequest<LoginResult> LOGIN_BY_GAME_PLAY_ID = newBasicURLRequest(
            HTTPS, HttpMethod.POST, "/accounts/v3/global/login",
            new TypeToken<JsonResult<LoginResult>>() {
            }, ApiAuthType.APP_AUTH);

    /**
     * 플레이아이디로 로그인. /accounts/v3/global/login_dmq
     */
    public static final BasicJsonUrlRequest<LoginResult> LOGIN_BY_GAME_PLAY_ID_TQ = newBasicURLRequest(
            HTTPS, HttpMethod.POST, "/accounts/v3/global/login_dmq",
            new TypeToken<JsonResult<LoginResult>>() {
            }, ApiAuthType.APP_AUTH);

    /**
     * 외부 서비스 프로바이더로 로그인.
     */
    public static final BasicJsonUrlRequest<LoginResult> LOGIN_BY_PROVIDER_SNS = newBasicURLRequest(
            HTTPS, HttpMethod.POST, "/accounts/v3/sns/login",
            new TypeToken<JsonResult<LoginResult>>() {
            },
            ApiAuthType.APP_AUTH);

    /**
     * Uses APP_AUTH, like the login constants, rather than TOKEN_AUTH, and its payload is decoded
     * as a plain String. The path has no placeholders, so it is sent exactly as written.
     */
    public static final BasicJsonUrlRequest<String> CHECK_OLD_MEMBERID = newBasicURLRequest(
            HTTPS,
            HttpMethod.POST,
            "/accounts/v3/global/authorize_pmang_dmq",
            new TypeToken<JsonResult<String>>() {
            }, ApiAuthType.APP_AUTH);

    /**
     * 푸시관련 그룹 설정
     */
    public static final BasicJsonUrlRequest<String> SET_PUSH_GROUP = newBasicURLRequest(
            HTTPS, HttpMethod.POST, "/pushgroup/{app_id}/{member_id}",
            new TypeToken<JsonResult<String>>() {
            }, ApiAuthType.APP_AUTH);

    /**
     * 푸시 그룹조회
     */
    public static final BasicJsonUrlRequest<JSONObject> GET_PUSH_GROUP = newBasicURLRequest(
            HTTPS, HttpMethod.GET, "/pushgroup/{app_id}/{member_id}",
            new TypeToken<JsonResult<JSONObject>>() {
            }, ApiAuthType.APP_AUTH);

    /**
     * 앱 infomation 호출
     */
    public static final BasicJsonUrlRequest<App> APP_INFO = newBasicURLRequest(
            HTTPS, HttpMethod.GET, "/apps/{app_id}",
            new TypeToken<JsonResult<App>>() {
            }, ApiAuthType.TOKEN_AUTH);

    /**
     * 시도 목록 리스트 조회
     */
    public static final BasicJsonUrlRequest<List<District>> MISC_LIST_COUNTY = newBasicURLRequest(
            HTTPS, HttpMethod.GET, "/miscs/areas",
            new TypeToken<JsonResult<List<District>>>() {
            }, ApiAuthType.NO_AUTH);

    /**
     * 구목록 리스트 조회
     */
    public static final BasicJsonUrlRequest<List<District>> MISC_LIST_DISTRICT = newBasicURLRequest(
            HTTPS, HttpMethod.GET, "/miscs/areas/{district_srl}",
            new TypeToken<JsonResult<List<District>>>() {
            }, ApiAuthType.NO_AUTH);

    /**
     * 구글계정 로그아웃
     */
    public static BasicJsonUrlRequest<Boolean> LOGOUT_WITH_GOOGLEPLAY = newBasicURLRequest(
            HTTPS, HttpMethod.POST, "/accounts/v3/global/logout",
            booleanToken, ApiAuthType.TOKEN_AUTH);

        /**
     * Sns계정 등록 해제
     */
    public static BasicJsonUrlRequest<Boolean> UNREGISTER_BY_SNS = newBasicURLRequest(
            HTTPS, HttpMethod.POST, "/accounts/v2/sns/1/unregister",
            booleanToken, ApiAuthType.TOKEN_AUTH);

    /**
     * Sns계정 권한 해제
     */
    public static BasicJsonUrlRequest<Boolean> REVOKE_BY_SNS = newBasicURLRequest(
            HTTPS, HttpMethod.POST, "/accounts/v2/sns/1/revoke",
            booleanToken, ApiAuthType.TOKEN_AUTH);


    /**
     * 외부 서비스 프로바이더 계정 충돌 체크
     */
    public static final BasicJsonUrlRequest<JsonObject> CONFLICT_WITH_CHECK = newBasicURLRequest(
            HTTPS, HttpMethod.POST, "/accounts/v3/sns/search/conflict",
            new TypeToken<JsonResult<JsonObject>>() {
            }, ApiAuthType.APP_AUTH);

    /**
     * Sns계정 로그아웃
     */
    public static BasicJsonUrlRequest<Boolean> LOGOUT_WITH_SNS = newBasicURLRequest(
            HTTPS, HttpMethod.POST, "/accounts/v2/sns/2/logout",
            booleanToken, ApiAuthType.TOKEN_AUTH);

    /**
     * 구글 IAP 1단계(v4) : 결제 전 결제 요청을 위한 payload 정보를 요청
     */
    public static final BasicJsonUrlRequest<GoogleIAPRequest> GOOG_IAP_GENERATE_PAYLOAD_V4 = newBasicURLRequest(HTTPS,
            HttpMethod.POST,
            "/global/pay/payload/market",
            new TypeToken<JsonResult<GoogleIAPRequest>>() {
            }, ApiAuthType.TOKEN_AUTH);

    /**
     * 구글 IAP 2단계(v4) : 결제 영수증 정보를 보내서 검증을 요청.
     */
    public static final BasicJsonUrlRequest<List<GoogleIAPResult>> GOOG_IAP_VERIFY_PURCHASE_V4 = newBasicURLRequest(HTTPS,
            HttpMethod.POST,
            "/global/pay/verify/market",
            new TypeToken<JsonResult<List<GoogleIAPResult>>>() {
            }, ApiAuthType.TOKEN_AUTH);

    /**
     * 구글 IAP 3단계 : 상품지급이 정상처리됨을 보내는 API
     */
    public static final BasicJsonUrlRequest<JSONObject> PAY_EFFECTUATE2 = newBasicURLRequest(
            HTTPS, HttpMethod.POST, "/global/pay/effectuate/market",
            new TypeToken<JsonResult<JSONObject>>() {
            }, ApiAuthType.TOKEN_AUTH);

    /**
     * 구글 IAP 4단계 : 해당 결제 건에 대한 처리가 모두 완료된 것을 알리기 위한 호출 입니다.
     */
    public static final BasicJsonUrlRequest<Boolean> FINISH_PURCHASE2 = newBasicURLRequest(HTTPS,
            HttpMethod.POST, "/global/pay/finish/market",
            new TypeToken<JsonResult<Boolean>>() {
            }, ApiAuthType.TOKEN_AUTH);

    /**
     * 구글 IAP 1단계(구버전) : 결제 전 결제 요청을 위한 payload 정보를 요청
     */
    public static final BasicJsonUrlRequest<GoogleIAPRequest> GOOG_IAP_GENERATE_PAYLOAD_V3 = newBasicURLRequest(
            HTTPS, HttpMethod.POST, "/market/v3/sid/{storeId}/payload",
            new TypeToken<JsonResult<GoogleIAPRequest>>() {
            }, ApiAuthType.TOKEN_AUTH);

    /**
     * 구글 IAP 2단계(구버전) : 결제 영수증 정보를 보내서 검증을 요청.
     */
    public static final BasicJsonUrlRequest<List<GoogleIAPResult>> GOOG_IAP_VERIFY_PURCHASE_V3 = newBasicURLRequest(
            HTTPS, HttpMethod.POST, "/market/v3/verify",
            new TypeToken<JsonResult<List<GoogleIAPResult>>>() {
            }, ApiAuthType.TOKEN_AUTH);

    /**
     * 구글 IAP 3단계(구버전) : 상품지급이 정상처리됨을 보내는 API
     */
    public static final BasicJsonUrlRequest<Boolean> FINISH_PURCHASE = newBasicURLRequest(HTTPS,
            HttpMethod.POST, "/market/v3/finish",
            new TypeToken<JsonResult<Boolean>>() {
            }, ApiAuthType.TOKEN_AUTH);

    /**
     * 인앱 배너 노출 기록
     */
    public static final BasicJsonUrlRequest<JsonObject> BANNER_VOID = newBasicURLRequest(HTTPS,
            HttpMethod.POST,
            "/routine/{appId}",
            new TypeToken<JsonResult<JsonObject>>() {
            }, ApiAuthType.NO_AUTH);

    /**
     * 인앱배너(routine) 게임별 다운로드
     */
    public static final BasicJsonUrlRequest<JsonObject> BANNER_ROUTINE = newBasicURLRequestExt(HTTPS,
            HttpMethod.GET,
            "/banner/routine",
            new TypeToken<JsonResult<JsonObject>>() {
            }, ApiAuthType.NO_AUTH, true);

    /**
     * 인앱배너 상세 정보
     */
    public static final BasicJsonUrlRequest<JsonObject> BANNER_DETAIL = newBasicURLRequestExt(HTTPS,
            HttpMethod.GET,
            "/banner/detail",
            new TypeToken<JsonResult<JsonObject>>() {
            }, ApiAuthType.NO_AUTH, true);

    /**
     * GCM 토큰 등록
     */
    public static final BasicJsonUrlRequest<RegisterTokenResult> GCM_REGISTER = newBasicURLRequest(HTTPS,
            HttpMethod.POST, "/gcm/{app_id}/register/2",
            new TypeToken<JsonResult<RegisterTokenResult>>() {
            }, ApiAuthType.TOKEN_AUTH);

    /**
     * 단말기 연락처를 친구로 전환
     */
    public static final BasicJsonUrlRequest<Long> CONTACTS_IMPORT = newBasicURLRequest(HTTPS,
            HttpMethod.POST, "/contact/import",
            new TypeToken<JsonResult<Long>>() {
            }, ApiAuthType.TOKEN_AUTH);

    /**
     * 단말 사용여부 조회
     */
    public static final BasicJsonUrlRequest<DeviceUsed> GET_DEVICE_USED = newBasicURLRequest(HTTPS,
            HttpMethod.POST, "/device/used/{version}",
            new TypeToken<JsonResult<DeviceUsed>>() {
            }, ApiAuthType.APP_AUTH);

    /**
     * 현재 계정의 정책동의 여부를 불러온다.
     */
    public static final BasicJsonUrlRequest<PolicyStatus> GET_POLICY_STATUS = newBasicURLRequest(HTTPS,
            HttpMethod.GET, "/eula/{version}/status",
            new TypeToken<JsonResult<PolicyStatus>>() {
            }, ApiAuthType.TOKEN_AUTH);

    /**
	 * 마케팅 수신동의 여부를 설정한다.
	 */
	public static final BasicJsonUrlRequest<Boolean> SET_POLICY_ADVERTISE = newBasicURLRequest(
			HTTPS, HttpMethod.POST, "/eula/{appId}/agree", new TypeToken<JsonResult<Boolean>>() {
	}, ApiAuthType.TOKEN_AUTH);


    /**
     * 루팅앱 목록 가져오는 request
     */
    public static final BasicJsonUrlRequest<List<String>> CRACK_TOOLS = newBasicURLRequestExt(HTTPS, HttpMethod
            .GET, "/resource/rooting_app.json",
            new TypeToken<JsonResult<List<String>>>() {
            }, ApiAuthType.NO_AUTH, true);

    /**
     * 페이 제한 호출
     */
    public static final BasicJsonUrlRequest<PayLimitResult> GET_PAY_LIMIT = newBasicURLRequest(HTTPS,
            HttpMethod.POST, "/pay/paylimit",
            new TypeToken<JsonResult<PayLimitResult>>() {
            }, ApiAuthType.TOKEN_AUTH);

    /**
     * Identical to GET_PAY_LIMIT in method, auth mode and result type. Only the path differs,
     * /pay/ci_paylimit instead of /pay/paylimit, so callers receive a PayLimitResult from both and
     * can handle them the same way.
     */
    public static final BasicJsonUrlRequest<PayLimitResult> GET_CI_PAY_LIMIT = newBasicURLRequest(HTTPS,
            HttpMethod.POST, "/pay/ci_paylimit",
            new TypeToken<JsonResult<PayLimitResult>>() {
            }, ApiAuthType.TOKEN_AUTH);

    /**
     * Not to be confused with PAY_EFFECTUATE2. This one posts to /pay/effectuate and decodes its
     * payload as a String, while PAY_EFFECTUATE2 posts to /global/pay/effectuate/market and yields
     * a JSONObject. Changing either type parameter changes the type that every caller of that
     * constant receives.
     */
    public static final BasicJsonUrlRequest<String> PAY_EFFECTUATE = newBasicURLRequest(HTTPS,
            HttpMethod.POST, "/pay/effectuate",
            new TypeToken<JsonResult<String>>() {
            }, ApiAuthType.TOKEN_AUTH);

    /**
     * 리퍼러 저장.
     */
    public static final BasicJsonUrlRequest<String> SAVE_REFERRER = newBasicURLRequest(HTTPS,
            HttpMethod.POST, "/referrer/save",
            new TypeToken<JsonResult<String>>() {
            }, ApiAuthType.APP_AUTH);

    /**
     * A GET with TOKEN_AUTH whose payload decodes into AuthInfo from the public model package,
     * unlike internal model types such as LoginResult or ProfileAll.
     */
    public static final BasicJsonUrlRequest<AuthInfo> GET_AUTH_INFO = newBasicURLRequest(HTTPS,
            HttpMethod.GET, "/members/pmang/authids",
            new TypeToken<JsonResult<AuthInfo>>() {
            }, ApiAuthType.TOKEN_AUTH);

    /**
     * The {app_id} segment is filled when the path is resolved, so the variables map must carry an
     * entry under exactly that key. When setPathVariables is called with removeQueries true, it
     * also removes that entry from the map once it has been substituted.
     */
    public static final BasicJsonUrlRequest<String> PUSH_ALLOW = newBasicURLRequest(HTTPS,
            HttpMethod.POST, "/gcm/{app_id}/setAllow",
            new TypeToken<JsonResult<String>>() {
            }, ApiAuthType.TOKEN_AUTH);

    /**
     * /members/profile/selectAll
     * 사용자 상세 정보 조회하기
     */
    public static final BasicJsonUrlRequest<ProfileAll> GET_PROFILE_ALL = newBasicURLRequest(HTTPS,
            HttpMethod.GET, "/members/profile/selectAll",
            new TypeToken<JsonResult<ProfileAll>>() {
            }, ApiAuthType.TOKEN_AUTH);

    /**
     * /members/profile/nickname/select
     * 사용자 닉네임 정보 조회하기
     */
    public static final BasicJsonUrlRequest<HashMap<String, String>> GET_PROFILE_NICKNAME = newBasicURLRequest(HTTPS,
            HttpMethod.GET, "/members/profile/nickname/select",
            new TypeToken<JsonResult<HashMap<String, String>>>() {
            }, ApiAuthType.TOKEN_AUTH);

    /**
     * /members/profile/nickname/update
     * 사용자 닉네임 업데이트 하기
     */
    public static final BasicJsonUrlRequest<Boolean> SET_PROFILE_NICKNAME = newBasicURLRequest(HTTPS,
            HttpMethod.POST, "/members/profile/nickname/update",
            new TypeToken<JsonResult<Boolean>>() {
            }, ApiAuthType.TOKEN_AUTH);

    /**
     * /members/profile/gender/select
     * 사용자 성별 정보 조회하기
     */
    public static final BasicJsonUrlRequest<HashMap<String, String>> GET_PROFILE_GENDER = newBasicURLRequest(HTTPS,
            HttpMethod.GET, "/members/profile/gender/select",
            new TypeToken<JsonResult<HashMap<String, String>>>() {
            }, ApiAuthType.TOKEN_AUTH);

    /**
     * /members/profile/gender/update
     * 사용자 성별 정보 갱신하기
     */
    public static final BasicJsonUrlRequest<Boolean> SET_PROFILE_GENDER = newBasicURLRequest(HTTPS,
            HttpMethod.POST, "/members/profile/gender/update",
            new TypeToken<JsonResult<Boolean>>() {
            },
            ApiAuthType.TOKEN_AUTH);

    /**
     * /members/profile/geo/select
     * 사용자 지역정보 조회하기
     */
    public static final BasicJsonUrlRequest<MyArea> GET_PROFILE_AREA = newBasicURLRequest(HTTPS,
            HttpMethod.GET, "/members/profile/geo/select",
            new TypeToken<JsonResult<MyArea>>() {
            },
            ApiAuthType.TOKEN_AUTH);

    /**
     * /members/profile/geo/update
     * 사용자 지역정보 갱신하기
     */
    public static final BasicJsonUrlRequest<Boolean> SET_PROFILE_AREA = newBasicURLRequest(HTTPS,
            HttpMethod.POST, "/members/profile/geo/update",
            new TypeToken<JsonResult<Boolean>>() {
            },
            ApiAuthType.TOKEN_AUTH);

    /**
     * /members/profile/geo/list
     * 지역정보 리스트 조회하기
     */
    public static final BasicJsonUrlRequest<List<AreaItem>> LIST_PROFILE_AREA = newBasicURLRequest(HTTPS,
            HttpMethod.GET, "/members/profile/geo/list",
            new TypeToken<JsonResult<List<AreaItem>>>() {
            },
            ApiAuthType.TOKEN_AUTH);

    /**
     * 프로필 이미지
     */
    public static final BasicJsonUrlRequest<List<String>> GET_PROFILE_IMAGES = newBasicURLRequest(HTTPS,
            HttpMethod.GET, "/members/profile/imgs",
            new TypeToken<JsonResult<List<String>>>() {
            },
            ApiAuthType.APP_AUTH);

    /**
     * /members/profile/img/url
     * 프로필 이미지 변경 하기
     */
    public static final BasicJsonUrlRequest<Boolean> SET_PROFILE_IMAGE = newBasicURLRequest(HTTPS,
            HttpMethod.POST, "/members/profile/img/url",
            new TypeToken<JsonResult<Boolean>>() {
            },
            ApiAuthType.TOKEN_AUTH);

    /**
     * 친구리스트 조회 (/contact/friends/listAll)
     */
    public static final BasicJsonUrlRequest<ContactPagingList<ContactFriend>> LIST_FRIEND_ALL = newBasicURLRequest(
            HTTPS, HttpMethod.POST, "/contact/friends/listAll",
            new TypeToken<JsonResult<ContactPagingList<ContactFriend>>>() {
            }, ApiAuthType.TOKEN_AUTH);

    /**
     * /contact/friends/{member_id}/setBlock
     * 친구 차단하기/풀기
     */
    public static final BasicJsonUrlRequest<Boolean> SET_BLOCK = newBasicURLRequest(HTTPS,
            HttpMethod.GET, "/contact/friends/{member_id}/setBlock",
            new TypeToken<JsonResult<Boolean>>() {
            }, ApiAuthType.TOKEN_AUTH);

    /**
     * 특정 Udid 연락처를 서버에 등록
     */
    public static final BasicJsonUrlRequest<String> REGISTER_PHONE_CONTACT = newBasicURLRequest(HTTPS,
            HttpMethod.POST, "/contact/phone/register/udid",
            new TypeToken<JsonResult<String>>() {
            }, ApiAuthType.TOKEN_AUTH);

    /**
     * 삭제된 친구 복원
     */
    public static final BasicJsonUrlRequest<String> RESTORE_FRIENDS_CONTACT = newBasicURLRequest(HTTPS,
            HttpMethod.POST, "/contact/friends/restore",
            new TypeToken<JsonResult<String>>() {
            }, ApiAuthType.TOKEN_AUTH);

    /**
     * SNS 타입에 해당하는 친구들 모두 삭제
     */
    public static final BasicJsonUrlRequest<String> DELETE_FRIENDS_BY_TYPE = newBasicURLRequest(HTTPS,
            HttpMethod.POST, "/friends/delete",
            new TypeToken<JsonResult<String>>() {
            }, ApiAuthType.TOKEN_AUTH);

    /**
     * 앱 계정 정보를 저장하는 API
     */
    public static final BasicJsonUrlRequest<Boolean> SET_MEMBER_ANALYTICS = newBasicURLRequest(HTTPS,
            HttpMethod.POST, "/members/analytics",
            new TypeToken<JsonResult<Boolean>>() {
            }, ApiAuthType.TOKEN_AUTH);

    /**
     * 점검 상태 조회
     */
    public static final BasicJsonUrlRequest<Inspection> CHECK_INSPECTION = newBasicURLRequestExt(HTTPS,
            HttpMethod.GET, "/inspection/status.json",
            new TypeToken<JsonResult<Inspection>>() {
            }, ApiAuthType.NO_AUTH, true);

    /**
     * Decodes the same List<IAPResult> payload as ONESTORE_VERIFY_AFTER_PAYMENT but posts to
     * /onestore/verify rather than /global/pay/verify/ONESTORE. The upper-case ONESTORE segment in
     * that other path is sent exactly as written.
     */
    public static final BasicJsonUrlRequest<List<IAPResult>> ONESTORE_VERIFY = newBasicURLRequest(HTTPS,
            HttpMethod.POST, "/onestore/verify",
            new TypeToken<JsonResult<List<IAPResult>>>() {
            }, ApiAuthType.TOKEN_AUTH);

    /**
     * 원스토어 IAP 1단계 : 결제 전 결제 요청을 위한 payload 정보를 요청
     */
    public static final BasicJsonUrlRequest<IAPRequest> ONESTORE_PAYLOAD = newBasicURLRequest(HTTPS,
            HttpMethod.POST, "/global/pay/payload/onestore",
            new TypeToken<JsonResult<IAPRequest>>() {
            }, ApiAuthType.TOKEN_AUTH);

    /**
     * 원스토어 IAP 2단계 : 결제 영수증 정보를 보내서 검증을 요청.
     */
    public static final BasicJsonUrlRequest<List<IAPResult>> ONESTORE_VERIFY_AFTER_PAYMENT = newBasicURLRequest(HTTPS,
            HttpMethod.POST, "/global/pay/verify/ONESTORE",
            new TypeToken<JsonResult<List<IAPResult>>>() {
            }, ApiAuthType.TOKEN_AUTH);

    /**
     * Taking a TypeToken of JsonResult<T> instead of a Class ties the constant's T to the token at
     * compile time and keeps the nested generic arguments that erasure would drop. For
     * MISC_LIST_COUNTY, getType() yields the full JsonResult<List<District>> type, whereas a Class
     * could only express JsonResult. A token whose inner type does not match the declared constant
     * type will not compile. The token must be non-null, since getType() is called on it
     * immediately.
     */
    static <T> BasicJsonUrlRequest<T> newBasicURLRequest(RequestScheme scheme,
                                                         HttpMethod method,
                                                         String path,
                                                         TypeToken<JsonResult<T>> responseType,
                                                         ApiAuthType authType) {
        // The Type handed over is the whole envelope, not T alone; APP_INFO, for example, passes
        // JsonResult<App>. This five-argument constructor takes no static flag, so the flag keeps
        // whatever default BasicJsonUrlRequest sets.
        return new BasicJsonUrlRequest<T>(scheme, method, path, responseType.getType(), authType);
    }

    /**
     * Same as newBasicURLRequest plus the isStatic flag. Every caller here passes true together
     * with NO_AUTH and GET: BANNER_ROUTINE, BANNER_DETAIL, CRACK_TOOLS and CHECK_INSPECTION. What
     * the flag changes is decided inside BasicJsonUrlRequest.
     */
    static <T> BasicJsonUrlRequest<T> newBasicURLRequestExt(RequestScheme scheme,
                                                            HttpMethod method,
                                                            String path,
                                                            TypeToken<JsonResult<T>> responseType,
                                                            ApiAuthType authType,
                                                            boolean isStatic) {
        // Forwards the flag unchanged as the sixth constructor argument, with the response Type
        // derived the same way as in newBasicURLRequest.
        return new BasicJsonUrlRequest<T>(scheme, method, path, responseType.getType(), authType, isStatic);
    }
}
