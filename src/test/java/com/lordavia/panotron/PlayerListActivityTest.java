/*
 * Drives the score picker. Once read storage is granted, score files in the player directory are
 * listed newest first, and picking one returns its text to the caller. A refused permission leads
 * to a dialog whose cancel button closes the screen. Hosts.newProcess runs before each test.
 */
package com.lordavia.panotron;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.Hosts;
import com.lordavia.classicpiano.cn.R;
import com.lordavia.panotron.storage.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerListActivityTest {
    @Before
    public void setUp() throws Exception {
        Hosts.newProcess();
    }

    /**
     * Writes the text as UTF-8 into the player directory and sets the file's modified time. This
     * way, list order is fixed by the given times rather than by the order of the writes.
     */
    private File score(String name, String text, long modified) throws Exception {
        File file = new File(StoragePaths.getPlayerDir(RuntimeEnvironment.getApplication()), name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void listsTheScoresNewestFirstAndReturnsThePickedOne() throws Exception {
        score("old.txt", "[{\"time\":1,\"tunes\":[]}]", 1_000_000L);
        score("new.txt", "[{\"time\":2,\"tunes\":[]}]", 2_000_000L);
        // The permission is granted before the activity is built, so the activity reads the
        // directory instead of asking for permission as it does in the second test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PlayerListActivity list = Robolectric.buildActivity(PlayerListActivity.class).setup().get();
        RecyclerView files = list.findViewById(R.id.playerListView);
        // Waits until both files are in the adapter and laid out as rows, because getChildAt reads
        // only rows that are already laid out.
        Hosts.waitFor(() -> files.getAdapter().getItemCount() == 2 && files.getChildCount() == 2);
        assertEquals("new.txt", ((TextView) files.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // Row 1 is old.txt, the older file, so the expected result carries old.txt's text.
        files.getChildAt(1).performClick();
        assertEquals(4, shadowOf(list).getResultCode());
        assertEquals("[{\"time\":1,\"tunes\":[]}]", shadowOf(list).getResultIntent().getStringExtra("player"));
        assertTrue(list.isFinishing());
    }

    @Test
    public void refusedStorageIsExplainedAndCancelCloses() {
        PlayerListActivity list = Robolectric.buildActivity(PlayerListActivity.class).setup().get();
        assertEquals(20, shadowOf(list).getLastRequestedPermission().requestCode);
        list.onRequestPermissionsResult(20, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_cancel_permission).performClick();
        assertTrue(list.isFinishing());
    }
}
