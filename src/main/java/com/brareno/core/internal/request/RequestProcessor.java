/*
 * Builds and sends HTTP requests described by UrlRequest objects and turns their responses into
 * results. Each RequestProcessor is bound to one ApiHost at construction. execV2 adds device,
 * locale and app parameters, moves User-Agent into the headers, gets the URI from generateApiUri
 * (or parses it directly for file downloads) and adds auth headers before calling the shared
 * PPHttpClient. execExternal skips host, auth and device handling. In both, the request's handler
 * produces the raw response and handleResponse converts it.
 */
package com.brareno.core.internal.request;

import android.net.Uri;
import android.text.TextUtils;

import com.brareno.core.PPConfig;
import com.brareno.base.exception.PPException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;

import java.util.Map;

import lombok.SneakyThrows;

public class RequestProcessor {

    /**
     * Keys for parameters and headers: execV2 puts device_cd, local_cd and app_id into the
     * parameters, and access_token, cp-ud and pp-imei into the headers.
     */
    public final static String PARAM_ACCESS_TOKEN = "access_token";
    public final static String PARAM_APP_ID = "app_id";
    public final static String PARAM_APP_KEY = "app_key";
    public final static String PARAM_APP_SECRET = "app_secret";
    public final static String PARAM_DEVICE_CD = "device_cd";
    public final static String PARAM_DEVICE_CD_VAL = "ANDROID";
    public final static String PARAM_LOCAL_CD = "local_cd";
    public final static String PARAM_LOCALE = "locale";

    public final static String PARAM_USER_AGENT = "User-Agent";
    public final static String PARAM_SECURE_ID = "cp-ud";
    public final static String PARAM_PACKET_UD = "pp-ud";
    public final static String PARAM_PACKET_FP = "fp";
    public final static String PARAM_PACKET_VER = "ver";
    public final static String PARAM_PACKET_TS = "ts";
    public final static String PARAM_IMEI = "pp-imei";
    private final static String API_VERSION = "4";

    /**
     * Per-server address data: a host, a static host used when isStaticRequest is true, a path
     * prefix and a port. The fields are public and mutable, and each constant is a single instance
     * shared by every RequestProcessor in the process.
     */
    public enum ApiHost {

        DEV("dev.service.example", "dev.service.example", "", 80),
        QA("qa.service.example", "qa.static.service.example", "", 80),
        REAL("service.example", "static.service.example", "", 80),
        NEON_QA("qa-www.gameapi.example/api", "qa.www.gameapi.example/api", "", 80),
        NEON_RDY("rdy-www.gameapi.example/api", "rdy.www.gameapi.example/api", "", 80),
        NEON_REAL("www.gameapi.example/api", "www.gameapi.example/api", "", 80);

        public String host;
        public String urlPrefix;
        public String staticHost;
        public int port;

        private ApiHost(String host, String urlPrefix) {
            this.host = host;
            this.staticHost = host;
            this.urlPrefix = urlPrefix;
            this.port = 80;
        }

        private ApiHost(String host, String staticHost, String urlPrefix, int port) {
            this.host = host;
            this.staticHost = staticHost;
            this.urlPrefix = urlPrefix;
            this.port = port;
        }

        /**
         * Each listed ApiServer case maps to the constant of the same name, so QA gives
         * ApiHost.QA; any other value falls to REAL. A null apiServer throws NullPointerException
         * from the switch.
         */
        public static ApiHost getHostByApiServer(PPConfig.ApiServer apiServer){
            switch (apiServer) {
                case DEV:
                    return DEV;
                case QA:
                    return QA;
                case REAL:
                    return REAL;
                case NEON_QA:
                    return NEON_QA;
                case NEON_RDY:
                    return NEON_RDY;
                case NEON_REAL:
                    return NEON_REAL;
                default:
                    return REAL;
            }
        }

        // Only the DEV host can be overridden
        public void setApiHost(PPConfig.ApiServer apiServer, String host , String urlPrefix, int port) {
            // Because DEV is one shared constant, new values here also reach every
            // RequestProcessor already using DEV.
            if (apiServer == PPConfig.ApiServer.DEV) {
                this.host = host;
                this.staticHost = host;
                this.urlPrefix = urlPrefix;
                this.port = port;
            }
        }

        private ApiHost(String host, String urlPrefix, int port) {
            this.host = host;
            this.staticHost = host;
            this.urlPrefix = urlPrefix;
            this.port = port;
        }

    }
    /**
     * Set once per instance; generateApiUri compares it with the constants to choose its branch.
     */
    private final ApiHost hostInfo;

    public RequestProcessor(PPConfig.ApiServer apiServer) {
        this.hostInfo = ApiHost.getHostByApiServer(apiServer);
    }

    /**
     * Rewrites the shared DEV constant and uses it, with the static host equal to the host.
     * Example: host h, prefix /api, port 8080 makes generateApiUri use authority h:8080 and a path
     * of /api plus the raw URL.
     */
    public RequestProcessor(String host , String urlPrefix, int port ) {
        this.hostInfo = ApiHost.getHostByApiServer(PPConfig.ApiServer.DEV);
        this.hostInfo.setApiHost(PPConfig.ApiServer.DEV, host, urlPrefix, port);
    }

    /**
     * For requests whose raw URL already names the target: no host, auth header or device
     * parameters are added. reqParam is copied, so removing User-Agent leaves the caller's map
     * unchanged. A null response, or one whose toString is empty, returns null without calling
     * handleResponse.
     */
    @SneakyThrows
    public <Result, Response> Result execExternal(UrlRequest<Result, Response> req,
                                                  Map<String, Object> reqParam) {
        Map<String, Object> paramMap = reqParam == null ? Util.<String, Object>newMap() : Util
                .copyMap(reqParam);
        Map<String, Object> headerMap = Util.newMap();
        // User-Agent is taken out of paramMap before the URI is built, so that execute gets it as
        // a header rather than as a parameter.
        if (paramMap != null && paramMap.containsKey(RequestProcessor.PARAM_USER_AGENT)) {
            String userAgent = (String) paramMap.get(RequestProcessor.PARAM_USER_AGENT);
            paramMap.remove(RequestProcessor.PARAM_USER_AGENT);
            headerMap.put(RequestProcessor.PARAM_USER_AGENT, userAgent);
        }
        Uri.Builder builder = new Uri.Builder();

        // Only the path is set, so the Uri holds whatever the raw URL supplies once its
        // placeholders are filled from paramMap, plus any query.
        builder.encodedPath(RequestHelper.setPathVariables(req.getRawUrl(), paramMap, true));

        // Composite requests build their own parameters from paramMap and get no query string. For
        // other GET requests each entry becomes a query pair, with null as an empty string:
        // {page=2, q=null} gives page=2&q=. paramMap is passed to execute either way.
        if (req instanceof CompositeUrlRequest) {
            ((CompositeUrlRequest) req).makeCompositeReqParam(paramMap);
        } else if (paramMap != null && req.getMethod() == HttpMethod.GET) {
            for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry
                        .getValue().toString());
            }
        }

        Uri uri = builder.build();

        if (uri == null) {
            PPLog.e("pplus_network", "fail to generate uri! ");
            throw new PPException("fail to generate request uri!");
        }

        headerMap.put("Content-Type", "application/json");

        Response response = PPHttpClient.getClient().execute(uri, headerMap, paramMap, req.getRequestHandler());

        if(response == null || TextUtils.isEmpty(response.toString())) {
            return null;
        }

        return req.handleResponse(response);
    }


    /**
     * Main API path. Order matters: defaults go into the copy before User-Agent is removed and
     * before generateApiUri reads the map. As a result, device_cd, local_cd and app_id reach both
     * the GET query and the parameters given to execute.
     */
    @SneakyThrows
    public <Result, Response> Result execV2(UrlRequest<Result, Response> req,
                                                  Map<String, Object> reqParam) {
        Map<String, Object> paramMap = reqParam == null ? Util.<String, Object>newMap() : Util
                .copyMap(reqParam);

        // put overwrites any device_cd or local_cd the caller gave. app_id below is added only
        // when missing, so a caller's app_id wins.
        if(!req.isExternalRequest()){
            paramMap.put(PARAM_DEVICE_CD, PARAM_DEVICE_CD_VAL);
            paramMap.put(PARAM_LOCAL_CD, Util.getLocaleCode().name());
        }

        if(req.getAuthType() == ApiAuthType.APP_AUTH){
            if(!paramMap.containsKey(PARAM_APP_ID)){
                paramMap.put(PARAM_APP_ID, PPCore.getInstance().getConfig().appId);
            }
        }

        Map<String, Object> headerMap = Util.newMap();

        if (paramMap != null && paramMap.containsKey(RequestProcessor.PARAM_USER_AGENT)) {
            String userAgent = (String) paramMap.get(RequestProcessor.PARAM_USER_AGENT);
            paramMap.remove(RequestProcessor.PARAM_USER_AGENT);
            headerMap.put(RequestProcessor.PARAM_USER_AGENT, userAgent);
        }

        Uri uri;

        // File downloads skip host selection: the raw URL is parsed as a full address, and no
        // query is built from paramMap.
        if(req instanceof UrlFileGetRequest){
            uri = Uri.parse(req.getRawUrl());
        }else{
            uri = generateApiUri(hostInfo, req, paramMap);
            PPLog.e(uri.toString());
        }

        if (uri == null) {
            PPLog.e("pplus_network", "fail to generate uri! req:" + req);
            throw new PPException("fail to generate request uri!");
        }

        // TOKEN_AUTH sends the current access token. APP_AUTH sends an empty pp-imei plus every
        // config entry except app_key. Other auth types add no auth header.
        if (req.getAuthType() == ApiAuthType.TOKEN_AUTH) {
            headerMap.put(RequestProcessor.PARAM_ACCESS_TOKEN, PPCore.getInstance().getAccessToken());
        } else if (req.getAuthType() == ApiAuthType.APP_AUTH) {
            headerMap.put(PARAM_IMEI, "");

            Map<String, String> configMap =  PPCore.getInstance().getConfig().toMap();
            for(Map.Entry<String , String> appInfo : configMap.entrySet()){
                if(!appInfo.getKey().equals(RequestProcessor.PARAM_APP_KEY)) {
                    headerMap.put(appInfo.getKey(), appInfo.getValue());
                }
            }
        }

        // Only CustomUrlRequest gets cp-ud, the value Util.getSaltSecureId computes from the app
        // context.
        if (req instanceof CustomUrlRequest) {
            headerMap.put(PARAM_SECURE_ID, Util.getSaltSecureId(PPCore.getInstance().getCtx()));
        }

        Response response = PPHttpClient.getClient().execute(uri, headerMap, paramMap, req.getRequestHandler());

        // Unlike execExternal, there is no empty-response check here. handleResponse gets whatever
        // execute returns.
        return req.handleResponse(response);
    }

    /**
     * Branches are tested in order, so earlier ones win: DEV, then fixed NEON_QA and NEON_REAL
     * routes, then the isDsa override, then the default. The branch is chosen by this.hostInfo,
     * while the DEV and default branches read host, prefix and port from the hostInfo argument.
     */
    public Uri generateApiUri(ApiHost hostInfo, UrlRequest<?, ?> req,
                               Map<String, ? super Object> reqParam) {
        Uri.Builder builder = new Uri.Builder();


        // DEV puts the port in the authority, e.g. host h with port 80 gives h:80. The scheme is
        // fixed here rather than taken from the request.
        if(ApiHost.DEV == this.hostInfo){
            builder.scheme("HTTP");
            builder.encodedAuthority(req.isStaticRequest() ? hostInfo.staticHost + ":" + hostInfo.port : hostInfo.host + ":" + hostInfo.port);
            builder.encodedPath(hostInfo.urlPrefix + RequestHelper.setPathVariables(req.getRawUrl(), reqParam, true));

        } else if(ApiHost.NEON_QA == this.hostInfo && req.getRawUrl().equals("/gcm/{app_id}/register/2")) {

            // The gcm register and eula agree routes go to the global host when isDsa is set and
            // to the regular host otherwise. The whole absolute URL is placed in the path, with no
            // scheme or authority set.
            if(PPCore.getInstance().getConfig().optionalConfig.isDsa) {
                builder.encodedPath("https://qa-global.gameapi.example/api" + RequestHelper.setPathVariables(req.getRawUrl(), reqParam, true));
            }else{
                builder.encodedPath("https://qa-www.gameapi.example/api" + RequestHelper.setPathVariables(req.getRawUrl(), reqParam, true));
            }

        } else if(ApiHost.NEON_REAL == this.hostInfo && req.getRawUrl().equals("/gcm/{app_id}/register/2")) {

            if(PPCore.getInstance().getConfig().optionalConfig.isDsa) {
                builder.encodedPath("https://global.gameapi.example/api" + RequestHelper.setPathVariables(req.getRawUrl(), reqParam, true));
            }else{
                builder.encodedPath("https://www.gameapi.example/api" + RequestHelper.setPathVariables(req.getRawUrl(), reqParam, true));
            }

        } else if(ApiHost.NEON_QA == this.hostInfo && req.getRawUrl().equals("/eula/{appId}/agree")){
            if(PPCore.getInstance().getConfig().optionalConfig.isDsa) {
                builder.encodedPath("https://qa-global.gameapi.example/api" + RequestHelper.setPathVariables(req.getRawUrl(), reqParam, true));
            }else{
                builder.encodedPath("https://qa-www.gameapi.example/api" + RequestHelper.setPathVariables(req.getRawUrl(), reqParam, true));
            }

        }else if(ApiHost.NEON_REAL == this.hostInfo && req.getRawUrl().equals("/eula/{appId}/agree")){
            if(PPCore.getInstance().getConfig().optionalConfig.isDsa) {
                builder.encodedPath("https://global.gameapi.example/api" + RequestHelper.setPathVariables(req.getRawUrl(), reqParam, true));
            }else{
                builder.encodedPath("https://www.gameapi.example/api" + RequestHelper.setPathVariables(req.getRawUrl(), reqParam, true));
            }

        }else if(ApiHost.NEON_QA == this.hostInfo && req.getRawUrl().equals("/banner/routine")){
            // Banner routine and detail map to fixed file addresses that ignore the raw URL and
            // path variables.
            builder.encodedPath("https://qa-files.cdn.example/routine/routine");

        }else if(ApiHost.NEON_REAL == this.hostInfo && req.getRawUrl().equals("/banner/routine")){
            builder.encodedPath("https://files.cdn.example/routine/routine");

        } else if(ApiHost.NEON_QA == this.hostInfo && req.getRawUrl().equals("/banner/detail")){
            builder.encodedPath("https://qa-files.cdn.example/routine/detail");

        }else if(ApiHost.NEON_REAL == this.hostInfo && req.getRawUrl().equals("/banner/detail")){
            builder.encodedPath("https://files.cdn.example/routine/detail");

        }else if(PPCore.getInstance().getConfig().optionalConfig.isDsa) {
            // Reached by every other request when isDsa is set and the host is not DEV. NEON_REAL
            // goes to the production global host; every other host, including REAL and NEON_RDY,
            // goes to the QA global host.
            if(ApiHost.NEON_REAL == this.hostInfo){
                builder.encodedPath("https://global.gameapi.example/api"+RequestHelper.setPathVariables(req.getRawUrl(), reqParam, true));
            }else {
                builder.encodedPath("https://qa-global.gameapi.example/api" + RequestHelper.setPathVariables(req.getRawUrl(), reqParam, true));
            }
        } else {
            // The scheme is the RequestScheme constant's name. The authority is the static host or
            // the API host, with no port. The path is urlPrefix plus the substituted raw URL.
            builder.scheme(req.getScheme().name());
            builder.encodedAuthority(req.isStaticRequest() ? hostInfo.staticHost : hostInfo.host);
            builder.encodedPath(hostInfo.urlPrefix + RequestHelper.setPathVariables(req.getRawUrl(), reqParam, true));
        }


        // Runs after whichever branch was taken, so even the fixed banner addresses get the GET
        // query.
        if (req instanceof CompositeUrlRequest) {
            ((CompositeUrlRequest) req).makeCompositeReqParam((Map) reqParam);
        } else if (reqParam != null && req.getMethod() == HttpMethod.GET) {
            for (Map.Entry<String, ? super Object> entry : reqParam.entrySet()) {
                builder.appendQueryParameter(entry.getKey(),
                        entry.getValue() == null ? "" : entry.getValue().toString());
            }
        }

        PPLog.w(builder.build().toString());

        return builder.build();
    }
}
