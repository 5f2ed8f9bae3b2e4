/*
 * Account security screen whose only action is logging out, and the logout row is hidden when
 * UserManager has no current user. A tap on it goes through two confirmation dialogs before
 * logout() sends the request. On server code 0 the local user is cleared and the screen closes.
 * Other codes and errors keep the user and show a failure toast. The loading overlay covers the
 * request and is hidden again in both onNext and onError.
 */
package com.lordavia.commonui.account.act;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.UserManager;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.R;
import com.lordavia.commonui.dialog.DefaultDialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class UserSecurityActivity extends CommonBaseActivity implements View.OnClickListener {

    /**
     * Overlay shown for the duration of the logout request.
     */
    private View loadingView;

    /**
     * 退出登录
     */
    private void logout() {
        loadingView.setVisibility(View.VISIBLE);
        UserManager.getInstance().requestLogout().subscribe(new Observer<ResponseResult<String>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseResult<String> s) {
                // Only code 0 clears the stored user. clearUser runs before finish, so the cleared
                // state is already in place when the screen closes.
                if (s.getCode() == 0) {
                    UserManager.getInstance().clearUser();
                    Toast.makeText(UserSecurityActivity.this, R.string.aui_logout_success, Toast.LENGTH_LONG).show();
                    UserSecurityActivity.this.finish();
                } else {
                    Toast.makeText(UserSecurityActivity.this, R.string.aui_logout_fail, Toast.LENGTH_LONG).show();
                }
                // Runs on both branches, after finish in the success case, so the overlay is also
                // hidden when the server refuses the logout.
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                loadingView.setVisibility(View.GONE);
                Toast.makeText(UserSecurityActivity.this, R.string.aui_logout_fail, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void initViews() {
        findViewById(R.id.aui_usersecurity_back).setOnClickListener(this);
        View logoutView = findViewById(R.id.aui_account_logout);
        logoutView.setOnClickListener(this);
        // Checked once at creation, so the logout row can only be reached when UserManager
        // reported a user at that moment.
        if(UserManager.getInstance().getUser() == null){
            logoutView.setVisibility(View.GONE);
        }
        // Looked up here because logout() shows and hides it.
        loadingView = findViewById(R.id.aui_activity_loading_view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aui_account_activity_usersecurity);
        setTitleResource(R.string.aui_set_security);
        initViews();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.aui_usersecurity_back) {
            finish();
        } else if (v.getId() == R.id.aui_account_logout) {
            // Logout takes two dialogs. The DefaultDialog's confirm callback opens an AlertDialog,
            // and only that dialog's positive button calls logout().
            Dialog dialog = new DefaultDialog(this, getResources().getString(R.string.aui_exit_currentaccount),
                    new DefaultDialog.ButtonListener() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onConfirm() {
                            // Each text is coloured by wrapping it in an HTML font tag passed
                            // through Html.fromHtml, not through the dialog style.
                            new AlertDialog.Builder(UserSecurityActivity.this, R.style.aui_UserSecurity_dialog_AlertDialogCustom)
                                    .setTitle(Html.fromHtml("<font color=\"#E62121\">"+getString(R.string.aui_exit_title)+"</font>"))
                                    .setMessage(Html.fromHtml("<font color=\"#696868\">"+getString(R.string.aui_exit_hintext)+"</font>"))
                                    .setIcon(R.drawable.aui_usersecurity_image_dialogexit)
                                    .setPositiveButton(Html.fromHtml("<font color=\"#056de8\">"+getString(R.string.aui_exit_sure)+"</font>"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            logout();
                                        }
                                    })
                                    .setNegativeButton(Html.fromHtml("<font color=\"#696868\">"+getString(R.string.aui_flush_memory_cancel)+"</font>"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                        }
                                    })
                                    .create()
                                    .show();
                        }
                    });
            // Touching outside the first dialog cancels it, so logout is not reached that way.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }
}
