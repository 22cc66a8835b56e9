package com.yy.appbase.unifyconfig.config.taskopt;

/**
 * The task-tuning switches, parsed by Gson from the text of TASK_OPT_CONFIG; a missing key keeps
 * its default (switches on, write time 1000).
 */
public class TaskOptConfigData {
    /**
     * Gson fills by field name, so misspelled names must stay as they are.
     */
    public boolean fileSwtich = true;
    public boolean idleExecuteSwitch = true;
    public boolean sharedPrefSwitch = true;
    public int sharedPrefWriteTime = 1000;
}
