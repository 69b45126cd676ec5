/*
 * Shows one of two long snackbar messages chosen by a boolean flag; setData stores the flag and
 * perform reads it, so the second message appears until setData passes true.
 */
package com.jalrorex.paengine.actions

import com.jalrorex.paengine.actions.core.AbstractPACoreAction
import com.jalrorex.paengine.interfaces.IPACoreActivity

class ShowSnackBarBooleanAction(activity: IPACoreActivity?, private val firstMessageResId:Int, private val secondMessageResId:Int):AbstractPACoreAction(activity){
    private var useFirstMessage:Boolean = false

    override fun perform(): Boolean {
        val activity_ = paCoreActivity
        if(activity_ != null){
            if(useFirstMessage){
                activity_.showSnackBarMessageLong(firstMessageResId)
            }else{
                activity_.showSnackBarMessageLong(secondMessageResId)
            }
            return true
        }
        // Reports failure when no activity is attached.
        return false
    }

    override fun setData(data: Any) {
        // Any non-Boolean data throws ClassCastException here.
        useFirstMessage = data as Boolean
    }


}
