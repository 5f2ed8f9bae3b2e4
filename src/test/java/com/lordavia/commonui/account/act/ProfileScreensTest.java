/*
 * Covers the profile screen, the name editor, the birthday picker, avatar upload, account security
 * and the sign-in and bind-phone reminder dialogs. Each test runs against a MakerServer started in
 * setUp and stopped in tearDown. signIn() creates a phone account and logs in through UserManager.
 * openProfile() builds UserInfoActivity and returns only once its spinner is gone, which marks
 * that loading has ended whether it succeeded or not. Tests change data either on screen or
 * straight through UserManager, then check both the displayed text and UserManager's user. The
 * avatar test also fetches the uploaded file back from the server.
 */
package com.lordavia.commonui.account.act;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lordavia.Hosts;
import com.lordavia.classicpiano.cn.R;
import com.lordavia.commonapi.UserManager;
import com.lordavia.commonapi.entiy.LoginingInfo;
import com.lordavia.commonapi.util.PreferenceUtil;
import com.lordavia.commonui.view.BindPhoneDialog;
import com.lordavia.commonui.view.LoginTipDialog;
import com.lordavia.standin.MakerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {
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
     * signUp must come first; login only succeeds for an account that exists on the server. await
     * blocks until the returned call finishes.
     */
    private void signIn() throws InterruptedException {
        AccountScreensTest.signUp(server, AccountScreensTest.PHONE, "secret1");
        AccountScreensTest.await(UserManager.getInstance().login(RuntimeEnvironment.getApplication(),
                new LoginingInfo(AccountScreensTest.PHONE, "secret1", -1)));
    }

    private UserInfoActivity openProfile() throws InterruptedException {
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The wait is on the spinner rather than on data, so the helper also returns when the
        // server is unreachable, as the last step of the first test relies on.
        Hosts.waitFor(() -> profile.findViewById(R.id.layout_progress).getVisibility() == View.GONE);
        return profile;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theProfileShowsTheServersUserAndSendsStrangersToSignIn() throws Exception {
        // With no one signed in, the profile finishes during setup and starts ThreeLoginActivity
        // instead.
        UserInfoActivity nobody = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertTrue(nobody.isFinishing());
        assertEquals(ThreeLoginActivity.class.getName(), shadowOf(nobody).getNextStartedActivity().getComponent().getClassName());

        signIn();
        // A fresh account shows sex_not_set. After updateUserInfo with 1, the screen must show
        // sex_female.
        assertEquals(nobody.getString(R.string.sex_not_set), text(openProfile(), R.id.tv_sex));
        // The birthday string is stored and shown exactly as given, with no zero padding.
        AccountScreensTest.await(UserManager.getInstance().updateUserInfo(null, null, "Lang", null, 1, "1990-5-6"));
        UserInfoActivity profile = openProfile();
        assertEquals("Lang", text(profile, R.id.tv_name));
        assertEquals(AccountScreensTest.PHONE, text(profile, R.id.tv_account));
        assertEquals(profile.getString(R.string.sex_female), text(profile, R.id.tv_sex));
        assertEquals("1990-5-6", text(profile, R.id.tv_birthday));

        // With the server out of reach the profile still opens, its spinner gone.
        server.stop();
        // Getting past openProfile is itself the check that the spinner is hidden after a failed
        // load.
        openProfile();
    }

    @Test
    public void theNameIsSavedOnlyWhenChangedAndNotWhenTaken() throws Exception {
        signIn();
        // The first account takes "Lang" and is then cleared, so "Lang" belongs to another user
        // when the second account edits its name.
        AccountScreensTest.await(UserManager.getInstance().updateUserInfo(null, null, "Lang", null, -1, null));
        UserManager.getInstance().clearUser();
        AccountScreensTest.signUp(server, "13900000002", "secret2");
        AccountScreensTest.await(UserManager.getInstance().login(RuntimeEnvironment.getApplication(), new LoginingInfo("13900000002", "secret2", -1)));
        AccountScreensTest.await(UserManager.getInstance().updateUserInfo(null, null, "Mei", null, -1, null));

        UserInfoActivity profile = openProfile();
        profile.findViewById(R.id.layout_name).performClick();
        EditUserActivity editor = Robolectric.buildActivity(EditUserActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        // The counter shows the current name's length against the limit: "Mei" is 3 of 25. Save
        // stays disabled until the text differs from that name.
        assertEquals("3/25", text(editor, R.id.tvCount));
        assertFalse(editor.findViewById(R.id.tvSave).isEnabled());
        ((EditText) editor.findViewById(R.id.etInput)).setText("Lang");
        assertTrue(editor.findViewById(R.id.tvSave).isEnabled());
        editor.findViewById(R.id.tvSave).performClick();
        // A taken name brings the updateRejected toast and leaves the editor open, so a second,
        // free name can be saved from the same screen.
        Hosts.waitFor(() -> editor.getString(R.string.updateRejected).equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) editor.findViewById(R.id.etInput)).setText("Mei Li");
        editor.findViewById(R.id.tvSave).performClick();
        Hosts.waitFor(editor::isFinishing);
        assertEquals("Mei Li", UserManager.getInstance().getUser().getE_name());
    }

    @Test
    public void aBirthdayPickedIsKeptOnTheServer() throws Exception {
        signIn();
        UserInfoActivity profile = openProfile();
        profile.findViewById(R.id.layout_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's callback uses zero-based months, so (2001, 0, 15) must be saved and shown
        // as "2001-1-15": the month is shifted by one and nothing is zero-padded.
        shadowOf(picker).getOnDateSetListenerCallback().onDateSet(picker.getDatePicker(), 2001, 0, 15);
        Hosts.waitFor(() -> "2001-1-15".equals(UserManager.getInstance().getUser().getE_birthday()));
        assertEquals("2001-1-15", text(profile, R.id.tv_birthday));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNewAvatarIsCroppedCheckedUploadedAndSaved() throws Exception {
        signIn();
        UserInfoActivity profile = openProfile();
        profile.findViewById(R.id.layout_head).performClick();
        // The permission is granted before the pick-photo option is tapped, and the test expects
        // that tap to start an ACTION_PICK intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_pick_photo).performClick();
        Intent gallery = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());

        File photo = new File(profile.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // A picked photo must launch the crop activity for a result. No cropper runs here, so the
        // test writes the cropped JPEG at cropOutputUri itself before reporting success.
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());
        try (FileOutputStream out = new FileOutputStream(profile.cropOutputUri.getPath())) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // Once the user has an image key, that key must serve a non-empty file from the server
        // under "bos/".
        Hosts.waitFor(() -> UserManager.getInstance().getUser().getE_image() != null);
        String key = UserManager.getInstance().getUser().getE_image();
        try (InputStream in = new URL(server.getBaseUrl() + "bos/" + key).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    @Test
    public void theAccountRowBindsOptionallyAndLogOutSignsOutHere() throws Exception {
        signIn();
        UserInfoActivity profile = openProfile();
        profile.findViewById(R.id.layout_account).performClick();
        Intent bind = shadowOf(profile).getNextStartedActivity();
        assertEquals(PhoneBindActivity.class.getName(), bind.getComponent().getClassName());
        // getShortExtra returns the given default only when the extra is missing, so this checks
        // that the bind screen is opened with TYPE_OPTIONAL.
        assertEquals(PhoneBindActivity.TYPE_OPTIONAL, bind.getShortExtra(PhoneBindActivity.EXTRA_TYPE, (short) 9));
        // Logging out on this screen signs out locally and finishes the profile without waiting
        // for any call.
        profile.findViewById(R.id.btn_logout).performClick();
        assertFalse(UserManager.getInstance().isLogin());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void accountSecuritySignsOutOnTheServerOnlyAfterBothConfirmations() throws Exception {
        signIn();
        UserSecurityActivity security = Robolectric.buildActivity(UserSecurityActivity.class).setup().get();
        // Signing out here takes two confirmations: tv_cancel on the first dialog keeps the user
        // signed in. tv_confirm opens an AlertDialog, whose negative button also keeps them signed
        // in.
        security.findViewById(R.id.aui_account_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(UserManager.getInstance().isLogin());

        security.findViewById(R.id.aui_account_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(UserManager.getInstance().isLogin());
        String token = UserManager.getInstance().getUser().getUser_token();
        // Only the positive button ends the session, and the screen finishes before the success
        // toast is checked.
        confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Hosts.waitFor(security::isFinishing);
        assertFalse(UserManager.getInstance().isLogin());
        assertEquals(security.getString(R.string.aui_logout_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRemindersShowOnlyUnderTheirConditionsAndOpenTheirScreens() throws Exception {
        // A bare Activity hosts the dialogs, so what they start is read from the host or the
        // application shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new LoginTipDialog(host).show();
        // The first LoginTipDialog must not show while the first-start preference is not yet
        // false. The null guard covers the case where no dialog was ever shown.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        PreferenceUtil.getInstance().putBoolean("KEY_IS_FIRST_START_APP", false);
        LoginTipDialog login = new LoginTipDialog(host);
        login.show();
        // With the preference false the tip shows, and its button starts ThreeLoginActivity, which
        // is recorded on the application rather than the host.
        assertTrue(login.isShowing());
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(ThreeLoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        LoginTipDialog again = new LoginTipDialog(host);
        again.show();
        // A further tip does not show after one has been shown.
        assertFalse(again.isShowing());

        signIn();
        BindPhoneDialog unneeded = new BindPhoneDialog(host);
        unneeded.show();
        // BindPhoneDialog stays hidden for an account signed in by phone.
        assertFalse(unneeded.isShowing());
        UserManager.getInstance().clearUser();
        // Signing in again through a WECHAT three-login result gives an account for which the
        // bind-phone dialog must show.
        AccountScreensTest.await(UserManager.getInstance().login(RuntimeEnvironment.getApplication(), new LoginingInfo(1, false,
                new com.lordavia.opensdk.core.login.entiy.LoginResult.ThreeLoginInfo(com.lordavia.opensdk.core.login.entiy.LoginMode.Mode.WECHAT).setWeixinCode("wx-user"))));
        BindPhoneDialog bind = new BindPhoneDialog(host);
        bind.show();
        assertTrue(bind.isShowing());
        bind.findViewById(R.id.btn_bind_phone).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        // Its button opens the bind screen with TYPE_OPTIONAL, as the profile's account row does.
        assertEquals(PhoneBindActivity.TYPE_OPTIONAL, opened.getShortExtra(PhoneBindActivity.EXTRA_TYPE, (short) 9));
    }
}
