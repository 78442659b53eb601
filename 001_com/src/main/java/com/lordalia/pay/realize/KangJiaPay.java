/*
 * Hands payment to the KangJiaSDK singleton. Constructing this class initializes that SDK with the
 * activity and the shared SDK parameters, and each pay call is passed straight through.
 */
package com.lordalia.pay.realize;

import android.app.Activity;

import com.lordalia.pay.virtual.IPay;
import com.lordalia.pay.virtual.PayParams;
import com.lordalia.pay.virtual.XYSDK;

public class KangJiaPay implements IPay {


    public KangJiaPay(Activity context) {
        KangJiaSDK.getInstance().initSDK(context, XYSDK.getInstance().getSDKParams());
    }

    @Override
    public void pay(PayParams params) {
        KangJiaSDK.getInstance().pay(params);
    }

    @Override
    public boolean isSupportMethod(String method) {
        return true;
    }
}
