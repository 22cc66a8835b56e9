/*
 * Reads the integer "onlineFriendsNum" from a JSON object config into num, which getNum returns.
 */
package com.yy.appbase.unifyconfig.config;

import android.text.TextUtils;

import com.yy.appbase.unifyconfig.BssCode;
import com.yy.base.logger.MLog;
import com.yy.base.utils.json.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class OnLineFriendsNumConfig extends AConfigData {
    private static final String TAG = "OnLineFriendsNumConfig";

    public int getNum() {
        return num;
    }

    /**
     * Stays 0 until a config supplies the key. An empty config, a missing key or a JSONException
     * keeps the previous value.
     */
    private int num = 0;

    @Override
    public BssCode getBssCode() {
        return BssCode.ONLINE_FRIENDS_NUM;
    }

    @Override
    public void parseConfig(String configs) {
        if (TextUtils.isEmpty(configs)) {
            return;
        }
        JSONObject jo = null;
        try {
            jo = JsonParser.obtainJSONObject(configs);
            if (jo.has("onlineFriendsNum")) {
                // A value that cannot be read as an int raises a JSONException, which the catch
                // below handles.
                num = jo.getInt("onlineFriendsNum");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "JSONException : " + e);
            }
        }
    }
}
