/*
 * Exercises the membership purchase flow end to end under Robolectric. A MakerServer runs for each
 * test, and signIn registers and logs in a phone account through UserManager. The tests then open
 * BeComeVipActivity, drive its widgets and follow the screens it starts. Screen starts are read
 * off the shadow of whichever context made them and popped one at a time by nextScreen, so each
 * assertion sees only the start its own action caused. Payment outcome is steered through PayTask:
 * a purchase made after approveNextPayment ends on the success screen, and one made without it
 * ends on the failure screen.
 */
package com.lordavia.commonui.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.lordavia.Hosts;
import com.lordavia.classicpiano.cn.R;
import com.lordavia.commonapi.UserManager;
import com.lordavia.commonapi.entiy.LoginingInfo;
import com.lordavia.commonui.AppResources;
import com.lordavia.commonui.LordaviaWebViewActivity;
import com.lordavia.commonui.feedback.NewFeedBackActivity;
import com.lordavia.commonui.util.DateFormatter;
import com.lordavia.commonui.view.BuyVipTipDialog;
import com.lordavia.commonui.view.VipExpireTipDialog;
import com.lordavia.commonui.vip.act.BeComeVipActivity;
import com.lordavia.commonui.vip.act.BuyVipFailedActivity;
import com.lordavia.commonui.vip.act.BuyVipSuccessActivity;
import com.lordavia.opensdk.ali.AliPayProcessActivity;
import com.lordavia.opensdk.core.pay.PayChannelType;
import com.lordavia.opensdk.core.pay.PayManager;
import com.lordavia.opensdk.core.pay.dto.PayOrder;
import com.lordavia.opensdk.core.pay.dto.PayResult;
import com.lordavia.opensdk.huawei.pay.HuaweiPayProcessActivity;
import com.lordavia.commonui.account.act.AccountScreensTest;
import com.lordavia.standin.MakerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextWrapper;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VipScreensTest {
    static final String PHONE = "13900000001";
    private MakerServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        Hosts.newProcess();
        app = RuntimeEnvironment.getApplication();
        server = MakerServer.start(18080);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Blocks until a signed-in user exists: the account is first created on the given server
     * through AccountScreensTest.signUp, then UserManager logs in with the same phone and password
     * and the call waits for that login, so the server must already be running.
     */
    public static void signIn(MakerServer server) throws InterruptedException {
        AccountScreensTest.signUp(server, PHONE, "secret1");
        AccountScreensTest.await(UserManager.getInstance().login(RuntimeEnvironment.getApplication(), new LoginingInfo(PHONE, "secret1", -1)));
    }

    /**
     * Builds of this app sold through Huawei's store say so in the manifest.
     */
    public static void onHuaweiChannel() {
        Application app = RuntimeEnvironment.getApplication();
        // Writes "huawei" into the metaData of the package info Robolectric keeps for the app, so
        // it has to run before any screen or pay service reads the channel, and it relies on that
        // bundle already existing.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("CHANNEL", "huawei");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * setup() takes the page through create, start and resume; the wait then holds until the buy
     * button turns enabled, which the Huawei test shows does not happen when no prices load, so a
     * return means the products are in.
     */
    private BeComeVipActivity openVipPage() throws InterruptedException {
        BeComeVipActivity page = Robolectric.buildActivity(BeComeVipActivity.class).setup().get();
        Hosts.waitFor(() -> page.findViewById(R.id.buy_textView).isEnabled());
        return page;
    }

    /**
     * The screen a screen or the app itself started next.
     */
    private Intent nextScreen(ContextWrapper from) throws InterruptedException {
        // Passing the application catches screens started from it, such as the pay process
        // screens, while passing a page catches that page's own starts.
        ShadowContextWrapper starter = Shadow.extract(from);
        // peek leaves the intent in place while polling and only the final get pops it, so two
        // calls in a row return two different starts.
        Hosts.waitFor(() -> starter.peekNextStartedActivity() != null);
        return starter.getNextStartedActivity();
    }

    /**
     * The agreement box is ticked first because without it the buy press stops at a toast, as
     * buyingAsksForSignInAndThenForTheAgreement shows.
     */
    private void pressBuy(BeComeVipActivity page) {
        ((CheckBox) page.findViewById(R.id.checkBox)).setChecked(true);
        page.findViewById(R.id.buy_textView).performClick();
    }

    /**
     * Buys the chosen product through the Alipay cashier and returns the screen the page ends on.
     */
    private Intent buyWithAlipay(BeComeVipActivity page) throws InterruptedException {
        pressBuy(page);
        // The buy press starts the Alipay cashier from the application, so that start is popped
        // from app and built with its intent; once the page finishes, its own next start is
        // BuyVipSuccessActivity or BuyVipFailedActivity, depending on whether
        // PayTask.approveNextPayment ran first.
        Robolectric.buildActivity(AliPayProcessActivity.class, nextScreen(app)).setup();
        Hosts.waitFor(page::isFinishing);
        return nextScreen(page);
    }

    @Test
    public void thePageShowsTheServersProductsTheChosenPriceAndThePolicyPages() throws Exception {
        signIn(server);
        AccountScreensTest.await(UserManager.getInstance().updateUserInfo(null, null, "Lang", null, -1, null));
        BeComeVipActivity page = openVipPage();
        RecyclerView prices = page.findViewById(R.id.vip_price_recyclerView);
        assertEquals(3, prices.getAdapter().getItemCount());
        // The promotion is chosen first, shown by the product's name before the "-".
        assertEquals("VIP", text(page, R.id.productName_textView));
        // The selected product's price reads 128.0, while priceCut holds the original price, which
        // must carry the strike-through paint flag, checked by masking STRIKE_THRU_TEXT_FLAG.
        assertEquals("128.0", text(page, R.id.price_textView));
        TextView original = page.findViewById(R.id.priceCut_textView);
        assertTrue((original.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("Lang", text(page, R.id.username_text));
        // A user without a signed subscription sees no manage entry; the subscription test shows
        // it turning visible once one is signed.
        assertEquals(View.GONE, page.findViewById(R.id.manage_view).getVisibility());

        RecyclerView questions = page.findViewById(R.id.my_recycleView);
        // The question list fills separately from the products openVipPage waited for, so its five
        // entries are polled for.
        Hosts.waitFor(() -> questions.getAdapter().getItemCount() == 5);
        page.findViewById(R.id.feedback_ll).performClick();
        // Each nextScreen call pops one start, so the feedback and privacy checks each see only
        // what their own click started.
        assertEquals(NewFeedBackActivity.class.getName(), nextScreen(page).getComponent().getClassName());
        page.findViewById(R.id.privacy_ll).performClick();
        assertEquals(LordaviaWebViewActivity.class.getName(), nextScreen(page).getComponent().getClassName());
        page.findViewById(R.id.back_ll).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void theReminderOfASignedInUserWithoutVipOpensThePageOnceADay() throws Exception {
        signIn(server);
        Activity piano = Robolectric.buildActivity(Activity.class).setup().get();
        BuyVipTipDialog reminder = new BuyVipTipDialog(piano);
        reminder.show();
        assertTrue(reminder.isShowing());
        reminder.findViewById(AppResources.IdRes.btn_buy_vip).performClick();
        assertEquals(BeComeVipActivity.class.getName(), nextScreen(piano).getComponent().getClassName());
        // A second dialog built later in the same run stays hidden, so the once-a-day limit is
        // kept outside the dialog instance.
        BuyVipTipDialog again = new BuyVipTipDialog(piano);
        again.show();
        assertFalse(again.isShowing());
    }

    @Test
    public void theExpiryReminderOfAVipThatEndedDaysAgoOpensThePage() throws Exception {
        signIn(server);
        // A paid purchase is made here so that there is a membership for time to run past.
        PayTask.approveNextPayment();
        buyWithAlipay(openVipPage());
        String end = DateFormatter.formatDate(UserManager.getInstance().getUser().getExpired_at());
        // Moving the server 365 + 2 days on leaves the membership ended two days ago, which is the
        // "2" the dialog must show; fetchUser refreshes the local user so isVip reads the server's
        // new date.
        server.passDays(365 + 2);
        AccountScreensTest.await(UserManager.getInstance().fetchUser());
        assertFalse(UserManager.getInstance().isVip());
        Activity piano = Robolectric.buildActivity(Activity.class).setup().get();
        VipExpireTipDialog reminder = new VipExpireTipDialog(piano);
        reminder.show();
        assertTrue(reminder.isShowing());
        assertEquals(piano.getString(AppResources.StringRes.vip_expired_days, "2"), ((TextView) reminder.findViewById(AppResources.IdRes.tv_expire_detail)).getText().toString());
        assertEquals(piano.getString(AppResources.StringRes.vip_expire_date, end), ((TextView) reminder.findViewById(AppResources.IdRes.tv_expire_date)).getText().toString());
        reminder.findViewById(AppResources.IdRes.btn_renew_vip).performClick();
        assertEquals(BeComeVipActivity.class.getName(), nextScreen(piano).getComponent().getClassName());

        // Two more days make it four days past the end, and a dialog built then stays hidden.
        server.passDays(2);
        AccountScreensTest.await(UserManager.getInstance().fetchUser());
        VipExpireTipDialog later = new VipExpireTipDialog(piano);
        later.show();
        assertFalse(later.isShowing());
    }

    @Test
    public void buyingAsksForSignInAndThenForTheAgreement() throws Exception {
        BeComeVipActivity page = openVipPage();
        // Nobody is signed in yet, so the press opens a dialog whose title asks for sign-in
        // instead of starting a payment.
        page.findViewById(R.id.buy_textView).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(page.getString(R.string.is_login_tip), ((TextView) ShadowDialog.getLatestDialog().findViewById(AppResources.Ids.TITLE)).getText().toString());

        signIn(server);
        page.findViewById(R.id.buy_textView).performClick();
        // The agreement box is never ticked here, so the signed-in press shows this toast, built
        // with the user agreement's name and an empty second argument, and the page stays open.
        assertEquals(page.getString(R.string.agreement_not_checked, page.getString(R.string.user_agreement), ""), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
    }

    @Test
    public void anUnpaidPurchaseFailsAndAPaidOneMakesTheUserAVip() throws Exception {
        signIn(server);
        // No approveNextPayment call precedes this purchase, so it fails, leaves the user without
        // membership, and the failure screen shows a non-empty reason.
        Intent failed = buyWithAlipay(openVipPage());
        assertEquals(BuyVipFailedActivity.class.getName(), failed.getComponent().getClassName());
        assertFalse(UserManager.getInstance().isVip());
        Activity failure = Robolectric.buildActivity(BuyVipFailedActivity.class, failed).setup().get();
        assertNotEquals("", text(failure, AppResources.IdRes.tv_fail_reason));

        PayTask.approveNextPayment();
        Intent succeeded = buyWithAlipay(openVipPage());
        assertEquals(BuyVipSuccessActivity.class.getName(), succeeded.getComponent().getClassName());
        Activity success = Robolectric.buildActivity(BuyVipSuccessActivity.class, succeeded).setup().get();
        // The success screen's status line fills later, so it is polled for the membership text
        // before the purchase count and isShown checks.
        Hosts.waitFor(() -> success.getString(AppResources.StringRes.vip_status_vip).equals(text(success, AppResources.IdRes.tv_vip_status)));
        assertEquals(success.getString(AppResources.StringRes.purchase_count, "12"), text(success, AppResources.IdRes.tv_purchase_count));
        assertTrue(success.findViewById(AppResources.IdRes.tv_purchase_count).isShown());
        assertTrue(UserManager.getInstance().isVip());
    }

    @Test
    public void aSubscriptionSignedInAlipayIsCancelledAfterTwoConfirmations() throws Exception {
        signIn(server);
        BeComeVipActivity page = openVipPage();
        RecyclerView prices = page.findViewById(R.id.vip_price_recyclerView);
        // getChildCount covers only laid-out cards; every card whose name holds the text is
        // clicked, and if none does, the page keeps its default product.
        for (int i = 0; i < prices.getChildCount(); i++) {
            View card = prices.getChildAt(i);
            if (((TextView) card.findViewById(R.id.tv_price_name)).getText().toString().contains("连续包月")) card.performClick();
        }
        pressBuy(page);
        Activity cashier = Robolectric.buildActivity(AliPayProcessActivity.class, nextScreen(app)).setup().get();
        // The test is the Alipay app: the user signs the agreement and its first payment is made.
        Intent alipay = shadowOf(cashier).getNextStartedActivity();
        PayTask.approveNextPayment();
        // The intent the cashier started carries the signed parameters in its sign_params query
        // value; approving first makes this payV2 call succeed, and the RESULT_OK then delivered
        // to the cashier reports the signed agreement back.
        new PayTask(cashier).payV2(Uri.parse(alipay.getDataString()).getQueryParameter("sign_params"), false);
        shadowOf(cashier).receiveResult(alipay, Activity.RESULT_OK, null);
        Hosts.idle(3000);
        Hosts.waitFor(page::isFinishing);
        assertEquals(BuyVipSuccessActivity.class.getName(), nextScreen(page).getComponent().getClassName());
        assertEquals(4, UserManager.getInstance().getUser().getPay_method());

        // A freshly opened page shows the manage entry because the user now holds a subscription.
        BeComeVipActivity again = openVipPage();
        View manage = again.findViewById(R.id.manage_view);
        assertEquals(View.VISIBLE, manage.getVisibility());
        manage.performClick();
        ShadowDialog.getLatestDialog().findViewById(AppResources.Ids.CONFIRM).performClick();
        // Two confirmations precede the cancel: the dialog's CONFIRM button, then the alert's
        // negative button, which is the one that goes ahead with cancelling.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Hosts.waitFor(() -> again.getString(R.string.unsubscribe_success).equals(ShadowToast.getTextOfLatestToast()));
        Hosts.waitFor(() -> manage.getVisibility() == View.GONE);

        // performClick still fires on the now hidden entry, so the same two confirmations reach
        // the server again, and this time it answers with the invalid-unsubscribe toast.
        manage.performClick();
        ShadowDialog.getLatestDialog().findViewById(AppResources.Ids.CONFIRM).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Hosts.waitFor(() -> again.getString(R.string.unsubscribe_invalid).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void onHuaweisChannelTheStoreHasNoPricesAndEachPayScreenAnswersUnpaid() throws Exception {
        onHuaweiChannel();
        signIn(server);
        // Built directly rather than through openVipPage, whose wait for an enabled buy button
        // would never end here, since with no prices the button stays disabled.
        BeComeVipActivity page = Robolectric.buildActivity(BeComeVipActivity.class).setup().get();
        Hosts.waitFor(() -> page.getString(R.string.pay_query_empty_hint).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.findViewById(R.id.buy_textView).isEnabled());

        List<PayResult> answers = new ArrayList<>();
        // The Huawei pay service is driven directly with a signed order; each answer is appended
        // to answers, so index 0 holds the first attempt's result and index 1 the second's.
        PayManager.getInstance().getPayService(PayChannelType.PayChannel.HUAWEI_PAY)
                .startOrderInfoPay(new PayOrder.SignedPayOrder("order1", "hw.vip.1m", ""), answers::add);
        Intent purchase = nextScreen(app);
        Activity store = Robolectric.buildActivity(HuaweiPayProcessActivity.class, purchase).setup().get();
        assertTrue(store.isFinishing());
        assertEquals(PayResult.PayResultStatus.FAILED, answers.get(0).getStatus());

        PayManager.getInstance().getPayService(PayChannelType.PayChannel.HUAWEI_PAY)
                .startOrderInfoPay(new PayOrder.SignedPayOrder("order2", "hw.vip.1m", ""), answers::add);
        // The extra is added to the popped intent before the screen is built, so this attempt
        // takes the direct-pay method and still ends FAILED.
        Intent direct = nextScreen(app).putExtra(HuaweiPayProcessActivity.EXTRA_PROCESS_METHOD, HuaweiPayProcessActivity.PROCESS_METHOD_DIRECT_PAY);
        assertTrue(Robolectric.buildActivity(HuaweiPayProcessActivity.class, direct).setup().get().isFinishing());
        assertEquals(PayResult.PayResultStatus.FAILED, answers.get(1).getStatus());

        // Opening the Huawei channel itself starts the same process screen, which finishes at once
        // with the pay_env_unavailable toast.
        PayManager.getInstance().startPayChannel(PayChannelType.PayChannel.HUAWEI_PAY);
        Activity manage = Robolectric.buildActivity(HuaweiPayProcessActivity.class, nextScreen(app)).setup().get();
        assertTrue(manage.isFinishing());
        assertEquals(manage.getString(R.string.pay_env_unavailable), ShadowToast.getTextOfLatestToast());
    }
}
