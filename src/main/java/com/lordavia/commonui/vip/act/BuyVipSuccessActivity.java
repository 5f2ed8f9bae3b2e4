/*
 * Shows the result screen after a VIP purchase and refreshes the user's membership state from the
 * server. On create it reads the purchased month count from the intent, fills the status and count
 * views from the cached user, then fetches the user again to update VIP status, expiry date and
 * auto-renew state. On resume it reports the purchase count to the VIP config manager once per
 * instance. The contact line opens the feedback screen and the back button closes this one.
 */
package com.lordavia.commonui.vip.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lordavia.commonapi.UserManager;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonapi.util.Logger;
import com.lordavia.commonui.AppResources;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.VipConfigManager;
import com.lordavia.commonui.feedback.NewFeedBackActivity;
import com.lordavia.commonui.util.DateFormatter;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class BuyVipSuccessActivity extends CommonBaseActivity implements View.OnClickListener {
    /**
     * 本次购买多少个月
     */
    public static final String EXTRA_BUY_MONTH = "EXTRA_BUY_MONTH";

    public static final String EXTRA_BUY_DAYS = "EXTRA_BUY_DAYS";

    /**
     * 每次购买的云存储大小
     */
    public static final String EXTRA_BUY_STORAGE = "EXTRA_BUY_STORAGE";

    public static final String EXTRA_PRIVILEGES = "EXTRA_PRIVILEGES";

    private TextView vipStatusView;
    private TextView autoRenewView;


    /**
     * Months bought in this purchase, read from EXTRA_BUY_MONTH. It is zero when the extra is
     * absent, which leaves the count text unset and skips reporting.
     */
    private int purchaseCount;
    private TextView expiryView;
    private TextView footerView;

    private TextView countView;
    private boolean hasReported = false;

    /**
     * Returns the storage extra up to its first dash, so a value like 50-100 yields 50. A value
     * without a dash is returned whole.
     */
    private String getBuyStorageValue() {
        String ret = getIntent().getStringExtra(EXTRA_BUY_STORAGE);
        if (ret.contains("-")) {
            ret = ret.split("-")[0];

        }

        return ret;
    }


    private void initViews() {
        findViewById(AppResources.IdRes.tv_contact).setOnClickListener(this);
        findViewById(AppResources.IdRes.btn_back).setOnClickListener(this);

        vipStatusView = findViewById(AppResources.IdRes.tv_vip_status);
        autoRenewView = findViewById(AppResources.IdRes.tv_auto_renew);
        expiryView = findViewById(AppResources.IdRes.tv_vip_expiry);
        countView = findViewById(AppResources.IdRes.tv_purchase_count);

        // Status first comes from the cached user; fetchUserInfo overwrites it if the server
        // replies with code 0.
        if (UserManager.getInstance().isVip()) {
            vipStatusView.setText(AppResources.StringRes.vip_status_vip);
        } else {
            vipStatusView.setText(AppResources.StringRes.vip_status_not_vip);
        }

        // countView is checked because findViewById returns null when the layout has no view with
        // that id.
        if (purchaseCount > 0 && countView != null) {
            countView.setText(getString(AppResources.StringRes.purchase_count, String.valueOf(purchaseCount)));
        }
    }

    private void fetchUserInfo() {
        // Without a login no request is made, and the screen keeps the cached status set in
        // initViews.
        if (!UserManager.getInstance().isLogin()) {
            return;
        }
        UserManager.getInstance().fetchUser()
                .subscribe(new Observer<ResponseResult<User2>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Logger.debug("SuperActivity getUser onSubscribe.");
                    }

                    @Override
                    public void onNext(ResponseResult<User2> res) {
                        // Only a result code of 0 updates the cache and the views; any other code
                        // leaves the screen as initViews set it.
                        if (res.getCode() == 0) {
                            User2 newData = res.getData();
                            UserManager.getInstance().saveUser(newData);
                            String expiryDate = "";

                            if (newData.isVip()) {
                                vipStatusView.setText(AppResources.StringRes.vip_status_vip);
                            } else {
                                vipStatusView.setText(AppResources.StringRes.vip_status_not_vip);
                            }

                            // A negative valid-days count yields an empty date. That routes to the
                            // not-active text and hides the auto-renew line.
                            if (newData.getValid_days() >= 0) {
                                expiryDate = DateFormatter.formatDate(newData.getExpired_at());
                            } else {
                                expiryDate = "";
                            }

                            if (!TextUtils.isEmpty(expiryDate)) {
                                expiryView.setText(getString(AppResources.StringRes.vip_expire_at, expiryDate));
                                autoRenewView.setVisibility(View.VISIBLE);

                                // Auto-renew reads as on only when bit 1 is set and bit 2 is
                                // clear. Status 1 shows on, while 2 or 3 shows off.
                                if ((newData.getSubscribe_status() & 1) != 0 && (newData.getSubscribe_status() & 2) == 0) {
                                    // 当前是自动续费状态
                                    autoRenewView.setText(AppResources.StringRes.auto_renew_on);
                                } else {
                                    autoRenewView.setText(AppResources.StringRes.auto_renew_off);
                                }
                            } else {
                                expiryView.setText(AppResources.StringRes.vip_not_active);
                                autoRenewView.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed fetch closes the screen when checkLogin returns false;
                        // otherwise the error is only logged.
                        if (!checkLogin(BuyVipSuccessActivity.this)) {
                            finish();
                        }

                        Logger.error("SuperActivity getUser onError.", e);
                    }

                    @Override
                    public void onComplete() {
                        Logger.debug("SuperActivity getUser onSubscribe.");
                    }
                });
    }

    private void reportPurchaseCount() {
        if (hasReported) {
            return;
        }

        // Nothing is reported when no months were passed, and hasReported stays false in that
        // case.
        if (purchaseCount <= 0) {
            return;
        }

        VipConfigManager.getInstance().reportPurchase(String.valueOf(purchaseCount));
        hasReported = true;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == AppResources.IdRes.btn_back) {
            this.finish();
        } else if (viewId == AppResources.IdRes.tv_contact) {
            startActivity(new Intent(this, NewFeedBackActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_buy_vip_success);
        // Extras must be read before initViews, which uses purchaseCount to fill the count text.
        readIntentExtras();
        initViews();
        fetchUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs each time the screen returns to the foreground, so hasReported is what
        // keeps the report to a single call.
        reportPurchaseCount();
    }

    private void readIntentExtras() {
        purchaseCount = getIntent().getIntExtra(EXTRA_BUY_MONTH, 0);
    }
}
