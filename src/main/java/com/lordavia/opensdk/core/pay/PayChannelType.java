/*
 * Lists the payment channels. PayManager picks only HUAWEI_PAY or ALI_PAY.
 */
package com.lordavia.opensdk.core.pay;

public class PayChannelType {
    public enum PayChannel { HUAWEI_PAY, ALI_PAY, WECHAT_PAY }
}
