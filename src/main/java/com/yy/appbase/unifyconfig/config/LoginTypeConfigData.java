/*
 * Holds the login-type config. The public Gson-annotated fields mirror the JSON keys. parseConfig
 * reads the JSON into a separate instance of this class, copies its fields across, and derives
 * typed views from them: the valid login types, the main type and the exception type codes.
 * hasException and isPhonePwdPingOpen answer from those derived values. They see an update only
 * after a parseConfig call has finished.
 */
package com.yy.appbase.unifyconfig.config;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.yy.appbase.account.LoginTypeData;
import com.yy.appbase.unifyconfig.BssCode;
import com.yy.base.env.RuntimeContext;
import com.yy.base.logger.MLog;
import com.yy.base.utils.Base64Utils;
import com.yy.base.utils.DontProguardClass;
import com.yy.base.utils.FP;
import com.yy.base.utils.json.JsonParser;

import java.util.ArrayList;
import java.util.List;

@DontProguardClass
public class LoginTypeConfigData extends AConfigData {
    private static final String TAG = "LoginTypeConfigData";

    @SerializedName("main_type")
    public String mainType;
    @SerializedName("type")
    public List<String> typeList;
    @SerializedName("exception_type")
    public List<String> exceptionTypeList;
    @SerializedName("login_exception_des")
    public String loginExceptionDes = null;
    @SerializedName("logout_exception_des")
    public String logoutExceptionDes = null;
    @SerializedName("clear_exception_des")
    public String clearExceptionDes = null;
    @SerializedName("password_rule")
    public String passwordRule;
    @SerializedName("password_rule_desc")
    public String passwrodRuleDesc;
    @SerializedName("phone_pwd_login_preping")
    public int phonePwdLoginPing = 1;

    /**
     * Holds only the entries whose LoginTypeData passed checkValid. It starts empty rather than
     * null, so getters and loops need no null check.
     */
    private List<LoginTypeData> loginTypeDataList = new ArrayList<>(0);
    private LoginTypeData loginMainType;
    /**
     * Holds the integer type codes of the valid exception login types. hasException looks up this
     * list.
     */
    private List<Integer> loginExceptionList = new ArrayList<>(0);

    public List<LoginTypeData> getLoginTypeDataList() {
        return loginTypeDataList;
    }

    public LoginTypeData getLoginMainType() {
        return loginMainType;
    }

    public List<Integer> getLoginExceptionList() {
        return loginExceptionList;
    }

    public String getLoginExceptionDes() {
        return loginExceptionDes;
    }

    @Override
    public BssCode getBssCode() {
        return BssCode.LOGIN_TYPE_CONFIG;
    }

    @Override
    public boolean isLogoutKeep() {
        return true;
    }

    @Override
    public boolean parseDefault() {
        return true;
    }

    @Override
    public void parseConfig(String configs) {
        if (RuntimeContext.sIsDebuggable && MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "parseConfig: " + configs);
        }
        if (!TextUtils.isEmpty(configs)) {
            try {
                // Parsing into a temporary instance leaves this object's current values in place
                // if the JSON cannot be parsed.
                LoginTypeConfigData config = JsonParser.parseJsonObject(configs, LoginTypeConfigData.class);
                if (config != null) {
                    //解析type列表
                    List<String> list = config.typeList;
                    // The list is cleared before refilling so it reflects only the latest config.
                    // When "type" is missing or empty, the list ends up empty.
                    loginTypeDataList.clear();
                    if (!FP.empty(list)) {
                        for (String item : list) {
                            LoginTypeData lt = LoginTypeData.of(item);
                            if (lt.checkValid()) {
                                loginTypeDataList.add(lt);
                            }
                        }
                    }
                    //解析主登录方式
                    mainType = config.mainType;
                    typeList = config.typeList;
                    exceptionTypeList = config.exceptionTypeList;

                    // A main type that fails checkValid is stored as null, so callers of
                    // getLoginMainType must handle null.
                    loginMainType = LoginTypeData.of(config.mainType);
                    if (!loginMainType.checkValid()) {
                        loginMainType = null;
                    }
                    //解析异常主登录方式
                    loginExceptionList.clear();
                    list = config.exceptionTypeList;
                    if (!FP.empty(list)) {
                        for (String item : list) {
                            LoginTypeData lt = LoginTypeData.of(item);
                            if (lt.checkValid()) {
                                loginExceptionList.add(lt.getType());
                            }
                        }
                    }

                    loginExceptionDes = config.loginExceptionDes;
                    logoutExceptionDes = config.logoutExceptionDes;
                    clearExceptionDes = config.clearExceptionDes;

                    // The rule arrives Base64-encoded. After this step passwordRule holds the
                    // decoded text, not the raw JSON value.
                    String passwordRuleBase64 = config.passwordRule;
                    passwrodRuleDesc = config.passwrodRuleDesc;
                    passwordRule = Base64Utils.getFromBase64(passwordRuleBase64);

                    phonePwdLoginPing = config.phonePwdLoginPing;
                }
            } catch (Exception ex) {
                MLog.error(TAG, "parseConfig error", ex);
            }
        }
    }

    @Override
    public String toString() {
        // The password rule and ping flag are not included in this string.
        return "LoginTypeDataConfigData{" +
            "mainType='" + mainType + '\'' +
            ", typeList=" + typeList +
            ", exceptionTypeList=" + exceptionTypeList +
            ", loginExceptionDes='" + loginExceptionDes + '\'' +
            ", logoutExceptionDes='" + logoutExceptionDes + '\'' +
            ", clearExceptionDes='" + clearExceptionDes + '\'' +
            '}';
    }

    /**
     * loginType is boxed to Integer, so contains compares by value against the stored codes.
     */
    public boolean hasException(int loginType) {
        return loginExceptionList.contains(loginType);
    }

    public boolean hasException() {
        return !loginExceptionList.isEmpty();
    }
    
    public boolean isPhonePwdPingOpen() {
    	// Any value other than exactly 1, such as 0 or 2, counts as off.
    	return phonePwdLoginPing == 1;
    }
    
}
