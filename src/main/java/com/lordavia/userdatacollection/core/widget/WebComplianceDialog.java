/*
 * Shows a compliance dialog that combines optional text rows, a WebView loading the page given by
 * the agreement URL provider, and an agreement checkbox. The Builder setters store strings and
 * listeners. create inflates dialog_web_compliance, fills only the rows that were set, configures
 * the WebView and starts its load, then wires the buttons. The confirm button runs its listener
 * and dismisses only when the checkbox is ticked; otherwise it shows a toast.
 * LocalFileAssetHandler separately serves a requested path from the file system, with a MIME type
 * taken from the file extension.
 */
package com.lordavia.userdatacollection.core.widget;

import policy.AgreementUrlProvider;
import userdata.R;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.webkit.WebViewAssetLoader;

import com.lordavia.userdatacollection.core.impl.AgreementUrlProviderImpl;

import java.io.FileInputStream;

/**
 * 展示联网合规的dialog
 */

public class WebComplianceDialog {

    public static class Builder {
        private Context context;
        private AlertDialog.Builder alertBuilder;
        /**
         * Assigned only at the end of create. The confirm handler reads it on click, which can
         * only happen after create has returned, so by then it is set.
         */
        private AppCompatCheckBox checkBox;
        private String firstText, message;
        private String firstLabel, secondText;
        private String secondLabel;
        private String extraText;
        private String footerText;
        private String negativeText;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * The constructor creates it with the default implementation; its getComplianceUrl gives
         * the page that configureWebView loads.
         */
        private AgreementUrlProvider urlProvider;

        public Builder(Context context) {
            this.context = context;
            alertBuilder = new AlertDialog.Builder(context);
            urlProvider = new AgreementUrlProviderImpl();
        }

        /**
         * 配置webview是必须的功能
         */
        @SuppressLint("SetJavaScriptEnabled")
        private void configureWebView(final WebView webView) {
            WebSettings settings = webView.getSettings();
            //支持使用Javascript
            settings.setJavaScriptEnabled(true);
            //支持缓存，默认
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            // DOM storage is enabled so that a page using localStorage or sessionStorage can run
            // inside the dialog.
            settings.setDomStorageEnabled(true);

            //设置默认编码
            settings.setDefaultTextEncodingName("UTF-8");

            //设置是否可以进行缩放
            settings.setBuiltInZoomControls(false);

            //设置自适应屏幕，两者合用
            settings.setUseWideViewPort(true);
            // Used together with the wide viewport, this zooms the page out so its full width fits
            // the view.
            settings.setLoadWithOverviewMode(true);
            //禁止缩放
            settings.setSupportZoom(false);
            //在不支持缩放的情况下，设置html显示缩放，与view无直接关系
            settings.setTextZoom(80);


            //设置不启用 Plugin 功能
            settings.setPluginState(WebSettings.PluginState.OFF);

            //是否加载图片资源
            settings.setLoadsImagesAutomatically(true);


            settings.setAllowFileAccess(true);
            settings.setAllowContentAccess(true);
            //针对 MI PAD 4，设置了UA
            String ua = settings.getUserAgentString();
            // Only when the default user agent contains this device marker is it replaced with the
            // fixed string; every other device keeps its default user agent.
            if (ua.contains("MI PAD 4")) {
                ua = "Mozilla/5.0 (Linux; Android 8.1.0; MI PAD 4 Build/OPM1.171019.019; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/71.0.3578.99 Mobile Safari/537.36";
                settings.setUserAgentString(ua);
            }
            // The progress override only defers to the superclass. Console messages from the page
            // are logged at error level under the tag "webview" and then passed on.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                }

                @Override
                public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                    Log.e("webview", message);
                    super.onConsoleMessage(message, lineNumber, sourceID);
                }
            });
            // 删除系统隐藏接口
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibilityTraversal");
            webView.removeJavascriptInterface("accessibility");
            // Loading starts here, while create is still building the dialog, so the page can
            // begin loading before show is called.
            webView.loadUrl(urlProvider.getComplianceUrl(context));
        }

        @SuppressLint("InflateParams")
        public AlertDialog create() {
            final View layout = View.inflate(context, R.layout.dialog_web_compliance, null);
            // Fields left null keep the layout's default text. The first, second, extra and
            // footer rows keep their layout visibility unless their text is set; a row's label
            // goes before its text.
            if (message != null) {
                TextView messageTv = layout.findViewById(R.id.tv_message);
                messageTv.setText(message);
            }
            if (firstText != null) {
                TextView firstTv = layout.findViewById(R.id.tv_first);
                firstTv.setText(firstLabel != null ? firstLabel + firstText : firstText);
                firstTv.setVisibility(View.VISIBLE);
            }
            if (secondText != null) {
                TextView secondTv = layout.findViewById(R.id.tv_second);
                secondTv.setText(secondLabel != null ? secondLabel + secondText : secondText);
                secondTv.setVisibility(View.VISIBLE);
            }
            if (extraText != null) {
                TextView extraTv = layout.findViewById(R.id.tv_extra);
                extraTv.setText(extraText);
                extraTv.setVisibility(View.VISIBLE);
            }
            if (footerText != null) {
                TextView footerTv = layout.findViewById(R.id.tv_footer);
                footerTv.setText(footerText);
                footerTv.setVisibility(View.VISIBLE);
            }
            WebView webView = layout.findViewById(R.id.web_view);
            configureWebView(webView);
            // Built before the buttons are wired so that the click handlers can capture the dialog
            // and pass it to the listeners.
            final AlertDialog dialog = alertBuilder.setView(layout).create();
            Button okBtn = layout.findViewById(R.id.btn_ok);
            if (positiveText != null) {
                okBtn.setText(positiveText);
            }
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tick is checked on every click, so a user who unticks the box after
                    // ticking it is blocked again.
                    if (checkBox.isChecked()) {
                        if (positiveListener != null) {
                            positiveListener.onClick(dialog, R.id.btn_ok);
                        }
                        dialog.dismiss();
                    } else {
                        // The dialog stays open here, and the positive listener does not run until
                        // the box is ticked.
                        Toast.makeText(context, R.string.tip_check_agreement, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            Button cancelBtn = layout.findViewById(R.id.btn_cancel);
            if (negativeText != null) {
                cancelBtn.setText(negativeText);
            }
            // Unlike confirm, cancel never dismisses the dialog. The negative listener has to
            // dismiss it; with no listener set, the button does nothing.
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, R.id.btn_cancel);
                    }
                }
            });
            // Assigned last, after the confirm handler is already attached; the handler only reads
            // the field when clicked.
            checkBox = layout.findViewById(R.id.cb_agree);
            return dialog;
        }

        /**
         * Zero ids leave earlier values in place. A label without text is not shown, because
         * create checks only the text; label "Name: " with text "App" displays "Name: App".
         */
        public Builder setFirstText(int labelId, int textId) {
            if (labelId != 0) {
                firstLabel = context.getString(labelId);
            }
            if (textId != 0) {
                firstText = context.getString(textId);
            }
            return this;
        }

        public Builder setFirstText(String label, String text) {
            firstLabel = label;
            firstText = text;
            return this;
        }

        public Builder setSecondText(int labelId, int textId) {
            if (labelId != 0) {
                secondLabel = context.getString(labelId);
            }
            if (textId != 0) {
                secondText = context.getString(textId);
            }
            return this;
        }

        public Builder setSecondText(String label, String text) {
            secondLabel = label;
            secondText = text;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            if (textId != 0) {
                negativeText = context.getString(textId);
            }
            negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            if (textId != 0) {
                positiveText = context.getString(textId);
            }
            positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        private DialogInterface.OnClickListener positiveListener;
        private String positiveText;

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        /**
         * Unlike the other id setters, this one has no zero check. The id must name an existing
         * string resource, since it is resolved right away.
         */
        public Builder setFooterText(int footerId) {
            footerText = context.getString(footerId);
            return this;
        }

        public Builder setFooterText(String label) {
            footerText = label;
            return this;
        }

        public Builder setCancelable(boolean flag) {
            alertBuilder.setCancelable(flag);
            return this;
        }

        public Builder setExtraText(int textId) {
            if (textId != 0) {
                extraText = context.getString(textId);
            }
            return this;
        }

        public Builder setExtraText(String text) {
            extraText = text;
            return this;
        }

        public Builder setMessage(int messageId) {
            if (messageId != 0) {
                message = context.getString(messageId);
            }
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }
    }

    /**
     * 仅用于加载本地Html
     */
    public static class LocalFileAssetHandler implements WebViewAssetLoader.PathHandler {
        @Nullable
        @Override
        public WebResourceResponse handle(@NonNull String content) {
            // get file extension
            String extension = MimeTypeMap.getFileExtensionFromUrl(content);

            // get MimeType from file extension
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            // open fileInputStream, etc.
            try {
                // The path that WebViewAssetLoader hands in, the part after the prefix the handler
                // was registered for, is opened directly as a file path.
                return new WebResourceResponse(mimeType,
                        "UTF-8",
                        new FileInputStream(content)
                );
            } catch (Exception e) {
                // Any failure, such as a missing file, returns null, which tells
                // WebViewAssetLoader that this handler did not handle the request.
                return null;
            }
        }
    }
}
