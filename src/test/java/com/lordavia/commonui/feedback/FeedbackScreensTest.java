/*
 * Exercises the feedback home, the question list, the new-feedback form, the Huawei purchase
 * report and the feedback conversation, each against a fresh MakerServer. Accounts come from
 * VipScreensTest.signIn. Feedback is set up through UserManager calls awaited with
 * AccountScreensTest.await, and the same calls read history and details back to compare with the
 * screens. count() reads adapter sizes, while row() forces a layout so child views exist to click.
 * pendingCalls() reads UserManager's private pending CompositeDisposable by reflection to see how
 * many calls it still holds. picture() writes a small PNG into the cache for gallery results.
 */
package com.lordavia.commonui.feedback;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordavia.Hosts;
import com.lordavia.classicpiano.cn.R;
import com.lordavia.commonapi.UserManager;
import com.lordavia.commonapi.entiy.RepairDetail;
import com.lordavia.commonapi.entiy.RepairHistoryBean;
import com.lordavia.commonui.AppResources;
import com.lordavia.commonui.LordaviaWebViewActivity;
import com.lordavia.commonui.account.act.AccountScreensTest;
import com.lordavia.commonui.account.act.ThreeLoginActivity;
import com.lordavia.commonui.vip.VipScreensTest;
import com.lordavia.standin.MakerServer;

import io.reactivex.disposables.CompositeDisposable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackScreensTest {
    private MakerServer server;
    /**
     * Kept for its cache directory and for granting storage permissions.
     */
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

    private static int count(Activity screen, int list) {
        // Reads the adapter, so it counts items whether or not they have been laid out.
        return ((RecyclerView) screen.findViewById(list)).getAdapter().getItemCount();
    }

    private static View row(Activity screen, int list, int position) {
        RecyclerView view = screen.findViewById(list);
        // measure(0, 0) passes UNSPECIFIED specs, and the fixed 1000x2000 layout makes the list
        // attach its children. getChildAt counts attached children, which match adapter positions
        // only while the list is unscrolled.
        view.measure(0, 0);
        view.layout(0, 0, 1000, 2000);
        return view.getChildAt(position);
    }

    private static void waitForToast(String text) throws InterruptedException {
        Hosts.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static List<RepairHistoryBean> history() throws InterruptedException {
        return AccountScreensTest.await(UserManager.getInstance().fetchRepairHistory());
    }

    private static int pendingCalls() {
        try {
            // Found by field name, so renaming that field in UserManager turns every use into an
            // AssertionError.
            Field pending = UserManager.class.getDeclaredField("pending");
            pending.setAccessible(true);
            return ((CompositeDisposable) pending.get(UserManager.getInstance())).size();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private Uri picture() throws Exception {
        // Every call overwrites the same file, so all picked pictures are identical. The upload
        // check compares the served bytes with this file's length.
        File file = new File(app.getCacheDir(), "screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void theHomeShowsTopQuestionsAndHistoryAndReloadsWhenFeedbackChanges() throws Exception {
        VipScreensTest.signIn(server);
        AccountScreensTest.await(UserManager.getInstance().submitFeedback(0, "no sound", Collections.emptyList(), "a@b.cn", null));
        FeedbackActivity home = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // One feedback submitted before opening gives one history row beside the five top
        // questions.
        Hosts.waitFor(() -> count(home, AppResources.Ids.QUESTION_LIST) == 5 && count(home, AppResources.Ids.REPAIR_LIST) == 1);

        // The second submission goes through UserManager, not the screen, yet the open home must
        // reload to two rows.
        AccountScreensTest.await(UserManager.getInstance().submitFeedback(1, "keys lag", Collections.emptyList(), "a@b.cn", null));
        Hosts.waitFor(() -> count(home, AppResources.Ids.REPAIR_LIST) == 2);
        // The newest feedback must be row 0 and open its conversation with that bean as a
        // Serializable extra.
        row(home, AppResources.Ids.REPAIR_LIST, 0).performClick();
        Intent conversation = shadowOf(home).getNextStartedActivity();
        assertEquals(FeedbackDetailActivity.class.getName(), conversation.getComponent().getClassName());
        assertEquals("keys lag", ((RepairHistoryBean) conversation.getSerializableExtra(FeedbackDetailActivity.EXTRA_REPAIR_HISTORY_BEAN)).getContent());

        home.findViewById(AppResources.Ids.NEW_FEEDBACK).performClick();
        assertEquals(NewFeedBackActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void allQuestionsAreListedAndEachOpensItsPage() throws Exception {
        MoreQuestionActivity questions = Robolectric.buildActivity(MoreQuestionActivity.class).setup().get();
        // The full list has six questions, against five on the home screen.
        Hosts.waitFor(() -> count(questions, R.id.question_list) == 6);
        row(questions, R.id.question_list, 0).performClick();
        Intent page = shadowOf(questions).getNextStartedActivity();
        assertEquals(LordaviaWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The first question's page URL is built on the server's base URL.
        assertEquals(server.getBaseUrl() + "pages/faq-buy.html", page.getStringExtra(LordaviaWebViewActivity.EXTRA_URL_KEY));

        // Each finished request lets go of its screen.
        Hosts.waitFor(() -> pendingCalls() == 0);

        // A pull to refresh that cannot reach the server still ends, and says so.
        server.stop();
        SwipeRefreshLayout refresh = questions.findViewById(R.id.refresh);
        // The listener is fetched by reflection so a refresh can start without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The refresh indicator must stop and a network_error toast appear even though the server
        // is down.
        Hosts.waitFor(() -> !refresh.isRefreshing());
        assertEquals(questions.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newFeedbackChecksEachFieldUploadsItsPictureAndIsSubmitted() throws Exception {
        NewFeedBackActivity form = Robolectric.buildActivity(NewFeedBackActivity.class).setup().get();
        // The Huawei purchase report is hidden when not on that channel.
        assertEquals(View.GONE, form.findViewById(AppResources.IdRes.huawei_view).getVisibility());
        // Signed out, submit goes to ThreeLoginActivity before any field is checked.
        form.findViewById(AppResources.IdRes.submit_button).performClick();
        assertEquals(ThreeLoginActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        VipScreensTest.signIn(server);
        View submit = form.findViewById(AppResources.IdRes.submit_button);
        EditText content = form.findViewById(AppResources.IdRes.content_edit);
        EditText contact = form.findViewById(AppResources.IdRes.contact_edit);
        // Fields are checked in a fixed order, each failure showing its own toast: type, empty
        // content, content over 500 characters, empty contact, invalid contact.
        submit.performClick();
        assertEquals(form.getString(AppResources.StringRes.select_feedback_type), ShadowToast.getTextOfLatestToast());
        // Row 2 of the type list is picked; the saved feedback must then have type 2.
        row(form, AppResources.IdRes.feedback_type_list, 2).performClick();
        submit.performClick();
        assertEquals(form.getString(AppResources.StringRes.content_empty), ShadowToast.getTextOfLatestToast());
        // 501 'x' characters built from a zeroed char array, one over the 500 limit.
        content.setText(new String(new char[501]).replace('\0', 'x'));
        submit.performClick();
        assertEquals(form.getString(AppResources.StringRes.content_too_long, 500), ShadowToast.getTextOfLatestToast());
        content.setText("the metronome stops");
        submit.performClick();
        assertEquals(form.getString(AppResources.StringRes.contact_empty), ShadowToast.getTextOfLatestToast());
        // A ten-digit number is refused as invalid; the eleven-digit one that follows is accepted.
        contact.setText("1380000000");
        submit.performClick();
        assertEquals(form.getString(AppResources.StringRes.contact_invalid), ShadowToast.getTextOfLatestToast());
        contact.setText("13800000000");

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int added = 0; added < 2; added++) {
            // The add cell sits after the pictures picked so far, so it is at index `added` on
            // each pass.
            row(form, AppResources.IdRes.image_list, added).performClick();
            Intent pick = shadowOf(form).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture()));
        }
        // Removing the second picture leaves one picture plus the add cell. The row() call that
        // follows only re-lays out the list so the child count reflects the removal.
        row(form, AppResources.IdRes.image_list, 1).findViewById(AppResources.IdRes.remove_image).performClick();
        row(form, AppResources.IdRes.image_list, 0);
        assertEquals(2, ((RecyclerView) form.findViewById(AppResources.IdRes.image_list)).getChildCount());

        submit.performClick();
        Hosts.waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        RepairHistoryBean sent = history().get(0);
        assertEquals(2, sent.getType());
        RepairDetail detail = AccountScreensTest.await(UserManager.getInstance().getRepairDetail(sent.getId()));
        // Only the picture left after the removal is attached to the first record.
        assertEquals(1, detail.getRecords().get(0).getImages().size());
        String key = detail.getRecords().get(0).getImages().get(0);
        try (InputStream in = new URL(UserManager.getInstance().getConfig().getHuaweiFeedbackBaseBosUrl() + key).openStream()) {
            // The file served under the configured Huawei feedback base URL must be exactly as
            // long as the file that was picked.
            assertEquals(new File(app.getCacheDir(), "screen.png").length(), in.readAllBytes().length);
        }
    }

    @Test
    public void onHuaweisChannelAnUnknownPurchaseIsLookedForAndNoneIsFound() throws Exception {
        // The channel is switched before signing in and building the form, so the form shows the
        // purchase report.
        VipScreensTest.onHuaweiChannel();
        VipScreensTest.signIn(server);
        NewFeedBackActivity form = Robolectric.buildActivity(NewFeedBackActivity.class).setup().get();
        View report = form.findViewById(AppResources.IdRes.huawei_view);
        assertEquals(View.VISIBLE, report.getVisibility());
        report.performClick();
        waitForToast(form.getString(AppResources.StringRes.no_purchase_found));
        // When no purchase is found, only a toast is shown and no feedback is created.
        assertTrue(history().isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theConversationShowsRecordsTakesTextAndPicturesEnlargesThemAndCloses() throws Exception {
        VipScreensTest.signIn(server);
        AccountScreensTest.await(UserManager.getInstance().submitFeedback(0, "no sound", Collections.emptyList(), "a@b.cn", null));
        // The conversation is opened with the history bean the home screen would pass.
        Intent open = new Intent(app, FeedbackDetailActivity.class).putExtra(FeedbackDetailActivity.EXTRA_REPAIR_HISTORY_BEAN, history().get(0));
        FeedbackDetailActivity conversation = Robolectric.buildActivity(FeedbackDetailActivity.class, open).setup().get();
        Hosts.waitFor(() -> count(conversation, R.id.list) == 1);

        ((EditText) conversation.findViewById(R.id.input)).setText(new String(new char[501]).replace('\0', 'x'));
        conversation.findViewById(R.id.feedback_send).performClick();
        // Replies share the 500-character limit, shown through valid_input_over_word_count.
        assertEquals(conversation.getString(R.string.valid_input_over_word_count, 500), ShadowToast.getTextOfLatestToast());
        ((EditText) conversation.findViewById(R.id.input)).setText("still silent");
        conversation.findViewById(R.id.feedback_send).performClick();
        Hosts.waitFor(() -> count(conversation, R.id.list) == 2);

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        conversation.findViewById(R.id.pick_image).performClick();
        shadowOf(conversation).receiveResult(shadowOf(conversation).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picture()));
        // A picture is sent as its own record with empty text, so the records must read "no
        // sound", "still silent" and "" in that order.
        Hosts.waitFor(() -> count(conversation, R.id.list) == 3);
        List<String> records = Arrays.asList("no sound", "still silent", "");
        RepairDetail detail = AccountScreensTest.await(UserManager.getInstance().getRepairDetail(history().get(0).getId()));
        for (int i = 0; i < 3; i++) {
            assertEquals(records.get(i), detail.getRecords().get(i).getContent());
        }

        // The picture record's first thumbnail opens the enlarged image, and tapping the enlarged
        // image hides it again.
        View thumb = ((android.view.ViewGroup) row(conversation, R.id.list, 2).findViewById(AppResources.IdRes.record_images)).getChildAt(0);
        thumb.performClick();
        View enlarged = conversation.findViewById(R.id.bigImage);
        assertEquals(View.VISIBLE, enlarged.getVisibility());
        enlarged.performClick();
        assertEquals(View.GONE, enlarged.getVisibility());

        // Closing the feedback finishes with RESULT_OK, and its status on the server becomes 2.
        conversation.findViewById(R.id.action).performClick();
        Hosts.waitFor(conversation::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(conversation).getResultCode());
        assertEquals(2, history().get(0).getStatus());

        // A record the server cannot take is told, and the screen is usable again.
        server.stop();
        ((EditText) conversation.findViewById(R.id.input)).setText("one more");
        conversation.findViewById(R.id.feedback_send).performClick();
        // With the server stopped, the send failure must show the retry toast and hide
        // loading_layout so the screen can be used again.
        waitForToast(conversation.getString(R.string.submit_feedback_fail_retry));
        assertEquals(View.GONE, conversation.findViewById(R.id.loading_layout).getVisibility());
    }
}
