/*
 * Shows a prompt to buy VIP to a signed-in, non-VIP user who has a phone number bound, at most
 * once a day per user. show() runs a chain of early returns over the shared dialogShowing flag,
 * the hosting activity, the user's VIP state and a per-user timestamp. The dismiss listener clears
 * the flag that a successful show sets, so only one tip dialog of this family is up at a time.
 */
package com.lordavia.commonui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lordavia.commonapi.UserManager;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonapi.util.PreferenceUtil;
import com.lordavia.commonui.AppResources;
import com.lordavia.commonui.ClientServiceHelper;
import com.lordavia.commonui.vip.act.BeComeVipActivity;

public class BuyVipTipDialog extends Dialog implements View.OnClickListener {

    public BuyVipTipDialog(@NonNull Context context) {
        super(context, AppResources.StyleRes.tip_dialog);
        // The context is stored before setupViews, which reads the tip string through it.
        setContext(context);
        setupViews();
        setOnDismissListener(BuyVipTipDialog::resetShowingFlag);
    }

    private void setupViews() {
        setContentView(AppResources.LayoutRes.dialog_buy_vip_tip);
        TextView textView = findViewById(AppResources.IdRes.tv_buy_vip_tip);
        View button = findViewById(AppResources.IdRes.btn_close);
        button.setOnClickListener(this);
        button = findViewById(AppResources.IdRes.btn_buy_vip);
        button.setOnClickListener(this);
        // The whole tip text is drawn at 13 dp (the true flag makes the size device-independent)
        // and in italics.
        String str = context.getString(AppResources.StringRes.buy_vip_tip);
        SpannableString spannableString = new SpannableString(str);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(13, true);
        spannableString.setSpan(sizeSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.btn_buy_vip) {
            context.startActivity(new Intent(context, BeComeVipActivity.class));
            dismiss();
        } else if (id == AppResources.IdRes.btn_close) {
            dismiss();
        }
    }

    private Context context;

    @Override
    public void show() {
        if (ClientServiceHelper.dialogShowing)
            return;
        // Showing needs an Activity that has not been destroyed; any other context means show()
        // does nothing.
        if (!(context instanceof Activity))
            return;
        if (((Activity) context).isDestroyed())
            return;
        //用户信息不存在
        User2 user = UserManager.getInstance().getUser();
        if (user == null) {
            return;
        }
        //标识为会员，不再弹出提示
        if (user.isVip()) {
            return;
        }
        //过期三天内，不再弹出提示
        if (user.getValid_days() < 0 && user.getValid_days() >= -3) {
            return;
        }
        //没有绑定手机号，不提示
        if (TextUtils.isEmpty(user.getMobile()))
            return;
        //已登录且非会员, 距离上次提醒超过了1天
        long lastTime = PreferenceUtil.getInstance().getLong("KEY_DIALOG_FREE_VIP_LAST_TIME" + UserManager.getInstance().getUserId());
        // The stored time is kept under a key that ends with the user id, so each account has its
        // own one-day window, and the gap must reach 86,400,000 ms. Login and VIP state are
        // checked again through UserManager rather than the user object read above.
        if (UserManager.getInstance().isLogin() && !UserManager.getInstance().isVip() &&
                System.currentTimeMillis() - lastTime >= 1000 * 60 * 60 * 24) {
            PreferenceUtil.getInstance().putLong("KEY_DIALOG_FREE_VIP_LAST_TIME" + UserManager.getInstance().getUserId(), System.currentTimeMillis());
            super.show();
            ClientServiceHelper.dialogShowing = true;
        }
    }

    private void setContext(Context context) {
        this.context = context;
    }

    private static void resetShowingFlag(DialogInterface dialogInterface) {
        ClientServiceHelper.dialogShowing = false;
    }
}
