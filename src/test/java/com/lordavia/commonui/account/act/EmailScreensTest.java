/*
 * Drives the email register, sign-in, reset and bind screens under Robolectric against a
 * MakerServer that is started before each test and stopped after it. register() is the shared
 * first step. It walks the register screen through a malformed address, a code request, a wrong
 * code and then the code read back from the server. It leaves the account on the server and clears
 * the local user, so each test begins signed out with EMAIL already taken. The screens answer
 * asynchronously, so every check after a click waits on a toast, a label or a finishing state
 * through Hosts.waitFor.
 */
package com.lordavia.commonui.account.act;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lordavia.Hosts;
import com.lordavia.classicpiano.cn.R;
import com.lordavia.commonapi.UserManager;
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
public class EmailScreensTest {
    /**
     * The one address that register() creates; the sign-in, reset and refused-bind checks all
     * depend on it being that account's address.
     */
    static final String EMAIL = "pianist@example.cn";
    private MakerServer server;

    @Before
    public void setUp() throws Exception {
        Hosts.newProcess();
        server = MakerServer.start(18080);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The cast needs the id to name an EditText in the given screen's layout.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * The resource is resolved to text first, because ShadowToast exposes only the text of the
     * latest toast. An identical toast already on screen would satisfy the wait at once.
     */
    private static void waitForToast(int text) throws InterruptedException {
        String expected = RuntimeEnvironment.getApplication().getString(text);
        Hosts.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void register() throws InterruptedException {
        EmailRegisterActivity register = Robolectric.buildActivity(EmailRegisterActivity.class).setup().get();
        // An address with no '@' must bring the incorrect-email toast, and the button is clicked
        // again below with the real address.
        type(register, R.id.login_mailbox_tb, "no-at-sign");
        register.findViewById(R.id.login_ensurecc_bt).performClick();
        waitForToast(R.string.tr_error_incorrect_email);
        type(register, R.id.login_mailbox_tb, EMAIL);
        TextView getCode = register.findViewById(R.id.login_ensurecc_bt);
        getCode.performClick();
        // The label is captured right after the click, and the wait ends when it changes. That
        // change is what shows the code request came back before the server's code is read.
        String sending = getCode.getText().toString();
        Hosts.waitFor(() -> !getCode.getText().toString().equals(sending));
        // A wrong code comes before the real one, so the first confirm has to fail.
        type(register, R.id.login_authcode_tb, "000000");
        type(register, R.id.login_passwd_tb, "mail-pass");
        type(register, R.id.login_edittext_repasswd, "mail-pass");
        // Tapping the eye icon must switch the password field to a visible-text input type,
        // checked as the exact flag combination.
        register.findViewById(R.id.iv_show_pwd).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((EditText) register.findViewById(R.id.login_passwd_tb)).getInputType());
        register.findViewById(R.id.login_ensure_bt).performClick();
        // This failure is matched by its literal text, not by a string resource.
        Hosts.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The code the server actually sent to EMAIL, so this confirm succeeds.
        type(register, R.id.login_authcode_tb, server.lastCodeSentTo(EMAIL));
        register.findViewById(R.id.login_ensure_bt).performClick();
        // Success both finishes the screen with RESULT_OK and stores a user carrying the new
        // email.
        Hosts.waitFor(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals(EMAIL, UserManager.getInstance().getUser().getEmail());
        // Clearing the local user lets each test choose how to sign in next.
        UserManager.getInstance().clearUser();
    }

    @Test
    public void registeringByEmailThenSigningInWithIt() throws Exception {
        register();
        EmailLoginActivity login = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
        type(login, R.id.auto_email, EMAIL);
        type(login, R.id.et_password, "not-it");
        login.findViewById(R.id.btn_login).performClick();
        // A wrong password for a known address gives the account-error toast, and the login screen
        // stays open for the retry.
        waitForToast(R.string.login_account_error);
        type(login, R.id.et_password, "mail-pass");
        login.findViewById(R.id.btn_login).performClick();
        Hosts.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(UserManager.getInstance().isLogin());
    }

    @Test
    public void aResetEmailGoesOnlyToAKnownAddressWhichComesBackToSignIn() throws Exception {
        register();
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
        type(forget, R.id.login_mailbox_tb, "nobody@example.cn");
        forget.findViewById(R.id.login_submit_bt).performClick();
        // An address the server does not know is refused with tr_forget_error; only EMAIL reaches
        // the success panel.
        waitForToast(R.string.tr_forget_error);
        type(forget, R.id.login_mailbox_tb, EMAIL);
        forget.findViewById(R.id.login_submit_bt).performClick();
        Hosts.waitFor(() -> forget.findViewById(R.id.password_success_ll).getVisibility() == View.VISIBLE);
        forget.findViewById(R.id.backbt).performClick();
        // Taken after the back button, this result intent is what the login screen receives below.
        Intent result = shadowOf(forget).getResultIntent();

        EmailLoginActivity login = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget).performClick();
        // The result is paired with the intent the login screen started from tv_forget, so its
        // result handling runs as if the reset screen had returned. That handling must fill
        // auto_email with EMAIL.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK, result);
        assertEquals(EMAIL, ((EditText) login.findViewById(R.id.auto_email)).getText().toString());
    }

    @Test
    public void theSignedInUserBindsAnEmailNotTakenByAnother() throws Exception {
        register();
        // A second, phone-based account is signed in, so EMAIL belongs to a different user and
        // binding it must be refused.
        AccountScreensTest.signUp(server, AccountScreensTest.PHONE, "secret1");
        AccountScreensTest.await(UserManager.getInstance().login(RuntimeEnvironment.getApplication(),
                new com.lordavia.commonapi.entiy.LoginingInfo(AccountScreensTest.PHONE, "secret1", -1)));
        EmailActivity bind = Robolectric.buildActivity(EmailActivity.class).setup().get();
        type(bind, R.id.auto_email, EMAIL);
        bind.findViewById(R.id.tv_send).performClick();
        waitForToast(R.string.send_email_refused);
        type(bind, R.id.auto_email, "second@example.cn");
        bind.findViewById(R.id.tv_send).performClick();
        Hosts.waitFor(() -> bind.findViewById(R.id.layout_success).getVisibility() == View.VISIBLE);
        // The success tip is formatted with the address just bound.
        assertEquals(bind.getString(R.string.email_sent_tip, "second@example.cn"), ((TextView) bind.findViewById(R.id.tv_tip)).getText().toString());
    }
}
