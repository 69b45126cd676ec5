/*
 * Adapts up to four IAction objects to the TaskCallBackWithResponse interface, running the
 * matching action for each task event; any action left null turns its event into a no-op.
 */
package com.jalrorex.tasks.core;

import com.jalrorex.interfaces.IAction;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

public class TaskCallbackWithResponseAndAction implements TaskCallBackWithResponse {

    private
    IAction startAction;
    private
    IAction completeAction;
    private
    IAction cancelAction;
    private
    IAction responseAction;

    @SuppressWarnings("unused")
    public TaskCallbackWithResponseAndAction(IAction startAction, IAction completeAction, IAction responseAction, IAction cancelAction) {
        this(startAction, completeAction, responseAction);
        this.cancelAction = cancelAction;
    }

    /**
     * Leaves cancelAction null, so taskCancelled does nothing for objects built this way.
     */
    public TaskCallbackWithResponseAndAction(IAction startAction, IAction completeAction, IAction responseAction) {
        this.startAction = startAction;
        this.completeAction = completeAction;
        this.responseAction = responseAction;
    }

    @Override
    public void handleResponse( Object o) {
        if (responseAction != null) {
            // The data is set before perform so the action runs with this response; a null
            // response is passed on as is.
            responseAction.setData(o);
            responseAction.perform();
        }
    }

    @Override
    public void taskCancelled() {
        if (cancelAction != null) {
            cancelAction.perform();
        }
    }

    @Override
    public void taskComplete() {
        if (completeAction != null) {
            completeAction.perform();
        }

    }

    @Override
    public void taskStart() {
        if (startAction != null) {
            startAction.perform();
        }

    }
}
