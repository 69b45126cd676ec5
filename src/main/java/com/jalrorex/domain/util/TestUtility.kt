package com.jalrorex.domain.util

/**
 * Detection only tells whether a test framework class is on the classpath, not whether a test is
 * actually running.
 */
class TestUtility {

    /**
     * Checks whether the class with the given name can be loaded.
     *
     * @param className The name of the class to check for.
     * @return `true` if the specified class is available, `false` otherwise.
     */
    @Synchronized
    fun isRunningIn(className: String): Boolean {
        return try {
            // Loading the class can run its static initializer; only ClassNotFoundException is
            // caught, so other loading errors propagate.
            Class.forName(className).kotlin
            true
        } catch (ex: ClassNotFoundException) {
            false
        }
    }

    /**
     * Checks if the application is running as an Espresso test.
     *
     * @return `true` if the application is running as an Espresso test, `false` otherwise.
     */
    @Synchronized
    fun isRunningInEspresso(): Boolean {
        return isRunningIn("androidx.test.espresso.Espresso")
    }

    /**
     * Checks if the application is running as a Robolectric test.
     *
     * @return `true` if the application is running as a Robolectric test, `false` otherwise.
     */
    @Synchronized
    fun isRunningInRobolectric(): Boolean {
        return isRunningIn("org.robolectric.Robolectric")
    }

    /**
     * Checks if the application is running in test mode (either Espresso or Robolectric).
     *
     * @return `true` if the application is running in test mode, `false` otherwise.
     */
    @Synchronized
    fun isTestMode(): Boolean {
        // Espresso is checked first; Robolectric is only looked up if Espresso isn't found.
        return isRunningInEspresso() || isRunningInRobolectric()
    }
}
