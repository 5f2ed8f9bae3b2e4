/*
 * Pays in Huawei's store through HuaweiPayProcessActivity. start keeps the caller's callback and
 * launches that activity with the price type, product id and server order id. notifyResult, which
 * is package-private, hands the store's answer to the callback once and then drops it.
 * manageSubscription opens the same activity in subscription-editing mode.
 */
package com.lordavia.opensdk.huawei.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.lordavia.opensdk.core.pay.PayManager;
import com.lordavia.opensdk.core.pay.PayService;
import com.lordavia.opensdk.core.pay.PayType;
import com.lordavia.opensdk.core.pay.dto.PayOrder;
import com.lordavia.opensdk.core.pay.dto.PayResult;

/**
 * Payment in Huawei's store, through HuaweiPayProcessActivity.
 */
public class HuaweiPayService implements PayService, PayManager.SubscriptionManager {
    /**
     * The application context holds no activity, which is why every start adds
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private final Context context;
    /**
     * Only one payment waits at a time; a new start replaces the waiting callback.
     */
    private PayManager.PayCallback callback;

    public HuaweiPayService(Context context) {
        this.context = context.getApplicationContext();
    }

    private void start(PayOrder order, PayManager.PayCallback callback, int priceType) {
        this.callback = callback;
        context.startActivity(new Intent(context, HuaweiPayProcessActivity.class)
                .putExtra(HuaweiPayProcessActivity.EXTRA_PRICE_TYPE, priceType)
                .putExtra(HuaweiPayProcessActivity.EXTRA_PRODUCT_ID, order.getProductId())
                .putExtra(HuaweiPayProcessActivity.EXTRA_OUT_TRADE_NO, order.getOrderId())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void startSignInfoPay(PayOrder payOrder, PayManager.PayCallback callback) {
        start(payOrder, callback, IapClient.PriceType.IN_APP_SUBSCRIPTION);
    }

    @Override
    public void startOrderInfoPay(PayOrder payOrder, PayManager.PayCallback callback) {
        start(payOrder, callback, IapClient.PriceType.IN_APP_CONSUMABLE);
    }

    @Override
    public Boolean isSupported(PayType.PayScene scene) {
        // Every scene is accepted.
        return true;
    }

    /**
     * Messages are ignored by this channel.
     */
    @Override
    public void onMessage(String message) {
    }

    @Override
    public void manageSubscription() {
        context.startActivity(new Intent(context, HuaweiPayProcessActivity.class)
                .putExtra(HuaweiPayProcessActivity.EXTRA_PROCESS_METHOD, HuaweiPayProcessActivity.PROCESS_METHOD_SUBSCRIPTION_EDIT)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Buys the product at once, without the environment check.
     */
    public void startPay(Activity activity, String productId) {
        // This path stores no callback of its own, so a failure reaches only a callback left by an
        // earlier start.
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        req.setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE);
        Iap.getIapClient(activity).createPurchaseIntent(req).addOnSuccessListener(result -> {
            try {
                // The cashier answers HuaweiPayProcessActivity.onActivityResult.
                result.getStatus().startResolutionForResult(activity, HuaweiPayProcessActivity.REQUEST_PURCHASE_RESOLUTION);
            } catch (IntentSender.SendIntentException e) {
                failPay(activity, e);
            }
        }).addOnFailureListener(e -> failPay(activity, e));
    }

    private void failPay(Activity activity, Exception e) {
        notifyResult(new PayResult(PayResult.PayResultStatus.FAILED, 1005, e.getMessage()));
        // The activity passed in is closed after reporting the failure.
        activity.finish();
    }

    /**
     * The store's answer goes to the caller once.
     */
    void notifyResult(PayResult result) {
        if (callback != null) {
            callback.onPayResult(result);
            // Clearing the callback drops any later answer for the same payment.
            callback = null;
        }
    }
}
