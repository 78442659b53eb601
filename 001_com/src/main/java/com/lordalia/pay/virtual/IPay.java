/*
 * A payment route: pay starts a purchase described by PayParams.
 */
package com.lordalia.pay.virtual;

public interface IPay {
    void pay(PayParams params);

    boolean isSupportMethod(String method);
}
