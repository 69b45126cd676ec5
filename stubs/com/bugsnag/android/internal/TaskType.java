package com.bugsnag.android.internal;

/**
 * Stand-in for the Bugsnag notifier's task kinds (the notifier is not served here): the kind of
 * background work a task is, which picks the thread it runs on.
 */
public enum TaskType {
    IO
}
