package com.yy.appbase.unifyconfig.config;

import com.yy.appbase.unifyconfig.BssCode;

/**
 * A remote config: the code its text arrives under and how that text is parsed.
 */
public abstract class AConfigData {

    /**
     * Must differ between config classes, since UnifyConfig keys its objects by it.
     */
    public abstract BssCode getBssCode();

    /**
     * Called again for each new text that arrives.
     */
    public abstract void parseConfig(String config);

    /**
     * Whether the parsed config is kept when the user logs out.
     */
    public boolean isLogoutKeep() {
        return false;
    }

    /**
     * Whether a default config is parsed before any text arrives.
     */
    public boolean parseDefault() {
        return false;
    }
}
