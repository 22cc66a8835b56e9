package com.yy.framework.core;

/**
 * {@code what} values of the report messages sent through {@link MsgDispatcher}.
 */
public class ReportMsgDef {
    /** Report a user's profile; obj is the uid (Long). */
    public static final int PROFILE_REPORT = 2001;
}
