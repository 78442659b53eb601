/*
 * Receives the outcome of a payment as a code and a message.
 */
package com.lordalia.pay.virtual;

public interface IXYSDKListener {
    void onPayResult(int code, String msg);
}
