/*
 * Sets up the application process: onAppCreate configures the IM client, the city manager, a city
 * fetch task, a background load of house dictionary data and the smiley parser, in that order. It
 * keeps the logged-in user in memory and stores the username, password and chosen city in the
 * shared preferences behind sharedPrefsUtil. Search history and Xieyi lists go through
 * getCacheService(), and the search history keys depend on the city key from mCityManager.
 * getCityKey and the search history methods need onAppCreate to have run first.
 */
package com.selnorio.sell.application;

import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.rick.apn.client.PullServiceManager;
import cn.rick.core.application.BaseApplicationWithMapService;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.task.CommonAsyncTask;
import cn.rick.im.client.IMAccount;
import cn.rick.im.client.IMConfiguration;
import cn.rick.im.client.IMManager;
import cn.rick.im.client.db.IMDBService;
import cn.rick.im.client.util.SmileyParser;

import com.selnorio.sell.MenuActivity;
import com.selnorio.sell.R;
import com.selnorio.sell.SplashActivity;
import com.selnorio.sell.api.HttpApi;
import com.selnorio.sell.model.CacheHouseXieyi;
import com.selnorio.sell.model.SearchHistory;
import com.selnorio.sell.model.User;
import com.selnorio.sell.task.GetCityTask;
import com.selnorio.sell.tools.CityManager;
import com.selnorio.sell.ui.im.face.FaceManager;
import com.selnorio.sell.ui.im.model.FaceDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The HttpApi type argument fixes what getApi() returns, and instanceApi below builds that object.
 */
public class FyApplication extends BaseApplicationWithMapService<HttpApi> {

    private User user;
    private static final String PREFERENCE_USERNAME = "username";
    private static final String PREFERENCE_PASSWORD = "password";
    private static final String PREFERENCE_REM_PASSWORD = "rem_password";
    public static final int TYPE_FRIEND = 1;
    public static final int TYPE_GROUP = 2;

    /**
     * Preference key for the city full name that getCity reads and setCity writes.
     */
    public final String KEY_CITY = "city";

    /**
     * Key string passed to sharedPrefsUtil.cleanContain by clearPrefsCache.
     */
    public final String KEY_APICACHE = "apicache_";
    public final String KEY_LAST_DATE = "last_request_date_";
    public final String KEY_SEARCH_HISTORY = "cache_search_history";

    /**
     * Joins the parts of a search history key, e.g. type 1 with city key k gives
     * "cache_search_history_k_1".
     */
    private final String SPLIT_CHAR = "_";
    public final int CACHE_MAX_SIZE = 50;
    public final String KEY_REG_XIEYI = "cache_reg_xieyi";

    private PullServiceManager pullServiceManager = null;

    /**
     * A system property of the same name can override this host; without one the default string is
     * used, together with port 6222 in onAppCreate.
     */
    private String IM_HOST = System.getProperty("selnorio.im.host", "im.housesale.example");
    private String IM_UPLOAD_URL = System.getProperty("selnorio.im.upload", "http://im.housesale.example:8080/im-server/file_api.do");

    @Override
    protected void onAppCreate() {
        // IM setup comes first so later code such as resetIMAccount can call
        // IMManager.getIMManager().
        IMManager.init(this,new IMConfiguration(MenuActivity.class.getName(),
                "cn.rick.im.client.broadcast.sell",
                "cn.rick.im.client.heartbeat.sell",
                "cn.rick.im.client.sys.sell",
                getResources().getString(R.string.app_name),
                R.drawable.ic_launcher,
                "1234567890",
                IM_HOST,
                6222,
                IM_UPLOAD_URL,
                MenuActivity.class.getName()));
        // initializeInstance must run before getInstance; the instance kept in mCityManager is
        // what getCityName and getCityKey use.
        CityManager.initializeInstance(getApplicationContext());
        mCityManager = CityManager.getInstance();

        mCityManager.ensureCityDataLoaded();

        new GetCityTask(getApplicationContext()).execute();

        //加载后台配置
        new CommonAsyncTask<Integer>(getApplicationContext()){

            @Override
            public void onAfterDoInBackgroup(Integer result) {

            }

            // Returns 1 when getHouseDictInfo completes and 0 when it throws anything;
            // onAfterDoInBackgroup ignores the value, so a failed load leaves no trace.
            @Override
            public Integer onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
                    HttpParseException {
                int state = 0;
                try {
                    getApi().getHouseDictInfo();
                    state = 1;
                } catch (Exception e) {

                }
                return state;
            }
        }.execute();
        initSmiley();

    }
    /**
     * Flattens every face group into two parallel lists, so the text at index i and the path at
     * index i come from the same FaceDto.
     */
    private void initSmiley(){
        Map<String,List<FaceDto>> faceLists  = FaceManager.getInstance(this).getFaces();
        List<String> faceTexts = new ArrayList<String>();
        List<String> facePaths = new ArrayList<String>();

        for(Map.Entry<String,List<FaceDto>> entry:faceLists.entrySet()){
            List<FaceDto> faceDtos = entry.getValue();
            for(FaceDto facedto:faceDtos){
                faceTexts.add(facedto.getFaceText());
                facePaths.add(facedto.getFacePath());
            }
        }
        SmileyParser.init(this,faceTexts,facePaths);
    }

    @Override
    protected void onAppDestory() {

    }

    @Override
    public void onAppCancel() {

    }

    @Override
    protected HttpApi instanceApi() {
        return new HttpApi(sharedPrefsUtil, this);
    }

    public PullServiceManager getPullServiceManager() {
        return pullServiceManager;
    }

    public void setPullServiceManager(PullServiceManager pullServiceManager) {
        this.pullServiceManager = pullServiceManager;
    }

    /**
     * Stops the service before dropping the reference; does nothing when none is set.
     */
    public void removePullServiceManager() {
        if (pullServiceManager != null) {
            pullServiceManager.stopService();
            pullServiceManager = null;
        }
    }

    public void clearPrefsCache() {
        sharedPrefsUtil.cleanContain(KEY_APICACHE);
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getLoginUser() {
        return user;
    }

    /**
     * Instance wrappers pass the app's SharedPreferences to the static helpers below.
     */
    public void setUserPass(String username, String password) {
        setUserPass(sharedPrefsUtil.getSharedPreferences(), username, password);
    }

    public String getUsername() {
        return getUsername(sharedPrefsUtil.getSharedPreferences());
    }

    public String getPassword() {
        return getPassword(sharedPrefsUtil.getSharedPreferences());
    }

    /**
     * commit writes both values together and synchronously.
     */
    private static void setUserPass(SharedPreferences prefs, String username, String password) {
        prefs.edit().putString(PREFERENCE_USERNAME, username).putString(
                PREFERENCE_PASSWORD,
                password).commit();
    }

    /**
     * Returns "" when no value has been stored.
     */
    private static String getUsername(SharedPreferences prefs) {
        return prefs.getString(PREFERENCE_USERNAME, "");
    }

    private static String getPassword(SharedPreferences prefs) {
        return prefs.getString(PREFERENCE_PASSWORD, "");
    }

    /**
     * True only when both stored values are non-null and non-empty.
     */
    public boolean canAutoLogin() {
        return !TextUtils.isEmpty(getUsername()) && !TextUtils.isEmpty(getPassword());
    }

    /**
     * Maps the stored full name to a display name, reloading city data if needed; before
     * onAppCreate sets the manager it returns a fixed default name.
     */
    @Override
    public String getCityName() {
        if (mCityManager != null) {

            mCityManager.ensureCityDataLoaded();
            return mCityManager.getNameByFullname(getCity());
        } else {
            return "苏州";
        }
    }

    public String getCity() {

        // Falls back to "suzhou" when no city has been stored.
        return sharedPrefsUtil.getString(KEY_CITY, "suzhou");
    }

    /**
     * Null until onAppCreate assigns it.
     */
    private CityManager mCityManager = null;

    /**
     * Dereferences mCityManager without a null check, so every search history method depends on
     * onAppCreate having run.
     */
    public String getCityKey() {
        return mCityManager.getKeyByFullname(getCity());
    }

    public void setCity(String citypy) {
        CorePreferences.ERROR("===" + citypy);
        sharedPrefsUtil.putString(KEY_CITY, citypy);
    }

    public boolean hasAddedRegXieyi(CacheHouseXieyi xieyi) {
        return getCacheService().hasListItem(KEY_REG_XIEYI, xieyi);
    }

    public void addRegXieyi(CacheHouseXieyi xieyi) {
        getCacheService().addListItem(KEY_REG_XIEYI, xieyi);
    }

    @Override
    public Class getRestartClass() {
        return SplashActivity.class;
    }
    /**
     * Does nothing without a logged-in user; otherwise it disconnects, sets the account from the
     * user's openId and logs in on a new thread. initSysUsers runs at the same time and throws
     * NumberFormatException if the openId is not numeric.
     */
    public void resetIMAccount(){
        if(getLoginUser()!=null){
            IMManager.getIMManager().disconnect();
            IMManager.getIMManager().setAccount(new IMAccount(getLoginUser().getU_openId(),"123456"));
            new Thread(){
                @Override
                public void run() {
                    IMManager.getIMManager().login(true);
                }
            }.start();
            IMDBService.getDBService(this).initSysUsers(Long.valueOf(getLoginUser().getU_openId()));
        }
    }
    public boolean hasAddedSearchHistory(SearchHistory searchHistory,int type){
        return getCacheService().hasListItem(KEY_SEARCH_HISTORY+SPLIT_CHAR+getCityKey()+SPLIT_CHAR+type,searchHistory);
    }
    /**
     * Skips entries already present; when the list holds more than 20 it drops index 0 before
     * appending. Sizes 20 and 21 both become 21, so a list stays at most 21 long.
     */
    public void addSearchHistory(SearchHistory searchHistory,int type){
        if(!hasAddedSearchHistory(searchHistory,type)){
            List<SearchHistory> searchHistories =  getCacheService().getListWithCast(new SearchHistory(), KEY_SEARCH_HISTORY+SPLIT_CHAR+getCityKey()+SPLIT_CHAR+type);
            if(searchHistories.size()>20){
                searchHistories.remove(0);
            }
            searchHistories.add(searchHistory);
            getCacheService().putList(KEY_SEARCH_HISTORY+SPLIT_CHAR+getCityKey()+SPLIT_CHAR+type,searchHistories);

        }
    }
    public List<SearchHistory> getSearchHistory(int type){
        return getCacheService().getListWithCast(new SearchHistory(), KEY_SEARCH_HISTORY+SPLIT_CHAR+getCityKey()+SPLIT_CHAR+type);
    }
    /**
     * Deletes the list for the current city and the given type only.
     */
    public void clearSearchHistory(int type){
        getCacheService().deleteCache(KEY_SEARCH_HISTORY+SPLIT_CHAR+getCityKey()+SPLIT_CHAR+type);
    }
}
