/*
 * Warns users whose membership ends within a week or ended one to three days ago, and offers a
 * renewal button. show() skips users whose subscription status is the VIP status and permanent
 * memberships, then fills the expiry date and a detail line. It then picks one of two branches,
 * each limited to once a day per user through its own stored timestamp. Like the other tip
 * dialogs, it sets the shared dialogShowing flag when displayed, and the dismiss listener clears
 * it.
 */
package com.lordavia.commonui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lordavia.commonapi.UserManager;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonui.AppResources;
import com.lordavia.commonui.ClientServiceHelper;
import com.lordavia.commonui.util.DateFormatter;
import com.lordavia.commonui.vip.act.BeComeVipActivity;
import com.lordavia.commonapi.util.PreferenceUtil;

/**
 * 描述：vip过期提示
 */
public class VipExpireTipDialog extends Dialog implements View.OnClickListener {

    private TextView expireTextView;
    private TextView detailView;
    public VipExpireTipDialog(@NonNull Context context) {
        super(context, AppResources.StyleRes.tip_dialog);
        setContext(context);
        setupViews();
        setOnDismissListener(VipExpireTipDialog::resetShowingFlag);
    }

    private void setupViews() {
        setContentView(AppResources.LayoutRes.dialog_vip_expire_tip);
        expireTextView = findViewById(AppResources.IdRes.tv_expire_date);
        detailView = findViewById(AppResources.IdRes.tv_expire_detail);
        View button = findViewById(AppResources.IdRes.btn_renew_vip);
        button.setOnClickListener(this);
        button = findViewById(AppResources.IdRes.btn_close);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.btn_renew_vip) {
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
        if (!(context instanceof Activity))
            return;
        if (((Activity) context).isDestroyed())
            return;
        User2 user = UserManager.getInstance().getUser();
        //用户信息不存在
        if (user == null) {
            return;
        }
        //标识为订阅并且订阅状态有效不弹出
        if (UserManager.getInstance().hasSubscription() && user.getSubscribe_status() == User2.SUB_STATUS_vip) {
            return;
        }
        String expiredAt = UserManager.getInstance().getUser().getExpired_at();
        //永久VIP不会过期，永远不再弹出提示
        if (!TextUtils.isEmpty(expiredAt) && expiredAt.equals("always")) {
            return;
        }
        // Only values containing "T" are formatted into the date line; otherwise the line keeps
        // whatever text the layout gave it.
        if (!TextUtils.isEmpty(expiredAt) && expiredAt.contains("T")) {
            String expiredDateStr = DateFormatter.formatDate(expiredAt);
            expireTextView.setText(context.getString(AppResources.StringRes.vip_expire_date, expiredDateStr));
        }
        //会员未过期，距离过期一个星期以内, 提醒用户提前续费
        if (user.isVip() && user.getValid_days() <= 7) {
            //剩余?天
            String days = context.getString(AppResources.StringRes.vip_remaining_days, user.getValid_days() == 0 ? context.getString(AppResources.StringRes.expire_today) : context.getString(AppResources.StringRes.days_count, String.valueOf(user.getValid_days())));
            // A count of 0 uses the expire-today text and any other count uses the days text, so 5
            // fills days_count with "5".
            SpannableString spannableString = new SpannableString(days);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(22, true);
            spannableString.setSpan(sizeSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sizeSpan = new AbsoluteSizeSpan(30, true);
            // Characters 4 and 5 (end index 6 is exclusive) get 30 dp and the highlight colour
            // over the 22 dp base; the formatted string must be at least 6 characters long, or
            // setSpan throws.
            int startIndex = 4;
            int endIndex = 6;
            spannableString.setSpan(sizeSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(AppResources.ColorRes.vip_highlight));
            spannableString.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The detail text is set before the time check, so the views are updated even when
            // show() then returns without displaying.
            detailView.setText(spannableString);
            // Separate keys for before and after expiry, each ending in the user id, let the two
            // reminders keep their own daily schedule. Here the dialog appears only when more than
            // 86,400,000 ms have passed; exactly one day still returns.
            long lastTime = PreferenceUtil.getInstance().getLong("KEY_DIALOG_VIP_EXPIRED_LAST_TIME_BEFORE" + user.getId());
            //距离上一次提醒超过了1天，重新提醒
            if (System.currentTimeMillis() - lastTime <= 1000 * 60 * 60 * 24) {
                return;
            }
            PreferenceUtil.getInstance().putLong("KEY_DIALOG_VIP_EXPIRED_LAST_TIME_BEFORE" + user.getId(), System.currentTimeMillis());
        }
        //会员过期后三天内
        else if (user.getValid_days() < 0 && user.getValid_days() >= -3) {
            // The negative day count is shown as a positive number, so -2 becomes "2".
            String days = context.getString(AppResources.StringRes.vip_expired_days, String.valueOf(-user.getValid_days()));
            detailView.setText(days);
            long lastTime = PreferenceUtil.getInstance().getLong("KEY_DIALOG_VIP_EXPIRED_LAST_TIME_AFTER" + user.getId());
            //距离上一次提醒超过了1天，重新提醒
            if (System.currentTimeMillis() - lastTime <= 1000 * 60 * 60 * 24) {
                return;
            }
            PreferenceUtil.getInstance().putLong("KEY_DIALOG_VIP_EXPIRED_LAST_TIME_AFTER" + user.getId(), System.currentTimeMillis());
        } else {
            // Any other combination, such as a VIP with 8 days left or a count of -4, returns
            // without showing.
            return;
        }
        super.show();
        ClientServiceHelper.dialogShowing = true;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    private static void resetShowingFlag(DialogInterface dialogInterface) {
        ClientServiceHelper.dialogShowing = false;
    }
}
