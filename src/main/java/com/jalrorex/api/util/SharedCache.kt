package com.jalrorex.api.util

/**
 * A small process-wide cache shared by the helpers that memoize string conversions. It keeps the
 * most recently used entries and drops the oldest once [MAX_ENTRIES] is reached. Access is
 * synchronized, so it may be used from any thread.
 */
object SharedCache {
    private const val MAX_ENTRIES = 512

    /**
     * The third argument true gives access order: the eldest entry is the least recently used one.
     */
    private val entries = object : LinkedHashMap<String, Any>(16, 0.75f, true) {
        // Runs after each put. The 513th entry pushes out the oldest, keeping 512.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Any>?): Boolean =
            size > MAX_ENTRIES
    }

    /**
     * A read also counts as use and moves the entry to the newest end.
     */
    @JvmStatic
    @Synchronized
    fun get(key: String): Any? = entries[key]

    @JvmStatic
    @Synchronized
    fun put(key: String, value: Any) {
        entries[key] = value
    }

    @JvmStatic
    @Synchronized
    fun clear() {
        entries.clear()
    }
}
