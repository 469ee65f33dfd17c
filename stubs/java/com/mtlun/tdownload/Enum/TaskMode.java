package com.mtlun.tdownload.Enum;

/**
 * Stand-in for the com.mtlun.tdownload download library: the settings of a download task.
 */
public class TaskMode {

    /** On which networks the task may run. */
    public enum Condition {
        ALL, WIFI
    }

    /** Whether the task is shown to the user. */
    public enum Action {
        TRUE, FALSE
    }
}
