/*
 * Pays for products through the channel that matches this build and queries Huawei's store for
 * prices and owned purchases. pay creates a server order, hands it to the registered PayService,
 * and on the channel's success asks the server to confirm with the store's purchase data and
 * signature. Every path ends through one callback that also closes the progress dialog. The
 * queries send one store request per product type and join their answers with onAllEnded.
 */
package com.lordavia.opensdk.core.pay;

import android.app.Activity;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.lordavia.commonapi.UserManager;
import com.lordavia.commonui.VipConfigManager;
import com.lordavia.opensdk.core.pay.dto.PayOrder;
import com.lordavia.opensdk.core.pay.dto.PayResult;
import com.lordavia.opensdk.core.pay.dto.ProductPrice;
import com.lordavia.opensdk.core.pay.dto.PurchaseData;
import com.lordavia.opensdk.core.pay.ui.PayProgressDialog;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Pays for the maker's products: the server makes an order, the channel of this build pays it
 * (Huawei's store on a Huawei build, Alipay otherwise), and the server credits it once it has seen
 * the payment.
 */
public class PayManager {
    /**
     * There is one shared instance. Channels must be registered with addPayService before pay or
     * the queries can use them.
     */
    private static final PayManager instance = new PayManager();
    private final Map<PayChannelType.PayChannel, PayService> services = new EnumMap<>(PayChannelType.PayChannel.class);
    private boolean paid;
    private boolean refreshRequired;
    /**
     * Set when the channel reported a payment but the server did not confirm it. paid and
     * refreshRequired change only through their setters.
     */
    private boolean pendingPurchase;

    public interface PayCallback {
        void onPayResult(PayResult result);
    }

    public static PayManager getInstance() {
        return instance;
    }

    public void addPayService(PayChannelType.PayChannel channel, PayService service) {
        services.put(channel, service);
    }

    public PayService getPayService(PayChannelType.PayChannel channel) {
        return services.get(channel);
    }

    private PayChannelType.PayChannel channel() {
        // WECHAT_PAY is never chosen here, even when a service is registered for it.
        return VipConfigManager.getInstance().isHuaweiChannel() ? PayChannelType.PayChannel.HUAWEI_PAY : PayChannelType.PayChannel.ALI_PAY;
    }

    public boolean isChannelAvailable(PayChannelType.PayChannel channel) {
        // Example: on a Huawei build, ALI_PAY is false even if registered, because only the
        // build's own channel counts.
        return channel == channel() && services.containsKey(channel);
    }

    public boolean isSupported(PayType.PayScene scene) {
        PayService service = services.get(channel());
        // A null answer from the service counts as unsupported.
        return service != null && Boolean.TRUE.equals(service.isSupported(scene));
    }

    /**
     * goodsJson names the products; productId is the store's id of the product on a Huawei build.
     */
    public void pay(Activity activity, PayCallback callback, String goodsJson, String productId, PayType.PayScene scene) {
        PayChannelType.PayChannel channel = channel();
        PayService service = services.get(channel);
        // With no service for this build's channel, pay fails with 1005 before any order is
        // created.
        if (service == null) {
            callback.onPayResult(new PayResult(PayResult.PayResultStatus.FAILED, 1005, "no payment channel"));
            return;
        }
        PayProgressDialog progress = new PayProgressDialog(activity);
        progress.show();
        // Every outcome passes through done, so the progress dialog is dismissed exactly once per
        // pay call.
        PayCallback done = result -> {
            progress.dismiss();
            callback.onPayResult(result);
        };
        // The server receives the channel and scene as enum names, for example "HUAWEI_PAY" and
        // "SUBSCRIBE".
        UserManager.getInstance().createOrder(goodsJson, channel.name(), scene.name()).subscribe(order -> {
            // A non-zero code means the server refused to create the order. The server's message
            // is passed on with 1009.
            if (order.getCode() != 0) {
                done.onPayResult(new PayResult(PayResult.PayResultStatus.FAILED, 1009, order.getMsg()));
                return;
            }
            // The order id and signed pay_info come from the server. The productId is the
            // caller's.
            PayOrder payOrder = new PayOrder.SignedPayOrder(order.getData().getOrder_id(), productId, order.getData().getPay_info());
            PayCallback credit = result -> {
                // A cancelled or failed channel result reaches the caller unchanged, and the
                // server is not asked to confirm it.
                if (result.getStatus() != PayResult.PayResultStatus.SUCCESS) {
                    done.onPayResult(result);
                    return;
                }
                // The server credits the order only after it has checked the store's purchase data
                // and signature.
                UserManager.getInstance().confirmOrder(payOrder.getOrderId(), result.getPurchaseData(), result.getSignature()).subscribe(confirmed -> {
                    if (confirmed.getCode() == 0) {
                        done.onPayResult(result);
                    } else {
                        // Paid in the channel but not credited: the user can report it.
                        setPendingPurchase(true);
                        done.onPayResult(new PayResult(PayResult.PayResultStatus.FAILED, 1005, confirmed.getMsg()));
                    }
                }, error -> {
                    // A request error after a channel success also marks the purchase pending, and
                    // reports 1001.
                    setPendingPurchase(true);
                    done.onPayResult(new PayResult(PayResult.PayResultStatus.FAILED, 1001, error.toString()));
                });
            };
            // A subscription goes through the channel's signing path; any other scene pays a
            // single order.
            if (scene == PayType.PayScene.SUBSCRIBE) {
                service.startSignInfoPay(payOrder, credit);
            } else {
                service.startOrderInfoPay(payOrder, credit);
            }
        }, error -> done.onPayResult(new PayResult(PayResult.PayResultStatus.FAILED, 1005, error.toString())));
    }

    /**
     * The store's prices of the products; only Huawei's store is asked.
     */
    public void queryProducts(Activity activity, List<String> consumableIds, List<String> subscriptionIds, PayQueryHelper.QueryCallback callback) {
        List<ProductPrice> prices = new ArrayList<>();
        List<String> failures = new ArrayList<>();
        // Two queries are always counted, even if one list is empty. Example: no consumables and a
        // failing subscription query: the first call ends at once, and the second then reports
        // that query's message.
        Runnable ended = onAllEnded(2, failures, () -> callback.onSuccess(prices), () -> callback.onFailure(failures.get(0)));
        queryPrices(activity, IapClient.PriceType.IN_APP_CONSUMABLE, consumableIds, prices, failures, ended);
        queryPrices(activity, IapClient.PriceType.IN_APP_SUBSCRIPTION, subscriptionIds, prices, failures, ended);
    }

    private void queryPrices(Activity activity, int priceType, List<String> productIds, List<ProductPrice> prices, List<String> failures, Runnable ended) {
        // An empty list sends no request but still counts as ended, so the count can reach zero.
        if (productIds.isEmpty()) {
            ended.run();
            return;
        }
        ProductInfoReq req = new ProductInfoReq();
        req.setPriceType(priceType);
        req.setProductIds(productIds);
        Iap.getIapClient(activity).obtainProductInfo(req).addOnSuccessListener(result -> {
            for (ProductInfo info : result.getProductInfoList()) {
                // The currency is stored as the price's unit.
                prices.add(new ProductPrice(info.getProductId(), info.getPrice(), info.getOriginalLocalPrice(), info.getCurrency()));
            }
            ended.run();
        }).addOnFailureListener(e -> {
            failures.add(e.getMessage());
            ended.run();
        });
    }

    /**
     * The purchases the store says the user owns; a VIP's subscriptions are left out.
     */
    public void queryProducts(Activity activity, boolean isVip, PurchaseQuery.PayCallback callback) {
        List<PurchaseData> purchases = new ArrayList<>();
        List<String> failures = new ArrayList<>();
        // For a VIP, two queries are counted; otherwise three, with subscriptions included.
        int[] types = isVip ? new int[]{IapClient.PriceType.IN_APP_CONSUMABLE, IapClient.PriceType.IN_APP_NONCONSUMABLE}
                : new int[]{IapClient.PriceType.IN_APP_CONSUMABLE, IapClient.PriceType.IN_APP_NONCONSUMABLE, IapClient.PriceType.IN_APP_SUBSCRIPTION};
        Runnable ended = onAllEnded(types.length, failures, () -> callback.onSuccess(purchases), () -> callback.onFailure(failures.get(0)));
        for (int type : types) {
            OwnedPurchasesReq req = new OwnedPurchasesReq();
            req.setPriceType(type);
            Iap.getIapClient(activity).obtainOwnedPurchases(req).addOnSuccessListener(owned -> {
                // The data list and the signature list are read by the same index, so each
                // purchase keeps its own signature.
                for (int i = 0; i < owned.getInAppPurchaseDataList().size(); i++) {
                    // Non-consumable purchases are labelled PURCHASE, like consumables.
                    purchases.add(new PurchaseData(type == IapClient.PriceType.IN_APP_SUBSCRIPTION ? PayType.PayScene.SUBSCRIBE : PayType.PayScene.PURCHASE,
                            owned.getInAppPurchaseDataList().get(i), owned.getInAppSignature().get(i)));
                }
                ended.run();
            }).addOnFailureListener(e -> {
                failures.add(e.getMessage());
                ended.run();
            });
        }
    }

    /**
     * Counts store queries down: once count of them have ended, the first failure is answered, or
     * else what they found. The store answers each query in its own time.
     */
    private static Runnable onAllEnded(int count, List<String> failures, Runnable succeed, Runnable fail) {
        // A one-element array lets the lambda decrement the count. Example: with count 3, only the
        // third call answers. Any later call takes the count below zero and answers nothing.
        int[] pending = {count};
        return () -> {
            if (--pending[0] == 0) {
                if (failures.isEmpty()) {
                    succeed.run();
                } else {
                    fail.run();
                }
            }
        };
    }

    /**
     * Opens the channel's own page for managing a subscription.
     */
    public void startPayChannel(PayChannelType.PayChannel channel) {
        PayService service = services.get(channel);
        // A missing service, or one that does not manage subscriptions, does nothing.
        if (service instanceof SubscriptionManager) {
            ((SubscriptionManager) service).manageSubscription();
        }
    }

    /**
     * A channel whose subscriptions are managed in its own pages.
     */
    public interface SubscriptionManager {
        void manageSubscription();
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setRefreshRequired(boolean refreshRequired) {
        this.refreshRequired = refreshRequired;
    }

    public void setPendingPurchase(boolean pendingPurchase) {
        this.pendingPurchase = pendingPurchase;
    }
}
