/*
 * Turns the IM game message content config, a JSON array of objects, into the list of each
 * object's "title" string, which getContentList returns. Empty input returns early and keeps
 * whatever list an earlier parse built.
 */
package com.yy.appbase.unifyconfig.config;

import com.yy.appbase.unifyconfig.BssCode;
import com.yy.base.logger.MLog;
import com.yy.base.utils.FP;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImGameMsgContentConfig extends AConfigData {

    private static final String TAG = "ImGameMsgContentConfig";

    private List<String> contentList;

    @Override
    public BssCode getBssCode() {
        return BssCode.IM_GAME_CONTENT_LIST;
    }

    @Override
    public void parseConfig(String configs) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "parseConfig configs: %s", configs);
        }
        if (FP.empty(configs)) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(configs);
            // The new list is assigned before the loop. If an element is not an object or has no
            // "title", the exception is caught below and the list keeps only the titles read
            // before that element.
            contentList = new ArrayList<>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                String title = item.getString("title");
                contentList.add(title);
            }
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "parseConfig content: %s", contentList);
            }
        } catch (Exception e) {
            MLog.error(TAG, "parseConfig ex: %s", e);
        }
    }

    /**
     * Returns null until a non-empty config has been parsed.
     */
    public List<String> getContentList() {
        return contentList;
    }
}
