/*
 * Carries out the Alipay payment that ALiPayService launched and reports the outcome through that
 * service's notifyResult. onCreate looks up the ALI_PAY service and reads the pay info. An order
 * extra runs PayTask.payV2 on a background thread, and its result map comes back through
 * PayResultHandler. A sign extra opens the Alipay app by URI and reports success three seconds
 * after it returns. With neither extra present the payment fails with 1009 at once, and every path
 * ends with finish.
 */
package com.lordavia.opensdk.ali;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lordavia.classicpiano.cn.R;
import com.lordavia.opensdk.core.pay.PayChannelType;
import com.lordavia.opensdk.core.pay.PayManager;
import com.lordavia.opensdk.core.pay.dto.PayResult;
import com.lordavia.opensdk.core.ui.BaseProcessActivity;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**发起支付包支付
 */
public class AliPayProcessActivity extends BaseProcessActivity {
    private static final String TAG = "AliPayProcessActivity";
    public static final String ORDER_INFO_EXTRA="EXTRA_ORDER_INFO";
    public static final String SIGN_INFO_EXTRA="EXTRA_SIGN_INFO";
    private static final int PAY_WHAT = 1;
    private String payInfo;
    private PayResultHandler handler;
    private ALiPayService payService ;
    private void showErrorAndFinish() {
        Toast.makeText(this, R.string.pay_error, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on its own thread; its result map is
     * posted to the handler, which was created on the main thread in onCreate and is the only
     * place that touches the activity and service.
     */
    private void payOrder() {
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask aliPay = new PayTask(AliPayProcessActivity.this);
                Map<String, String> payResult = aliPay.payV2(payInfo, false);
                Message msg = handler.obtainMessage(PAY_WHAT);
                msg.obj = payResult;
                msg.sendToTarget();

            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    /**
     * The sign_params value is the pay info URL-encoded as UTF-8, and 256 is the request code
     * onActivityResult matches. If encoding fails or no app handles the URI, the activity sends a
     * 1005 failure carrying payInfo and finishes.
     */
    private void launchAlipayScheme(){
        try {
            String alipayParams = "alipays://platformapi/startapp?appId=60000157&appClearTop=false&startMultApp=YES&sign_params=" +
                    URLEncoder.encode(new String(payInfo.getBytes(), StandardCharsets.UTF_8),"UTF-8");
            Intent intent =new Intent(Intent.ACTION_VIEW, Uri.parse(alipayParams));
            startActivityForResult(intent,256);
        } catch (UnsupportedEncodingException | ActivityNotFoundException e) {
            e.printStackTrace();
            PayResult payResult= new PayResult(PayResult.PayResultStatus.FAILED,1005,payInfo);
            payService.notifyResult(payResult);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not read here; request codes other than 256 go to the
        // superclass.
        if(requestCode==256){
            //无法得知真实支付结果，延迟后按成功处理
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PayResult payResult= new PayResult(PayResult.PayResultStatus.SUCCESS,1000,payInfo);
                    payService.notifyResult(payResult);
                    finish();
                }
            },3000);

        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must resolve to the same ALiPayService whose start method stored the callback, or the
        // result reaches no caller.
        payService = (ALiPayService) ((PayManager)(PayManager.getInstance())).getPayService(PayChannelType.PayChannel.ALI_PAY);
        handler= new PayResultHandler(this);
        // Order info takes precedence: when both extras are present only ORDER_INFO_EXTRA is used,
        // and payInfo keeps the chosen value for the result messages.
        if ((payInfo=getIntent().getStringExtra(ORDER_INFO_EXTRA))!=null){
            payOrder();
            return;
        }
        if ((payInfo=getIntent().getStringExtra(SIGN_INFO_EXTRA))!=null){
            launchAlipayScheme();
            return;
        }
        // Neither an order nor a signing: nothing to pay.
        payService.notifyResult(new PayResult(PayResult.PayResultStatus.FAILED, 1009, null));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    /**
     * Weak reference for the same reason as in the login activity; results arriving after the
     * activity is destroyed are dropped and no notifyResult is sent.
     */
    private static class PayResultHandler extends Handler {
        private final WeakReference<AliPayProcessActivity> activityRef;
        @Override
        public void handleMessage(Message message) {
            AliPayProcessActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed()) {
                switch (message.what) {
                    case PAY_WHAT:
                        @SuppressWarnings("unchecked")
                        AliPayResult payResult = new AliPayResult(
                                (Map<String, String>) message.obj);
                        String resultInfo = payResult.getResult();
                        String resultStatus = payResult.getResultStatus();

                        // resultStatus 为9000 代表支付成功
                        PayResult result;
                        // Any other status, including a missing one, becomes FAILED with code
                        // 1005, and the result text is passed along as the message in both cases.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            result = new PayResult(PayResult.PayResultStatus.SUCCESS, 1000, resultInfo);
                        } else {
                            result = new PayResult(PayResult.PayResultStatus.FAILED, 1005, resultInfo);
                        }
                        activity.payService.notifyResult(result);
                        activity.finish();
                        break;
                }
            }
        }

        private PayResultHandler(AliPayProcessActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
    }

}
