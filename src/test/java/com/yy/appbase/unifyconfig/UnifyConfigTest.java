/*
 * Feeds JSON through UnifyConfig.onConfigArrived one BssCode at a time and checks the parsed
 * result, through getConfigData or through each config class's static accessors. arrive() runs the
 * background looper after the call so the parse has finished before the asserts. Several configs
 * keep static data or write to SettingFlags and files. tearDown therefore resets the account, the
 * channel ids, the NET_PREVENTDUPLICATE and NOTIFY_FREQUENCY_CONFIG data and TaskOptConfig's
 * cached mData. Some tests also clear private statics by reflection to act as a fresh start.
 */
package com.yy.appbase.unifyconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.account.LoginTypeData;
import com.yy.appbase.unifyconfig.config.ImGameMsgContentConfig;
import com.yy.appbase.unifyconfig.config.LoginTypeConfigData;
import com.yy.appbase.unifyconfig.config.NetPreventDuplicateConfig;
import com.yy.appbase.unifyconfig.config.NotifyFrequencyConfig;
import com.yy.appbase.unifyconfig.config.OnLineFriendsNumConfig;
import com.yy.appbase.unifyconfig.config.PartyFeedbackEntryConfig;
import com.yy.appbase.unifyconfig.config.data.ThreadOptConfig;
import com.yy.appbase.unifyconfig.config.data.ThreadOptConfigData;
import com.yy.appbase.unifyconfig.config.taskopt.TaskOptConfig;
import com.yy.base.env.RuntimeContext;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.SettingFlags;
import com.yy.base.utils.filestorage.FileStorageUtils;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnifyConfigTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        RuntimeContext.sApplicationContext = app;
    }

    @After
    public void tearDown() throws Exception {
        AccountUtil.setAccount(0, false, "");
        RuntimeContext.sChannelId = null;
        RuntimeContext.sCoexistenceChannel = null;
        // Sending {} replaces the data left by a test for these two codes, whose accessors are
        // static; notifyFrequencyRules shows that a new arrival resets fields it leaves out.
        arrive(BssCode.NET_PREVENTDUPLICATE, "{}");
        arrive(BssCode.NOTIFY_FREQUENCY_CONFIG, "{}");
        // Setting mData to null makes TaskOptConfig rebuild on its next read;
        // taskOptStoredSwitches shows that the rebuild comes from stored settings.
        setStatic(TaskOptConfig.class, "mData", null);
    }

    /** Hands the text in as the app does (quotes written as ') and waits for the background parse. */
    private static void arrive(BssCode code, String json) {
        UnifyConfig.INSTANCE.onConfigArrived(code, json.replace('\'', '"'));
        shadowOf(YYTaskExecutor.getLooperThreadHandler().getLooper()).idle();
    }

    /**
     * Writes a private static by reflection, used to clear the caches mData and sHasInit as a new
     * process start would.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static List<Integer> types(LoginTypeConfigData c) {
        return c.getLoginTypeDataList().stream().map(LoginTypeData::getType).collect(Collectors.toList());
    }

    @Test
    public void imGameMsgContent() {
        // Each array element's title becomes one entry, in array order.
        arrive(BssCode.IM_GAME_CONTENT_LIST, "[{'title':'Play?'},{'title':'Win!'}]");
        ImGameMsgContentConfig c = (ImGameMsgContentConfig) UnifyConfig.INSTANCE.getConfigData(BssCode.IM_GAME_CONTENT_LIST);
        assertEquals(Arrays.asList("Play?", "Win!"), c.getContentList());
    }

    @Test
    public void loginType() {
        // main_type and the type lists are sent as strings but read back as ints.
        arrive(BssCode.LOGIN_TYPE_CONFIG, "{'main_type':'2','type':['1','2','3'],'exception_type':['4'],"
                + "'login_exception_des':'down','password_rule':'WzEaLO87AaxrUp3=','phone_pwd_login_preping':2}");
        LoginTypeConfigData c = (LoginTypeConfigData) UnifyConfig.INSTANCE.getConfigData(BssCode.LOGIN_TYPE_CONFIG);
        assertEquals(2, c.getLoginMainType().getType());
        assertEquals(Arrays.asList(1, 2, 3), types(c));
        assertTrue(c.hasException(4));
        assertEquals("down", c.getLoginExceptionDes());
        assertEquals("[0-9]{6,16}", c.passwordRule);
        // A preping value of 2 reads as off; loginTypeRules shows that the field left out reads as
        // on.
        assertFalse(c.isPhonePwdPingOpen());
    }

    @Test
    public void loginTypeRules() {
        // main_type 9 gives no main type.
        arrive(BssCode.LOGIN_TYPE_CONFIG, "{'main_type':'9','type':['1','4'],'exception_type':['2'],'password_rule':'WzEaLO87AaxrUp3=','phone_pwd_login_preping':0}");
        LoginTypeConfigData c = (LoginTypeConfigData) UnifyConfig.INSTANCE.getConfigData(BssCode.LOGIN_TYPE_CONFIG);
        assertNull(c.getLoginMainType());
        // c was fetched before this arrival, yet it reflects the new data. The entries 0, 5 and x
        // drop out, leaving [3]; exception type 7 does not count; the omitted rule becomes null
        // and ping reads on.
        arrive(BssCode.LOGIN_TYPE_CONFIG, "{'type':['0','5','x','3'],'exception_type':['7']}");
        assertEquals(Arrays.asList(3), types(c));
        assertNull(c.getLoginMainType());
        assertFalse(c.hasException());
        assertNull(c.passwordRule);
        assertTrue(c.isPhonePwdPingOpen());
        // text that does not parse keeps everything
        arrive(BssCode.LOGIN_TYPE_CONFIG, "[1]");
        assertEquals(Arrays.asList(3), types(c));
    }

    @Test
    public void netPreventDuplicate() {
        // Only the switches that are sent are on; the statCalculationTime and proto switches
        // default to off. The 600 is returned for the proto type.
        arrive(BssCode.NET_PREVENTDUPLICATE, "{'statSwitchOn':true,'httpSwtichOn':true,'protoCacheEffectiveTime':600,"
                + "'httpItems':[{'uri':'/user/info'}]}");
        assertTrue(NetPreventDuplicateConfig.isStatSwitchOn());
        assertFalse(NetPreventDuplicateConfig.isStatCalculationTimeSwitchOn());
        assertTrue(NetPreventDuplicateConfig.isNetPreventDuplicateSwitchOn(NetPreventDuplicateConfig.CONFIG_ITEM_TYPE_HTTP));
        assertFalse(NetPreventDuplicateConfig.isNetPreventDuplicateSwitchOn(NetPreventDuplicateConfig.CONFIG_ITEM_TYPE_PROTO));
        assertEquals(600, NetPreventDuplicateConfig.getDefaultCacheEffectiveTime(NetPreventDuplicateConfig.CONFIG_ITEM_TYPE_PROTO));
        // Type 1 looks in httpItems, and the exact uri finds its item.
        assertEquals("/user/info", NetPreventDuplicateConfig.getItem(1, "/user/info", null, null).uri);
    }

    @Test
    public void netPreventDuplicateGetItem() {
        arrive(BssCode.NET_PREVENTDUPLICATE, "{'httpItems':[{'uri':'/info','methodName':'first'},{'uri':'/user/info'}],"
                + "'protoItems':[{'serviceName':'svc','methodName':'m1'},{'serviceName':'svc','methodName':'m2'}]}");
        // The first listed item that matches wins, so /info shadows /user/info. Query text after ?
        // still matches, but /user/infos matches neither item.
        assertEquals("first", NetPreventDuplicateConfig.getItem(1, "https://h/user/info", null, null).methodName);
        assertEquals("first", NetPreventDuplicateConfig.getItem(1, "https://h/user/info?a=/x", "", "").methodName);
        assertNull(NetPreventDuplicateConfig.getItem(1, "https://h/user/infos", null, null));
        // Type 2 searches protoItems. An empty method name takes the service's first item, a null
        // service with method m2 finds m2, and an unknown method or type 3 gives null.
        assertEquals("m1", NetPreventDuplicateConfig.getItem(2, null, "svc", "").methodName);
        assertEquals("m2", NetPreventDuplicateConfig.getItem(2, "", null, "m2").methodName);
        assertNull(NetPreventDuplicateConfig.getItem(2, null, "svc", "m3"));
        assertNull(NetPreventDuplicateConfig.getItem(3, null, null, null));
    }

    @Test
    public void network() throws Exception {
        // The NETWORK text is written to NetworkConfig in the files dir exactly as it arrived.
        arrive(BssCode.NETWORK, "{'hosts':['a.example']}");
        assertEquals("{\"hosts\":[\"a.example\"]}",
                new String(Files.readAllBytes(app.getFilesDir().toPath().resolve("NetworkConfig")), "UTF-8"));
    }

    @Test
    public void notifyFrequency() {
        // A phone-type value of 1 turns on both the item's limit switch and its list notification.
        arrive(BssCode.NOTIFY_FREQUENCY_CONFIG, "{'swtichOn':true,'statSwitchOn':true,'cacheExceedLimitNum':50,'items':[{'serviceName':'im',"
                + "'uri':5,'swtichOnByPhoneType':1,'canNotifyListByPhoneType':1,'frequencyTime':1000,'forceClearThreshold':30,'canReplaceableUris':[5]}]}");
        assertTrue(NotifyFrequencyConfig.isTotalSwitchOn());
        assertEquals(50, NotifyFrequencyConfig.getCacheExceedLimitNum());
        assertTrue(NotifyFrequencyConfig.isFrequencyLimitSwitchOn("im", 5));
        assertEquals(1000, NotifyFrequencyConfig.getFrequencyTime("im", 5));
        assertTrue(NotifyFrequencyConfig.canNotifyList("im", 5));
        assertEquals(30, NotifyFrequencyConfig.getForceClearThreshold("im", 5));
        assertTrue(NotifyFrequencyConfig.isReplaceable("im", 5));
    }

    @Test
    public void notifyFrequencyRules() {
        String items = "'items':[{'serviceName':'s','uri':0,'frequencyTime':-3,'forceClearThreshold':50,'canReplaceableUris':[8]},"
                + "{'serviceName':'s','uri':7,'frequencyTime':222,'swtichOnByPhoneType':1,'forceClearThreshold':20,'canReplaceableUris':[7,8]},"
                + "{'serviceName':'s','uri':8,'swtichOnByPhoneType':2,'forceClearThreshold':21}]";
        arrive(BssCode.NOTIFY_FREQUENCY_CONFIG, "{'swtichOn':true,'allOpenByPhoneType':1,'allDefaultFrequencyTime':400,'channels':['room1'],"
                + "'itemsByChannel':[{'serviceName':'s','uri':7,'frequencyTime':111},{'serviceName':'s','frequencyTime':333}]," + items + "}");
        // With no channel set, the general s/7 item gives 222.
        assertEquals(222, NotifyFrequencyConfig.getFrequencyTime("s", 7));
        RuntimeContext.sChannelId = "room1";
        // When sChannelId is listed in channels, itemsByChannel wins and gives 111.
        assertEquals(111, NotifyFrequencyConfig.getFrequencyTime("s", 7));
        RuntimeContext.sCoexistenceChannel = new RuntimeContext.ChannelHeartItem("room2");
        // A coexistence channel with a non-empty id outside channels turns the channel items off
        // again, while an empty id leaves sChannelId to decide.
        assertEquals(222, NotifyFrequencyConfig.getFrequencyTime("s", 7));
        RuntimeContext.sCoexistenceChannel = new RuntimeContext.ChannelHeartItem("");
        assertEquals(111, NotifyFrequencyConfig.getFrequencyTime("s", 7));
        // uri < 0 finds the channel's service item (uri unset) as it does the general one
        assertEquals(333, NotifyFrequencyConfig.getFrequencyTime("s", -1));
        RuntimeContext.sChannelId = null;
        // uri < 0 finds the service item (uri 0); only it falls back to the global switch
        assertEquals(0, NotifyFrequencyConfig.getFrequencyTime("s", -1));
        // The uri 0 item has no phone-type switch, so allOpenByPhoneType 1 applies here. Asked for
        // by uri 0 directly, or by the unknown uri 9, the switch reads off.
        assertTrue(NotifyFrequencyConfig.isFrequencyLimitSwitchOn("s", -1));
        assertFalse(NotifyFrequencyConfig.isFrequencyLimitSwitchOn("s", 0));
        assertFalse(NotifyFrequencyConfig.isFrequencyLimitSwitchOn("s", 9));
        // A service with no items follows the global switch and allDefaultFrequencyTime 400.
        assertTrue(NotifyFrequencyConfig.isFrequencyLimitSwitchOn("other"));
        assertEquals(400, NotifyFrequencyConfig.getFrequencyTime("other", 9));
        // isReplaceable needs the uri in its own item's canReplaceableUris: uri 7 lists 7, uri 0
        // lists only 8, and uri 8 lists none.
        assertTrue(NotifyFrequencyConfig.isReplaceable("s", 7));
        assertFalse(NotifyFrequencyConfig.isReplaceable("s", 0));
        assertFalse(NotifyFrequencyConfig.isReplaceable("s", 8));
        // Thresholds 20 (uri 7) and 50 (uri 0) come back as Integer.MAX_VALUE, while 21 (uri 8) is
        // returned as set.
        assertEquals(Integer.MAX_VALUE, NotifyFrequencyConfig.getForceClearThreshold("s", 7));
        assertEquals(21, NotifyFrequencyConfig.getForceClearThreshold("s", 8));
        assertEquals(Integer.MAX_VALUE, NotifyFrequencyConfig.getForceClearThreshold("s", 0));
        // With swtichOn and the defaults left out, s/7 gets -1 and its limit is off despite its
        // own phone-type value.
        arrive(BssCode.NOTIFY_FREQUENCY_CONFIG, "{" + items + "}");
        assertEquals(-1, NotifyFrequencyConfig.getFrequencyTime("s", 7));
        assertFalse(NotifyFrequencyConfig.isFrequencyLimitSwitchOn("s", 7));
    }

    @Test
    public void onLineFriendsNum() {
        arrive(BssCode.ONLINE_FRIENDS_NUM, "{'onlineFriendsNum':8}");
        assertEquals(8, ((OnLineFriendsNumConfig) UnifyConfig.INSTANCE.getConfigData(BssCode.ONLINE_FRIENDS_NUM)).getNum());
    }

    @Test
    public void partyFeedbackEntry() {
        // us in the list matches US, so codes compare regardless of case; an empty code is closed.
        arrive(BssCode.PARTY_FEEDBACK_ENTRY_SWITCH, "{'appEntryCountry':['us','IN']}");
        PartyFeedbackEntryConfig c = (PartyFeedbackEntryConfig) UnifyConfig.INSTANCE.getConfigData(BssCode.PARTY_FEEDBACK_ENTRY_SWITCH);
        assertTrue(c.isAppEntryOpen("US"));
        assertFalse(c.isAppEntryOpen("BR"));
        assertFalse(c.isAppEntryOpen(""));
    }

    @Test
    public void partyFeedbackEntryDefault() {
        // A matching arrival is stored under a key built from uid 12 and country US. A later {}
        // falls back to that stored value only for the same uid, so uid 13 gets false.
        AccountUtil.setAccount(12, false, "US");
        arrive(BssCode.PARTY_FEEDBACK_ENTRY_SWITCH, "{'appEntryCountry':['US']}");
        assertTrue(SettingFlags.getBoolean("feedback_entry_switch12US", false));
        arrive(BssCode.PARTY_FEEDBACK_ENTRY_SWITCH, "{}");
        PartyFeedbackEntryConfig c = (PartyFeedbackEntryConfig) UnifyConfig.INSTANCE.getConfigData(BssCode.PARTY_FEEDBACK_ENTRY_SWITCH);
        assertTrue(c.isAppEntryOpen("US"));
        assertFalse(c.isAppEntryOpen("IN"));
        AccountUtil.setAccount(13, false, "US");
        assertFalse(c.isAppEntryOpen("US"));
    }

    @Test
    public void threadOpt() {
        // Even {} sets ThreadOptConfigValid and saves the raw text to the ThreadOptConfig file.
        arrive(BssCode.THREAD_OPT_CONFIG, "{}");
        assertTrue(SettingFlags.getBoolean("ThreadOptConfigValid", false));
        assertEquals("{}", FileStorageUtils.getInstance().getStrFromFile(true, "ThreadOptConfig"));
        assertNotNull(ThreadOptConfig.getThreadOptConfig());
    }

    @Test
    public void threadOptFileOnlyWhileValid() throws Exception {
        // The file alone is ignored until ThreadOptConfigValid is set, so re-init keeps held. With
        // the flag set, re-init reads a new object that later calls keep. Empty text clears the
        // flag, after which re-init keeps fromFile.
        FileStorageUtils.getInstance().saveToFile(true, "{}", "ThreadOptConfig");
        ThreadOptConfigData held = ThreadOptConfig.getThreadOptConfig();
        setStatic(ThreadOptConfig.class, "sHasInit", false);
        assertSame(held, ThreadOptConfig.getThreadOptConfig());
        SettingFlags.setBoolean("ThreadOptConfigValid", true);
        setStatic(ThreadOptConfig.class, "sHasInit", false);
        ThreadOptConfigData fromFile = ThreadOptConfig.getThreadOptConfig();
        assertNotSame(held, fromFile);
        assertSame(fromFile, ThreadOptConfig.getThreadOptConfig());
        arrive(BssCode.THREAD_OPT_CONFIG, "");
        assertFalse(SettingFlags.getBoolean("ThreadOptConfigValid", true));
        setStatic(ThreadOptConfig.class, "sHasInit", false);
        assertSame(fromFile, ThreadOptConfig.getThreadOptConfig());
    }

    @Test
    public void taskOpt() {
        // Switches that are left out read true; the false fileSwtich and the write time of 300 are
        // taken as sent.
        arrive(BssCode.TASK_OPT_CONFIG, "{'fileSwtich':false,'sharedPrefWriteTime':300}");
        assertFalse(TaskOptConfig.isFileOptSwitchOn());
        assertTrue(TaskOptConfig.isIdleExecuteSwitch());
        assertTrue(TaskOptConfig.isSharedPrefSwitch());
        assertEquals(300, TaskOptConfig.getSharedPrefWriteTime());
    }

    @Test
    public void taskOptStoredSwitches() throws Exception {
        arrive(BssCode.TASK_OPT_CONFIG, "{'idleExecuteSwitch':false,'sharedPrefSwitch':false,'sharedPrefWriteTime':5}");
        // a later start reads the switches back from the settings
        setStatic(TaskOptConfig.class, "mData", null);
        assertFalse(TaskOptConfig.isIdleExecuteSwitch());
        assertFalse(TaskOptConfig.isSharedPrefSwitch());
        // fileSwtich was never sent, so it still reads true after the rebuild.
        assertTrue(TaskOptConfig.isFileOptSwitchOn());
        assertEquals(5, TaskOptConfig.getSharedPrefWriteTime());
    }
}
