/*
 * Lists server environments, each with a display label, and finds one by its constant name.
 */
package com.jalrorex.domain.common

@Deprecated(message = "To be removed or localized after switch to retrofit")
enum class ServerTypes (val displayName: String) {
    PROD("Prod"), PILOT("Pilot"), DEV("AWS-Dev"), DEV2("AWS-Dev2"), DEV3("AWS-Dev3"),
    DEV4("AWS-Dev4"), DR("AWS-DR"), SANDBOX("Sandbox"), STRESS("Stress");

    companion object {
        /** Returns matching [ServerTypes], otherwise null  */
        fun serverTypeForName(name: String): ServerTypes? {
            for (type in entries) {
                // Compares the constant name, not displayName, ignoring case: "dev2" yields DEV2,
                // while "AWS-Dev2" matches nothing.
                if (type.toString().equals(name, ignoreCase = true)) {
                    return type
                }
            }

            return null
        }
    }
}
