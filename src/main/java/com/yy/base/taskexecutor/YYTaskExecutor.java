package com.yy.base.taskexecutor;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs tasks on the main thread or on one background HandlerThread, now or after a delay.
 */
public final class YYTaskExecutor {

    /**
     * Bound to the main looper when the class loads.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static Handler sBgHandler;

    private YYTaskExecutor() {
    }

    /**
     * The handler of the background thread, started on first use.
     */
    private static synchronized Handler bgHandler() {
        if (sBgHandler == null) {
            // Synchronized, so concurrent first calls start only one thread.
            HandlerThread thread = new HandlerThread("YYTaskExecutor");
            thread.start();
            // getLooper waits until the thread has prepared its looper, so the handler is ready at
            // once.
            sBgHandler = new Handler(thread.getLooper());
        }
        return sBgHandler;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void postToMainThread(Runnable task) {
        sMainHandler.post(task);
    }

    public static void postToMainThread(Runnable task, long delayMs) {
        sMainHandler.postDelayed(task, delayMs);
    }

    public static void removeRunnableFromMainThread(Runnable task) {
        sMainHandler.removeCallbacks(task);
    }

    public static void execute(Runnable task) {
        bgHandler().post(task);
    }

    public static void execute(Runnable task, long delayMs) {
        bgHandler().postDelayed(task, delayMs);
    }

    /**
     * Drops a background task that has not started yet.
     */
    public static void removeTask(Runnable task) {
        // A task that is already running is not stopped.
        bgHandler().removeCallbacks(task);
    }

    public static Handler getLooperThreadHandler() {
        return bgHandler();
    }

    public static Executor getDefaultIdleExecutor() {
        // These tasks share the one background thread with execute.
        return YYTaskExecutor::execute;
    }

    /**
     * The background thread runs one task at a time, so its queue keeps them in order.
     */
    public static IQueueTaskExecutor createAQueueExcuter() {
        // Every queue made here uses the same thread, so tasks from different queues wait on one
        // another too.
        return YYTaskExecutor::execute;
    }
}
