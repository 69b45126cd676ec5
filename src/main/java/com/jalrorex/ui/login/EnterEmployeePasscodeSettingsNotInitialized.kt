/*
 * Defines an exception type with no message or cause, identified only by its class.
 */
package com.jalrorex.ui.login

class EnterEmployeePasscodeSettingsNotInitialized : Exception()
