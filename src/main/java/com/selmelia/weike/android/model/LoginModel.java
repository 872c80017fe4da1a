/*
 * Signs a user in against the site's login endpoint and turns the JSON reply into a Results value.
 * login() first applies the isCmcc phone-number gate, then builds the form fields: the username
 * plus either an MD5 digest and an AES-encrypted password, or a verification code. It waits for
 * the reply to the POST. If the reply lists more than one user, it returns candidate accounts.
 * Otherwise it fills a LoginedUser, stores it in preferences, the class table and the static
 * holders, and starts two requests that write to that user's NoticeDB. cpLogin is a static variant
 * that only fetches a sequence and password.
 */
package com.selmelia.weike.android.model;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.AppConstants;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.Clazz;
import com.selmelia.weike.android.entity.LoginUser;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.SchoolContactElement;
import com.selmelia.weike.android.entity.SelectUserDto;
import com.selmelia.weike.android.entity.Student;
import com.selmelia.weike.android.entity.WebsiteConfig;
import com.selmelia.weike.android.enums.SubjectEnum;
import com.selmelia.weike.android.enums.UserType;
import com.selmelia.weike.android.helper.ApplicationConfigHelper;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.tabfragment.BaseFragmentActivity;
import com.selmelia.weike.android.util.AreaPackageConfig;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.JsonUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.SecurityUtils;
import com.selmelia.weike.android.util.ToastUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance carries the inputs of one login attempt. login() reads them, and uses the context
 * and handler only to report results and to build helpers.
 */
public class LoginModel {
    
    /**
     * Static so that both the instance login() and the static cpLogin() can log under the same
     * tag.
     */
    private static final String TAG = LoginModel.class.getName();
    
    // 密码加解密密钥
    private static final String AES_KEY = "AES_KEY_PLACEHOLDER";
    
    // auth 摘要的盐
    private static final String AUTH_SALT = "AUTH_SALT_PLACEHOLDER";
    
    /**
     * Used for the toast, the error-log files, the alert dialogs, and to construct each NoticeDB
     * and BaseHttpTask.
     */
    private final Context context;
    
    /**
     * Its getEtohUrl() is the base onto which the login path is appended. It is also attached to
     * the LoginedUser, so the two follow-up requests build their URLs from the same base.
     */
    private final WebsiteConfig websiteConfig;
    /**
     * Credentials for this attempt: the username is sent as userName and fed into the auth digest,
     * and getLoginMode() chooses between a password login and a verification-code login.
     */
    private final LoginUser loginUser;
    
    /**
     * When true, server errors, unparsable replies and connection failures also show a dialog;
     * when false, the outcome is reported only through the returned Results.
     */
    private final boolean needAlert;
    
    /**
     * Only changes which credential fields are sent; every other field is the same for manual and
     * automatic logins.
     */
    private boolean manualLogin;
    
    /**
     * Passed to AlertDialogUtils.displayAlert2Handler, which shows every failure dialog through
     * it.
     */
    private final Handler handler;
    
    public LoginModel(Context context, WebsiteConfig websiteConfig, LoginUser loginUser, boolean needAlert, boolean manualLogin,
            Handler handler) {
        this.context = context;
        this.websiteConfig = websiteConfig;
        this.loginUser = loginUser;
        this.needAlert = needAlert;
        this.manualLogin = manualLogin;
        this.handler = handler;
    }
    
    public WebsiteConfig getWebsiteConfig() {
        return websiteConfig;
    }
    
    /**
     * With isMd5 true, returns the MD5 of username, password and AUTH_SALT concatenated in that
     * order; for username "a" and password "b" the digest input is "ab" followed by the salt. With
     * isMd5 false, returns the password AES-encrypted with AES_KEY.
     */
    private String getEtohAuth(boolean isMd5) {
        if (isMd5) {
            StringBuffer md5Str = new StringBuffer();
            md5Str.append(loginUser.getUsername()).append(loginUser.getPassword()).append(AUTH_SALT);
            return SecurityUtils.encodeByMD5(md5Str.toString());
        } else {
            try {
                return SecurityUtils.encrypt(loginUser.getPassword(), AES_KEY);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only when encryption throws; the enpwd field is then still sent, but empty.
            return "";
        }
    }
    
    /**
     * Results shapes the caller must tell apart: non-mobile number (false, message); several
     * accounts (true, null, list of SelectUserDto); one account (true, null, decrypted password
     * String); server-reported error (false, message); unparsable reply (false, ""); no usable
     * reply (false, null, null) with the failure flag set.
     */
    public Results login() {
        /** 和校移动增值业务， 在正常登录接口上面添加一层设置 */
        if (AreaPackageConfig.isCmcc()) {
            // 如果不是移动的手机号，提示只能用移动手机号登录
            if (!isCmccPhone(loginUser.getUsername())) {
                // The toast appears whatever needAlert is, and the method returns before any
                // network request is made.
                ToastUtils.displayTextShort(context, "只能用移动手机号登录");
                // 告诉界面，没有权限登录
                return new Results(false, "只能用移动手机号登录", null);
            }
        }
        
        // Read from a static field at call time, so it reflects the network state recorded most
        // recently elsewhere.
        String netType = AppConstants.netType;
        String loginUrl = websiteConfig.getEtohUrl() + "/user/login.htm";
        Map<String, String> params = new HashMap<String, String>();
        // Sent as loginType below. In a manual login, 0 selects password credentials and any other
        // value selects the verification code.
        int loginMode = loginUser.getLoginMode();
        
        /**
         * 根据不同的情况设置上传参数
         */
        params.put("userName", loginUser.getUsername());
        
        // 手动登录
        if (manualLogin) {
            // Password mode sends both the salted digest (auth) and the encrypted password
            // (enpwd).
            if (loginMode == 0) {
                params.put("auth", getEtohAuth(true));
                params.put("enpwd", getEtohAuth(false));
            } else {
                params.put("verifyCode", loginUser.getAuthCode());
            }
        } else {
            // auth和enpwd在自动登录的时候都必须传
            params.put("auth", getEtohAuth(true));
            // An automatic login sends password credentials even when loginMode is non-zero;
            // loginMode still goes out as loginType.
            params.put("enpwd", getEtohAuth(false));
        }
        
        params.put("loginType", String.valueOf(loginMode));
        
        params.put("osVersion", Build.VERSION.RELEASE);
        params.put("netType", netType);
        
        // Stays null if the request throws, which leads into the connection-failure branch at the
        // end.
        String result = null;
        try {
            // Exceptions are written to the LOGIN error log and the logcat but not rethrown, so
            // login() never propagates a network error.
            result = HttpUtils.requestURLPost(loginUrl, params, "");
        } catch (Exception e) {
            FileUtils.saveErrorLog("LOGIN", e, context);
            LogUtils.error(TAG, "登录失败", e);
        }
        
        if (!Validators.isEmpty(result)) {
            try {
                JSONObject jsonObj = new JSONObject(result);
                // The success flag is compared as the string "1". If the success key is missing,
                // getString throws JSONException, and the attempt ends in the catch below as an
                // unparsable reply.
                if ("1".equals(jsonObj.getString("success"))) {
                    // Only values above 1 take the multi-account path; every other value takes the
                    // single-account path.
                    int userNum = JsonUtils.getInt(jsonObj, "userNum");
                    
                    // 多用户情况
                    if (userNum > 1) {
                        // If moreUserList is absent, this list stays empty and the method still
                        // reports success.
                        ArrayList<SelectUserDto> userDtoList = new ArrayList<SelectUserDto>();
                        JSONArray dataArray = JsonUtils.getJSONArray(jsonObj, "moreUserList");
                        if (dataArray != null) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                SelectUserDto userDto = new SelectUserDto();
                                // The cast expects each entry of moreUserList to be a JSON object.
                                JSONObject dataObj = (JSONObject) dataArray.get(i);
                                userDto.setSequence(JsonUtils.getInt(dataObj, "sequence"));
                                // 密码需要解密
                                String pwd = JsonUtils.getString(dataObj, "password");
                                // A password that cannot be decrypted becomes an empty string
                                // rather than failing the whole login.
                                try {
                                    pwd = SecurityUtils.decrypt(pwd, AES_KEY);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    pwd = "";
                                }
                                userDto.setPassword(pwd);
                                userDto.setPasswordSet(JsonUtils.getInt(dataObj, "passwordSet"));
                                userDto.setUserType(UserType.valueOf(JsonUtils.getInt(dataObj, "ownerType")));
                                userDto.setRealName(JsonUtils.getString(dataObj, "realName"));
                                userDto.setUserId(JsonUtils.getString(dataObj, "userId"));
                                String avatarUrl = JsonUtils.getString(dataObj, "avatarUrl");
                                userDto.setIconUrl(avatarUrl);
                                userDto.setIsSync(JsonUtils.getInt(dataObj, "isSync"));
                                userDtoList.add(userDto);
                            }
                        }
                        
                        // Unlike the single-account path, this branch stores nothing in
                        // preferences, the database or the static holders.
                        return new Results(true, null, userDtoList);
                    } else {
                        // 单用户
                        String userId = JsonUtils.getString(jsonObj, "userId");
                        String userName = JsonUtils.getString(jsonObj, "userName");
                        boolean signInToday = JsonUtils.getBoolean(jsonObj, "signInToday");// true
                        // 签到，false:未签到
                        int ownerType = Integer.valueOf(JsonUtils.getString(jsonObj, "ownerType"));
                        String ticket = JsonUtils.getString(jsonObj, "ticket");
                        String phone = JsonUtils.getString(jsonObj, "phone");
                        String szxyUsername = JsonUtils.getString(jsonObj, "szxyUsername");
                        // 老师的 x 接口 API 域名
                        String oaApiDomain = JsonUtils.getString(jsonObj, "oaApiDomain");
                        // 与老师x 接口同步的用户 id
                        String syncUserId = JsonUtils.getString(jsonObj, "syncUserId");
                        {
                            // The block limits preferenceModel's scope. It records the last user
                            // id, and it records today's date under a key that ends with the user
                            // id; for userId "42" the key is "last_sign_date42".
                            PreferenceModel preferenceModel = PreferenceModel.instance(AppApplication.getApplication());
                            // I.记录最近登录用户
                            preferenceModel.saveSystemProperties("weike.last.login.user.id", userId, Types.STRING);
                            // II.签到状态存储
                            if (signInToday) {
                                preferenceModel.saveSystemProperties("last_sign_date" + userId, DateUtils.date2StringByDay(new Date()),
                                        Types.STRING);
                            }
                        }
                        
                        // 填充
                        LoginedUser loginedUser = new LoginedUser();
                        // The reply's userName is a display name; the account name used to log in
                        // stays on loginUser.
                        loginedUser.setUsername(userName);// 该字段是呈现用户姓名,真正的登录用户名是LoginUser对象的username
                        // 密码需要解密
                        String pwd = JsonUtils.getString(jsonObj, "password");
                        try {
                            // Same fallback as the multi-account path: on a decryption error the
                            // stored password is empty.
                            pwd = SecurityUtils.decrypt(pwd, AES_KEY);
                        } catch (Exception e) {
                            e.printStackTrace();
                            pwd = "";
                        }
                        loginedUser.setPassword(pwd);
                        loginedUser.setPasswordSet(JsonUtils.getInt(jsonObj, "passwordSet"));
                        loginedUser.setTicket(ticket);
                        loginedUser.setUserId(userId);
                        loginedUser.setPhone(phone);
                        loginedUser.setSzxyUserName(szxyUsername);
                        
                        loginedUser.setHeadIcon(JsonUtils.getString(jsonObj, "userIcon"));
                        loginedUser.setLevel(JsonUtils.getInt(jsonObj, "level"));
                        loginedUser.setNickName(JsonUtils.getString(jsonObj, "nickName"));
                        loginedUser.setSexName(JsonUtils.getString(jsonObj, "sexName"));
                        loginedUser.setUserType(UserType.valueOf(ownerType));
                        loginedUser.setWebsiteConfig(websiteConfig);
                        loginedUser.setSequence(JsonUtils.getString(jsonObj, "sequence"));
                        loginedUser.setSchoolId(JsonUtils.getString(jsonObj, "schoolId"));
                        loginedUser.setSchoolName(JsonUtils.getString(jsonObj, "schoolName"));
                        loginedUser.setCoverImageUrl(JsonUtils.getString(jsonObj, "coverPicPath"));
                        loginedUser.setDataOption(JsonUtils.getInt(jsonObj, "dataOption"));
                        loginedUser.setScoreRankEnable(JsonUtils.getInt(jsonObj, "scoreRankEnable"));
                        // 单位类型
                        loginedUser.setUnitType(JsonUtils.getInt(jsonObj, "unitType"));
                        loginedUser.setUnderOption(JsonUtils.getInt(jsonObj, "underOption"));
                        // 单位LOGO
                        loginedUser.setLogoPath(JsonUtils.getString(jsonObj, "logoPath"));
                        loginedUser.setOpenAttendance(JsonUtils.getInt(jsonObj, "openAttendance"));
                        loginedUser.setSmsEnable(JsonUtils.getInt(jsonObj, "smsEnable"));
                        // 默认为原来的用户名登录
                        loginedUser.setSetType(0);
                        loginedUser.setShortName(JsonUtils.getString(jsonObj, "shortName"));
                        loginedUser.setJxhdEnable(JsonUtils.getBoolean(jsonObj, "jxhdEnable", true));
                        LogUtils.info("info.out", "家校业务是否开启：" + loginedUser.isJxhdEnable());
                        
                        // Optional in the reply. When present, the parsed classes are kept on the
                        // user and also upserted into the class table for this userId.
                        if (jsonObj.has("groupInfos")) {
                            JSONArray groupInfos = jsonObj.getJSONArray("groupInfos");
                            ArrayList<Clazz> clazzList = getClazzListForJson(groupInfos, userId);
                            loginedUser.setClassList(clazzList);
                            
                            // 班级信息存库
                            DBManager.getClazzDaoAdapter().addOrModifyClazz(userId,
                                    clazzList.toArray(new Clazz[clazzList.size()]));
                        }
                        // Each department's schoolName field is stored as the element's viewName.
                        if (jsonObj.has("deptList")) {
                            // 部门列表
                            JSONArray deptList = jsonObj.getJSONArray("deptList");
                            ArrayList<SchoolContactElement> schoolContactList = new ArrayList<SchoolContactElement>();
                            for (int i = 0; i < deptList.length(); i++) {
                                JSONObject itemJson = deptList.getJSONObject(i);
                                SchoolContactElement schoolContactElement = new SchoolContactElement();
                                schoolContactElement.setDeptId(JsonUtils.getString(itemJson, "deptId"));
                                schoolContactElement.setSchoolId(JsonUtils.getString(itemJson, "schoolId"));
                                schoolContactElement.setViewName(JsonUtils.getString(itemJson, "schoolName"));
                                schoolContactList.add(schoolContactElement);
                            }
                            loginedUser.setSchoolContactList(schoolContactList);
                        }
                        
                        // Optional list of the parent's children; each child keeps its name, user
                        // id and card number.
                        if (jsonObj.has("chilList")) {
                            // 家长孩子列表
                            JSONArray chilList = jsonObj.getJSONArray("chilList");
                            ArrayList<Student> studentList = new ArrayList<Student>();
                            for (int i = 0; i < chilList.length(); i++) {
                                JSONObject itemJson = chilList.getJSONObject(i);
                                Student student = new Student();
                                student.setName(JsonUtils.getString(itemJson, "realName"));
                                student.setId(JsonUtils.getString(itemJson, "userId"));
                                student.setCardNumber(JsonUtils.getString(itemJson, "cardNumber"));
                                studentList.add(student);
                            }
                            
                            loginedUser.setChildList(studentList);
                        }
                        loginedUser.setMapType(JsonUtils.getInt(jsonObj, "mapType"));
                        loginedUser.setLogin(true);
                        loginedUser.setOaApiDomain(oaApiDomain);
                        // Normalised to an empty string so that the skin check below, and later
                        // readers, never see a null sync id.
                        loginedUser.setSyncUserId(Validators.isEmpty(syncUserId) ? "" : syncUserId);
                        // The blue skin needs all three conditions: a TEACHER who has both a sync
                        // user id and an OA API domain. A teacher with a domain but no sync id
                        // gets the default skin.
                        if (loginedUser.getUserType() == UserType.TEACHER
                                && !Validators.isEmpty(loginedUser.getSyncUserId())
                                && !Validators.isEmpty(loginedUser.getOaApiDomain())) {
                            // 老师才有蓝色版
                            loginedUser.setSkinType(LoginedUser.SKIN_BLUE);
                            
                        } else {
                            loginedUser.setSkinType(LoginedUser.SKIN_DEFAULT);
                        }
                        // The user is published to ApplicationConfigHelper and to both static
                        // holders; updateNoticeDB() is called only after BaseActivity already
                        // holds the new user.
                        ApplicationConfigHelper.setLastLoginUserInfo(loginedUser);
                        BaseActivity.setLoginedUser(loginedUser);
                        BaseActivity.updateNoticeDB();
                        
                        BaseFragmentActivity.setLoginedUser(loginedUser);
                        
                        // Built before the two follow-up requests start, whose callbacks never
                        // touch it, so their outcome cannot change what login() returns.
                        Results results = new Results(true, null, loginedUser.getPassword());
                        
                        // 获取家校通联登录授权信息
                        requestSchoolNoticeAuth(loginedUser);
                        
                        // 获取所有的备注
                        requestAllRemark(loginedUser);
                        
                        return results;
                    }
                } else {
                    // Reading the message with getString means a reply without one also ends in
                    // the JSONException branch.
                    String message = jsonObj.getString("message");
                    
                    // 统一去除错误码前面的 ：如 1025:服务器报密码错误
                    message = message.substring(message.indexOf(":") + 1, message.length());
                    
                    if (needAlert) {
                        AlertDialogUtils.displayAlert2Handler(context, "登录失败", message, "确定", handler);
                    }
                    return new Results(false, message, null);
                }
            } catch (JSONException e) {
                LogUtils.error("error.out", e);
                FileUtils.saveErrorLog("LOGIN", e, context);
                if (needAlert) {
                    AlertDialogUtils.displayAlert2Handler(context, "登录失败", "登录失败，服务器返回信息错误", "确定", handler);
                }
                // An empty message, with the failure flag left unset, distinguishes an unparsable
                // reply from both a server rejection and a connection failure.
                return new Results(false, "", null);
            }
        } else {
            if (needAlert) {
                AlertDialogUtils.displayAlert2Handler(context, "登录失败", "连接登录服务器失败", "确定", handler);
            }
            
            // 这里要区分result是false的情况 并且要区分网络连接错误
            Results results = new Results(false, null, null);
            // Marks a connection-level failure, as opposed to a rejection by the server.
            results.setFailure(true);
            
            return results;
        }
    }
    
    /**
     * 请求家校通联登录授信信息
     *
     * @param loginedUser
     */
    private void requestSchoolNoticeAuth(final LoginedUser loginedUser) {
        
        // The store is keyed by this user's id, so the auth value written below belongs to that
        // user only.
        final NoticeDB noticeDB = new NoticeDB(context, loginedUser.getUserId());
        
        BaseHttpTask baseHttpTask = new BaseHttpTask(context, false);
        
        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            
            @Override
            public void successCallback(Results results) {
                // After any completion, school.notice.auth holds either the freshly returned value
                // or nothing. An empty value removes the key instead of storing an empty string.
                String schoolNoticeAuth = (String) results.getObject();
                if (Validators.isEmpty(schoolNoticeAuth)) {
                    noticeDB.removeKey("school.notice.auth");

                } else {
                    noticeDB.setStringValue("school.notice.auth", schoolNoticeAuth);
                }
            }
        });
        // A failed request also removes the key, so an earlier auth value never outlives a failed
        // refresh.
        baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            
            @Override
            public void failCallback(Results results) {
                // 拉取授权码失败时清空授权信息
                noticeDB.removeKey("school.notice.auth");
            }
        });
        // Converts the fastjson reply into the auth string that successCallback then reads from
        // results.getObject().
        baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            
            @Override
            public Object dataCallback(com.alibaba.fastjson.JSONObject dataJson) throws com.alibaba.fastjson.JSONException {
                return JsonEntityUtils.getSchoolNoticeAuth(dataJson);
            }
        });
        
        // The request is described by three Params passed in this order: the user's ticket, the
        // endpoint URL, and the form fields. requestAllRemark uses the same order.
        Params params = new Params(loginedUser.getTicket());
        String domain = loginedUser.getWebsiteConfig().getEtohUrl();
        String url = domain + "/schoolNotice/schoolNoticeAuth.htm";
        Params url_params = new Params(url);
        
        Map<String, String> data = new HashMap<String, String>();
        data.put("userId", loginedUser.getUserId());
        data.put("schoolId", loginedUser.getSchoolId());
        Params data_params = new Params(data);
        
        baseHttpTask.execute(params, url_params, data_params);
    }
    
    /**
     * 请求所有的名称备注
     *
     * @param loginedUser
     */
    private void requestAllRemark(final LoginedUser loginedUser) {
        
        // Shares the per-user NoticeDB with the data callback and supplies the timestamp sent
        // below.
        final NoticeDB noticeDB = new NoticeDB(context, loginedUser.getUserId());
        
        BaseHttpTask baseHttpTask = new BaseHttpTask(context, false);
        
        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            
            @Override
            @SuppressWarnings("unchecked")
            public void successCallback(Results results) {
                // Whatever list the data callback produced is written in one batch under the
                // user's id.
                List result = (List) results.getObject();
                
                // 更新用户备注列表
                DBManager.getNameRemarkDao().batchAddRemarkList(loginedUser.getUserId(), result);
            }
        });
        // Failures are ignored, so the remarks already stored stay as they are.
        baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            
            @Override
            public void failCallback(Results results) {
                
            }
        });
        baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            
            @Override
            public Object dataCallback(com.alibaba.fastjson.JSONObject dataJson) throws com.alibaba.fastjson.JSONException {
                return JsonEntityUtils.getRemarkList(dataJson, noticeDB);
            }
        });
        
        Params params = new Params(loginedUser.getTicket());
        String domain = loginedUser.getWebsiteConfig().getEtohUrl();
        String url = domain + "/remark/remarkList.json";
        Params url_params = new Params(url);
        
        Map<String, String> data = new HashMap<String, String>();
        data.put("userId", loginedUser.getUserId());
        // The long stored under remark_modify_time is sent as a decimal string; a stored 0 is sent
        // as "0".
        data.put("latestModifyTime", Long.valueOf(noticeDB.getLongValue("remark_modify_time")).toString());
        Params data_params = new Params(data);
        
        baseHttpTask.execute(params, url_params, data_params);
    }
    
    /**
     * Posts the given fields to the given URL. On success it returns a LoginUser whose username is
     * the reply's sequence and whose password is copied as received, without decryption. It shows
     * no dialogs and stores nothing.
     */
    public static Results cpLogin(String loginUrl, Map<String, String> params) {
        String result = null;
        try {
            result = HttpUtils.requestURLPost(loginUrl, params, "", 5000, 5000);
        } catch (Exception e) {
            // Unlike login(), the exception is only logged and not saved to the error-log file.
            LogUtils.error(TAG, "登录失败", e);
        }
        
        if (!Validators.isEmpty(result)) {
            try {
                JSONObject jsonObj = new JSONObject(result);
                if ("1".equals(jsonObj.getString("success"))) {
                    LoginUser loginUser = new LoginUser();
                    loginUser.setUsername(JsonUtils.getString(jsonObj, "sequence"));
                    loginUser.setPassword(JsonUtils.getString(jsonObj, "password"));
                    
                    return new Results(true, null, loginUser);
                } else {
                    // The server's code is appended after the fixed text; a code "3" gives a
                    // message ending in "errorCode：3".
                    String message = "获取账户信息失败，errorCode：" + JsonUtils.getString(jsonObj, "code");
                    return new Results(false, message, null);
                }
            } catch (JSONException e) {
                return new Results(false, "failure", null);
            }
        } else {
            // No failure flag is set here, unlike the matching branch in login().
            return new Results(false, null, null);
        }
    }
    
    /**
     * 解析groupInfos为Clazz列表
     * 
     * @param groupInfos
     * @param userId
     * @return
     * @throws JSONException
     */
    private ArrayList<Clazz> getClazzListForJson(JSONArray groupInfos, String userId) throws JSONException {
        // A null or empty array yields an empty list, never null, so the caller's toArray call is
        // always given a list.
        ArrayList<Clazz> clazzs = new ArrayList<Clazz>();
        
        if (groupInfos != null && groupInfos.length() != 0) {
            for (int i = 0; i < groupInfos.length(); i++) {
                Clazz clazz = new Clazz();
                JSONObject groupInfo = groupInfos.getJSONObject(i);
                
                clazz.setUserId(userId);
                clazz.setId(JsonUtils.getString(groupInfo, "id"));
                clazz.setClazzIconUrl(JsonUtils.getString(groupInfo, "logoPath"));
                clazz.setName(JsonUtils.getString(groupInfo, "name"));
                clazz.setSchoolName(JsonUtils.getString(groupInfo, "schoolName"));
                clazz.setSchoolId(JsonUtils.getString(groupInfo, "schoolId"));
                // Each code is mapped through SubjectEnum, and unknown codes are skipped. If two
                // codes are known and a third is not, the name is "A,B". If none is known, the
                // subject name is an empty string.
                if (groupInfo.has("subjectCodes")) {
                    JSONArray subjectCodes = groupInfo.getJSONArray("subjectCodes");
                    StringBuilder subjectName = new StringBuilder();
                    for (int j = 0; j < subjectCodes.length(); j++) {
                        String code = subjectCodes.getString(j);
                        SubjectEnum subjectEnum = SubjectEnum.get(code);
                        if (subjectEnum != null) {
                            subjectName.append(subjectEnum.getNameValue()).append(",");
                        }
                    }
                    
                    // 去掉最后一个逗号
                    if (subjectName.length() > 0) {
                        subjectName.deleteCharAt(subjectName.length() - 1);
                    }
                    
                    clazz.setSubjectName(subjectName.toString());
                }
                
                clazzs.add(clazz);
            }
        }
        
        return clazzs;
    }
    
    /**
     * 用正则 表达式 来判断所给电话号码是否移动， 因为和校移动增值业务只向移动用户提供
     *
     * @param phone
     * @return
     */
    private boolean isCmccPhone(String phone) {
        // matches() requires the whole string to fit. The first alternative is 11 digits starting
        // with 1 and an allowed prefix: "13812345678" matches via 3[4-9], while "13312345678" does
        // not. The second alternative is "0001" followed by 8 digits.
        String num = "(1(3[4-9]|47|5[012789]|7[089]|8[23478]|98)\\d{8})|(0001\\d{8})";
        Pattern p = Pattern.compile(num);
        return p.matcher(phone).matches();
    }
    
}
