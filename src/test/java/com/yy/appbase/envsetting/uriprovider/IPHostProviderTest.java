package com.yy.appbase.envsetting.uriprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IPHostProviderTest {

    @Test
    public void defaultIpsByHost() {
        assertEquals(Collections.singletonList("203.0.113.1"), IPHostProvider.getDefaultIpByHost(IPHostProvider.PARTY_HOST_875));
        assertEquals(Collections.singletonList("203.0.113.14"), IPHostProvider.getDefaultIpByHost(IPHostProvider.PROXY_HOST_863));
        List<String> set = Arrays.asList("127.0.0.1");
        IPHostProvider.putDefaultIp(IPHostProvider.PARTY_HOST, set);
        assertSame(set, IPHostProvider.getDefaultIpByHost(IPHostProvider.PARTY_HOST));
        assertTrue(IPHostProvider.getDefaultIpByHost("unknown.example").isEmpty());
        assertNull(IPHostProvider.getDefaultIpByHost(""));
    }
}
