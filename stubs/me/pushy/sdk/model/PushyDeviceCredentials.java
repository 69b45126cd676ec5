package me.pushy.sdk.model;

/**
 * Stand-in for the Pushy push SDK's device credentials (me.pushy:sdk is not served here): the
 * token a registered device is reached by.
 */
public class PushyDeviceCredentials {

    public final String token;

    public PushyDeviceCredentials(String token) {
        this.token = token;
    }
}
