/*
 * Builds and sends every request the sales app makes to one HTTP endpoint, where a "method"
 * parameter names the operation and shared fields carry the city, client tags, app version, device
 * id, logged-in user and, when it matches the chosen city, the device position. Each public call
 * collects its own name/value pairs, or a multipart entity when a file is uploaded, appends the
 * shared fields through addCommonParams, and hands the result to the inherited getWithObject,
 * postWithObject or getWithString. The "data" payload of the reply is then turned into model
 * objects with getListWithString or ReflectUtil.copy, or returned raw inside a CommonResultInfo. A
 * few lookups (the city list and the house dictionaries) are kept in the application's cache
 * service under "apicache_" keys with a date stamp and reused for the rest of that calendar day.
 * Every call reads its context from the FyApplication given at construction and returns only after
 * the reply has been parsed.
 */
package com.selnorio.sell.api;

import android.os.Bundle;
import android.text.TextUtils;

import cn.rick.app.analyse.HouseAnalyse;
import cn.rick.core.bean.VersionInfo;
import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.http.HttpAPIAdapter;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.json.JSONArray;
import cn.rick.core.json.JSONObject;
import cn.rick.core.reflect.ReflectUtil;
import cn.rick.core.util.TimeUtil;
import cn.rick.core.util.store.SharedPreferencesUtil;
import cn.rick.im.client.dto.UserDto;

import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.Ad;
import com.selnorio.sell.model.CardInfo;
import com.selnorio.sell.model.CityInfo;
import com.selnorio.sell.model.Client;
import com.selnorio.sell.model.ClientResultInfo;
import com.selnorio.sell.model.CreditInfo;
import com.selnorio.sell.model.ExperienceInfo;
import com.selnorio.sell.model.ExperienceResultInfo;
import com.selnorio.sell.model.HomeHouseBean;
import com.selnorio.sell.model.House;
import com.selnorio.sell.model.LogData;
import com.selnorio.sell.model.LoginResultInfo;
import com.selnorio.sell.model.MallProductInfo;
import com.selnorio.sell.model.Message;
import com.selnorio.sell.model.Money;
import com.selnorio.sell.model.NoticeInfo;
import com.selnorio.sell.model.Point;
import com.selnorio.sell.model.RegisterInfo;
import com.selnorio.sell.model.TeamModel;
import com.selnorio.sell.model.TrendInfo;
import com.selnorio.sell.model.User;
import com.selnorio.sell.ui.im.group.model.IMGroupInfo;
import com.selnorio.sell.ui.im.model.IMGroupApplyInfo;
import com.selnorio.sell.ui.im.model.IMUserApplyInfo;
import com.selnorio.sell.ui.im.model.SyncModel;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * Subclass of HttpAPIAdapter that only decides which parameters each call sends; transport,
 * encoding and parsing come from the inherited helpers getWithObject, postWithObject,
 * getWithString, getListWithString, mapParams2ListParams, setEncode and the CHARENCODE field.
 */
public class HttpApi extends HttpAPIAdapter {
    /**
     * Fixed client tag sent as api_key by both addCommonParams overloads and by getVerifyCode, so
     * every request built in this class carries it.
     */
    private final String API_KEY = "android";
    /**
     * Public so other classes can read the same value that is sent as appkey on every request.
     */
    public static final String APP_KEY = "sell";
    /**
     * Source of all per-request context: city key and name, app version, device id, logged-in
     * user, last location, the application context for HouseAnalyse and the cache service behind
     * getCacheResult and setCacheResult.
     */
    private FyApplication mApplication;
    private SharedPreferencesUtil mPrefs;

    /**
     * Every method in the class sends to this one URL. It is read once per instance from the JVM
     * system property selnorio.api.url, and the given default is used when that property is not
     * set.
     */
    private String baseUrl_debug = System.getProperty("selnorio.api.url", "http://www.sales-api.example/api.php");

    /**
     * Hands the application to HttpAPIAdapter first, then keeps the prefs and application
     * references; no request is made here, and the application must be usable before any method
     * below is called.
     */
    public HttpApi(SharedPreferencesUtil prefs, FyApplication application) {
        super(application);
        this.mPrefs = prefs;
        this.mApplication = application;
    }

    /**
     * Sends common.update and copies the "data" object into a VersionInfo by reflection. Every
     * failure, whether network, a non-object data field or the copy itself, is logged through
     * CorePreferences.ERROR and turned into null, so callers must treat null as "no version info"
     * instead of catching exceptions.
     */
    @Override
    public VersionInfo getAppNewVersion() {
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        try {
            olist.add(new BasicNameValuePair("method", "common.update"));
            addCommonParams(olist);
            // GET request; the CommonResultInfo holds the raw data text, which must be a JSON
            // object for the JSONObject built on the next line.
            CommonResultInfo resultInfo = getWithObject(baseUrl_debug, olist,
                    new CommonResultInfo());
            return ReflectUtil.copy(VersionInfo.class, new JSONObject(
                    resultInfo.getData()));
        } catch (Exception e) {
            CorePreferences.ERROR(e);
            return null;
        }
    }

    private void addPageInfo(Map<String, String> params) {
        params.put("pagesize", CorePreferences.avgpage + "");
    }

    private void addPageInfo(List<NameValuePair> olist) {
        olist.add(new BasicNameValuePair("pagesize", CorePreferences.avgpage
                + ""));
    }

    /**
     * Appends the shared fields that almost every request carries, always after the
     * method-specific pairs. It also resets the adapter's encoding to UTF-8 through setEncode on
     * every call, so any request built with this overload uses that setting no matter what ran
     * before; getVerifyCode builds its own shared fields and skips this step.
     */
    private void addCommonParams(List<NameValuePair> olist) {
        setEncode("UTF-8");
        olist.add(new BasicNameValuePair("city", mApplication.getCityKey()));
        olist.add(new BasicNameValuePair("api_key", API_KEY));
        olist.add(new BasicNameValuePair("ver", mApplication.getVersion()));
        olist.add(new BasicNameValuePair("deviceid", mApplication
                .getDeviceIdString()));
        olist.add(new BasicNameValuePair("appkey", APP_KEY));
        // When nobody is logged in, getLoginUser() is null and the openid, uid and phone pairs are
        // left out entirely rather than sent empty.
        if (mApplication.getLoginUser() != null) {
            olist.add(new BasicNameValuePair("openid", mApplication.getLoginUser()
                    .getU_openId()));
            olist.add(new BasicNameValuePair("uid", mApplication.getLoginUser()
                    .getU_id()));
            olist.add(new BasicNameValuePair("phone", mApplication.getLoginUser()
                    .getU_username()));
        }

        // Coordinates are added only when a location exists, its extras hold a "city" string, and
        // that string equals getCityName(). A location without extras leaves city null,
        // equals(null) is false, and no lng or lat is sent; getCityName() itself is dereferenced,
        // so it must be non-null whenever a location is present.
        if (mApplication.getLocation() != null) {
            Bundle bundle = mApplication.getLocation().getExtras();
            String city = null;
            if (bundle != null) {
                city = bundle.getString("city");
            }
            if (mApplication.getCityName().equals(city)) {
                // Doubles become text through string concatenation, i.e. Double.toString, so a
                // longitude of 121.5 is sent as "121.5".
                olist.add(new BasicNameValuePair("lng", ""
                        + mApplication.getLocation().getLongitude()));
                olist.add(new BasicNameValuePair("lat", ""
                        + mApplication.getLocation().getLatitude()));
            }
        }
    }

    /**
     * Multipart counterpart used by the file uploads: same fields under the same conditions as the
     * list version, but each value is wrapped in a StringBody with the CHARENCODE charset and
     * setEncode is not called. StringBody declares UnsupportedEncodingException, which every
     * caller rewraps as HtppApiException; a new shared field has to be added to both overloads to
     * reach all requests.
     */
    private void addCommonParams(MultipartEntity entity) throws UnsupportedEncodingException {
        entity.addPart("city", new StringBody(mApplication.getCityKey(), Charset.forName(CHARENCODE)));
        entity.addPart("api_key", new StringBody(API_KEY, Charset.forName(CHARENCODE)));
        entity.addPart("ver", new StringBody(mApplication.getVersion(), Charset.forName(CHARENCODE)));
        entity.addPart("deviceid", new StringBody(mApplication.getDeviceIdString(), Charset.forName(CHARENCODE)));
        entity.addPart("appkey", new StringBody(APP_KEY, Charset.forName(CHARENCODE)));
        if (mApplication.getLoginUser() != null) {
            entity.addPart("openid", new StringBody(mApplication.getLoginUser().getU_openId(), Charset.forName(CHARENCODE)));
            entity.addPart("uid", new StringBody(mApplication.getLoginUser().getU_id(), Charset.forName(CHARENCODE)));
            entity.addPart("phone", new StringBody(mApplication.getLoginUser().getU_username(), Charset.forName(CHARENCODE)));
        }

        // Same location rule as the list overload: lng and lat are added only when the location's
        // "city" extra equals getCityName().
        if (mApplication.getLocation() != null) {
            Bundle bundle = mApplication.getLocation().getExtras();
            String city = null;
            if (bundle != null) {
                city = bundle.getString("city");
            }
            if (mApplication.getCityName().equals(city)) {
                entity.addPart("lng", new StringBody(mApplication.getLocation().getLongitude() + "", Charset.forName(CHARENCODE)));
                entity.addPart("lat", new StringBody(mApplication.getLocation().getLatitude() + "", Charset.forName(CHARENCODE)));
            }
        }
    }

    /**
     * 获取验证码
     *
     * @param phone
     * @return
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public CommonResultInfo getVerifyCode(String phone)
            throws HtppApiException, NetworkUnavailableException,
            HttpParseException {
        // Builds the shared fields by hand instead of calling addCommonParams: only city, api_key,
        // ver, deviceid and appkey plus the target phone are sent, with no login fields, no
        // coordinates and no setEncode call, so the request looks the same whether or not a user
        // is logged in.
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("method", "user.sendAuthcode"));
        olist.add(new BasicNameValuePair("city", mApplication.getCityKey()));
        olist.add(new BasicNameValuePair("api_key", API_KEY));
        olist.add(new BasicNameValuePair("ver", mApplication.getVersion()));
        olist.add(new BasicNameValuePair("deviceid", mApplication
                .getDeviceIdString()));
        olist.add(new BasicNameValuePair("appkey", APP_KEY));
        olist.add(new BasicNameValuePair("phone", phone));
        return getWithObject(baseUrl_debug, olist, new CommonResultInfo());
    }

    /**
     * 用户登录
     *
     * @return
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public LoginResultInfo login(String username, String password,
                                 boolean isneedtime) throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        // Sends the credentials by POST with the shared fields; if a user is already logged in,
        // addCommonParams also adds that user's openid, uid and phone next to the new username.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "user.login"));
        list.add(new BasicNameValuePair("username", username));
        list.add(new BasicNameValuePair("password", password));
        addCommonParams(list);
        // isneedtime only picks the postWithObject overload: when true the four-argument form
        // receives 2000, otherwise the three-argument form is used; both parse into a
        // LoginResultInfo.
        if (isneedtime) {
            return postWithObject(baseUrl_debug, list, new LoginResultInfo(),
                    2000);
        } else {
            return postWithObject(baseUrl_debug, list, new LoginResultInfo());
        }
    }

    /**
     * 重置密码
     *
     * @param phone
     * @param password
     * @param code
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public CommonResultInfo resetPassword(String phone, String password,
                                          String code) throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        // Sent by POST like login and register; the new password travels as newpass and the
        // verification value as code, with the shared fields appended last.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "user.changepass"));
        list.add(new BasicNameValuePair("phone", phone));
        list.add(new BasicNameValuePair("newpass", password));
        list.add(new BasicNameValuePair("code", code));
        addCommonParams(list);
        return postWithObject(baseUrl_debug, list, new CommonResultInfo());
    }

    /**
     * 注册
     *
     * @param info
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public LoginResultInfo register(RegisterInfo info)
            throws HtppApiException, NetworkUnavailableException,
            HttpParseException {
        // realname, password, phone and code are always sent; the reply is parsed into the same
        // LoginResultInfo type that login returns.
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("method", "user.register"));
        olist.add(new BasicNameValuePair("realname", info.getRealname()));
        olist.add(new BasicNameValuePair("password", info.getPassword()));
        olist.add(new BasicNameValuePair("phone", info.getPhone()));
        olist.add(new BasicNameValuePair("code", info.getCode()));
        // A blank referral value is left out entirely rather than sent as an empty recommend
        // field.
        if (!TextUtils.isEmpty(info.getRecommend())) {
            olist.add(new BasicNameValuePair("recommend", info.getRecommend()));
        }
        addCommonParams(olist);
        return postWithObject(baseUrl_debug, olist, new LoginResultInfo());
    }

    /**
     * Cache-first city list: today's cached "getCityList" entry is used if present, otherwise
     * user.getCity is requested and its "data" taken only when result is 1. It never throws
     * despite its signature; an empty reply, an empty array or any exception is logged and returns
     * null. The cache is written only after a fresh non-empty list has been parsed.
     */
    public List<CityInfo> getCityConfig() throws HtppApiException,
            NetworkUnavailableException {
        try {
            String response = null;
            // fromCache starts true and turns false only on the network path; it alone decides
            // whether the response is written back to the cache below.
            boolean fromCache = true;
            List<CityInfo> datas = null;
            response = getCacheResult("getCityList");
            if (TextUtils.isEmpty(response)) {
                List<NameValuePair> list = new ArrayList<NameValuePair>();
                list.add(new BasicNameValuePair("method", "user.getCity"));
                addCommonParams(list);
                JSONObject json = new JSONObject(getWithString(baseUrl_debug,
                        list));
                // Any result other than 1 leaves response as the empty text from getCacheResult,
                // which the next check turns into a logged failure and a null return.
                if (json.getInt("result") == 1) {
                    response = json.getString("data");
                }
                fromCache = false;
            }
            if (TextUtils.isEmpty(response)) {
                CorePreferences.ERROR("Failed to load city list.");
                return null;
            }
            JSONArray resultArray = new JSONArray(response);
            // An empty array counts as failure and is not cached, so the next call asks the server
            // again instead of serving an empty list for the rest of the day.
            if (resultArray.length() == 0) {
                CorePreferences.ERROR("Server returned empty city list.");
                return null;
            }
            // The same text is parsed a second time into CityInfo objects; the JSONArray above is
            // used only for its length check.
            datas = getListWithString(response, new CityInfo());
            if (!fromCache) {
                // Written only after getListWithString succeeds, so a reply that fails to map
                // throws into the catch block and never reaches the cache.
                setCacheResult("getCityList", response);
            }
            return datas;
        } catch (Exception ex) {
            CorePreferences.ERROR("Failed to load city list.", ex);
            return null;
        }
    }

    /**
     * 获取楼盘列表
     *
     * @param page
     * @return
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public List<House> getHouseList(String keyword,
                                    Map<String, String> searchParamsHouseStatus,
                                    Map<String, String> searchParamsHouseRegion,
                                    Map<String, String> searchParamsHouseType,
                                    Map<String, String> searchParamsHouseTag, int page, int pageSize)
            throws HtppApiException, NetworkUnavailableException,
            HttpParseException {

        // Assembles keyword (only when non-empty), method and paging, then flattens each non-null,
        // non-empty filter map through mapParams2ListParams in the order status, region, type,
        // tag, and finally the shared fields. Because everything goes into one list, a key present
        // in two maps is sent twice rather than merged. page and pageSize are sent as given with
        // no range check.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        if (!TextUtils.isEmpty(keyword)) {
            list.add(new BasicNameValuePair("keyword", keyword));
        }

        list.add(new BasicNameValuePair("method", "house.getHouseList"));
        list.add(new BasicNameValuePair("pagesize", "" + pageSize));
        list.add(new BasicNameValuePair("page", "" + page));
        if (null != searchParamsHouseStatus && searchParamsHouseStatus.size() > 0) {
            list.addAll(mapParams2ListParams(searchParamsHouseStatus));
        }
        if (null != searchParamsHouseRegion && searchParamsHouseRegion.size() > 0) {
            list.addAll(mapParams2ListParams(searchParamsHouseRegion));
        }
        if (null != searchParamsHouseType && searchParamsHouseType.size() > 0) {
            list.addAll(mapParams2ListParams(searchParamsHouseType));
        }
        if (null != searchParamsHouseTag && searchParamsHouseTag.size() > 0) {
            list.addAll(mapParams2ListParams(searchParamsHouseTag));
        }
        addCommonParams(list);
        CommonResultInfo resultInfo = getWithObject(baseUrl_debug, list,
                new CommonResultInfo());
        // The data text of the reply is mapped into House objects, with a new House serving as the
        // element prototype.
        String data = resultInfo.getData();
        return getListWithString(data, new House());
    }

    /**
     * Asks for houses inside the map area given by two corners; each coordinate is sent as
     * Double.toString text, and the corners are passed exactly as given with no check or swap.
     */
    public List<House> getHouseListOfMap(double leftlat, double leftlng, double rightlat, double rightlng)
            throws HtppApiException, NetworkUnavailableException, HttpParseException {

        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "house.getHouseListByLL"));
        list.add(new BasicNameValuePair("leftlat", "" + leftlat));
        list.add(new BasicNameValuePair("leftlng", "" + leftlng));
        list.add(new BasicNameValuePair("rightlat", "" + rightlat));
        list.add(new BasicNameValuePair("rightlng", "" + rightlng));
        addCommonParams(list);
        CommonResultInfo resultInfo = getWithObject(baseUrl_debug, list,
                new CommonResultInfo());
        String data = resultInfo.getData();
        return getListWithString(data, new House());
    }

    /**
     * 获取简单的楼盘列表
     *
     * @param page
     * @return
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public List<House> getSimpleHouseList(Map<String, String> params,
                                          int page, int pageSize) throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        // Same shape as getHouseList but with a single optional filter map and no keyword; the map
        // is skipped when null or empty.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method",
                "house.getSimpleHouseList"));
        list.add(new BasicNameValuePair("pagesize", "" + pageSize));
        list.add(new BasicNameValuePair("page", "" + page));
        if (null != params && params.size() > 0) {
            list.addAll(mapParams2ListParams(params));
        }
        addCommonParams(list);
        CommonResultInfo resultInfo = getWithObject(baseUrl_debug, list,
                new CommonResultInfo());
        String data = resultInfo.getData();
        return getListWithString(data, new House());
    }

    public CommonResultInfo getHouseDetail(String id)
            throws HtppApiException, NetworkUnavailableException,
            HttpParseException {
        // "" + id turns a null id into the text "null"; the raw CommonResultInfo is returned so
        // the caller parses the detail data itself.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "house.getHouseDetail"));
        list.add(new BasicNameValuePair("h_id", "" + id));
        addCommonParams(list);
        return getWithObject(baseUrl_debug, list, new CommonResultInfo());
    }

    public List<Client> getCustomerList(String keyword, String status,
                                        String pid, int page, int pagesize) throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        // keyword, pid and status are each added only when non-empty, while paging is always sent;
        // the data list is mapped into Client objects.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "customer.getCustomerList"));
        if (!TextUtils.isEmpty(keyword)) {
            list.add(new BasicNameValuePair("keyword", keyword));

        }
        if (!TextUtils.isEmpty(pid)) {
            list.add(new BasicNameValuePair("pid", pid));

        }
        if (!TextUtils.isEmpty(status)) {
            list.add(new BasicNameValuePair("status", status));

        }
        list.add(new BasicNameValuePair("pagesize", "" + pagesize));
        list.add(new BasicNameValuePair("page", "" + page));
        addCommonParams(list);
        CommonResultInfo resultInfo = getWithObject(baseUrl_debug, list,
                new CommonResultInfo());
        String data = resultInfo.getData();
        return getListWithString(data, new Client());
    }

    /**
     * The house id is sent under the key h_id and the reply is not paginated; every returned entry
     * is mapped into a Client.
     */
    public List<Client> getHouseCustomerList(String pid) throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "house.getHouseCustomer"));
        list.add(new BasicNameValuePair("h_id", pid));
        addCommonParams(list);
        CommonResultInfo resultInfo = getWithObject(baseUrl_debug, list,
                new CommonResultInfo());
        String data = resultInfo.getData();
        return getListWithString(data, new Client());
    }

    /**
     * Same request pattern as the other lookups, but the reply is parsed into the ClientResultInfo
     * wrapper instead of the generic CommonResultInfo.
     */
    public ClientResultInfo getCustomerDetail(String c_id)
            throws HtppApiException, NetworkUnavailableException,
            HttpParseException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "customer.getCustomerDetail"));
        list.add(new BasicNameValuePair("c_id", c_id));
        addCommonParams(list);
        return getWithObject(baseUrl_debug, list, new ClientResultInfo());
    }

    /**
     * One call serves both adding and editing a customer: editid is included only when non-empty,
     * and every other field is sent the same way in both cases. c_name, c_phone, c_isfocus, c_desc
     * and sex are always present; h_id, zongjia, quyu and huxing only when non-empty; focus and
     * sex go out as decimal text, e.g. focus 1 becomes "1".
     */
    public ClientResultInfo addCustomer(String editid, String c_name,
                                        String c_phone, String c_house, int focus, String remark,
                                        String zongjia, String quyu, String huxing, int sex)
            throws HtppApiException, NetworkUnavailableException,
            HttpParseException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "customer.addCustomer"));
        list.add(new BasicNameValuePair("c_name", c_name));
        list.add(new BasicNameValuePair("c_phone", c_phone));
        if (!TextUtils.isEmpty(c_house)) {
            list.add(new BasicNameValuePair("h_id", c_house));
        }
        list.add(new BasicNameValuePair("c_isfocus", "" + focus));
        list.add(new BasicNameValuePair("c_desc", remark));
        if (!TextUtils.isEmpty(zongjia)) {
            list.add(new BasicNameValuePair("zongjia", zongjia));
        }
        if (!TextUtils.isEmpty(quyu)) {
            list.add(new BasicNameValuePair("quyu", quyu));
        }
        if (!TextUtils.isEmpty(huxing)) {
            list.add(new BasicNameValuePair("huxing", huxing));
        }
        if (!TextUtils.isEmpty(editid)) {
            list.add(new BasicNameValuePair("editid", editid));
        }
        list.add(new BasicNameValuePair("sex", sex + ""));
        addCommonParams(list);
        return getWithObject(baseUrl_debug, list, new ClientResultInfo());
    }

    public CommonResultInfo removeCustomer(String uid, String id)
            throws HtppApiException, NetworkUnavailableException,
            HttpParseException {
        // HouseAnalyse.onCallAPI runs before the request is built, so it runs even when the
        // request later fails; only id is sent, as c_id.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),
                "removeCustomer", "");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("method", "customer.delCustomer"));
        olist.add(new BasicNameValuePair("c_id", id));
        addCommonParams(olist);
        return getWithObject(baseUrl_debug, olist, new CommonResultInfo());
    }

    public CommonResultInfo addCustomerHouse(String h_ids, String c_ids)
            throws HtppApiException, NetworkUnavailableException,
            HttpParseException {
        // Both id strings are passed through unchanged, so whatever format the caller builds is
        // exactly what the server receives.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "customer.addHouseCustomer"));
        list.add(new BasicNameValuePair("h_id", h_ids));
        list.add(new BasicNameValuePair("c_id", c_ids));
        addCommonParams(list);
        return getWithObject(baseUrl_debug, list, new CommonResultInfo());
    }

    public CommonResultInfo updateCustomerHouseStatus(String hid, String cid, int status, long applyvisittime, int applyvisittype)
            throws HtppApiException, NetworkUnavailableException, HttpParseException {
        // status, applyvisittime and applyvisittype are sent as decimal text; applyvisittime is
        // passed through as the caller's long value with no conversion here.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "customer.updateHouseCustomer"));
        list.add(new BasicNameValuePair("h_id", hid));
        list.add(new BasicNameValuePair("c_id", cid));
        list.add(new BasicNameValuePair("status", status + ""));
        list.add(new BasicNameValuePair("applyvisittime", applyvisittime + ""));
        list.add(new BasicNameValuePair("applyvisittype", applyvisittype + ""));
        addCommonParams(list);
        return getWithObject(baseUrl_debug, list, new CommonResultInfo());
    }

    public CommonResultInfo applyCustomerHouse(String hid, String cid,
                                              String content) throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        // Links a house and a customer with free text; content is sent even when empty or null,
        // since there is no emptiness check here.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "customer.addApply"));
        list.add(new BasicNameValuePair("h_id", hid));
        list.add(new BasicNameValuePair("c_id", cid));
        list.add(new BasicNameValuePair("content", content));
        addCommonParams(list);
        return getWithObject(baseUrl_debug, list, new CommonResultInfo());
    }

    public List<LogData> getCustomerLog(String cid, int page, int pagesize)
            throws HtppApiException, NetworkUnavailableException,
            HttpParseException {
        // Paginated like the other list calls; entries are mapped into LogData objects.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "customer.getCustomerLog"));
        list.add(new BasicNameValuePair("c_id", cid));
        list.add(new BasicNameValuePair("pagesize", "" + pagesize));
        list.add(new BasicNameValuePair("page", "" + page));
        addCommonParams(list);
        CommonResultInfo resultInfo = getWithObject(baseUrl_debug, list,
                new CommonResultInfo());
        String data = resultInfo.getData();
        return getListWithString(data, new LogData());
    }

    /**
     * Adds or updates a log entry with the same method name: log_id is sent only when lid is
     * non-empty, while c_id and content are always sent.
     */
    public CommonResultInfo addCustomerLog(String lid, String cid,
                                           String content) throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "customer.addCustomerLog"));
        list.add(new BasicNameValuePair("c_id", cid));
        if (!TextUtils.isEmpty(lid)) {
            list.add(new BasicNameValuePair("log_id", lid));
        }
        list.add(new BasicNameValuePair("content", content));
        addCommonParams(list);
        return getWithObject(baseUrl_debug, list, new CommonResultInfo());
    }

    public CommonResultInfo delCustomerLog(String lid, String cid)
            throws HtppApiException, NetworkUnavailableException,
            HttpParseException {
        // log_id is added only when lid is non-empty, so an empty lid sends a delete request
        // carrying only c_id and the shared fields.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "customer.delCustomerLog"));
        list.add(new BasicNameValuePair("c_id", cid));
        if (!TextUtils.isEmpty(lid)) {
            list.add(new BasicNameValuePair("log_id", lid));
        }
        addCommonParams(list);
        return getWithObject(baseUrl_debug, list, new CommonResultInfo());
    }

    /**
     * 获取动态DataList
     *
     * @param pid
     * @param page
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public List<TrendInfo> getTrendList(String pid, int type, int page,
                                        int pagesize) throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        // type selects the topic list: 0 plain, 1 hot, 2 related. Any other value falls back to
        // the initial group.getTopicList, the same as 0, e.g. type 5 behaves like type 0. pid is
        // added only when non-empty.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        String method = "group.getTopicList";
        if (type == 0) {
            method = "group.getTopicList";
        } else if (type == 1) {
            method = "group.getHotTopicList";
        } else if (type == 2) {
            method = "group.getRelateTopicList";
        }
        list.add(new BasicNameValuePair("method", method));
        list.add(new BasicNameValuePair("pagesize", "" + pagesize));
        list.add(new BasicNameValuePair("page", "" + page));
        if (!TextUtils.isEmpty(pid)) {
            list.add(new BasicNameValuePair("pid", pid));
        }
        addCommonParams(list);
        CommonResultInfo resultInfo = getWithObject(baseUrl_debug, list,
                new CommonResultInfo());
        String data = resultInfo.getData();
        return getListWithString(data, new TrendInfo());
    }

    public List<TrendInfo> getTrendListByOpenid(String fopenid, String pid, int page, int pagesize)
            throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        String method = "group.getTopicListByUid";
        list.add(new BasicNameValuePair("method", method));
        list.add(new BasicNameValuePair("pagesize", "" + pagesize));
        list.add(new BasicNameValuePair("page", "" + page));
        // Here the shared fields are appended before pid and fopenid, unlike most methods; this
        // only changes where those two pairs sit in the list, and both are still skipped when
        // empty.
        addCommonParams(list);

        if (!TextUtils.isEmpty(pid)) {
            list.add(new BasicNameValuePair("pid", pid));
        }
        if (!TextUtils.isEmpty(fopenid)) {
            list.add(new BasicNameValuePair("fopenid", fopenid));
        }

        CommonResultInfo resultInfo = getWithObject(baseUrl_debug, list,
                new CommonResultInfo());
        String data = resultInfo.getData();
        return getListWithString(data, new TrendInfo());
    }

    public CommonResultInfo getTrendDetail(String tid)
            throws HtppApiException, NetworkUnavailableException,
            HttpParseException {
        // Returns the raw CommonResultInfo for one topic; the caller reads and parses its data.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        String method = "group.getTopicContentByTid";
        list.add(new BasicNameValuePair("method", method));
        list.add(new BasicNameValuePair("tid", tid));
        addCommonParams(list);
        return getWithObject(baseUrl_debug, list, new CommonResultInfo());
    }

    /**
     * type is always sent as decimal text, while content is omitted when empty, so a comment can
     * be sent with no text at all.
     */
    public CommonResultInfo addComment(String tid, int type, String content)
            throws HtppApiException, NetworkUnavailableException,
            HttpParseException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        String method = "group.addTopicComment";
        list.add(new BasicNameValuePair("method", method));
        list.add(new BasicNameValuePair("type", type + ""));
        list.add(new BasicNameValuePair("tid", tid));
        if (!TextUtils.isEmpty(content)) {
            list.add(new BasicNameValuePair("content", content));
        }
        addCommonParams(list);
        return getWithObject(baseUrl_debug, list, new CommonResultInfo());
    }

    /**
     * 我的模块接口
     *
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public LoginResultInfo getUserInfo() throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        // Sends my.my and parses the reply into the same LoginResultInfo type that login returns.
        // A one-argument getUserInfo further down is a different call: it sends im.getVCardDetail
        // and returns a CommonResultInfo.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        String method = "my.my";
        list.add(new BasicNameValuePair("method", method));
        addCommonParams(list);
        return getWithObject(baseUrl_debug, list, new LoginResultInfo());
    }

    /**
     * A status above 0 is sent as a filter; 0 or any negative value sends no status field at all.
     * Entries are mapped into Money objects.
     */
    public List<Money> getMoneyList(int status, int page, int pagesize)
            throws HtppApiException, NetworkUnavailableException,
            HttpParseException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        String method = "my.getSalaryList";
        list.add(new BasicNameValuePair("method", method));
        list.add(new BasicNameValuePair("pagesize", "" + pagesize));
        list.add(new BasicNameValuePair("page", "" + page));
        if (status > 0) {
            list.add(new BasicNameValuePair("status", status + ""));
        }
        addCommonParams(list);
        CommonResultInfo resultInfo = getWithObject(baseUrl_debug, list,
                new CommonResultInfo());
        String data = resultInfo.getData();
        return getListWithString(data, new Money());
    }

    /**
     * Same status rule as getMoneyList (only values above 0 are sent), reading my.getCashList into
     * Money objects.
     */
    public List<Money> getCashList(int status, int page, int pagesize)
            throws HtppApiException, NetworkUnavailableException,
            HttpParseException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        String method = "my.getCashList";
        list.add(new BasicNameValuePair("method", method));
        list.add(new BasicNameValuePair("pagesize", "" + pagesize));
        list.add(new BasicNameValuePair("page", "" + page));
        if (status > 0) {
            list.add(new BasicNameValuePair("status", status + ""));
        }
        addCommonParams(list);
        CommonResultInfo resultInfo = getWithObject(baseUrl_debug, list,
                new CommonResultInfo());
        String data = resultInfo.getData();
        return getListWithString(data, new Money());
    }

    /**
     * Same status rule again (only values above 0 are sent), with entries mapped into Point
     * objects.
     */
    public List<Point> getPointList(int status, int page, int pagesize)
            throws HtppApiException, NetworkUnavailableException,
            HttpParseException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        String method = "my.getPointList";
        list.add(new BasicNameValuePair("method", method));
        list.add(new BasicNameValuePair("pagesize", "" + pagesize));
        list.add(new BasicNameValuePair("page", "" + page));
        if (status > 0) {
            list.add(new BasicNameValuePair("status", status + ""));
        }
        addCommonParams(list);
        CommonResultInfo resultInfo = getWithObject(baseUrl_debug, list,
                new CommonResultInfo());
        String data = resultInfo.getData();
        return getListWithString(data, new Point());
    }

    /**
     * The threshold differs from the other list calls: any status above -2 is sent, so -1 and 0
     * are real filters. For example, status -1 sends "status=-1", while -2 or lower sends no
     * status field.
     */
    public List<CreditInfo> getCreditList(int status, int page, int pagesize)
            throws HtppApiException, NetworkUnavailableException,
            HttpParseException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        String method = "my.getCreditList";
        list.add(new BasicNameValuePair("method", method));
        list.add(new BasicNameValuePair("pagesize", "" + pagesize));
        list.add(new BasicNameValuePair("page", "" + page));
        if (status > -2) {
            list.add(new BasicNameValuePair("status", status + ""));
        }
        addCommonParams(list);
        CommonResultInfo resultInfo = getWithObject(baseUrl_debug, list,
                new CommonResultInfo());
        String data = resultInfo.getData();
        return getListWithString(data, new CreditInfo());
    }

    /**
     * Paginated bank card list with no filters; entries are mapped into CardInfo objects.
     */
    public List<CardInfo> getCardList(int page, int pagesize)
            throws HtppApiException, NetworkUnavailableException,
            HttpParseException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        String method = "my.getBankCardList";
        list.add(new BasicNameValuePair("method", method));
        list.add(new BasicNameValuePair("pagesize", "" + pagesize));
        list.add(new BasicNameValuePair("page", "" + page));
        addCommonParams(list);
        CommonResultInfo resultInfo = getWithObject(baseUrl_debug, list,
                new CommonResultInfo());
        String data = resultInfo.getData();
        return getListWithString(data, new CardInfo());
    }

    /**
     * 删除银行卡
     *
     * @param id
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public CommonResultInfo delCard(String id) throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        // Sends the card id under the key id together with the shared fields, as a GET request.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "my.delBankCard"));
        list.add(new BasicNameValuePair("id", id));
        addCommonParams(list);
        return getWithObject(baseUrl_debug, list, new CommonResultInfo());
    }

    /**
     * 添加银行卡
     *
     * @param depositname
     * @param name
     * @param banknumber
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public CommonResultInfo addBankCard(String name, String depositname,
                                        String banknumber) throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        // name, depositname and banknumber are sent as given, each under its own key, so the order
        // of the Java parameters does not matter to the request.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "my.addBankCard"));
        list.add(new BasicNameValuePair("depositname", depositname));
        list.add(new BasicNameValuePair("name", name));
        list.add(new BasicNameValuePair("banknumber", banknumber));
        addCommonParams(list);
        return getWithObject(baseUrl_debug, list, new CommonResultInfo());
    }

    /**
     * 申请提现
     *
     * @param num
     * @param code
     * @param depositname
     * @param name
     * @param banknumber
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public CommonResultInfo applyCash(String num, String code,
                                      String name, String depositname, String banknumber)
            throws HtppApiException, NetworkUnavailableException,
            HttpParseException {
        // All five values go out unchecked as GET parameters together with the shared fields; num
        // and code are plain strings with no numeric parsing here.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "my.applyCash"));
        list.add(new BasicNameValuePair("num", num));
        list.add(new BasicNameValuePair("code", code));
        list.add(new BasicNameValuePair("depositname", depositname));
        list.add(new BasicNameValuePair("name", name));
        list.add(new BasicNameValuePair("banknumber", banknumber));
        addCommonParams(list);
        return getWithObject(baseUrl_debug, list, new CommonResultInfo());
    }

    /**
     * 签到
     *
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public LoginResultInfo sign() throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        // Sends my.signup with only the shared fields and parses the reply into a LoginResultInfo.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "my.signup"));
        addCommonParams(list);
        return getWithObject(baseUrl_debug, list, new LoginResultInfo());
    }

    /**
     * 收藏
     *
     * @param isfav
     * @param hid
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public CommonResultInfo fav(boolean isfav, String hid)
            throws HtppApiException, NetworkUnavailableException,
            HttpParseException {
        // isfav chooses between house.addSubscribe and house.delSubscribe; the same h_id is sent
        // in both cases.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        if (isfav) {
            list.add(new BasicNameValuePair("method", "house.addSubscribe"));
        } else {
            list.add(new BasicNameValuePair("method", "house.delSubscribe"));
        }
        list.add(new BasicNameValuePair("h_id", hid));
        addCommonParams(list);
        return getWithObject(baseUrl_debug, list, new CommonResultInfo());
    }

    /**
     * 修改用户头像
     *
     * @param avatar
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public LoginResultInfo updateUserAvatar(File avatar)
            throws HtppApiException, NetworkUnavailableException,
            HttpParseException {
        // Multipart upload: the image goes in a FileBody part named avatar, the method in a
        // StringBody, then the shared fields through the entity overload. FileBody only keeps the
        // File reference, so the file must still exist when the entity is written.
        // UnsupportedEncodingException is rewrapped as HtppApiException, so callers see only the
        // three declared exception types.
        try {
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("avatar", new FileBody(avatar));
            entity.addPart("method", new StringBody("my.updateAvatar", Charset.forName(CHARENCODE)));
            addCommonParams(entity);
            return postWithObject(baseUrl_debug, entity, new LoginResultInfo());
        } catch (UnsupportedEncodingException e) {
            throw new HtppApiException(e);
        }
    }

    /**
     * 获取消息
     *
     * @param page
     * @param pagesize
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */

    public List<Message> getMessageList(int page, int pagesize)
            throws HtppApiException, NetworkUnavailableException,
            HttpParseException {
        // Paginated push-message list with no filters; entries are mapped into Message objects.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "my.getPushMessageList"));
        list.add(new BasicNameValuePair("pagesize", "" + pagesize));
        list.add(new BasicNameValuePair("page", "" + page));
        addCommonParams(list);
        CommonResultInfo resultInfo = getWithObject(baseUrl_debug, list,
                new CommonResultInfo());
        String data = resultInfo.getData();
        return getListWithString(data, new Message());
    }

    /**
     * 修改用户信息
     *
     * @param nickname
     * @param idnum
     * @param gender
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public LoginResultInfo updateUserInfo(String nickname, String idnum,
                                          String gender) throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        // idnum and nickname are sent as given; gender + "" turns a null gender into the text
        // "null" instead of leaving it out.
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("method", "my.updateInfo"));
        olist.add(new BasicNameValuePair("idnum", idnum));
        olist.add(new BasicNameValuePair("nickname", nickname));
        olist.add(new BasicNameValuePair("gender", gender + ""));
        addCommonParams(olist);
        return getWithObject(baseUrl_debug, olist, new LoginResultInfo());
    }

    /**
     * 修改用户手机号
     *
     * @param newphone
     * @param pwd
     * @param code
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public LoginResultInfo updateUserMobile(String newphone, String pwd,
                                            String code) throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        // Sent by POST like login; newphone, pwd and code go out together with the shared fields,
        // which still carry the old phone of the logged-in user.
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("method", "my.updateMobile"));
        olist.add(new BasicNameValuePair("newphone", newphone));
        olist.add(new BasicNameValuePair("pwd", pwd));
        olist.add(new BasicNameValuePair("code", code));
        addCommonParams(olist);
        return postWithObject(baseUrl_debug, olist, new LoginResultInfo());
    }

    /**
     * 团队
     *
     * @param page
     * @param pagesize
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public List<TeamModel> getTeamList(int page, int pagesize)
            throws HtppApiException, NetworkUnavailableException,
            HttpParseException {
        // Paginated team list with no filters; entries are mapped into TeamModel objects.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "my.getTeam"));
        list.add(new BasicNameValuePair("pagesize", "" + pagesize));
        list.add(new BasicNameValuePair("page", "" + page));
        addCommonParams(list);
        CommonResultInfo resultInfo = getWithObject(baseUrl_debug, list,
                new CommonResultInfo());
        String data = resultInfo.getData();
        return getListWithString(data, new TeamModel());
    }

    /**
     * 意见反馈
     *
     * @param feedback
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public CommonResultInfo feedback(String feedback) throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        // The feedback text is sent as one GET parameter named feedback, with no length or
        // emptiness check here.
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("method", "common.feedback"));
        olist.add(new BasicNameValuePair("feedback", feedback));
        addCommonParams(olist);
        return getWithObject(baseUrl_debug, olist, new CommonResultInfo());
    }

    /**
     * 获取配置信息
     *
     * @return
     */
    public JSONObject getHouseDictInfo() {
        // The cache key starts with getCityKey(), so each city keeps its own copy of the
        // dictionary and switching city forces a new fetch. The flow is cached text first,
        // otherwise common.getDict from the server, then the text parsed into a JSONObject; any
        // failure is logged and null returned.
        String key = mApplication.getCityKey() + "_" + "common.getDict";
        String response = getCacheResult(key);
        JSONObject jsonObject = null;
        try {
            // fromNet is fixed before any request: true whenever there was no usable cache entry,
            // which is exactly when a successful reply must be written back.
            boolean fromNet = TextUtils.isEmpty(response);
            if (TextUtils.isEmpty(response)) {
                List<NameValuePair> list = new ArrayList<NameValuePair>();
                list.add(new BasicNameValuePair("method", "common.getDict"));
                addCommonParams(list);
                JSONObject json = new JSONObject(getWithString(baseUrl_debug,
                        list));
                // Only result 1 counts as success; any other code leaves response empty, so
                // nothing is parsed or cached and null is returned.
                if (json.getInt("result") == 1) {
                    response = json.getString("data");
                }
            }
            if (!TextUtils.isEmpty(response)) {
                // The JSONObject is built before setCacheResult, so text that is not a JSON object
                // throws into the catch block and is never cached.
                jsonObject = new JSONObject(response);
                if (fromNet) {
                    setCacheResult(key, response);
                }
            }

        } catch (Exception ex) {
            CorePreferences.ERROR("获取配置信息出错", ex);
        }
        return jsonObject;
    }

    /**
     * Same cache-then-network flow as getHouseDictInfo, but the key is built from getCity() rather
     * than getCityKey(), and the data must be a JSON array. Failures are logged and give null.
     */
    public JSONArray getHouseSearchDictInfo() {
        String key = mApplication.getCity() + "_"
                + "house.getHouseSearchDict";
        String response = getCacheResult(key);
        boolean fromNet = TextUtils.isEmpty(response);
        JSONArray jsonArray = null;

        try {
            if (TextUtils.isEmpty(response)) {
                List<NameValuePair> list = new ArrayList<NameValuePair>();
                list.add(new BasicNameValuePair("method",
                        "house.getHouseSearchDict"));
                addCommonParams(list);
                JSONObject json = new JSONObject(getWithString(baseUrl_debug,
                        list));
                if (json.getInt("result") == 1) {
                    response = json.getString("data");
                }
            }
            if (!TextUtils.isEmpty(response)) {
                // The JSONArray is built before caching, so data that is not an array is never
                // stored and the next call fetches again.
                jsonArray = new JSONArray(response);
                if (fromNet) {
                    setCacheResult(key, response);
                }
            }

        } catch (Exception ex) {
            CorePreferences.ERROR("获取配置信息出错", ex);
        }
        return jsonArray;
    }

    /**
     * Identical flow to getHouseSearchDictInfo with its own method name and cache key, so the two
     * dictionaries are cached and expire independently.
     */
    public JSONArray getHouseSearchDictInfoNew() {
        String key = mApplication.getCity() + "_"
                + "house.getHouseSearchDictNew";
        String response = getCacheResult(key);
        boolean fromNet = TextUtils.isEmpty(response);
        JSONArray jsonArray = null;

        try {
            if (TextUtils.isEmpty(response)) {
                List<NameValuePair> list = new ArrayList<NameValuePair>();
                list.add(new BasicNameValuePair("method",
                        "house.getHouseSearchDictNew"));
                addCommonParams(list);
                JSONObject json = new JSONObject(getWithString(baseUrl_debug,
                        list));
                if (json.getInt("result") == 1) {
                    response = json.getString("data");
                }
            }
            if (!TextUtils.isEmpty(response)) {
                jsonArray = new JSONArray(response);
                if (fromNet) {
                    setCacheResult(key, response);
                }
            }

        } catch (Exception ex) {
            CorePreferences.ERROR("获取配置信息出错", ex);
        }
        return jsonArray;
    }

    /**
     * Reads the value and its date stamp from the cache service under "apicache_" + key and
     * "apicache_last_request_date_" + key. The value is returned only when usableCache accepts the
     * stamp, otherwise the result is "". Callers test it with TextUtils.isEmpty, which treats null
     * and "" alike.
     */
    private String getCacheResult(String key) {
        String result = mApplication.getCacheService().getCache(
                "apicache_" + key);
        String lastTime = mApplication.getCacheService().getCache(
                "apicache_"
                        + "last_request_date_" + key);
        if (!usableCache(lastTime))
            result = "";
        return result;
    }

    /**
     * Writes the value first, then a stamp from TimeUtil.toDate() under the paired key;
     * getCacheResult accepts the value only while that stamp passes usableCache.
     */
    private void setCacheResult(String key, String value) {
        mApplication.getCacheService().addCache(
                "apicache_" + key, value);
        mApplication.getCacheService().addCache(
                "apicache_"
                        + "last_request_date_" + key,
                TimeUtil.toDate());
    }

    // Cached responses stay valid for one day after the stored request date
    private boolean usableCache(String dateString) {
        // "".endsWith(dateString) is true only when dateString is empty, since no other string
        // ends an empty one, so both null and "" mean "no stamp".
        if (null == dateString || "".endsWith(dateString)) {
            return false;
        }
        Date lastDate;
        Date currentDate = new Date();
        try {
            // parse(String) reads from the start of the text, so a stamp that begins with a
            // yyyy-MM-dd date becomes local midnight of that day and the interval counts from that
            // midnight, not from when the entry was written. Written at 09:00 and read at 23:00
            // the same day gives 23 h = 82,800,000 ms and counts as usable; read at 00:30 the next
            // day gives 88,200,000 ms, so the entry is refetched. A stamp that does not parse
            // throws and yields false.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            lastDate = sdf.parse(dateString);
            long interval = currentDate.getTime() - lastDate.getTime();
            // 86,400,000 ms is 24 hours. A stamp dated in the future gives a negative interval,
            // which also counts as usable.
            if (interval < 86400000L)
                return true;
            return false;
        } catch (Exception ex) {
            CorePreferences.ERROR(ex);
            return false;
        }

    }

    /**
     * Returns the raw cached city-list text under the key that getCityConfig writes, without the
     * date check, so it can hand back a list that getCityConfig itself would already refetch.
     */
    public String getVirtualCityCache() {
        return mApplication.getCacheService().getCache(
                "apicache_" + "getCityList");
    }

    public List<Ad> getAdList() throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        // The position value "1" is fixed here; callers cannot choose another one. Entries are
        // mapped into Ad objects.
        list.add(new BasicNameValuePair("method", "common.getAdList"));
        list.add(new BasicNameValuePair("position", "1"));
        addCommonParams(list);
        CommonResultInfo resultInfo = getWithObject(baseUrl_debug, list,
                new CommonResultInfo());
        String data = resultInfo.getData();
        return getListWithString(data, new Ad());
    }

    public CommonResultInfo uploadDateList(File file, String c_id, String h_id)
            throws HtppApiException, NetworkUnavailableException,
            HttpParseException {
        // Multipart upload for customer.addCertify: the image goes in a FileBody part named pic,
        // c_id and h_id as StringBody parts, then the shared fields; UnsupportedEncodingException
        // is rewrapped as HtppApiException.
        try {
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("method", new StringBody("customer.addCertify", Charset.forName(CHARENCODE)));
            entity.addPart("pic", new FileBody(file));
            entity.addPart("c_id", new StringBody(c_id, Charset.forName(CHARENCODE)));
            entity.addPart("h_id", new StringBody(h_id, Charset.forName(CHARENCODE)));
            addCommonParams(entity);
            return postWithObject(baseUrl_debug, entity, new CommonResultInfo());
        } catch (UnsupportedEncodingException e) {
            throw new HtppApiException(e);
        }
    }

    public List<NoticeInfo> getNotice() throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        // Notice list with no paging or filters, just the method and the shared fields; entries
        // are mapped into NoticeInfo.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "index.getNoticeList"));

        addCommonParams(list);
        CommonResultInfo resultInfo = getWithObject(baseUrl_debug, list,
                new CommonResultInfo());
        String data = resultInfo.getData();
        return getListWithString(data, new NoticeInfo());
    }

    public NoticeInfo getNoticeDetail(String id, int imgWidth)
            throws HtppApiException, NetworkUnavailableException,
            HttpParseException {
        // Sends the notice id as tid and imgWidth as decimal text, then copies the data object
        // into a NoticeInfo.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "index.getNoticeDetail"));
        list.add(new BasicNameValuePair("tid", id));
        list.add(new BasicNameValuePair("imgWidth", imgWidth + ""));

        addCommonParams(list);
        CommonResultInfo resultInfo = getWithObject(baseUrl_debug, list,
                new CommonResultInfo());
        String data = resultInfo.getData();
        // Any copy failure is rethrown as HttpParseException, unlike getAppNewVersion, which turns
        // the same kind of failure into null.
        try {
            return ReflectUtil.copy(NoticeInfo.class,
                    new JSONObject(data));
        } catch (Exception e) {
            throw new HttpParseException(e);
        }
    }

    /**
     * 获取工作经验
     *
     * @param page
     * @param pagesize
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public List<ExperienceInfo> getExperienceList(int page, int pagesize)
            throws HtppApiException, NetworkUnavailableException,
            HttpParseException {
        // Paginated work-experience list; entries are mapped into ExperienceInfo objects.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "my.getWorkExpList"));
        list.add(new BasicNameValuePair("pagesize", "" + pagesize));
        list.add(new BasicNameValuePair("page", "" + page));
        addCommonParams(list);
        CommonResultInfo resultInfo = getWithObject(baseUrl_debug, list,
                new CommonResultInfo());
        String data = resultInfo.getData();
        return getListWithString(data, new ExperienceInfo());
    }

    /**
     * 获取工作经验详情
     *
     * @param ex_id
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public ExperienceResultInfo getExperienceDetail(String ex_id)
            throws HtppApiException, NetworkUnavailableException,
            HttpParseException {

        // Sends ex_id and parses the reply into the ExperienceResultInfo wrapper instead of the
        // generic CommonResultInfo.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "my.getExperienceDetail"));
        list.add(new BasicNameValuePair("ex_id", ex_id));
        addCommonParams(list);
        return getWithObject(baseUrl_debug, list, new ExperienceResultInfo());
    }

    /**
     * 编辑工作经验
     *
     * @param bean
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public CommonResultInfo editExperience(ExperienceInfo bean)
            throws HtppApiException, NetworkUnavailableException,
            HttpParseException {
        // A non-empty id means my.updateWorkExp with that id; an empty or null id means
        // my.addWorkExp with no id field. The company, position, start, end and description fields
        // are sent the same way in both cases.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        if (!TextUtils.isEmpty(bean.getId())) {
            list.add(new BasicNameValuePair("method", "my.updateWorkExp"));
            list.add(new BasicNameValuePair("id", bean.getId()));
        } else {
            list.add(new BasicNameValuePair("method", "my.addWorkExp"));
        }
        list.add(new BasicNameValuePair("company_name", bean.getCompany_name()));
        list.add(new BasicNameValuePair("company_position", bean
                .getCompany_position()));
        list.add(new BasicNameValuePair("starttime", bean.getStarttime()));
        list.add(new BasicNameValuePair("endtime", bean.getEndtime()));
        list.add(new BasicNameValuePair("desc", bean.getDesc()));
        addCommonParams(list);
        return getWithObject(baseUrl_debug, list, new CommonResultInfo());
    }

    /**
     * 删除经历
     *
     * @param ex_id
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public CommonResultInfo removeExperience(String ex_id)
            throws HtppApiException, NetworkUnavailableException,
            HttpParseException {
        // As in removeCustomer, HouseAnalyse.onCallAPI runs before the request, so it runs even
        // when the delete fails; ex_id is sent under the key id.
        HouseAnalyse.onCallAPI(mApplication.getApplicationContext(),
                "removeExperience", "");
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("method", "my.delWorkExp"));
        olist.add(new BasicNameValuePair("id", ex_id));
        addCommonParams(olist);
        return getWithObject(baseUrl_debug, olist, new CommonResultInfo());
    }

    /**
     * 同步
     *
     * @param synctime
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public SyncModel syncIMData(long synctime) throws HtppApiException,
            NetworkUnavailableException, HttpParseException {

        // synctime goes out as the timeline parameter in decimal text. A result of 1 copies the
        // data into a SyncModel, and a copy failure becomes HttpParseException. Any other result
        // returns null without an exception, so null means the server did not report success,
        // while exceptions mean transport or parse trouble.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.sync"));
        list.add(new BasicNameValuePair("timeline", synctime + ""));
        addCommonParams(list);
        CommonResultInfo resultInfo = getWithObject(baseUrl_debug, list,
                new CommonResultInfo());
        if (resultInfo.getResult() == 1) {
            try {
                return ReflectUtil.copy(SyncModel.class,
                        new JSONObject(resultInfo.getData()));
            } catch (Exception e) {
                throw new HttpParseException(e);
            }
        }
        return null;
    }

    /**
     * 用户搜索
     *
     * @param keyword
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public List<UserDto> getUserList(String keyword)
            throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        // The keyword is added only when non-empty, so an empty keyword sends an unfiltered
        // request; results are mapped into UserDto objects.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.getUserList"));

        if (!TextUtils.isEmpty(keyword)) {
            list.add(new BasicNameValuePair("keyword", "" + keyword));
        }
        addCommonParams(list);
        CommonResultInfo resultInfo = getWithObject(baseUrl_debug, list,
                new CommonResultInfo());
        String data = resultInfo.getData();
        return getListWithString(data, new UserDto());
    }

    public List<IMGroupInfo> getIMGroupList(String keyword, int page, int pageSize)
            throws HtppApiException,
            NetworkUnavailableException,
            HttpParseException {
        // Sends the keyword only when non-empty, always sends page and pagesize, and maps the
        // reply into IMGroupInfo objects.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.getMTagList"));
        if (!TextUtils.isEmpty(keyword)) {
            list.add(new BasicNameValuePair("keyword", "" + keyword));
        }
        list.add(new BasicNameValuePair("page", "" + page));
        list.add(new BasicNameValuePair("pagesize", "" + pageSize));
        addCommonParams(list);
        CommonResultInfo resultInfo = getWithObject(baseUrl_debug, list,
                new CommonResultInfo());
        String data = resultInfo.getData();
        return getListWithString(data, new IMGroupInfo());
    }

    /**
     * 搜索页面热门，好友标签
     *
     * @param type
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public List<IMGroupInfo> getSearchHomeIMGroupList(String type)
            throws HtppApiException,
            NetworkUnavailableException,
            HttpParseException {
        // "hot" selects im.getHotMTagList and "friendcreate" selects im.getMyfriendMTagList. Any
        // other type, including null, since "hot".equals(null) is false, adds no method pair at
        // all, so the request carries only the shared fields.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        if ("hot".equals(type)) {
            list.add(new BasicNameValuePair("method", "im.getHotMTagList"));
        } else if ("friendcreate".equals(type)) {
            list.add(new BasicNameValuePair("method", "im.getMyfriendMTagList"));
        }

        addCommonParams(list);
        CommonResultInfo resultInfo = getWithObject(baseUrl_debug, list,
                new CommonResultInfo());
        String data = resultInfo.getData();
        return getListWithString(data, new IMGroupInfo());
    }

    public CommonResultInfo getCreateImGroupScore() throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        // Returns the raw CommonResultInfo for im.createGroupCost; the caller reads the value from
        // its data.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.createGroupCost"));
        addCommonParams(list);
        return getWithObject(baseUrl_debug, list, new CommonResultInfo());
    }

    /**
     * 创建群组
     *
     * @param group
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public CommonResultInfo addIMGroupBasic(IMGroupInfo group) throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        // Sent by POST, unlike the group update below; the group's face goes out as pic and its
        // description as describe.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.createMTag"));
        list.add(new BasicNameValuePair("groupname", group.getGroupname()));
        list.add(new BasicNameValuePair("pic", group.getFace()));
        list.add(new BasicNameValuePair("describe", group.getGroupdesc()));
        addCommonParams(list);
        return postWithObject(baseUrl_debug, list, new CommonResultInfo());
    }

    /**
     * 修改群组
     *
     * @param group
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public CommonResultInfo modifyIMGroupBasic(IMGroupInfo group) throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        // Same fields as addIMGroupBasic plus groupid, but sent by GET through getWithObject.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.updateMTag"));
        list.add(new BasicNameValuePair("groupid", group.getGroupid()));
        list.add(new BasicNameValuePair("pic", group.getFace()));
        list.add(new BasicNameValuePair("groupname", group.getGroupname()));
        list.add(new BasicNameValuePair("describe", group.getGroupdesc()));
        addCommonParams(list);
        return getWithObject(baseUrl_debug, list, new CommonResultInfo());
    }

    /**
     * 解散群组
     *
     * @param groupid
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public CommonResultInfo dissolveIMGroup(String groupid)
            throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        // Sends only groupid with the shared fields; the reply is returned raw.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.deleteMTag"));
        list.add(new BasicNameValuePair("groupid", groupid));
        addCommonParams(list);
        return getWithObject(baseUrl_debug, list, new CommonResultInfo());
    }

    /**
     * 群组邀请
     *
     * @param addopenid
     * @param groupid
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public CommonResultInfo inviteIMGroup(String addopenid, String groupid)
            throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        // addopenid names the user being added and groupid the group; both are sent unchanged.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.addMTagMember"));
        list.add(new BasicNameValuePair("addopenid", addopenid));
        list.add(new BasicNameValuePair("groupid", groupid));
        addCommonParams(list);
        return getWithObject(baseUrl_debug, list, new CommonResultInfo());
    }

    /**
     * 群组申请
     *
     * @param groupid
     * @param note
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public CommonResultInfo applyJoinIMGroup(String groupid, String note)
            throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        // note is sent as given, even when empty or null, together with groupid.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.applyJoinMTag"));
        list.add(new BasicNameValuePair("groupid", groupid));
        list.add(new BasicNameValuePair("note", note));
        addCommonParams(list);
        return getWithObject(baseUrl_debug, list, new CommonResultInfo());
    }

    /**
     * 删除群组成员
     *
     * @param groupid
     * @param delopenid
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public CommonResultInfo deleteIMGroupMember(String groupid, String delopenid)
            throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        // delopenid names the member removed from groupid; both are passed through unchanged.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.deleteMTagMember"));
        list.add(new BasicNameValuePair("groupid", groupid));
        list.add(new BasicNameValuePair("delopenid", delopenid));
        addCommonParams(list);
        return getWithObject(baseUrl_debug, list, new CommonResultInfo());
    }

    /**
     * 退出群组
     *
     * @param groupid
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public CommonResultInfo exitIMGroup(String groupid)
            throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        // Only groupid is sent; the current user is identified by the openid and uid that
        // addCommonParams adds when logged in.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.quitMTag"));
        list.add(new BasicNameValuePair("groupid", groupid));
        addCommonParams(list);
        return getWithObject(baseUrl_debug, list, new CommonResultInfo());
    }

    /**
     * 获取群组详情
     *
     * @param groupid
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public CommonResultInfo getIMGroupDetail(String groupid)
            throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        // Returns the raw CommonResultInfo; the caller parses the group detail from its data.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.getMTagDetail"));
        list.add(new BasicNameValuePair("groupid", groupid));
        addCommonParams(list);
        return getWithObject(baseUrl_debug, list, new CommonResultInfo());
    }

    /**
     * 获取用户详情
     *
     * @param fopenId
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public CommonResultInfo getUserInfo(String fopenId)
            throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        // fopenId + "" turns a null id into the text "null"; the reply is returned raw for the
        // caller to parse.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.getVCardDetail"));
        list.add(new BasicNameValuePair("fopenId", fopenId + ""));
        addCommonParams(list);
        return getWithObject(baseUrl_debug, list, new CommonResultInfo());
    }

    /**
     * 添加好友
     *
     * @param fopenId
     * @param note
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public CommonResultInfo applyFriend(String fopenId, String note)
            throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        // Sends fopenId (null becomes "null") and the note as given, with no emptiness check.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.applyfriend"));
        list.add(new BasicNameValuePair("fopenId", fopenId + ""));
        list.add(new BasicNameValuePair("note", note));
        addCommonParams(list);
        return getWithObject(baseUrl_debug, list, new CommonResultInfo());
    }

    /**
     * 取消好友
     *
     * @param fopenId
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public CommonResultInfo cancelfriend(String fopenId)
            throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        // Only fopenId is sent besides the shared fields, with the same null-to-"null" conversion.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.cancelfriend"));
        list.add(new BasicNameValuePair("fopenId", fopenId + ""));
        addCommonParams(list);
        return getWithObject(baseUrl_debug, list, new CommonResultInfo());
    }

    /**
     * 更新好友备注
     *
     * @param fopenId
     * @param fremarkname
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public CommonResultInfo updateFriendRemarkname(String fopenId, String fremarkname)
            throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        // fremarkname is sent as given, so an empty value goes out as an empty field rather than
        // being skipped.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.updateFriendRemarkname"));
        list.add(new BasicNameValuePair("fopenId", fopenId + ""));
        list.add(new BasicNameValuePair("fremarkname", fremarkname));
        addCommonParams(list);
        return getWithObject(baseUrl_debug, list, new CommonResultInfo());
    }

    /**
     * 给好友添加标签
     *
     * @param fopenId
     * @param ftagname
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public CommonResultInfo addFriendTag(String fopenId, String ftagname)
            throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        // ftagname is sent as given together with fopenId; no tag list is built or validated here.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.addFriendTag"));
        list.add(new BasicNameValuePair("fopenId", fopenId + ""));
        list.add(new BasicNameValuePair("ftagname", ftagname));
        addCommonParams(list);
        return getWithObject(baseUrl_debug, list, new CommonResultInfo());
    }

    /**
     * 同意好友请求
     * <p/>
     * im.agreefriend
     *
     * @param fopenId
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public CommonResultInfo agreeFriend(String fopenId)
            throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        // Only fopenId is sent; which pending request is accepted is taken from the shared login
        // fields together with that id.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.agreefriend"));
        list.add(new BasicNameValuePair("fopenId", fopenId + ""));
        addCommonParams(list);
        return getWithObject(baseUrl_debug, list, new CommonResultInfo());
    }

    /**
     * 获取好友申请list
     * im.getInviteApplyfriendList
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public List<IMUserApplyInfo> getInviteApplyfriendList()
            throws HtppApiException, NetworkUnavailableException,
            HttpParseException {

        // No paging or filters; every returned entry is mapped into an IMUserApplyInfo.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method",
                "im.getInviteApplyfriendList"));
        addCommonParams(list);
        CommonResultInfo resultInfo = getWithObject(baseUrl_debug, list,
                new CommonResultInfo());
        String data = resultInfo.getData();
        return getListWithString(data, new IMUserApplyInfo());
    }

    /**
     * 同意用户入群(群主操作)
     *
     * @param groupid
     * @param agreeopenid
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public CommonResultInfo agreeUserJoinGroup(String groupid,
                                               String agreeopenid) throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        // agreeopenid names the applicant and groupid the group; both are passed through
        // unchanged.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.agreeJoinMTag"));
        list.add(new BasicNameValuePair("groupid", groupid));
        list.add(new BasicNameValuePair("agreeopenid", agreeopenid));
        addCommonParams(list);
        return getWithObject(baseUrl_debug, list, new CommonResultInfo());
    }

    /**
     * 同意邀请入群（受邀请人操作）
     *
     * @param groupid
     * @param inviteopenid
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public CommonResultInfo agreeInviteJoinGroup(String groupid,
                                                 String inviteopenid) throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        // inviteopenid names the inviter and groupid the group; both are passed through unchanged.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.agreeInviteJoinMTag"));
        list.add(new BasicNameValuePair("groupid", groupid));
        list.add(new BasicNameValuePair("inviteopenid", inviteopenid));
        addCommonParams(list);
        return getWithObject(baseUrl_debug, list, new CommonResultInfo());
    }

    /**
     * 获取群入群邀请列表
     *
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public List<IMGroupApplyInfo> getInviteJoinMTagList()
            throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        // No paging or filters; every returned entry is mapped into an IMGroupApplyInfo.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.getInviteJoinMTagList"));
        addCommonParams(list);
        CommonResultInfo resultInfo = getWithObject(baseUrl_debug, list,
                new CommonResultInfo());
        String data = resultInfo.getData();
        return getListWithString(data, new IMGroupApplyInfo());
    }

    public CommonResultInfo getPerformance() throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        // Sends index.businessData with only the shared fields and returns the raw result for the
        // caller to parse.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "index.businessData"));
        addCommonParams(list);

        return getWithObject(baseUrl_debug, list, new CommonResultInfo());
    }

    /**
     * 获得coop 楼盘列表
     *
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public List<HomeHouseBean> getCoopHouseList() throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        // Sends index.getProjectIcon and maps every returned entry into a HomeHouseBean.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "index.getProjectIcon"));
        addCommonParams(list);
        CommonResultInfo resultInfo = getWithObject(baseUrl_debug, list,
                new CommonResultInfo());
        String data = resultInfo.getData();
        return getListWithString(data, new HomeHouseBean());
    }

    /**
     * 上传图片
     *
     * @param pic
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public CommonResultInfo commonUploadPic(File pic) throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        // Generic image upload: a FileBody part named pic, the method as a StringBody, then the
        // shared fields; UnsupportedEncodingException is rewrapped as HtppApiException.
        try {
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("pic", new FileBody(pic));
            entity.addPart("method", new StringBody("common.upload", Charset.forName(CHARENCODE)));
            addCommonParams(entity);
            return postWithObject(baseUrl_debug, entity, new CommonResultInfo());
        } catch (UnsupportedEncodingException e) {
            throw new HtppApiException(e);
        }
    }

    public CommonResultInfo addTrendTopic(TrendInfo trend) throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        // pid is always sent as an empty string here, whatever the TrendInfo holds.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "group.addTopic"));
        list.add(new BasicNameValuePair("content", trend.getContent()));
        list.add(new BasicNameValuePair("pid", ""));
        // Pictures are added only when the list is non-null and non-empty, and are turned into one
        // JSON array text sent as pics; an empty list sends no pics field.
        if (trend.getPic() != null
                && !trend.getPic().isEmpty()) {
            JSONArray array = new JSONArray(trend.getPic());
            list.add(new BasicNameValuePair("pics", array.toString()));
        }
        addCommonParams(list);
        return getWithObject(baseUrl_debug, list, new CommonResultInfo());
    }

    public CommonResultInfo removeTrendTopic(String id)
            throws HtppApiException, NetworkUnavailableException,
            HttpParseException {

        // The topic id goes out as tid together with the shared fields, as a GET request.
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("method", "group.delTopic"));
        olist.add(new BasicNameValuePair("tid", id));
        addCommonParams(olist);
        return getWithObject(baseUrl_debug, olist, new CommonResultInfo());
    }

    public List<MallProductInfo> getIndexMallProduct()
            throws HtppApiException, NetworkUnavailableException,
            HttpParseException {
        // Sends index.getProductsList with only the shared fields and maps the reply into
        // MallProductInfo objects.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        String method = "index.getProductsList";
        list.add(new BasicNameValuePair("method", method));
        addCommonParams(list);
        CommonResultInfo resultInfo = getWithObject(baseUrl_debug, list,
                new CommonResultInfo());
        String data = resultInfo.getData();
        return getListWithString(data, new MallProductInfo());
    }

    /**
     * 上传通信录
     * im.createMobileContact
     *
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public CommonResultInfo uploadMobileContact(String cphones) throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        // The whole phone list travels as one cphone value, so the caller decides how the numbers
        // are joined in that string.
        List<NameValuePair> olist = new ArrayList<NameValuePair>();
        olist.add(new BasicNameValuePair("method", "im.createMobileContact"));
        olist.add(new BasicNameValuePair("cphone", cphones));
        addCommonParams(olist);
        return getWithObject(baseUrl_debug, olist, new CommonResultInfo());
    }

    /**
     * 通信录列表
     * @return
     * @throws HtppApiException
     * @throws NetworkUnavailableException
     * @throws HttpParseException
     */
    public List<User> getMobileContact() throws HtppApiException,
            NetworkUnavailableException, HttpParseException {
        // Reads the contact list back and maps every returned entry into a User object.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("method", "im.getMobileContact"));
        addCommonParams(list);
        CommonResultInfo resultInfo = getWithObject(baseUrl_debug, list,
                new CommonResultInfo());
        String data = resultInfo.getData();
        return getListWithString(data, new User());
    }
}
