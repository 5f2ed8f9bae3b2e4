/*
 * Shows a payment-failure screen. The reason passed in the intent goes into a formatted message, a
 * contact line built from an HTML string opens client service, and the back button closes the
 * screen.
 */
package com.lordavia.commonui.vip.act;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lordavia.commonui.AppResources;
import com.lordavia.commonui.ClientServiceHelper;
import com.lordavia.commonui.CommonBaseActivity;

public class BuyVipFailedActivity extends CommonBaseActivity implements View.OnClickListener {
    /**
     * Intent extra key under which callers pass the failure text.
     */
    public static final String PAY_RESULT_EXTRA = "EXTRA_PAYRESULT";
    private TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_buy_vip_failed);
        initViews();
    }

    private void initViews() {
        TextView visitWebsite = findViewById(AppResources.IdRes.tv_contact);
        visitWebsite.setText(Html.fromHtml(getString(AppResources.StringRes.contact_service_html)));
        visitWebsite.setOnClickListener(this);

        View tvReopen = findViewById(AppResources.IdRes.btn_back);
        tvReopen.setOnClickListener(this);

        TextView messageView = findViewById(AppResources.IdRes.tv_fail_reason);
        String payError = getIntent().getStringExtra(PAY_RESULT_EXTRA);
        // A missing or empty extra falls back to the generic unknown-reason text, so the format
        // string still gets a reason to insert.
        if (TextUtils.isEmpty(payError)) {
            payError = getString(AppResources.StringRes.pay_failed_unknown_reason);
        }

        messageView.setText(getString(AppResources.StringRes.pay_failed_reason, payError));
    }

    @Override
    public void onClick(View v) {
        // This activity listens to both views, so clicks are told apart by view id.
        int viewId = v.getId();

        if (viewId == AppResources.IdRes.btn_back) {
            this.finish();
        } else if (viewId == AppResources.IdRes.tv_contact) {
            ClientServiceHelper.openClientService(this);
        }
    }
}
