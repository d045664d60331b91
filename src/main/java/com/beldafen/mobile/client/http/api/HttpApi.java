/*
 * Builds and runs the app's HTTP API calls in two styles. The DataHull methods fill a Bundle with
 * the common device parameters plus their own keys, then run it through executeRequest, which
 * times the call for statistics and returns the parsed result. The BaseGsonRequest and
 * StringRequest methods only build a URL, with the common values and a platform tag as query
 * parameters, and return a request object for the caller to run. Both styles read the static
 * fields that initial() sets, so those values are null until it is called. The nested interfaces
 * hold each call's path and parameter names.
 */
package com.beldafen.mobile.client.http.api;

import android.net.Uri;
import android.os.Bundle;

import com.beldafen.mobile.client.FunApplication;
import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.beans.CatalogListBean;
import com.beldafen.mobile.client.beans.CategoryBean;
import com.beldafen.mobile.client.beans.FeedBackBean;
import com.beldafen.mobile.client.beans.H5GameListBean;
import com.beldafen.mobile.client.beans.H5ListDataBean;
import com.beldafen.mobile.client.beans.HomeBean;
import com.beldafen.mobile.client.beans.HomeInitialBean;
import com.beldafen.mobile.client.beans.HotSearchWordBean;
import com.beldafen.mobile.client.beans.InfoDataBean;
import com.beldafen.mobile.client.beans.LikeCountBean;
import com.beldafen.mobile.client.beans.PushBean;
import com.beldafen.mobile.client.beans.SearchResultBean;
import com.beldafen.mobile.client.beans.StartUpBean;
import com.beldafen.mobile.client.beans.TabsBean;
import com.beldafen.mobile.client.beans.TopicBean;
import com.beldafen.mobile.client.http.parsers.CatalogListParser;
import com.beldafen.mobile.client.http.parsers.FeedBackParser;
import com.beldafen.mobile.client.http.parsers.H5GameListParser;
import com.beldafen.mobile.client.http.parsers.HomeParser;
import com.beldafen.mobile.client.http.parsers.LikeCountParser;
import com.beldafen.mobile.client.http.parsers.PushParser;
import com.beldafen.mobile.client.http.parsers.ShortcutParser;
import com.beldafen.mobile.client.http.parsers.StartUpParser;
import com.beldafen.mobile.client.http.parsers.TabsParser;
import com.beldafen.mobile.client.tools.ConfigurationTools;
import com.beldafen.mobile.client.tools.Constant;
import com.beldafen.mobile.client.tools.StatisticsTool;
import com.beldafen.mobile.client.tools.Tools;
import com.beldafen.mobile.client.tools.volley.BaseGsonRequest;
import com.beldafen.mobile.client.tools.volley.StringRequest;
import com.xl.http.HttpConstant;
import com.xl.http.bean.BaseBean;
import com.xl.http.bean.DataHull;
import com.xlhttp.impl.HttpBaseParameter;
import com.xlhttp.impl.HttpParameter;
import com.xlhttp.impl.HttpTool;

import org.json.JSONObject;

public class HttpApi {
    // 是否是测试模式
    public static String BASE_HOST = (ConfigurationTools.isTestApi() ? 
    		"http://gameapi.example:8088" : "http://gameapi.example");
    /**
     * Computed once at class load from BASE_HOST; the fields are not final, but a later change to
     * BASE_HOST does not update BASE_URL.
     */
    public static String BASE_URL = BASE_HOST + "/beldafen";
    /**
     * Device and app values set by initial() and read on every request; each one is null until
     * initial() is called.
     */
    private static String tnCode;
    private static String appVersion;
    private static String deviceId;
    private static String mobileResolution;
    private static String imei;
    private static String language;

    static {
        // Runs at class load, so HttpConstant's debug flag follows the configuration before any
        // request here is built.
        HttpConstant.isDebug = ConfigurationTools.isDebug();
    }

    /**
     * Stores the values without checking them; a later call replaces them for every request made
     * after it.
     */
    public static void initial(String tn, String app_version, String device_id, String mobile_resolution, String imei, String language) {
        HttpApi.tnCode = tn;
        HttpApi.appVersion = app_version;
        HttpApi.deviceId = device_id;
        HttpApi.mobileResolution = mobile_resolution;
        HttpApi.imei = imei;
        HttpApi.language = language;
    }

    /**
     * Runs the request through a new HttpTool and returns its DataHull unchanged. Any exception in
     * the statistics step is swallowed, so that step never changes the result. The measured time
     * covers only the requsetData call.
     */
    private static <T extends BaseBean, D> DataHull<T> executeRequest(HttpBaseParameter<T, D, ?> httpParameter) {
        HttpTool<T> handler = new HttpTool<T>();
        long startTime = System.currentTimeMillis();
        DataHull<T> result = handler.requsetData(httpParameter);
        try {
            // The URL is rebuilt only to get its path for statistics, e.g. BASE_URL + "/startup"
            // gives "/beldafen/startup".
            String url = httpParameter.getBaseUrl() + httpParameter.encodeUrl();
            String path = Uri.parse(url).getPath();
            StatisticsTool.get().requestTime(FunApplication.get(), path, System.currentTimeMillis() - startTime);
        }catch (Exception e){

        }
        return result;
    }

    /**
     * Puts the eight common keys used by the Bundle-based calls; unlike buildBaseUri, it adds no
     * platform key. IMSI and the first install time are read from Constant.Global on each call,
     * not set by initial().
     */
    private static Bundle buildCommonParams() {
        Bundle params = new Bundle();
        params.putString(COMMON_PARAMETERS.TN, tnCode);
        params.putString(COMMON_PARAMETERS.APP_VERSION, appVersion);
        params.putString(COMMON_PARAMETERS.DEVICE_ID, deviceId);
        params.putString(COMMON_PARAMETERS.MOBILE_RESOLUTION, mobileResolution);
        params.putString(COMMON_PARAMETERS.IMEI, imei);
        params.putString(COMMON_PARAMETERS.IMSI, Constant.Global.IMSI);
        params.putString(COMMON_PARAMETERS.LANGUAGE, language);
        params.putString(COMMON_PARAMETERS.FIRST_INSTALL_TIME, String.valueOf(Constant.Global.FIRST_INSTALL_TIME));
        return params;
    }

    /**
     * Query-string version of buildCommonParams plus platform=h5_app. Callers append path segments
     * after these query parameters, and Uri.Builder still places the path before the query. For
     * example, getInfoRequest("7") gives BASE_URL +
     * "/h5/info?tn=...&platform=h5_app&id=7&dbg=pageInfo".
     */
    private static Uri.Builder buildBaseUri() {
        return Uri.parse(BASE_URL).buildUpon()
                .appendQueryParameter(COMMON_PARAMETERS.TN, tnCode)
                .appendQueryParameter(COMMON_PARAMETERS.APP_VERSION, appVersion)
                .appendQueryParameter(COMMON_PARAMETERS.DEVICE_ID, deviceId)
                .appendQueryParameter(COMMON_PARAMETERS.MOBILE_RESOLUTION, mobileResolution)
                .appendQueryParameter(COMMON_PARAMETERS.IMEI, imei)
                .appendQueryParameter(COMMON_PARAMETERS.IMSI, Constant.Global.IMSI)
                .appendQueryParameter(COMMON_PARAMETERS.LANGUAGE, language)
                .appendQueryParameter(COMMON_PARAMETERS.FIRST_INSTALL_TIME, String.valueOf(Constant.Global.FIRST_INSTALL_TIME))
                .appendQueryParameter(COMMON_PARAMETERS.PLATFORM,COMMON_PARAMETERS.PLATFORM_VALUE_H5APP);
    }

    /**
     * Sends only the common parameters to the "/startup" path; updateId is passed to HttpParameter
     * unchanged.
     */
    public static DataHull<StartUpBean> startUp(int updateId) {
        String url = BASE_URL + START_UP_PARAMETERS.FUNCTION;
        Bundle params = buildCommonParams();
        HttpParameter<StartUpBean, JSONObject> httpParameter = new HttpParameter<StartUpBean, JSONObject>(url, params, HttpConstant.GET, new StartUpParser(),
                updateId);
        return executeRequest(httpParameter);
    }

    /**
     * The only call that requests BASE_URL itself with no function path; data_key is its one extra
     * parameter.
     */
    public static DataHull<HomeBean> home(int updateId, String dataKey) {
        String url = BASE_URL;
        Bundle params = buildCommonParams();
        params.putString(HOME_PARAMETERS.DATA_KEY, dataKey);
        HttpParameter<HomeBean, JSONObject> httpParameter = new HttpParameter<HomeBean, JSONObject>(url, params, HttpConstant.GET, new HomeParser(),
                updateId);
        return executeRequest(httpParameter);
    }
    
    /**
     * Uses the same "/taglist" path as catalogList, but without the type parameter and with a
     * different parser and bean.
     */
    public static DataHull<TabsBean> tagList(int updateId) {
        String url = BASE_URL + TABS_PARAMETERS.FUNCTION;
        Bundle params = buildCommonParams();
        HttpParameter<TabsBean, JSONObject> httpParameter = new HttpParameter<TabsBean, JSONObject>(url, params, HttpConstant.GET, new TabsParser(),
                updateId);
        return executeRequest(httpParameter);
    }
    
    public static DataHull<CatalogListBean> catalogList(int updateId) {
        String url = BASE_URL + CATALOG_PARAMETERS.FUNCTION;
        Bundle params = buildCommonParams();
        // The type is fixed at "1" here, which is the only difference in the request from tagList.
        params.putString(CATALOG_PARAMETERS.TYPE, "1");
        HttpParameter<CatalogListBean, JSONObject> httpParameter = new HttpParameter<CatalogListBean, JSONObject>(url, params, HttpConstant.GET, new CatalogListParser(),
                updateId);
        return executeRequest(httpParameter);
    }

    /**
     * pn and size are sent as decimal strings, and dataKey, tag and st are put in as given.
     */
    public static DataHull<H5GameListBean> list(int updateId, String dataKey, String tag, int pn, int size, String st) {
        String url = BASE_URL + LIST_PARAMETERS.FUNCTION;
        Bundle params = buildCommonParams();
        params.putString(LIST_PARAMETERS.DATA_KEY, dataKey);
        params.putString(LIST_PARAMETERS.TAG, tag);
        params.putString(LIST_PARAMETERS.PN, String.valueOf(pn));
        params.putString(LIST_PARAMETERS.SIZE, String.valueOf(size));
        params.putString(LIST_PARAMETERS.ST, st);
        HttpParameter<H5GameListBean, JSONObject> httpParameter = new HttpParameter<H5GameListBean, JSONObject>(url, params, HttpConstant.GET, new H5GameListParser(),
                updateId);
        return executeRequest(httpParameter);
    }

    /**
     * The same shape as list(), but on the "/top" path and without a tag.
     */
    public static DataHull<H5GameListBean> top(int updateId, String dataKey, int pn, int size, String st) {
        String url = BASE_URL + TOP_PARAMETERS.FUNCTION;
        Bundle params = buildCommonParams();
        params.putString(TOP_PARAMETERS.DATA_KEY, dataKey);
        params.putString(TOP_PARAMETERS.PN, String.valueOf(pn));
        params.putString(TOP_PARAMETERS.SIZE, String.valueOf(size));
        params.putString(TOP_PARAMETERS.ST, st);
        HttpParameter<H5GameListBean, JSONObject> httpParameter = new HttpParameter<H5GameListBean, JSONObject>(url, params, HttpConstant.GET, new H5GameListParser(),
                updateId);
        return executeRequest(httpParameter);
    }

    /**
     * Returns the same bean type as list() and top(), but parses it with ShortcutParser.
     */
    public static DataHull<H5GameListBean> shortcut(int updateId) {
        String url = BASE_URL + SHORTCUT_PARAMETERS.FUNCTION;
        Bundle params = buildCommonParams();
        HttpParameter<H5GameListBean, JSONObject> httpParameter = new HttpParameter<H5GameListBean, JSONObject>(url, params, HttpConstant.GET, new ShortcutParser(),
                updateId);
        return executeRequest(httpParameter);
    }

    public static DataHull<PushBean> msg(int updateId, String dataKey) {
        String url = BASE_URL + MESSAGE_PUSH_PARAMETERS.FUNCTION;
        Bundle params = buildCommonParams();
        params.putString(MESSAGE_PUSH_PARAMETERS.DATA_KEY, dataKey);
        HttpParameter<PushBean, JSONObject> httpParameter = new HttpParameter<PushBean, JSONObject>(url, params, HttpConstant.GET, new PushParser(),
                updateId);
        return executeRequest(httpParameter);
    }

    /**
     * Apart from deviceId and mobileResolution, which come from initial(), every value comes from
     * the arguments, an app string resource or Tools.
     */
    public static DataHull<FeedBackBean> feedBack(int updateId, String productLine, String description, String email, String feedback_type,
                                                  String mobile_brand, String mobile_model, String mobile_app_version, String mobile_net_type) {
        // Separate host, and the common parameters are not added.
        String distinctUrl = "http://feedback.example/listen/api/addfeedback";
        Bundle params = new Bundle();
        params.putString(FEEDBACK_PARAMETERS.PRODUCT_LINE, productLine);
        // The app name is read from resources on every call, so it follows the current locale's
        // string.
        params.putString(FEEDBACK_PARAMETERS.MOBILE_APP_NAME, FunApplication.get().getString(R.string.app_name));
        params.putString(FEEDBACK_PARAMETERS.MOBILE_CUID, deviceId);
        params.putString(FEEDBACK_PARAMETERS.MOBILE_SCREEN_SIZE, mobileResolution);
        params.putString(FEEDBACK_PARAMETERS.DESCRIPTION, description);
        params.putString(FEEDBACK_PARAMETERS.EMAIL, email);
        params.putString(FEEDBACK_PARAMETERS.FEEDBACK_TYPE, feedback_type);
        params.putString(FEEDBACK_PARAMETERS.MOBILE_BRAND, mobile_brand);
        params.putString(FEEDBACK_PARAMETERS.MOBILE_MODEL, mobile_model);
        params.putString(FEEDBACK_PARAMETERS.MOBILE_OSNAME, Tools.getSystemName());
        params.putString(FEEDBACK_PARAMETERS.MOBILE_OSVERSION, Tools.getSystemVersion());
        params.putString(FEEDBACK_PARAMETERS.MOBILE_APPVERSION, mobile_app_version);
        params.putString(FEEDBACK_PARAMETERS.MOBILE_NET_TYPE, mobile_net_type);
        // Passes POST where every other call here passes GET.
        HttpParameter<FeedBackBean, JSONObject> httpParameter = new HttpParameter<FeedBackBean, JSONObject>(distinctUrl, params, HttpConstant.POST,
                new FeedBackParser(), updateId);
        return executeRequest(httpParameter);
    }

    public static DataHull<LikeCountBean> like(String id, boolean isSet) {
        String url = BASE_URL + LIKE_PARAMETERS.FUNCTION;
        Bundle params = buildCommonParams();
        params.putString(LIKE_PARAMETERS.ID, id);
        params.putString(LIKE_PARAMETERS.APP, "beldafen");
        params.putString(LIKE_PARAMETERS.OBJECT, "game");
        params.putString(LIKE_PARAMETERS.TYPE, "like");
        params.putString(LIKE_PARAMETERS.STEP, "1");
        // isSet true sends func=1 and false sends func=0. The updateId passed below is fixed at 0
        // because this method takes none from the caller.
        params.putString(LIKE_PARAMETERS.FUNC, isSet ? "1" : "0");
        HttpParameter<LikeCountBean, JSONObject> httpParameter = new HttpParameter<LikeCountBean, JSONObject>(url, params, HttpConstant.GET,
                new LikeCountParser(),0);
        return executeRequest(httpParameter);
    }

    public static BaseGsonRequest<InfoDataBean> getInfoRequest(String id){
        String url = buildBaseUri()
                .appendPath("h5").appendPath(HOME_PARAMETERS.INFO)
                .appendQueryParameter(HOME_PARAMETERS.ID, id)
                .appendQueryParameter("dbg", HOME_PARAMETERS.INFO_DATA_DBG)
                .toString();
        BaseGsonRequest<InfoDataBean> infoDataRequest = new BaseGsonRequest<InfoDataBean>(url, InfoDataBean.class);

        return infoDataRequest;
    }

    /**
     * The filter key is the "search" path segment; getHomeListRequest passes its type word to
     * setFilterKey the same way.
     */
    public static BaseGsonRequest<SearchResultBean> getSearchRequest(String key, int pn, int rn){
        String url = buildBaseUri()
                .appendPath("h5").appendPath(HOME_PARAMETERS.SEARCH)
                .appendQueryParameter(HOME_PARAMETERS.KEY, key)
                .appendQueryParameter(HOME_PARAMETERS.PN, String.valueOf(pn))
                .appendQueryParameter(HOME_PARAMETERS.RN,String.valueOf(rn))
                .appendQueryParameter("dbg","pageInfo")
                .toString();
        BaseGsonRequest<SearchResultBean> searchRequest = new BaseGsonRequest<SearchResultBean>(url, SearchResultBean.class);
        searchRequest.setFilterKey(HOME_PARAMETERS.SEARCH);
        return searchRequest;
    }

    /**
     * Requests the same h5/cate endpoint as getCategoryListRequest and differs from it only by the
     * dbg value. The array flag matches the TopicBean[] target type.
     */
    public static BaseGsonRequest<TopicBean[]> getTopicListRequest(){
        String url = buildBaseUri()
                .appendPath("h5").appendPath(HOME_PARAMETERS.CATE)
                .appendQueryParameter("dbg", "pageInfo.themeList")
                .toString();
        BaseGsonRequest<TopicBean[]> topicListRequest = new BaseGsonRequest<TopicBean[]>(url, TopicBean[].class);
        topicListRequest.setIsArray(true);

        return topicListRequest;
    }

    /**
     * Requests the same endpoint as getTopicListRequest but asks for pageInfo.tagList. The array
     * flag matches the CategoryBean[] target type.
     */
    public static BaseGsonRequest<CategoryBean[]> getCategoryListRequest(){
        String url = buildBaseUri().appendPath("h5").appendPath(HOME_PARAMETERS.CATE)
                .appendQueryParameter("dbg", "pageInfo.tagList")
                .toString();
        BaseGsonRequest<CategoryBean[]> cateListRequest = new BaseGsonRequest<CategoryBean[]>(url,CategoryBean[].class);
        cateListRequest.setIsArray(true);

        return cateListRequest;
    }

    // 请求热搜词列表
    public static BaseGsonRequest<HotSearchWordBean[]> getSearchHotWordsListRequest(){
        // Uses the "config" path rather than "h5", as getFBAdChannelDataRequest also does.
        String url = buildBaseUri().appendPath("config")
                .appendQueryParameter("dbg", "root.searchHotWords")
                .toString();
        BaseGsonRequest<HotSearchWordBean[]> hotWordsRequest = new BaseGsonRequest<HotSearchWordBean[]>(url,HotSearchWordBean[].class);
        hotWordsRequest.setIsArray(true);

        return hotWordsRequest;
    }

    // 请求专题或分类列表数据
    public static BaseGsonRequest<H5ListDataBean> getDetailListDataRequest(String id,int type,int pn,int rn){
        // A type of 0 sends id as tagId and any other value sends it as groupId; for example, type
        // 2 with id "5" adds groupId=5.
        String s = type == 0 ? "tagId" : "groupId";
        String url = buildBaseUri().appendPath("h5").appendPath(HOME_PARAMETERS.LIST_DATA)
                .appendQueryParameter(s,id)
                .appendQueryParameter(HOME_PARAMETERS.PN, String.valueOf(pn))
                .appendQueryParameter(HOME_PARAMETERS.RN, String.valueOf(rn))
                .toString();
        BaseGsonRequest<H5ListDataBean> detailRequest = new BaseGsonRequest<H5ListDataBean>(url, H5ListDataBean.class);

        return detailRequest;
    }

    public static BaseGsonRequest<HomeInitialBean> getHomeInitialRequest(int rn){
        // The page is fixed at 1 and the type at "all", unlike getHomeListRequest, where both come
        // from the caller.
        String url = buildBaseUri().appendPath("h5")
                .appendQueryParameter(HOME_PARAMETERS.PN, String.valueOf(1))
                .appendQueryParameter(HOME_PARAMETERS.RN,String.valueOf(rn))
                .appendQueryParameter(HOME_PARAMETERS.TYPE,"all")
                .appendQueryParameter("dbg","pageInfo")
                .toString();
        BaseGsonRequest<HomeInitialBean> homeInitialRequest = new BaseGsonRequest<HomeInitialBean>(url, HomeInitialBean.class);

        return homeInitialRequest;
    }

    public static BaseGsonRequest<H5ListDataBean> getHomeListRequest(int type, int pn, int rn){
        // A type of 1 requests "recommend" and any other value requests "new". The same word
        // becomes the request's filter key.
        String s = type == 1 ? "recommend" : "new";
        String url = buildBaseUri().appendPath("h5")
                .appendQueryParameter(HOME_PARAMETERS.PN, String.valueOf(pn))
                .appendQueryParameter(HOME_PARAMETERS.RN,String.valueOf(rn))
                .appendQueryParameter(HOME_PARAMETERS.TYPE,s)
                .appendQueryParameter("dbg", "pageInfo.list")
                .toString();
        BaseGsonRequest<H5ListDataBean> homeListRequest = new BaseGsonRequest<H5ListDataBean>(url, H5ListDataBean.class);
        homeListRequest.setFilterKey(s);

        return homeListRequest;
    }

    /**
     * Takes the response as a plain string with no bean type; dbg selects root.fbAdChannels from
     * the config endpoint.
     */
    public static StringRequest getFBAdChannelDataRequest(){
        String url = buildBaseUri()
                .appendPath("config")
                .appendQueryParameter("dbg", "root.fbAdChannels")
                .toString();
        StringRequest request = new StringRequest(url);
        return request;
    }
    /**
     * Keys shared by both parameter builders; PLATFORM and its value are used only in
     * buildBaseUri.
     */
    private interface COMMON_PARAMETERS {
        String TN = "tn";
        String APP_VERSION = "app_version";
        String DEVICE_ID = "device_id";
        String MOBILE_RESOLUTION = "mobile_resolution";
        String IMEI = "imei";
        String IMSI = "imsi";
        String LANGUAGE = "language";
        String FIRST_INSTALL_TIME = "first_install_time";
        String PLATFORM = "platform";
        String PLATFORM_VALUE_H5APP = "h5_app";
    }

    private interface START_UP_PARAMETERS {
        String FUNCTION = "/startup";
    }

    private interface TABS_PARAMETERS {
        String FUNCTION = "/taglist";
    }
    
    /**
     * Public, unlike most of these interfaces, and its FUNCTION repeats the TABS_PARAMETERS path.
     */
    public interface CATALOG_PARAMETERS {
        String FUNCTION = "/taglist";
        String TYPE = "type";
    }

    /**
     * Holds home()'s data_key together with the path segments and query keys of the Uri-built
     * requests; INFO_DATA_DBG is the dbg value that getInfoRequest sends.
     */
    private interface HOME_PARAMETERS {
        String DATA_KEY = "data_key";
        String ID = "id";
        String INFO = "info";
        String INFO_DATA_DBG = "pageInfo";
        String KEY = "key";
        String PN = "pn";
        String RN = "rn";
        String SEARCH = "search";
        String CATE = "cate";
        String LIST_DATA = "listData";
        String TYPE = "type";
    }

    /**
     * LIST_PARAMETERS and TOP_PARAMETERS share every key name; only the FUNCTION path and TAG
     * differ.
     */
    private interface LIST_PARAMETERS {
        String FUNCTION = "/list";
        String DATA_KEY = "data_key";
        String TAG = "tag";
        String PN = "pn";
        String SIZE = "size";
        String ST = "st";
    }

    private interface TOP_PARAMETERS {
        String FUNCTION = "/top";
        String DATA_KEY = "data_key";
        String PN = "pn";
        String SIZE = "size";
        String ST = "st";
    }

    private interface SHORTCUT_PARAMETERS {
        String FUNCTION = "/shortcut";
    }

    private interface MESSAGE_PUSH_PARAMETERS {
        String FUNCTION = "/msg";
        String DATA_KEY = "data_key";
    }

    /**
     * The keys sent to the separate feedback host; none of them overlap with COMMON_PARAMETERS.
     */
    private interface FEEDBACK_PARAMETERS {
        String PRODUCT_LINE = "product_line";
        String MOBILE_APP_NAME = "mobile_app_name";
        String MOBILE_CUID = "mobile_cuid";
        String MOBILE_SCREEN_SIZE = "mobile_screen_size";
        String DESCRIPTION = "description";
        String EMAIL = "email";
        String FEEDBACK_TYPE = "feedback_type";
        String MOBILE_BRAND = "mobile_brand";
        String MOBILE_MODEL = "mobile_model";
        String MOBILE_OSNAME = "mobile_os_name";
        String MOBILE_OSVERSION = "mobile_os_version";
        String MOBILE_APPVERSION = "mobile_app_version";
        String MOBILE_NET_TYPE = "mobile_net_type";
    }

    /**
     * Public, and its path is "/click" even though the method that uses it is named like.
     */
    public interface LIKE_PARAMETERS {
        String FUNCTION = "/click";
        String ID = "id";
        String APP = "app";
        String OBJECT = "object";
        String TYPE = "type";
        String STEP = "step";
        String FUNC = "func";
    }
}
