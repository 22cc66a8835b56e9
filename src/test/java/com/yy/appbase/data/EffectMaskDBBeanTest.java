/*
 * Checks how EffectMaskDBBean.from turns a server MaskIconInfo into a bean. A null icon gives
 * null, and name and privilege carry over. A positive time_left becomes an expiry on the server's
 * clock, and zero or a negative value gives -1.
 */
package com.yy.appbase.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.yy.base.utils.TimeUtils;

import net.ihago.money.api.mask.MaskIconInfo;
import net.ihago.money.api.mask.MaskPrivilegeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EffectMaskDBBeanTest {

    @Test
    public void fromServerIcon() {
        assertNull(EffectMaskDBBean.from(null));
        MaskIconInfo icon = new MaskIconInfo();
        icon.name = "cat";
        icon.time_left = 3600;
        icon.privilege_type = MaskPrivilegeType.PRIVILEGE_ADVANCE;
        // The server offset is static and shared, so it is saved here and restored in finally.
        long diff = TimeUtils.sServerTimeDiff;
        TimeUtils.sServerTimeDiff = 86_400_000L;
        try {
            // With the offset at one day, 3600 s left must give an expiry between server-now plus
            // 3,600,000 ms, taken before and after the call.
            long before = TimeUtils.getServiceRealTime() + 3_600_000L;
            EffectMaskDBBean bean = EffectMaskDBBean.from(icon);
            assertTrue(bean.expireTime >= before && bean.expireTime <= TimeUtils.getServiceRealTime() + 3_600_000L);
            assertEquals(EffectMaskDBBean.PRIVILEGE_ADVANCE, bean.privilege);
            assertEquals("cat", bean.name);
        } finally {
            TimeUtils.sServerTimeDiff = diff;
        }
        icon.time_left = 0;
        assertEquals(-1, EffectMaskDBBean.from(icon).expireTime);
        icon.time_left = -5;
        assertEquals(-1, EffectMaskDBBean.from(icon).expireTime);
    }
}
