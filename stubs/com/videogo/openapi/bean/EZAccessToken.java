// Stand-in for the Ezviz open SDK (not served by Maven Central; its cloud service and native
// libraries cannot be had here): only what this app calls.
package com.videogo.openapi.bean;

public class EZAccessToken {

    private final String accessToken;

    public EZAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
