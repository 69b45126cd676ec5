/*
 * Holds a single status string, which stays null until setStatus is called.
 */
package com.tortebex.easylink.model;

public class CommonResponse {

    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
