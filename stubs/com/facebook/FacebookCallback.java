package com.facebook;

/**
 * Stand-in for the Facebook sign-in SDK's result callback (it ships with the sign-in part, which
 * is not rebuilt, not with facebook-core).
 */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
