/*
 * Tests the sign-in, registration, password-reset and phone-binding screens against a MakerServer
 * that is started on port 18080 for each test and stopped after it. Accounts are made by calling
 * UserManager directly: await subscribes to one of its Observables and waits until a result
 * arrives, and signUp chains a code request, a registration and a sign-out. Screens are then
 * driven by typing and clicking. Server replies come back on other threads, so each outcome is
 * checked by waiting for a toast, a finishing screen or a changed button label.
 */
package com.lordavia.commonui.account.act;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lordavia.Hosts;
import com.lordavia.classicpiano.cn.R;
import com.lordavia.commonapi.UserManager;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonui.LordaviaWebViewActivity;
import com.lordavia.standin.MakerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * The phone number that every test registers or signs in with.
     */
    static final String PHONE = "13800000001";
    private MakerServer server;

    @Before
    public void setUp() throws Exception {
        Hosts.newProcess();
        // The server is started after newProcess, so each test begins with freshly built managers
        // and its own server.
        server = MakerServer.start(18080);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    public static <T> T await(io.reactivex.Observable<ResponseResult<T>> call) throws InterruptedException {
        AtomicReference<ResponseResult<T>> result = new AtomicReference<>();
        // Only items are handled. waitFor returns once any item has been stored, and getData then
        // unwraps it.
        call.subscribe(result::set);
        Hosts.waitFor(() -> result.get() != null);
        return result.get().getData();
    }

    /**
     * An account made through the app's own client, then signed out.
     */
    public static void signUp(MakerServer server, String phone, String password) throws InterruptedException {
        // register needs both the token returned by sendSmsCode and the code the server recorded
        // for the phone, so the two calls must run in this order.
        String token = await(UserManager.getInstance().sendSmsCode(phone, 0));
        await(UserManager.getInstance().register(RuntimeEnvironment.getApplication(), phone, password, server.lastCodeSentTo(phone), token, -1));
        // Signing out afterwards leaves the account in place with no user signed in.
        UserManager.getInstance().clearUser();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Asks the screen for a code and waits until its answer has arrived; the code is what the
     * stand-in sent to the address.
     */
    private String requestCode(Activity screen, int sendButton, String address) throws InterruptedException {
        TextView send = screen.findViewById(sendButton);
        send.performClick();
        String sending = send.getText().toString();
        // The label of the send button changes once the screen has handled the server's answer.
        // Waiting for that change means the code has been recorded before it is read back.
        Hosts.waitFor(() -> !send.getText().toString().equals(sending));
        return server.lastCodeSentTo(address);
    }

    private static void waitForToast(int text) throws InterruptedException {
        String expected = RuntimeEnvironment.getApplication().getString(text);
        // Only the newest toast is compared, so the wait ends at once if that toast already shows
        // the expected text.
        Hosts.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theHubOpensPhoneSignInAndThePolicyPagesAndGatesThirdPartiesOnTheAgreement() throws Exception {
        ThreeLoginActivity hub = Robolectric.buildActivity(ThreeLoginActivity.class).setup().get();
        // The email_login entry must start hidden.
        assertEquals(View.GONE, hub.findViewById(R.id.email_login).getVisibility());
        hub.findViewById(R.id.aui_user_protocol).performClick();
        Intent page = shadowOf(hub).getNextStartedActivity();
        // The policy link must carry the server's base URL followed by pages/agreement.html.
        // Building the web screen from that intent then checks that its WebView loaded exactly
        // that URL.
        assertEquals(server.getBaseUrl() + "pages/agreement.html", page.getStringExtra(LordaviaWebViewActivity.EXTRA_URL_KEY));
        LordaviaWebViewActivity web = Robolectric.buildActivity(LordaviaWebViewActivity.class, page).setup().get();
        assertEquals(page.getStringExtra(LordaviaWebViewActivity.EXTRA_URL_KEY), shadowOf((android.webkit.WebView) web.findViewById(com.lordavia.commonui.R.id.webView)).getLastLoadedUrl());

        // With the agreement not ticked, a third-party sign-in button must only bring up the
        // please-agree toast.
        hub.findViewById(R.id.qq_login).performClick();
        waitForToast(R.string.aui_please_agree_terms);

        hub.findViewById(R.id.tel_login).performClick();
        Intent phone = shadowOf(hub).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), phone.getComponent().getClassName());
        // The default passed to getBooleanExtra is true, so a missing extra fails this check just
        // as a true one would.
        assertFalse(phone.getBooleanExtra(LoginActivity.SHOW_THREE_LOGIN_EXTRA, true));
    }

    @Test
    public void phoneSignInRefusesAWrongPasswordAndSignsInWithTheRightOne() throws Exception {
        signUp(server, PHONE, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone_input, PHONE);
        type(login, R.id.password_input, "wrong");
        ((CheckBox) login.findViewById(R.id.agree_checkbox)).setChecked(true);
        login.findViewById(R.id.login_button).performClick();
        waitForToast(R.string.account_invalid);
        assertFalse(UserManager.getInstance().isLogin());

        type(login, R.id.password_input, "secret1");
        ((TextView) login.findViewById(R.id.password_input)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        Hosts.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(PHONE, UserManager.getInstance().getUser().getAccount());
    }

    @Test
    public void registrationNeedsTheTextedCodeAndRefusesAKnownPhone() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.phone_number, PHONE);
        ((CheckBox) register.findViewById(R.id.check_user_agreement)).setChecked(true);
        String code = requestCode(register, R.id.action_get_verification, PHONE);
        // This picks a code certain to differ from the one that was sent: 111111 if the server
        // sent 000000, and 000000 otherwise.
        type(register, R.id.verification_code, "000000".equals(code) ? "111111" : "000000");
        type(register, R.id.password, "secret1");
        type(register, R.id.confirm_password, "secret1");
        // The toggle switches the password field to visible plain text, which the input-type check
        // confirms.
        register.findViewById(R.id.passwordToggle).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((EditText) register.findViewById(R.id.password)).getInputType());
        register.findViewById(R.id.action_complete_register).performClick();
        waitForToast(R.string.register_error);

        // After the register_error refusal, typing the real code lets the same screen finish with
        // RESULT_OK and a signed-in user.
        type(register, R.id.verification_code, code);
        register.findViewById(R.id.action_complete_register).performClick();
        Hosts.waitFor(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertTrue(UserManager.getInstance().isLogin());

        // A second registration with the same phone is refused at the code request with
        // account_already_exists, before any code is typed.
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(again, R.id.phone_number, PHONE);
        ((CheckBox) again.findViewById(R.id.check_user_agreement)).setChecked(true);
        again.findViewById(R.id.action_get_verification).performClick();
        waitForToast(R.string.account_already_exists);
    }

    @Test
    public void aPasswordResetByTextBringsThePhoneBackToSignIn() throws Exception {
        signUp(server, PHONE, "old-pass");
        PhoneForgetPwdActivity reset = Robolectric.buildActivity(PhoneForgetPwdActivity.class).setup().get();
        type(reset, R.id.et_phone, PHONE);
        // The code is requested and typed in one step, since requestCode waits until the screen
        // has the server's answer.
        type(reset, R.id.et_code, requestCode(reset, R.id.tv_get_code, PHONE));
        type(reset, R.id.et_password, "new-pass");
        type(reset, R.id.et_confirm_password, "new-pass");
        reset.findViewById(R.id.tv_submit).performClick();
        Hosts.waitFor(reset::isFinishing);
        // The reset screen returns the phone in a phone extra, and the sign-in screen below is fed
        // that intent.
        assertEquals(PHONE, shadowOf(reset).getResultIntent().getStringExtra("phone"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_password_button).performClick();
        // The reset result is handed to a new sign-in screen as if the reset screen had returned
        // to it. The phone field must be filled from it, and the new password must then sign in.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK, shadowOf(reset).getResultIntent());
        assertEquals(PHONE, ((EditText) login.findViewById(R.id.phone_input)).getText().toString());
        type(login, R.id.password_input, "new-pass");
        ((CheckBox) login.findViewById(R.id.agree_checkbox)).setChecked(true);
        login.findViewById(R.id.login_button).performClick();
        Hosts.waitFor(login::isFinishing);
    }

    @Test
    public void bindingAPhoneNeedsItsCodeAndLeavingAForcedBindingSignsOut() throws Exception {
        signUp(server, PHONE, "secret1");
        // Signs in through a third-party login mode rather than with the phone account made above.
        await(UserManager.getInstance().login(RuntimeEnvironment.getApplication(),
                new com.lordavia.commonapi.entiy.LoginingInfo(1, false, new com.lordavia.opensdk.core.login.entiy.LoginResult.ThreeLoginInfo(
                        com.lordavia.opensdk.core.login.entiy.LoginMode.Mode.WECHAT).setWeixinCode("wx-user"))));
        String other = "13900000002";
        PhoneBindActivity bind = Robolectric.buildActivity(PhoneBindActivity.class).setup().get();
        type(bind, R.id.phoneEdit, PHONE);
        type(bind, R.id.codeEdit, requestCode(bind, R.id.sendCodeView, PHONE));
        // PHONE already has an account, so binding it is refused with the code1010Error toast even
        // with the correct code.
        bind.findViewById(R.id.submitView).performClick();
        waitForToast(R.string.code1010Error);

        type(bind, R.id.phoneEdit, other);
        type(bind, R.id.codeEdit, requestCode(bind, R.id.sendCodeView, other));
        bind.findViewById(R.id.submitView).performClick();
        Hosts.waitFor(bind::isFinishing);
        // Binding the unused number finishes the screen and stores that number as the signed-in
        // user's mobile.
        assertEquals(other, UserManager.getInstance().getUser().getMobile());

        PhoneBindActivity forced = Robolectric.buildActivity(PhoneBindActivity.class).setup().get();
        // Going back from a new binding screen must sign the user out rather than only close the
        // screen.
        forced.findViewById(R.id.backView).performClick();
        assertFalse(UserManager.getInstance().isLogin());
    }
}
