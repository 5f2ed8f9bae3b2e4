/*
 * Answers the VIP purchase screens' questions about this build from one shared instance:
 * price-card layout, store channel, account mode, policy page URLs and purchase reporting. Each
 * answer is looked up from the channel config, app config, agreement provider or API client on
 * every call, so nothing is cached here.
 */
package com.lordavia.commonui;

import com.lordavia.ads.core.analytics.EventTracker;
import com.lordavia.common.MyApp;
import com.lordavia.panotron.net.ApiClient;
import com.lordavia.userdatacollection.core.impl.AgreementUrlProviderImpl;

import appconfig.AppConfig;
import channel.ChannelConfig;
import policy.AgreementUrlProvider;

/**
 * How this build sells VIP: the look of the price cards, the store channel and the policy pages.
 */
public class VipConfigManager {
    public enum ComparisonStyle { STYLE_COMPARISON_TWO_ROW, STYLE_COMPARISON_ONE_ROW, STYLE_DEFAULT }

    private static final VipConfigManager instance = new VipConfigManager();
    /**
     * One agreement provider serves the instance's whole life, and each URL call passes it the
     * application context.
     */
    private final AgreementUrlProvider pages = new AgreementUrlProviderImpl();

    public static VipConfigManager getInstance() {
        return instance;
    }

    public ComparisonStyle getComparisonStyle() {
        // Always the default layout; the two comparison styles are never returned here.
        return ComparisonStyle.STYLE_DEFAULT;
    }

    /**
     * A build sold through Huawei's store pays there.
     */
    public boolean isHuaweiChannel() {
        return ChannelConfig.getInstance().is("huawei");
    }

    /**
     * The international build, whose accounts are by e-mail.
     */
    public boolean isInternational() {
        return AppConfig.getInstance().isEmailMode();
    }

    public String getPrivacyUrl() {
        return pages.getPrivacyPolicyUrl(MyApp.getContext());
    }

    public String getAgreementUrl() {
        return pages.getUserAgreementUrl(MyApp.getContext());
    }

    public String getRefundUrl() {
        // Plain string joining, so the base URL must end with a slash: a base ending in "/api/"
        // gives ".../api/pages/refund.html".
        return ApiClient.baseUrl(MyApp.getContext()) + "pages/refund.html";
    }

    public void reportPurchase(String count) {
        // The tracker receives three strings in this order: "VIP", "purchase", then the count as
        // given.
        EventTracker.getInstance().trackEvent("VIP", "purchase", count);
    }
}
