/*
 * Routes an Alipay payment request from the pay framework into AliPayProcessActivity and relays
 * one result back to the caller. Both start methods first store the callback. They then reject
 * anything that is not a SignedPayOrder with a 1009 failure. Otherwise they launch the activity
 * with the pay info under either the sign extra or the order extra. The activity later calls
 * notifyResult, which delivers to the stored callback once and then clears it, so any further
 * result for the same request is dropped.
 */
package com.lordavia.opensdk.ali;

import android.content.Context;
import android.content.Intent;

import com.lordavia.opensdk.core.pay.PayManager;
import com.lordavia.opensdk.core.pay.PayService;
import com.lordavia.opensdk.core.pay.PayType;
import com.lordavia.opensdk.core.pay.dto.PayOrder;
import com.lordavia.opensdk.core.pay.dto.PayResult;

public class ALiPayService implements PayService{
    private   static final String TAG = "ALiPayService";
    private Context context;
    private boolean supported=true;

    public ALiPayService(Context context) {
        this.context = context;
    }

    /**
     * Set by each start call before validation, so a rejected order still reaches the callback
     * that was just passed in.
     */
    private PayManager.PayCallback callback;

    private boolean isValidOrder(PayOrder payOrder){
        if (!(payOrder instanceof PayOrder.SignedPayOrder)) {
            notifyResult(new PayResult(PayResult.PayResultStatus.FAILED, 1009,
                    "支付宝订单信息有误！"));
            return false;
        }
        return true;
    }

    @Override
    public void startSignInfoPay(PayOrder payOrder, PayManager.PayCallback callback) {
        this.callback = callback;
        if (!isValidOrder(payOrder)) {
            return;
        }
        PayOrder.SignedPayOrder mPayOrder = (PayOrder.SignedPayOrder) payOrder;
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
        context.startActivity(new Intent(context, AliPayProcessActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(AliPayProcessActivity.SIGN_INFO_EXTRA, mPayOrder.getPayInfo())
        );
    }

    @Override
    public void startOrderInfoPay(PayOrder payOrder, PayManager.PayCallback callback) {
        this.callback = callback;
        if (!isValidOrder(payOrder)) {
            return;
        }
        PayOrder.SignedPayOrder mPayOrder = (PayOrder.SignedPayOrder) payOrder;
        context.startActivity(new Intent(context, AliPayProcessActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(AliPayProcessActivity.ORDER_INFO_EXTRA, mPayOrder.getPayInfo())
        );
    }

    @Override
    public Boolean isSupported(PayType.PayScene scene) {
        // Purchases are always reported as supported; every other scene follows the flag set
        // through setSupported, which defaults to true.
        return (scene == PayType.PayScene.PURCHASE) ? true : supported  ;
    }

    @Override
    public void onMessage(String message) {
        //no-op
    }

    public ALiPayService setSupported(boolean supported) {
        this.supported = supported;
        return this;
    }

    /**
     * Package-private so AliPayProcessActivity can report; clearing callback makes later calls
     * no-ops until the next start call sets a new one.
     */
    void notifyResult(PayResult result) {
        if (callback != null) {
            callback.onPayResult(result);
            callback = null;
        }
    }
}
