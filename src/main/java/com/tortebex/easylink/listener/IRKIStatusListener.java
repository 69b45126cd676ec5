/*
 * Callback contract that receives status text and answers a network-enabled query.
 */
package com.tortebex.easylink.listener;

public interface IRKIStatusListener {

    void onDisplayStatus(String status);

    boolean isNetworkEnable();

}
