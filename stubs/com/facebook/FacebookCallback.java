// Stand-in for com.facebook.FacebookCallback (Facebook SDK): how a sign-in ends.
package com.facebook;

/**
 * There is no onError here, unlike the SDK's callback.
 */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();
}
