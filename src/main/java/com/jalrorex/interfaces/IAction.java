package com.jalrorex.interfaces;

/**
 * Defines a common contract for actions to be performed within the application, 
 * facilitating the execution of specific tasks and the handling of related data.
 */
public interface IAction {
    /**
     * Returns whether the action ran; the meaning of false is left to each implementation.
     */
    boolean perform();
    void setData(Object data);
}
