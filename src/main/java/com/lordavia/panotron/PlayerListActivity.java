/*
 * Lists the files in the player directory, newest first, in a recycler view. Files are read by a
 * background FileLoadTask, whose result is handed to the adapter on the main thread. A load starts
 * in five cases: at creation when read permission is already held, when the permission request is
 * granted, when onResume finds the permission granted while the tip dialog is showing, and on each
 * of the two local broadcasts. If the permission is denied, a tip dialog explains why, and
 * cancelling it closes the activity.
 */
package com.lordavia.panotron;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;

import com.lordavia.ads.core.BannerAdView;
import com.lordavia.ads.core.analytics.EventTracker;
import com.lordavia.classicpiano.cn.R;
import com.lordavia.common.LocalBroadcastHelper;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.common.adapter.FileListAdapter;
import com.lordavia.commonui.dialog.PermissionTipDialog;
import com.lordavia.panotron.storage.StoragePaths;
import com.lordavia.panotron.utils.MyLinearLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlayerListActivity extends BaseActivity implements View.OnClickListener {
    private BannerAdView player;

    private RecyclerView playerList;
    private FileListAdapter adapter;
    private PermissionTipDialog permissionDialog;
    /**
     * Set in onDestroy so that a permission result arriving afterwards does not show the tip
     * dialog.
     */
    private boolean destroyed = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_list);
        findViewById(R.id.back).setOnClickListener(this);
        onExtraPause();
        playerList = findViewById(R.id.playerListView);
        MyLinearLayoutManager linearLayoutManager=new MyLinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        playerList.setLayoutManager(linearLayoutManager);
        // The adapter starts empty and is filled when the first load finishes.
        adapter = new FileListAdapter(PlayerListActivity.this);
        playerList.setAdapter(adapter);

        //注册广播接收器
        LocalBroadcastHelper.register(storageReceiver);
        //不支持运行时权限或已获授权时直接加载，否则请求权限
        if (Build.VERSION.SDK_INT < 23 || (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            // The empty array is passed through to loadFiles, which ignores it.
            new FileLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            // Request code 20 must match the case handled in onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 20);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.resume();
        }
        // The user may grant the permission from system settings while the tip dialog is up; on
        // return, the dialog is dismissed and the list is loaded.
        if(permissionDialog != null && permissionDialog.isShowing()){
            if (Build.VERSION.SDK_INT >= 23
                    && (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                permissionDialog.dismiss();
                new FileLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        LocalBroadcastHelper.unregister(storageReceiver);
        if (player != null) {
            player.destroy();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventTracker.getInstance().trackPage("音频列表界面");
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.back){
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 20:
                //请求被中断时数组为空
                if (permissions.length == 0 || grantResults.length == 0) {
                    break;
                }
                // Only the first entry is checked, since only one permission is requested.
                if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //已授权，加载文件
                    new FileLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                } else {
                    // Keeps a second tip dialog from stacking on one that is already showing.
                    if(permissionDialog==null || !permissionDialog.isShowing()) {
                        StringBuilder messageBuilder= new StringBuilder();
                        // Adds the description for each denied read-storage entry and puts a br
                        // separator after each denied entry except the last. With one denied
                        // permission, the message is just the description.
                        for (int i = 0; i < permissions.length; i++) {
                            if(grantResults[i]==PackageManager.PERMISSION_DENIED){
                                if(permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                    messageBuilder.append(getString(R.string.desc_write_external_storage));
                                }

                                if(i<permissions.length-1){
                                    messageBuilder.append(" <br> ");
                                }
                            }
                        }
                        permissionDialog = new PermissionTipDialog(PlayerListActivity.this);
                        permissionDialog.setDetail(Html.fromHtml(messageBuilder.toString()));
                        permissionDialog.setListener(new PermissionTipDialog.ActionListener() {
                            @Override
                            public void onSettings() {
                            }

                            @Override
                            public void onCancel() {
                                // Cancelling closes the screen, since the list cannot load without
                                // the permission.
                                PlayerListActivity.this.finish();
                            }
                        });

                        //界面已销毁时，不显示弹框
                        if(!destroyed)
                            permissionDialog.show();

                    }
                }
                break;
            default:
                break;
        }
    }

    //收到变更数据的广播，就重新加载
    private BroadcastReceiver storageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions reload the list; the hide-ads action also hides the ad view when the
            // layout has one.
            if (intent.getAction().equals(LocalBroadcastHelper.ACTION_DATA_CHANGED)) {
                new FileLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } else if (intent.getAction().equals(LocalBroadcastHelper.ACTION_HIDE_ADS)) {
                new FileLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                //隐藏广告
                View view = findViewById(R.id.ad);
                if(view!=null){
                    view.setVisibility(View.GONE);
                }

            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret=false;
        //Android手机下的返回键
        if(keyCode== KeyEvent.KEYCODE_BACK  && event.getRepeatCount() == 0) {
            finish();

            ret = true;

        }else{
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }


    //---------------------------------文件加载---------------------------
    private class FileLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return loadFiles((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showFiles((List<File>) o);
        }

        protected List<File> loadFiles(String... params) {

            // listFiles returns null when the directory cannot be listed, and that case gives an
            // empty list.
            File[] files = StoragePaths.getPlayerDir(PlayerListActivity.this).listFiles();
            List<File> fileArrayList = new ArrayList<>();

            if (files != null) {
                for (File file : files) {
                    // Subdirectories are left out; only plain files are listed.
                    if (file.isFile()) {
                        fileArrayList.add(file);
                    }
                }
            }

            //按照最近修改时间排序
            Collections.sort(fileArrayList, new Comparator<File>() {
                @Override
                public int compare(File first, File second) {
                    return compareByLastModified(first, second);
                }

                // Sorts in descending order: a file modified at 2000 comes before one modified at
                // 1000, and equal times keep their order.
                private int compareByLastModified(File f1, File f2) {
                    if (f1.lastModified() > f2.lastModified()) {
                        return -1;
                    } else if (f1.lastModified() == f2.lastModified()) {
                        return 0;
                    } else {
                        return 1;
                    }
                }

            });

            return fileArrayList;
        }

        protected void showFiles(List<File> result) {
            List<File> mFileLinkedList = new ArrayList<>();
            // The adapter gets a copy, not the list built by the sort.
            mFileLinkedList.addAll(result);

            adapter.setFiles(mFileLinkedList);

        }
    }
}
