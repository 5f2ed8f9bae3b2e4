/*
 * Bottom-sheet dialog shown on exit. It either asks for a rating or, once the user has rated or
 * rating prompts are disabled, offers a single exit button with an ad. The choice depends on
 * "KEY_IS_COMMENTED", which MarketHelper.rateApp sets, so going to rate from here switches later
 * dialogs to the ad layout. The exit buttons dismiss the dialog and finish the host activity, and
 * onStart pins the window to the bottom at full width.
 */
package com.lordavia.common.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lordavia.ads.core.AdViewService;
import com.lordavia.ads.core.analytics.EventTracker;
import com.lordavia.classicpiano.cn.R;
import com.lordavia.common.MyApp;
import com.lordavia.common.ad2.AdViewManager;
import com.lordavia.common.rate.MarketHelper;
import com.lordavia.panotron.storage.AppSession;

/**
 * 退出提示Dialog
 */
public class ExitDialogFragment extends DialogFragment {
    LinearLayout adContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bottom_exit, container, false);
        Button btnSure = view.findViewById(R.id.btn_sure);
        Button btnCancel = view.findViewById(R.id.btn_cancel);

        adContainer = view.findViewById(R.id.lvAds);
        SharedPreferences preferences = getActivity().getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);
        boolean isCommented = preferences.getBoolean("KEY_IS_COMMENTED", false);
        // In this branch the confirm button is hidden and the cancel button is relabelled to serve
        // as the exit button.
        if (isCommented || MyApp.isRatePromptDisabled()) {
            btnSure.setVisibility(View.GONE);
            btnCancel.setText(R.string.sure_exit_app);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    getActivity().finish();
                }
            });

            view.findViewById(R.id.rate_prompt_layout).setVisibility(View.GONE);

            // The ad can arrive in two ways: as a view returned here straight away, or later
            // through onAdLoaded. Either path adds it to the container and makes the container
            // visible. A null return with no later callback leaves the container as the layout
            // defines it.
            View adView = AdViewManager.getInstance().getAdView(AdViewManager.exitAd, new AdViewService.AdViewCallback() {
                @Override
                public boolean onAdLoaded(View adView) {
                    // Returning false tells the ad service the view was not placed, because the
                    // fragment had already been dismissed or detached.
                    boolean isAdd = false;
                    if (isAdded() && !isDetached()) {
                        adContainer.addView(adView);
                        adContainer.setVisibility(View.VISIBLE);
                        isAdd = true;
                    }
                    return isAdd;
                }

                @Override
                public void onAdFailed() {

                }
            });
            if (adView != null) {
                adContainer.setVisibility(View.VISIBLE);
                adContainer.addView(adView);
            }
        } else {
            btnSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MarketHelper.rateApp(getActivity());
                    EventTracker.getInstance().trackEvent("点击", "去评论-退出", "");
                    // Rating only dismisses the dialog and leaves the activity running, so the
                    // user comes back to the app after visiting the store.
                    dismiss();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Notifies the session of the exit before the activity finishes.
                    AppSession.getInstance().onExit();
                    dismiss();
                    getActivity().finish();
                }
            });
            // The rating branch requests no ad; the container is hidden.
            adContainer.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is embedded instead of shown as a dialog, so window
        // sizing is skipped then.
        if (dialog != null)
        {
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

    }

    @Override
    public int getTheme() {
        return R.style.ActionSheetDialogStyle;
    }
}
