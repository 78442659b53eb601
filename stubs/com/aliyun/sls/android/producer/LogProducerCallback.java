// Stand-in for the SLS android producer library (com.aliyun.sls.android.producer), which is not served:
// receives the result of every log a LogProducerClient handles.
package com.aliyun.sls.android.producer;

public interface LogProducerCallback {
    void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes);
}
