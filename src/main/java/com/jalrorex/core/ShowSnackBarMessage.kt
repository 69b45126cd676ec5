/*
 * Suspending wrapper that passes the message to the activity's short snack bar helper.
 */
package com.jalrorex.core

suspend fun BaseActivity.showSnackBarMessage(message: String) {
    return showSnackBarMessageShort(message)
}
