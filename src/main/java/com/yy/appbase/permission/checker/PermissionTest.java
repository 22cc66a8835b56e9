package com.yy.appbase.permission.checker;

/**
 * Checks whether a permission really works on this device.
 */
public interface PermissionTest {

    /**
     * True when using the permission on this device succeeds.
     */
    boolean test();
}
