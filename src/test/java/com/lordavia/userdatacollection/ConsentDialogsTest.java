/*
 * Checks the two consent dialog builders on a bare Robolectric activity. The compliance dialog
 * loads the compliance page and accepts OK only after its agreement box is ticked. The tip dialog
 * shows its message and closes on a button. Each listener records which into a one-element array,
 * because a lambda cannot assign a local variable.
 */
package com.lordavia.userdatacollection;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lordavia.Hosts;
import com.lordavia.classicpiano.cn.R;
import com.lordavia.panotron.net.ApiClient;
import com.lordavia.userdatacollection.core.widget.TipDialog;
import com.lordavia.userdatacollection.core.widget.WebComplianceDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConsentDialogsTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Hosts.newProcess();
        // A plain framework Activity hosts both dialogs, so none of the app's screens take part.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void theComplianceDialogShowsThePageAndGoesOnOnlyOnceAgreed() {
        int[] chosen = {0};
        AlertDialog dialog = new WebComplianceDialog.Builder(activity)
                .setMessage("message")
                .setPositiveButton(R.string.confirm, (d, which) -> chosen[0] = which)
                .show();
        WebView page = dialog.findViewById(R.id.web_view);
        assertEquals(ApiClient.baseUrl(activity) + "pages/compliance.html", shadowOf(page).getLastLoadedUrl());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(activity.getString(R.string.tip_check_agreement), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.cb_agree)).setChecked(true);
        dialog.findViewById(R.id.btn_ok).performClick();
        // The listener receives the clicked view's id as which, not
        // DialogInterface.BUTTON_POSITIVE.
        assertEquals(R.id.btn_ok, chosen[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theTipDialogAnswersEitherButtonAndCloses() {
        int[] chosen = {0};
        AlertDialog dialog = new TipDialog.Builder(activity)
                .setMessage("tip")
                .setNegativeButton(R.string.cancel, (d, which) -> chosen[0] = which)
                .show();
        assertEquals("tip", ((TextView) dialog.findViewById(R.id.tv_tip_message)).getText().toString());
        dialog.findViewById(R.id.btn_cancel).performClick();
        // As with OK above, which is the button's view id, here R.id.btn_cancel.
        assertEquals(R.id.btn_cancel, chosen[0]);
        assertFalse(dialog.isShowing());
    }
}
