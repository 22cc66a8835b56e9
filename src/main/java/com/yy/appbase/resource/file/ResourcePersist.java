/*
 * Keeps remote resource files on disk under the external cache root, with one folder per Dir and
 * one file per url, named by the url's MD5. preLoad takes the full set of files a Dir should hold;
 * before the app's three-second startup point the set is parked and handled when that notification
 * arrives. On the queue executor, filterFiles deletes stray files and drops urls already on disk.
 * The rest go into mPendingDownload, which downloadNext drains one at a time under the
 * isDownloading flag. fetchFilePath resolves a url to an existing non-empty file, and
 * fetchFilePathWithDownload can fetch a missing file out of turn.
 */
package com.yy.appbase.resource.file;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.yy.appbase.abtest.newab.NAB;
import com.yy.appbase.abtest.newab.NewABDefine;
import com.yy.appbase.common.BiCallback;
import com.yy.appbase.dowload.DownloadBussinessGroup;
import com.yy.base.env.RuntimeContext;
import com.yy.base.featurelog.FeatureLog;
import com.yy.base.logger.MLog;
import com.yy.base.okhttp.GraceUtil;
import com.yy.base.taskexecutor.IQueueTaskExecutor;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.FP;
import com.yy.base.utils.MD5Utils;
import com.yy.base.utils.StringUtils;
import com.yy.base.utils.YYFileUtils;
import com.yy.base.utils.filestorage.FileStorageUtils;
import com.yy.framework.core.INotify;
import com.yy.framework.core.NotificationCenter;
import com.yy.framework.core.NotificationDef;
import com.yy.grace.Call;
import com.yy.grace.Callback;
import com.yy.grace.Response;

import downloader.Downloader;
import downloader.IDownloadCallback;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

class ResourcePersist {

    private static final String TAG = "ResourcePersist";
    // 用于缓存md5结果
    private final Map<String, String> mUrlMd5Cache = new ConcurrentHashMap<>();
    // 在启动三秒之前的下载的文件数据（url集合），3秒后下载
    private Map<ResPersistUtils.Dir, Set<InnerResInfo>> mPendingLoad;
    // 3秒后，需要立即进行下载的文件集合
    private final Set<InnerResInfo> mPendingDownload = new CopyOnWriteArraySet<>();

    /**
     * Full paths already found to exist with nonzero length; filterFiles and delete drop a path
     * when they remove its file.
     */
    private final Set<String> mUrlPathCache = ConcurrentHashMap.newKeySet();

    /**
     * Created once in getExecutor; preload work, download callbacks, deletes and async lookups are
     * all posted to it.
     */
    private IQueueTaskExecutor mQueueExecutor;

    /**
     * Built once and reused; it unregisters itself from the startup notification before scheduling
     * handlePending.
     */
    private INotify mNotify;
    private String mResourceDir;
    /**
     * Set true at the start of each download and false on success or failure; this keeps only one
     * queued download in flight. A direct download that starts while one is in flight leaves the
     * flag and the queue to it.
     */
    private boolean isDownloading = false;

    /**
     * 需要预下载的文件
     *
     * @param dir
     * @param urls 文件的url集合，需要保持这个resource dir 所有的文件集合是固定的
     */
    public synchronized void preLoad(ResPersistUtils.Dir dir, Set<ResInfo> urls) {
        // A null dir or an empty set is logged and nothing is parked or queued.
        if (dir == null || FP.empty(urls)) {
            MLog.error(TAG, "preLoad dir: %s, urls.size: %d", dir, FP.size(urls));
            return;
        }
        // The working copy pairs each ResInfo with its dir; filterFiles later trims this copy,
        // never the caller's set.
        Set<InnerResInfo> urlsCopy = new HashSet<>(urls.size());
        for (ResInfo info : urls) {
            urlsCopy.add(new InnerResInfo(dir, info));
        }
        if (RuntimeContext.sIsAppStartFinishAfterThreeSecond) {
            executor(() -> loadResource(dir, urlsCopy));
        } else {
            if (mPendingLoad == null) {
                mPendingLoad = new HashMap<>();
            }
            // One set per dir: a second preLoad for the same dir before startup replaces the first
            // set.
            mPendingLoad.put(dir, urlsCopy);

            if (mNotify == null) {
                mNotify = notification -> {
                    if (notification.id == NotificationDef.N_STARTUP_FINISHED_AFTER_3_SECONDS) {
                        NotificationCenter.getGlobalInstance().unregister(NotificationDef.N_STARTUP_FINISHED_AFTER_3_SECONDS, mNotify);
                    }
                    executor(() -> handlePending());
                };
            }
            // Registration is posted to the main thread; until the notification fires, loading
            // waits in mPendingLoad.
            YYTaskExecutor.postToMainThread(() -> NotificationCenter.getGlobalInstance().register(NotificationDef.N_STARTUP_FINISHED_AFTER_3_SECONDS, mNotify));
        }
    }

    /**
     * 获取资源文件的路径，如果没有会返回一个空的字符串，回调会在主线程回调
     *
     * @param dir
     * @param url
     */
    public void fetchFilePath(ResPersistUtils.Dir dir, String url, IFetchResourceFilePath callback) {
        if (callback == null) {
            MLog.error(TAG, "fetchFilePath callback is null");
            return;
        }
        // Invalid input is answered at once on the caller's thread with an empty string; valid
        // input is looked up on the queue executor and answered on the main thread.
        if (dir == null || TextUtils.isEmpty(url)) {
            callback.onFetch("");
            return;
        }
        executor(() -> {
            String path = fetchFilePath(dir, url);
            onCallbackUi(callback, path);
        });
    }

    /**
     * 获取资源文件的路径，文件不存在时自动下载
     *
     * @param dir
     * @param resInfo
     */
    public void fetchFilePathWithDownload(ResPersistUtils.Dir dir, ResInfo resInfo, IFetchResourceWithDownload callback) {
        fetchFilePathWithDownload(dir, resInfo, true, callback);
    }

    /**
     * 获取资源文件的路径，文件不存在且 autoDownload 时先下载，否则返回空字符串
     *
     * @param dir
     * @param resInfo
     */
    public void fetchFilePathWithDownload(ResPersistUtils.Dir dir, ResInfo resInfo, boolean autoDownload, IFetchResourceWithDownload callback) {
        if (callback == null) {
            MLog.error(TAG, "fetchFilePath callback is null");
            return;
        }
        // Same early empty answer as the two-argument lookup, given on the caller's thread.
        if (resInfo == null || dir == null || TextUtils.isEmpty(resInfo.getUrl())) {
            callback.onFetch("");
            return;
        }
        executor(() -> {
            String path = fetchFilePath(dir, resInfo.getUrl());
            // Downloads only when the file is missing and autoDownload is set; otherwise the path,
            // possibly empty, goes straight back.
            if (StringUtils.isEmpty(path) && autoDownload) {
                //当拿不到文件时，自动触发下载。
                InnerResInfo innerResInfo = new InnerResInfo(dir, resInfo);
                // Matching is by url alone, so a queued entry for the same url under another dir
                // is removed too.
                removePendingDownload(innerResInfo); //先从队列中移除先，确保能优先下载
                // Read before downloadRes sets the flag. If a queued download is running,
                // queueIdle is false and this download's callbacks leave the flag and queue alone.
                // If the queue is idle, this download stands in for a queued one, and its end
                // starts downloadNext.
                boolean queueIdle = !isDownloading;
                downloadRes(innerResInfo, new BiCallback<InnerResInfo, InnerResInfo>() {

                    @Override
                    public void onSuccess(InnerResInfo data) {
                        // The path is looked up on the queue executor and handed to the UI thread.
                        onCallbackUi(callback, fetchFilePath(dir, resInfo.getUrl()));
                        if (queueIdle) {
                            downloadSuccess(data);
                        }
                    }

                    @Override
                    public void onError(InnerResInfo error) {
                        // On failure the caller gets onError on the main thread, with no path.
                        YYTaskExecutor.postToMainThread(callback::onError);
                        if (queueIdle) {
                            downloadFailed(error);
                        }
                    }
                });
            } else {
                onCallbackUi(callback, path);
            }
        });
    }

    /**
     * 从待下载队列中移除第一个 url 相同的项
     *
     * @param resInfo
     */
    private void removePendingDownload(ResInfo resInfo) {
        // Removing inside the loop is allowed because CopyOnWriteArraySet iterates over a
        // snapshot; the break stops after the first match.
        for (InnerResInfo info : mPendingDownload) {
            if (info.getUrl().equals(resInfo.getUrl())) {
                mPendingDownload.remove(info);
                break;
            }
        }
    }


    /**
     * 不会从网络更新文件
     * 一般使用这个
     *
     * @param dir
     * @param url
     */
    public String fetchFilePath(ResPersistUtils.Dir dir, String url) {
        // A null url yields an empty string without touching the disk.
        if (url == null) {
            return "";
        }
        String path = filePath(dir, url);
        // Only paths found to exist are cached, by path, so each dir has its own; delete() drops
        // the cached path.
        if (mUrlPathCache.contains(path)) {
            return path;
        }
        File f = new File(path);
        boolean exists = f.exists();
        // A zero-length file counts as absent: a 0-byte file at the path returns an empty string
        // and is not cached.
        if (exists && f.length() > 0) {
            mUrlPathCache.add(path);
            return path;
        }
        return "";
    }

    /**
     * 删除接口，业务层按需调用
     *
     * @param dir
     * @param url
     */
    public void delete(ResPersistUtils.Dir dir, String url) {
        if (dir == null || TextUtils.isEmpty(url)) {
            return;
        }
        executor(() -> {
            String path = filePath(dir, url);
            File file = new File(path);
            YYFileUtils.deleteFile(file);
            // The cached path is dropped so the next lookup checks the disk again rather than
            // returning the deleted path.
            mUrlPathCache.remove(path);
        });
    }

    /**
     * Loads each parked dir's set in turn; this runs on the queue executor after the startup
     * notification.
     */
    private void handlePending() {
        if (FP.empty(mPendingLoad)) {
            return;
        }
        for (Map.Entry<ResPersistUtils.Dir, Set<InnerResInfo>> next : mPendingLoad.entrySet()) {
            loadResource(next.getKey(), next.getValue());
        }
    }

    /**
     * Runs on the queue executor; an empty result means every file is already on disk and nothing
     * is queued.
     */
    private void loadResource(ResPersistUtils.Dir dir, Set<InnerResInfo> urls) {
        Set<InnerResInfo> needDownload = filterFiles(dir, urls);
        if (FP.empty(needDownload)) {
            return;
        }
        // filterFiles trims urls in place and returns it, so only the missing files are queued.
        mPendingDownload.addAll(urls);
        downloadNext();
    }

    /**
     * Takes the first pending entry in insertion order, which CopyOnWriteArraySet keeps, and
     * starts it. Returns if another download holds the flag or nothing is pending.
     */
    private void downloadNext() {
        if (FP.empty(mPendingDownload) || isDownloading) {
            return;
        }
        Iterator<InnerResInfo> it = mPendingDownload.iterator();
        if (it.hasNext()) {
            InnerResInfo resInfo = it.next();
            MLog.debug(TAG, "downloadNext resinfo=%s", resInfo);

            // Success and failure both drop the entry and move on, so a failed file is not retried
            // in this pass.
            downloadRes(resInfo, new BiCallback<InnerResInfo, InnerResInfo>() {

                @Override
                public void onSuccess(InnerResInfo data) {
                    downloadSuccess(data);
                }

                @Override
                public void onError(InnerResInfo data) {
                    downloadFailed(data);
                }
            });
        }
    }

    /**
     * Sets isDownloading for every download, queued or direct, before choosing how to fetch.
     */
    private void downloadRes(InnerResInfo info, BiCallback<InnerResInfo, InnerResInfo> callback) {
        String url = info.getUrl();
        String path = filePath(info.getDir(), url);
        String md5 = info.getMd5();
        isDownloading = true;
        // Group A of the RESOURCE_LIMITED_SPEED test downloads through GraceUtil; every other
        // group uses Downloader.
        if (!NAB.A.equals(NewABDefine.RESOURCE_LIMITED_SPEED.getTest())) {
            //非A组直接用下载引擎下载
            downloadByDownloadCenter(url, path, md5, info, callback);
        } else {
            //A组用grace直接下载
            downloadByGrace(url, path, md5, info, callback);
        }
    }

    /**
     * Both outcomes are posted back to the queue executor, so the callbacks touch isDownloading
     * and the pending set there rather than on GraceUtil's callback thread.
     */
    void downloadByGrace(final String url, final String path, String md5, final InnerResInfo info, final BiCallback<InnerResInfo, InnerResInfo> callback) {
        GraceUtil.downloadFile(url, path, md5, new Callback<File>() {
            @Override
            public void onResponse(Call<File> call, Response<File> response) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "download dynamic resource success url: %s, path: %s", url, path);
                }
                if (FeatureLog.isLogLevelBlowInfo()) {
                    FeatureLog.i("FTQuicFileDownload", "download dynamic resource success url: %s, path: %s", url, path);
                }
                executor(() -> callback.onSuccess(info));
            }

            @Override
            public void onFailure(Call<File> call, Throwable e) {
                MLog.error(TAG, "downloadRes url: %s, path: %s", url, path, e);
                FeatureLog.e("FTQuicFileDownload", "downloadRes url: %s, path: %s", url, path, e);
                executor(() -> callback.onError(info));
            }
        });
    }

    void downloadByDownloadCenter(final String url, final String path, final String md5, final InnerResInfo info, final BiCallback<InnerResInfo, InnerResInfo> callback) {
        Downloader.Builder builder = new Downloader.Builder(url, path);
        // The speed limit comes from the resource's speed setting via ResDefine; resumable
        // transfer and the preload task group are also set.
        builder.setTaskSpeedLimitPerMicsecondValue(ResDefine.Companion.getLimitSpeed(info.getInfo().getSpeed()));
        builder.setTaskGroup(DownloadBussinessGroup.RESOURCE_PRELOAD);
        builder.setSupportContinueTransfer(true);
        // The MD5 content check is set only when an MD5 is given; otherwise the file is accepted
        // as downloaded.
        if (StringUtils.isNotEmpty(md5)) {
            builder.setFileEtagCheckContent("md5", md5);
        }
        builder.setCallBack(new IDownloadCallback() {

            @Override
            public void onStart(Downloader downloader) {
                MLog.debug("ResourceDownloadCenter", "download dynamic resource start url: %s, path: %s", url, path);
            }

            @Override
            public void onComplete(Downloader downloader) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info("ResourceDownloadCenter", "download dynamic resource success url: %s, path: %s", url, path);
                }
                // The outcome is handed back to the queue executor, as on the Grace path.
                executor(() -> callback.onSuccess(info));
            }

            @Override
            public void onProgressChange(Downloader downloader, long totalSize, long curSize) {

            }

            @Override
            public void onError(Downloader downloader, int errorType, String errorInfo) {
                MLog.error("ResourceDownloadCenter", "downloadRes url: %s, path: %s error:%s", url, path, errorInfo);
                executor(() -> callback.onError(info));
            }
        });
        Downloader downloader = builder.build();
        downloader.start();
    }

    /**
     * The flag is cleared before downloadNext, which would otherwise return at once and stall the
     * queue.
     */
    private void downloadFailed(InnerResInfo resInfo) {
        isDownloading = false;
        mPendingDownload.remove(resInfo);
        downloadNext();
    }

    /**
     * Same steps as downloadFailed.
     */
    private void downloadSuccess(InnerResInfo resInfo) {
        isDownloading = false;
        mPendingDownload.remove(resInfo);
        downloadNext();
    }

    /**
     * 过滤已经缓存过的文件，如果文件过期了。反向删除
     *
     * @param dir
     * @param urls
     * @return
     */
    @Nullable
    private Set<InnerResInfo> filterFiles(ResPersistUtils.Dir dir, Set<InnerResInfo> urls) {
        // A missing or non-directory folder means every url needs downloading, so the set comes
        // back unchanged.
        String dirPath = getResDirPath(dir);
        File dirFile = new File(dirPath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "filterFiles dirPath: %s", dirPath);
            }
            return urls;
        }
        String[] fileName = dirFile.list();
        if (FP.empty(fileName)) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "filterFiles fileName list is empty");
            }
            return urls;
        }


        // Each file name is matched against url MD5s. A match removes that url from the set as
        // already present; a file with no match is deleted. Example: the folder holds md5(a) and
        // x, and urls are {a, b}: a is removed, x is deleted, and {b} is returned.
        for (String name : fileName) {
            if (TextUtils.isEmpty(name)) {
                continue;
            }

            boolean needRemove = true;

            for (Iterator<InnerResInfo> it = urls.iterator(); it.hasNext(); ) {
                InnerResInfo config = it.next();
                String url = config.getUrl();
                // Entries with an empty url are dropped from the set and never downloaded.
                if (TextUtils.isEmpty(url)) {
                    it.remove();
                    continue;
                }
                String md5 = urlMd5(url);
                // Presence is judged by name only here; the file's length is not checked.
                if (name.equals(md5)) {
                    needRemove = false;
                    it.remove();
                    break;
                }
            }
            if (needRemove) {
                // dirPath ends with a slash, so this is the same path filePath builds and the one
                // the path cache holds.
                YYFileUtils.deleteFile(new File(dirPath + name));
                mUrlPathCache.remove(dirPath + name);
            }
        }
        return urls;
    }

    private void onCallbackUi(IFetchResourceFilePath callback, String path) {
        if (callback == null) {
            return;
        }
        // Runs inline on the main thread and otherwise posts there, so callers always hear back on
        // the main thread.
        if (YYTaskExecutor.isMainThread()) {
            callback.onFetch(path);
        } else {
            YYTaskExecutor.postToMainThread(() -> callback.onFetch(path));
        }
    }

    /**
     * Example: a dir whose dir field is "x" gives the external cache root, then /persist/x/, then
     * the url's MD5 string.
     */
    private String filePath(ResPersistUtils.Dir dir, String url) {
        return getResDirPath(dir) + urlMd5(url);
    }

    private String urlMd5(String url) {
        // Check-then-put is not atomic: two threads may both hash the same url and both store the
        // same value.
        if (mUrlMd5Cache.containsKey(url)) {
            return mUrlMd5Cache.get(url);
        }
        String md5 = MD5Utils.getMd5StringNew(url);
        mUrlMd5Cache.put(url, md5);
        return md5;
    }

    private void executor(Runnable task) {
        getExecutor().execute(task, 0);
    }

    private IQueueTaskExecutor getExecutor() {
        // Double-checked creation, locked on the class.
        if (mQueueExecutor == null) {
            synchronized (ResourcePersist.class) {
                if (mQueueExecutor == null) {
                    mQueueExecutor = YYTaskExecutor.createAQueueExcuter();
                }
            }
        }
        return mQueueExecutor;
    }


    /**
     * Computed once and kept in mResourceDir; later calls reuse it.
     */
    private String resourceDir() {
        if (StringUtils.isNotEmpty(mResourceDir)) {
            return mResourceDir;
        }
        //需要写到 externalcache 目录下面
        mResourceDir = FileStorageUtils.getInstance().getExternalCacheRootDir() + "/persist/";
        return mResourceDir;
    }

    public String getResDirPath(ResPersistUtils.Dir dir) {
        // Always ends with a slash, so file names can be appended directly.
        return resourceDir() + dir.dir + "/";
    }

}
