/*
 * Checks the default IP lists of IPHostProvider. PARTY_HOST has one built-in address, and
 * putDefaultIp replaces a host's list by reference. An unknown host gives an empty list, and an
 * empty host gives null.
 */
package com.yy.appbase.envsetting.uriprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IPHostProviderTest {

    @Test
    public void defaultIpsByHost() {
        List<String> builtIn = IPHostProvider.getDefaultIpByHost(IPHostProvider.PARTY_HOST);
        assertEquals(Collections.singletonList("203.0.113.1"), builtIn);
        List<String> set = Collections.singletonList("127.0.0.1");
        // The table is static, so the built-in list is put back in finally to leave other tests
        // unaffected.
        IPHostProvider.putDefaultIp(IPHostProvider.PARTY_HOST, set);
        try {
            assertSame(set, IPHostProvider.getDefaultIpByHost(IPHostProvider.PARTY_HOST));
        } finally {
            IPHostProvider.putDefaultIp(IPHostProvider.PARTY_HOST, builtIn);
        }
        assertTrue(IPHostProvider.getDefaultIpByHost("unknown.example").isEmpty());
        assertNull(IPHostProvider.getDefaultIpByHost(""));
    }
}
