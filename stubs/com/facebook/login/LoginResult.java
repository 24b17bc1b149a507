package com.facebook.login;

import com.facebook.AccessToken;

/** Stand-in for the Facebook sign-in SDK's result: the token of the signed-in user. */
public class LoginResult {
    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
