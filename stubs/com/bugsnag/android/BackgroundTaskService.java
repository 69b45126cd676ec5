package com.bugsnag.android;

import com.bugsnag.android.internal.TaskType;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Stand-in for the Bugsnag Android notifier (com.bugsnag.android; the 5.x/6.x notifier is not served here). Error reports are not sent anywhere:
 * runs the notifier's background work, one daemon thread each task type.
 */
class BackgroundTaskService {

    private final Map<TaskType, ExecutorService> executors = new EnumMap<>(TaskType.class);

    synchronized Future<?> submitTask(TaskType type, Runnable task) {
        ExecutorService executor = executors.get(type);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "Bugsnag " + type);
                thread.setDaemon(true);
                return thread;
            });
            executors.put(type, executor);
        }
        return executor.submit(task);
    }
}
