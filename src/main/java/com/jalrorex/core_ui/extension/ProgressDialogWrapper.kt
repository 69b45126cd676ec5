package com.jalrorex.core_ui.extension

import androidx.appcompat.app.AlertDialog

/**
 * Holds an activity's progress dialog in its decor view's tag, so that the dialog can be found
 * again to update or dismiss it.
 */
class ProgressDialogWrapper(val dialog: AlertDialog)
