/*
 * Tests ResPersistUtils, which keeps downloaded resources in one directory under the MD5 of their
 * URL. The tests cover preloading a set after start-up, deleting files that are not in the set,
 * path lookups, and downloads that check MD5 through either the OkHttp path or the download engine
 * depending on the test group. A local HttpServer counts hits and records the User-Agent for each
 * path, and can hold a response after its first byte so that partial downloads can be observed.
 * Callbacks are expected on the main thread, so await polls while idling the main looper.
 */
package com.yy.appbase.resource.file;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.yy.appbase.abtest.newab.NAB;
import com.yy.appbase.abtest.newab.NewABDefine;
import com.yy.base.env.RuntimeContext;
import com.yy.base.utils.MD5Utils;
import com.yy.base.utils.YYFileUtils;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcePersistTest {

    private static final ResPersistUtils.Dir DIR = ResPersistUtils.Dir.COMMON;
    /**
     * Requests per path; several tests assert that each file was fetched exactly once.
     */
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private final Map<String, String> agents = new ConcurrentHashMap<>();
    /**
     * Volatile because a test replaces the latch while server threads read it; opening it releases
     * every held /s response.
     */
    private volatile CountDownLatch gate = new CountDownLatch(1);
    private final ExecutorService serverThreads = Executors.newCachedThreadPool();
    private HttpServer server;
    private File dir;

    @Before
    public void setUp() throws Exception {
        RuntimeContext.sApplicationContext = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Paths starting with /f serve their own name as content; /s sends its first byte and the
        // rest once the gate opens.
        server.createContext("/", ex -> {
            String p = ex.getRequestURI().getPath();
            // Counted before any response is sent, so failed and 404 requests count too.
            hits.merge(p, 1, Integer::sum);
            agents.put(p, String.valueOf(ex.getRequestHeaders().getFirst("User-Agent")));
            if (p.startsWith("/f") || p.startsWith("/s")) {
                // The declared length is the path's length, because the path itself is the file
                // content; for example /fa is served as the 3 bytes "/fa".
                ex.sendResponseHeaders(200, p.length());
                // Sends and flushes only the first byte, so a held /s download leaves a non-empty
                // partial file on disk.
                ex.getResponseBody().write(p.getBytes(UTF_8), 0, 1);
                ex.getResponseBody().flush();
                try {
                    if (p.startsWith("/s")) {
                        gate.await(5, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                ex.getResponseBody().write(p.getBytes(UTF_8), 1, p.length() - 1);
            } else {
                // A length of -1 sends the 404 with no body.
                ex.sendResponseHeaders(404, -1);
            }
            ex.close();
        });
        // A pool of threads so a response held on the gate does not block other requests.
        server.setExecutor(serverThreads);
        server.start();
        // The app's calls all go to the one ResourcePersist that ResPersistUtils holds.
        Field persist = ResPersistUtils.class.getDeclaredField("sResourcePersist");
        persist.setAccessible(true);
        // The directory is taken from the instance the app really uses, then wiped and recreated
        // so each test starts empty.
        dir = new File(((ResourcePersist) persist.get(null)).getResDirPath(DIR));
        YYFileUtils.deleteFile(dir);
        dir.mkdirs();
    }

    @After
    public void tearDown() {
        // Opens the gate before stopping the server, so no handler is left waiting on it.
        gate.countDown();
        server.stop(0);
        serverThreads.shutdownNow();
        RuntimeContext.sIsAppStartFinishAfterThreeSecond = false;
        NewABDefine.RESOURCE_LIMITED_SPEED.setTest(null);
    }

    @Test
    public void preLoadWaitsForStartUpAndKeepsOnlyItsSet() throws Exception {
        // /fkept exists before preLoad, so it is kept and never requested; stale is not in the
        // set.
        Files.write(file("/fkept").toPath(), "k".getBytes(UTF_8));
        File stale = new File(dir, "stale");
        Files.write(stale.toPath(), "s".getBytes(UTF_8));
        ResPersistUtils.preLoad(DIR, new HashSet<>(Arrays.asList(res("/fa"), res("/fkept"))));
        // Before the start-up notification nothing is downloaded and nothing is swept.
        assertEquals("", fetch("/fa"));
        assertTrue(stale.exists());

        // Posting the start-up notification runs the queued preLoad: /fa is downloaded and stale
        // is deleted.
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(NotificationDef.N_STARTUP_FINISHED_AFTER_3_SECONDS));
        await(() -> file("/fa").exists());
        assertEquals("/fa", new String(Files.readAllBytes(file("/fa").toPath()), UTF_8));
        assertFalse(stale.exists());

        // After start-up preLoad runs at once, also after a direct download; /fc is then stale.
        RuntimeContext.sIsAppStartFinishAfterThreeSecond = true;
        assertEquals(file("/fc").getPath(), download(res("/fc"), true));
        ResPersistUtils.preLoad(DIR, new HashSet<>(Arrays.asList(res("/fa"), res("/fb"))));
        await(() -> file("/fb").exists());
        assertFalse(file("/fc").exists());
        // The deleted /fc is also forgotten by path lookup.
        assertEquals("", ResPersistUtils.fetchFilePath(DIR, url("/fc")));
        // /fa is requested only once, because the second preLoad finds it already on disk.
        assertEquals(1, (int) hits.get("/fa"));
        assertNull(hits.get("/fkept"));
    }

    @Test
    public void fetchFilePathSkipsEmptyFilesAndForgetsDeletedOnes() throws Exception {
        // An empty file counts as absent in all three lookups; with auto false the download call
        // answers with an empty path instead of an error.
        assertTrue(file("/fa").createNewFile());
        assertEquals("", ResPersistUtils.fetchFilePath(DIR, url("/fa")));
        assertEquals("", fetch("/fa"));
        assertEquals("", download(res("/fa"), false));

        Files.write(file("/fa").toPath(), "x".getBytes(UTF_8));
        String path = file("/fa").getPath();
        assertEquals(path, ResPersistUtils.fetchFilePath(DIR, url("/fa")));
        assertEquals(path, fetch("/fa"));
        assertEquals(path, download(res("/fa"), true));
        // A non-empty file is returned as is without any request to the server.
        assertTrue(hits.isEmpty());

        // delete removes both the file and the lookup record.
        ResPersistUtils.delete(DIR, url("/fa"));
        assertEquals("", fetch("/fa"));
        assertEquals("", ResPersistUtils.fetchFilePath(DIR, url("/fa")));
        assertFalse(file("/fa").exists());
    }

    @Test
    public void eachGroupDownloadsWithItsEngineAndFailsOnMd5Or404() throws Exception {
        for (String group : new String[]{NAB.A, NAB.B}) {
            NewABDefine.RESOURCE_LIMITED_SPEED.setTest(group);
            String ok = "/f" + group;
            // The expected MD5 is taken from the path string because that is the served content.
            assertEquals(file(ok).getPath(), download(new ResInfo(url(ok), MD5Utils.getMd5StringNew(ok), 0), true));
            // Group A goes through GraceUtil (OkHttp), the others through the download engine.
            assertEquals(group, NAB.A.equals(group), agents.get(ok).startsWith("okhttp/"));

            String bad = "/fmd5" + group;
            // An MD5 mismatch answers with an error after a single request, and the file is not
            // kept.
            assertEquals("error", download(new ResInfo(url(bad), MD5Utils.getMd5StringNew("other"), 0), true));
            assertEquals(1, (int) hits.get(bad));
            assertFalse(file(bad).exists());
            // A 404 also answers with an error after exactly one request.
            assertEquals("error", download(res("/missing" + group), true));
            assertEquals(1, (int) hits.get("/missing" + group));
        }
    }

    @Test
    public void directDownloadLeavesTheQueuedOneInFlight() throws Exception {
        RuntimeContext.sIsAppStartFinishAfterThreeSecond = true;
        // All three /s files are held after their first byte, yet the direct download of /fd still
        // finishes.
        ResPersistUtils.preLoad(DIR, new HashSet<>(Arrays.asList(res("/s1"), res("/s2"), res("/s3"))));
        assertEquals(file("/fd").getPath(), download(res("/fd"), true));
        gate.countDown();
        await(() -> file("/s1").exists() && file("/s2").exists() && file("/s3").exists());

        Map<String, Integer> once = new HashMap<>();
        for (String p : new String[]{"/s1", "/s2", "/s3", "/fd"}) {
            once.put(p, 1);
        }
        // Every path was requested exactly once: preLoad did not repeat the held downloads, and
        // /fd was not fetched twice.
        assertEquals(once, hits);
    }

    @Test
    public void preLoadLeavesADirectDownloadToFinish() throws Exception {
        RuntimeContext.sIsAppStartFinishAfterThreeSecond = true;
        for (String group : new String[]{NAB.A, NAB.B}) {
            NewABDefine.RESOURCE_LIMITED_SPEED.setTest(group);
            // The direct download is held after its first byte, and preLoad of the same resource
            // is called while it is in progress.
            String slow = "/s" + group;
            gate = new CountDownLatch(1);
            AtomicReference<String> got = startDownload(res(slow), true);
            await(() -> partial(slow));
            ResPersistUtils.preLoad(DIR, new HashSet<>(Arrays.asList(res(slow))));
            // Answered on the queue after preLoad's sweep.
            assertEquals("", fetch(slow));
            gate.countDown();

            await(() -> got.get() != null);
            assertEquals(file(slow).getPath(), got.get());
            // A single hit shows that preLoad waited for the download already in flight instead of
            // starting another.
            assertEquals(1, (int) hits.get(slow));
        }
    }

    /** Whether a part of path's file is written, wherever its engine keeps it. */
    private boolean partial(String path) {
        // Looks in dir and in every folder next to it for a non-empty file whose name starts with
        // the stored name, since each engine writes its partial file in its own place.
        for (File folder : dir.getParentFile().listFiles()) {
            for (File f : folder.listFiles()) {
                if (f.getName().startsWith(file(path).getName()) && f.length() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private ResInfo res(String path) {
        return new ResInfo(url(path), "", 0);
    }

    /**
     * The stored file name is the MD5 of the full URL, including the server port.
     */
    private File file(String path) {
        return new File(dir, MD5Utils.getMd5StringNew(url(path)));
    }

    /**
     * The lookup answers through a callback, and this waits until the answer has arrived.
     */
    private String fetch(String path) throws InterruptedException {
        AtomicReference<String> got = new AtomicReference<>();
        ResPersistUtils.fetchFilePath(DIR, url(path), got::set);
        await(() -> got.get() != null);
        return got.get();
    }

    /** The path answered, or "error"; either only when answered on the main thread. */
    private String download(ResInfo info, boolean auto) throws InterruptedException {
        AtomicReference<String> got = startDownload(info, auto);
        await(() -> got.get() != null);
        return got.get();
    }

    private AtomicReference<String> startDownload(ResInfo info, boolean auto) {
        AtomicReference<String> got = new AtomicReference<>();
        ResPersistUtils.fetchFilePathWithDownload(DIR, info, auto, new IFetchResourceWithDownload() {
            @Override
            public void onFetch(String path) {
                // An answer off the main thread is replaced by a marker string, so a test fails
                // instead of seeing the path.
                got.set(onMain() ? path : "off the main thread");
            }

            @Override
            public void onError() {
                got.set(onMain() ? "error" : "off the main thread");
            }
        });
        return got;
    }

    private static boolean onMain() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Polls every 5 ms for at most 5 seconds, idling the main looper each time so callbacks posted
     * there can run.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
