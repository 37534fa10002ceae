// Stand-in for Alibaba's mobile push SDK (no registry serves it): the result of one push call.
package com.alibaba.sdk.android.push;

public interface CommonCallback {

    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
