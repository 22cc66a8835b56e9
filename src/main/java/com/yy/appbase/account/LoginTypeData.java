package com.yy.appbase.account;

import com.yy.base.utils.StringUtils;

/**
 * A login type read from config text, where each type is written as its number.
 */
public class LoginTypeData {
    /**
     * The known types are 1 to 4: phone, Facebook, Google, guest.
     */
    private static final int MIN_TYPE = 1;
    private static final int MAX_TYPE = 4;

    private final int type;

    private LoginTypeData(int type) {
        this.type = type;
    }

    /**
     * Text that is not a number (null included) gives type 0, which is not valid.
     */
    public static LoginTypeData of(String type) {
        // Any parsed number is kept, in range or not; only checkValid() tells whether it is a
        // known type.
        return new LoginTypeData(StringUtils.parseInt(type));
    }

    public boolean checkValid() {
        // Both ends are included: 1 and 4 are valid, 0 and 5 are not.
        return type >= MIN_TYPE && type <= MAX_TYPE;
    }

    public int getType() {
        return type;
    }
}
