// Stand-in for the A/B test service: each test gives the group (an NAB value) the service assigned
// to this user, or null while none was; a test assigns a group with setTest.
package com.yy.appbase.abtest.newab;

public enum NewABDefine {
    HAGO_AGE_BLOCK,
    HAGO_PUSH_DISMISS_ANDROID,
    RESOURCE_LIMITED_SPEED;

    private volatile String mTest;

    public String getTest() {
        return mTest;
    }

    /**
     * Assigns the group NAB.A, NAB.B or NAB.C; null takes the assignment back.
     */
    public void setTest(String test) {
        mTest = test;
    }
}
