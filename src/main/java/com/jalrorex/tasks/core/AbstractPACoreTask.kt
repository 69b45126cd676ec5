/*
 * Base for background tasks that report their start and finish to an optional callback and hand
 * the task's result to it once the task completes.
 */
package com.jalrorex.tasks.core

import android.content.Context
import com.jalrorex.tasks.NabAsyncTask
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse
import kotlin.jvm.JvmField

/**
 * Automatically handles callbacks for task completion and startup.
 */
abstract class AbstractPACoreTask<Params, Progress, Result> constructor(@JvmField var mContext: Context, @JvmField var mCallBack: TaskCallBackWithResponse?) : NabAsyncTask<Params, Progress, Result>() {

	override fun onPostExecute(o: Result) {
		super.onPostExecute(o)
		// On finish, the callback gets taskComplete before handleResponse receives the result. A
		// null callback skips both calls.
		mCallBack?.taskComplete()
		mCallBack?.handleResponse(o)
	}

	override fun onPreExecute() {
		// taskStart fires before the superclass's pre-execute step runs.
		mCallBack?.taskStart()
		super.onPreExecute()
	}
}
