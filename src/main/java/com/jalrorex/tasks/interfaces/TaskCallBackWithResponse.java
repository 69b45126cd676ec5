/*
 * Adds to TaskCallBack a hook that receives a task's result as an untyped Object.
 */
package com.jalrorex.tasks.interfaces;

public interface TaskCallBackWithResponse extends TaskCallBack{
    public void handleResponse(Object response);
}
