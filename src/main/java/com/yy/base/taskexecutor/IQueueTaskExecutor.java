package com.yy.base.taskexecutor;

/**
 * Runs its tasks off the main thread, one at a time, in the order they fall due.
 */
public interface IQueueTaskExecutor {

    /**
     * With delayMs 0 a task runs as soon as the tasks already due are done.
     */
    void execute(Runnable task, long delayMs);
}
