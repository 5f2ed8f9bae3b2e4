/*
 * Checks that each third-party provider signs a user in. The hub screen's provider buttons start a
 * process screen from the application, and opened pops that start and builds the screen as the
 * system would; the process screen then talks to the provider and the MakerServer. A successful
 * sign-in finishes the hub, stores a user whose login way names the provider, and sends the user
 * on to phone binding. Failed attempts are checked by the toast they leave.
 */
package com.lordavia.opensdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.CheckBox;

import com.huawei.hms.support.account.service.AccountAuthService;
import com.lordavia.Hosts;
import com.lordavia.classicpiano.cn.R;
import com.lordavia.classicpiano.cn.wxapi.WXEntryActivity;
import com.lordavia.commonapi.UserManager;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonui.account.act.LoginActivity;
import com.lordavia.commonui.account.act.PhoneBindActivity;
import com.lordavia.commonui.account.act.ThreeLoginActivity;
import com.lordavia.opensdk.ali.AliOpenSdkProcessActivity;
import com.lordavia.opensdk.huawei.login.HuaweiLoginProcessActivity;
import com.lordavia.opensdk.qq.QQOpenSdkProcessActivity;
import com.lordavia.standin.MakerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartySignInTest {
    private MakerServer server;
    private Application app;
    /**
     * Built in setUp with its agreement box ticked, since every provider button here is pressed
     * with the agreement given.
     */
    private ThreeLoginActivity hub;

    @Before
    public void setUp() throws Exception {
        Hosts.newProcess();
        server = MakerServer.start(18080);
        app = RuntimeEnvironment.getApplication();
        hub = Robolectric.buildActivity(ThreeLoginActivity.class).setup().get();
        ((CheckBox) hub.findViewById(R.id.agree_item)).setChecked(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The screen the app asked the system to open, opened as the system would.
     */
    private <T extends Activity> T opened(Class<T> type) {
        // Provider screens are started from the application context, so their starts are read off
        // the application's shadow; the class check fails at once if some other screen was
        // started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void assertSignedInAndSentToBinding(int loginWay) throws InterruptedException {
        Hosts.waitFor(hub::isFinishing);
        User2 user = UserManager.getInstance().getUser();
        assertEquals(loginWay, user.getLogin_way());
        // The binding screen is started by the hub itself, so it is read off the hub's shadow
        // after the hub finishes.
        assertEquals(PhoneBindActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void qqSignsInThroughItsScreenAndTheServer() throws Exception {
        hub.findViewById(R.id.qq_login).performClick();
        QQOpenSdkProcessActivity qq = opened(QQOpenSdkProcessActivity.class);
        // The QQ screen is finished only after this short idle.
        Hosts.idle(10);
        assertTrue(qq.isFinishing());
        assertSignedInAndSentToBinding(User2.LOGIN_WAY_QQ);
    }

    @Test
    public void weChatAnswersThroughTheEntryScreen() throws Exception {
        hub.findViewById(R.id.wechat_login).performClick();
        WXEntryActivity entry = opened(WXEntryActivity.class);
        // The WeChat entry screen is already finished by the time setup returns.
        assertTrue(entry.isFinishing());
        assertSignedInAndSentToBinding(User2.LOGIN_WAY_WECHAT);
    }

    @Test
    public void alipayNeedsItsAppAndThenSignsIn() throws Exception {
        hub.findViewById(R.id.alipay_login).performClick();
        opened(AliOpenSdkProcessActivity.class);
        // Before any Alipay app is installed, the attempt ends with the login_error_401 toast.
        Hosts.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.login_error_401)));

        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        // Installing a package under this name is enough for the second attempt to get through to
        // sign-in.
        shadowOf(app.getPackageManager()).installPackage(alipay);
        hub.findViewById(R.id.alipay_login).performClick();
        opened(AliOpenSdkProcessActivity.class);
        assertSignedInAndSentToBinding(User2.LOGIN_WAY_ZHIFUBAO);
    }

    @Test
    public void aHuaweiIdSignsInAndALeftSignInFails() throws Exception {
        hub.findViewById(R.id.huawei_login).performClick();
        HuaweiLoginProcessActivity huawei = opened(HuaweiLoginProcessActivity.class);
        Intent signIn = shadowOf(huawei).getNextStartedActivityForResult().intent;
        // Cancelling the sign-in request fails the first attempt with the server error toast.
        shadowOf(huawei).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        Hosts.waitFor(() -> app.getString(R.string.aui_server_error).equals(ShadowToast.getTextOfLatestToast()));

        hub.findViewById(R.id.huawei_login).performClick();
        huawei = opened(HuaweiLoginProcessActivity.class);
        // The HMS sign-in screen is built from the intent the first attempt made, and its result
        // is fed to the second attempt's screen, which relies on that attempt asking with an equal
        // intent.
        Activity hms = Robolectric.buildActivity(AccountAuthService.SignInActivity.class, signIn).setup().get();
        shadowOf(huawei).receiveResult(signIn, shadowOf(hms).getResultCode(), shadowOf(hms).getResultIntent());
        assertSignedInAndSentToBinding(User2.LOGIN_WAY_HUAWEI);
    }

    @Test
    public void thePhoneSignInScreenOffersTheProvidersToo() throws Exception {
        // The phone sign-in screen has its own agreement box and QQ button, and a successful QQ
        // sign-in through it finishes that screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.agree_checkbox)).setChecked(true);
        login.findViewById(R.id.qq_login_button).performClick();
        opened(QQOpenSdkProcessActivity.class);
        Hosts.waitFor(login::isFinishing);
        assertEquals(User2.LOGIN_WAY_QQ, UserManager.getInstance().getUser().getLogin_way());
    }
}
