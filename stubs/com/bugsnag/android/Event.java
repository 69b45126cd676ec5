package com.bugsnag.android;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Bugsnag Android notifier (com.bugsnag.android; the 5.x/6.x notifier is not served here). Error reports are not sent anywhere:
 * one error occurrence: the throwable and the metadata the callbacks attach, by section and key.
 */
public class Event {

    private final Throwable error;
    private final Map<String, Map<String, Object>> metadata = new LinkedHashMap<>();

    Event(Throwable error) {
        this.error = error;
    }

    public void addMetadata(String section, String key, Object value) {
        section(section).put(key, value);
    }

    public void addMetadata(String section, Map<String, ?> value) {
        section(section).putAll(value);
    }

    private Map<String, Object> section(String name) {
        Map<String, Object> section = metadata.get(name);
        if (section == null) {
            section = new LinkedHashMap<>();
            metadata.put(name, section);
        }
        return section;
    }

    @Override
    public String toString() {
        return error + " " + metadata;
    }
}
