package com.yy.appbase.abtest.newab;

/**
 * The groups an A/B test assigns, as NewABDefine's getTest() gives them; A is the control group.
 */
public final class NAB {
    /**
     * Plain one-letter strings, so a group from getTest() compares with equals against these.
     */
    public static final String A = "A";
    public static final String B = "B";
    public static final String C = "C";
}
