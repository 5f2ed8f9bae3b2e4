package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Alipay payment SDK and the Alipay app (no money moves). It answers unpaid: the
 * user leaves the cashier. Only a test's own call to approveNextPayment lets one payment through;
 * the orders paid that way are what Alipay's order query tells the maker's server.
 */
public class PayTask {
    private static volatile boolean approveNext = false;
    private static final Set<String> paidOrders = ConcurrentHashMap.newKeySet();

    public PayTask(Activity activity) {
    }

    /**
     * For a test: the next payment is made.
     */
    public static void approveNextPayment() {
        approveNext = true;
    }

    /**
     * Alipay's order query: whether the order was paid.
     */
    public static boolean isPaid(String orderId) {
        return paidOrders.contains(orderId);
    }

    /**
     * orderInfo is the signed order string; its out_trade_no names the order.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> answer = new HashMap<>();
        // Unlike the SDK, which opens the Alipay cashier and waits on the user, this answers at
        // once from the approveNext flag.
        if (approveNext) {
            approveNext = false;
            for (String part : orderInfo.split("&")) {
                if (part.startsWith("out_trade_no=")) {
                    paidOrders.add(part.substring("out_trade_no=".length()));
                }
            }
            answer.put("resultStatus", "9000");
            answer.put("result", "paid");
        } else {
            answer.put("resultStatus", "6001");
            answer.put("result", "");
            answer.put("memo", "user left the cashier");
        }
        return answer;
    }
}
