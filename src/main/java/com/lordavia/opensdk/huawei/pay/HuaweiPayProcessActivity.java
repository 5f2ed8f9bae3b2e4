/*
 * Drives a Huawei in-app purchase as a step screen. onCreate reads the price type, product id,
 * trade number and process method from intent extras and looks up the HUAWEI_PAY service. Direct
 * pay hands straight to that service. Otherwise checkEnvironment verifies IAP readiness, and
 * dispatchProcessMethod chooses between buying, with an owned-subscription check first for
 * subscriptions, and opening subscription management. The sign-in and cashier screens come back
 * through onActivityResult, which either resumes dispatch or maps the purchase return code to a
 * PayResult. Most failure paths end in finishWithToast, which reports to the pay service before
 * closing.
 */
package com.lordavia.opensdk.huawei.pay;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.entity.StartIapActivityReq;
import com.huawei.hms.iap.entity.StartIapActivityResult;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.support.api.client.Status;
import com.lordavia.opensdk.core.pay.PayChannelType;
import com.lordavia.opensdk.core.pay.PayManager;
import com.lordavia.opensdk.core.pay.dto.PayResult;
import com.lordavia.opensdk.core.ui.BaseProcessActivity;

import com.lordavia.classicpiano.cn.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付流程Activity 获取支付订单信息
 */

public class HuaweiPayProcessActivity extends BaseProcessActivity {
    private static final String LOG_TAG ="HWPayProcessActivity";
    // 环境检查请求码
    private static final int REQUEST_RESOLVE_ENV = 1;
    // 支付请求码
    static final int REQUEST_PURCHASE_RESOLUTION = 2;

    // 处理方式
    public static final int PROCESS_METHOD_CREATE_PURCHASE_INTENT = 1;
    /**
     * dispatchProcessMethod acts only on methods 1 and 2; method 3 is handled in onCreate and
     * never reaches dispatch.
     */
    public static final int PROCESS_METHOD_SUBSCRIPTION_EDIT = 2;
    /**
     * Direct pay skips both the environment check and the purchase intent; onCreate passes the
     * product id to HuaweiPayService.startPay instead.
     */
    public static final int PROCESS_METHOD_DIRECT_PAY = 3;


    /**
     * An IapClient.PriceType value that defaults to 0. It decides whether the owned-subscription
     * check runs and which message an owned product gets.
     */
    private int priceType;
    private String productId;
    /**
     * Sent as the developer payload of the purchase intent request.
     */
    private String outTradeNo;
    private int processMethod;
    /**
     * Looked up in onCreate and used by finishWithToast and by the cashier result to report a
     * PayResult.
     */
    private HuaweiPayService payService;

    /**
     * Intent extra keys that onCreate reads; whoever launches this screen sets them.
     */
    public static final String EXTRA_PRICE_TYPE = "EXTRA_PRICE_TYPE";
    public static final String EXTRA_PRODUCT_ID = "EXTRA_PRODUCT_ID";
    public static final String EXTRA_PROCESS_METHOD = "EXTRA_PROCESS_METHOD";
    public static final String EXTRA_OUT_TRADE_NO = "EXTRA_OUT_TRADE_NO";

    /**
     * When isEnvReady succeeds, dispatch starts. On failure, a not-logged-in status that has a
     * resolution opens the sign-in screen under REQUEST_RESOLVE_ENV, and the flow resumes in
     * onActivityResult. A region not supported, any other API status, a failed launch or a non-API
     * error all end with the environment-unavailable message.
     */
    private void checkEnvironment() {
        Task<IsEnvReadyResult> task = Iap.getIapClient(this).isEnvReady();
        task.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                dispatchProcessMethod();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    if (status.getStatusCode() == OrderStatusCode.ORDER_HWID_NOT_LOGIN) {
                        // 华为账号未登录
                        if(status.hasResolution()){
                            try {
                                // The screen stays open while the sign-in screen is shown; its
                                // answer arrives in onActivityResult with REQUEST_RESOLVE_ENV.
                                status.startResolutionForResult(HuaweiPayProcessActivity.this,REQUEST_RESOLVE_ENV);
                            } catch (IntentSender.SendIntentException exp) {
                                finishWithToast(R.string.pay_env_unavailable);
                            }
                        } else {
                            finishWithToast(R.string.pay_env_unavailable);
                        }
                    } else if (status.getStatusCode() == OrderStatusCode.ORDER_ACCOUNT_AREA_NOT_SUPPORTED) {
                        // 该华为帐号所在的地区暂不支持IAP服务
                        finishWithToast(R.string.pay_env_unavailable);
                    } else {
                        // 其他错误
                        Log.e(LOG_TAG, "checkIsSupport error. getStatusCode:"+status.getStatusCode() + ",msg:"+ status.getStatusMessage());
                        finishWithToast(R.string.pay_env_unavailable);
                    }
                } else {
                    finishWithToast(R.string.pay_env_unavailable);
                }
            }
        });
    }

    /**
     * Opens the IAP management screen for the request type set below, then closes this screen in
     * both outcomes. This path reports only through a toast or the opened screen, never through
     * the pay service.
     */
    private void startSubscriptionEdit() {
        StartIapActivityReq req = new StartIapActivityReq();
        req.setType(2);
        Task<StartIapActivityResult> task = Iap.getIapClient(this).startIapActivity(req);
        task.addOnSuccessListener(new OnSuccessListener<StartIapActivityResult>() {
            @Override
            public void onSuccess(StartIapActivityResult result) {
                Log.d(LOG_TAG, " editSubscribe onSuccess");
                // A null result skips opening the management screen, but this screen still
                // finishes.
                if(result!=null){
                    result.startActivity(HuaweiPayProcessActivity.this);
                }
                finish();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(LOG_TAG, "editSubscribe onFailure.", e);
                Toast.makeText(HuaweiPayProcessActivity.this, R.string.edit_subscribe_failed, Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }
    /**
     * 检查会员有效性
     * @param ownedPurchasesResult
     */
    private void checkSubscriptionValid(OwnedPurchasesResult ownedPurchasesResult) {
        // Only the first owned subscription record is inspected. An empty list, or a record whose
        // subIsvalid is false, leads to a new purchase request. A valid record ends with the
        // already-subscribed message.
        if(ownedPurchasesResult.getInAppPurchaseDataList().size()==0){
            // 没有订阅记录，发起购买
            requestPurchaseIntent();
            return;
        }
        try {
            // getBoolean throws JSONException when subIsvalid is missing or not a boolean, which
            // ends in the request-failed message below.
            JSONObject inAppPurchaseData = new JSONObject(ownedPurchasesResult.getInAppPurchaseDataList().get(0));
            boolean isValid=inAppPurchaseData.getBoolean("subIsvalid");
            // 会员到期，重新订阅
            if(!isValid){
                requestPurchaseIntent();
            }else{
                finishWithToast(R.string.already_subscribed);
            }

        } catch (JSONException e) {
            finishWithToast(R.string.pay_request_failed);
        }
    }

    /**
     * Ends the screen with a message, answering a waiting payment with it as a failure.
     */
    private void finishWithToast(
            int message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        // Every caller's message becomes a FAILED result with code 1005, the same code a cashier
        // failure gets in onActivityResult; the message text is the resolved string of the given
        // resource.
        payService.notifyResult(new PayResult(PayResult.PayResultStatus.FAILED, 1005, getString(message)));
        finish();
    }

    /**
     * 调度处理流程
     */
    private void dispatchProcessMethod() {
        // Reached both from a successful environment check and from a successful sign-in
        // resolution, so it can run again after the activity returns from another screen.
        if(processMethod==PROCESS_METHOD_CREATE_PURCHASE_INTENT){
            // For subscriptions, the owned subscriptions are queried first and
            // checkSubscriptionValid decides whether to buy; a failed query ends through
            // onQueryOwnedFailed. Other price types go straight to the purchase request.
            if(priceType==IapClient.PriceType.IN_APP_SUBSCRIPTION){
                OwnedPurchasesReq subscriptionRequest = new OwnedPurchasesReq();
                subscriptionRequest.setPriceType(IapClient.PriceType.IN_APP_SUBSCRIPTION);
                Task<OwnedPurchasesResult> task = Iap.getIapClient(this).obtainOwnedPurchases(subscriptionRequest);
                task.addOnSuccessListener(this::checkSubscriptionValid)
                        .addOnFailureListener(this::onQueryOwnedFailed);
            }else{
                requestPurchaseIntent();
            }
        }else if(processMethod==PROCESS_METHOD_SUBSCRIPTION_EDIT){
            startSubscriptionEdit();
        }
    }

    /**
     * 请求订单信息
     */
    private void requestPurchaseIntent() {
        // The request carries the product id, the price type and outTradeNo as developer payload.
        // A result with a resolution opens the cashier under REQUEST_PURCHASE_RESOLUTION. A
        // missing resolution, a launch error or a failed task all end with the request-failed
        // message.
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        req.setPriceType(priceType);
        req.setDeveloperPayload(outTradeNo);
        Task<PurchaseIntentResult> task = Iap.getIapClient(this).createPurchaseIntent(req);
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                // 获取订单信息成功
                Status status = result.getStatus();
                if (status.hasResolution()) {
                    try {
                        // startResolutionForResult拉起IAP收银台页面
                        status.startResolutionForResult(HuaweiPayProcessActivity.this, REQUEST_PURCHASE_RESOLUTION);
                    } catch (IntentSender.SendIntentException exp) {
                        Log.e(LOG_TAG,"requestPay startResolutionForResult error.",exp);
                        finishWithToast(R.string.pay_request_failed);
                    }
                } else {
                    finishWithToast(R.string.pay_request_failed);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // IapApiException is separated only so its return code and status can be logged;
                // the outcome is the same request-failed finish either way.
                if (e instanceof IapApiException) {
                    // 遇到错误
                    IapApiException iapApiException = (IapApiException) e;
                    Status status = iapApiException.getStatus();
                    int returnCode = iapApiException.getStatusCode();
                    Log.e(LOG_TAG, "requestPay onFailure. returnCode:" + returnCode + "  status:" + status, e);
                } else {
                    Log.e(LOG_TAG, "requestPay onFailure. ", e);
                }
                finishWithToast(R.string.pay_request_failed);
            }
        });
    }

    private void verifyOwnedPurchases() {
        OwnedPurchasesReq req = new OwnedPurchasesReq();

        Task<OwnedPurchasesResult> task = Iap.getIapClient(this).obtainOwnedPurchases(req);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                // 获取支付状态成功
                if (result != null && result.getInAppPurchaseDataList() != null) {
                    for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                        String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                        String inAppPurchaseDataSignature = result.getInAppSignature().get(i);
                        try {
                            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
                            inAppPurchaseDataBean.getPurchaseState();
                            inAppPurchaseDataBean.isSubValid();
                        } catch (JSONException e) {

                        }
                    }
                }
            }

        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    int returnCode = apiException.getStatusCode();
                }
            }
        });
    }

    /**
     * 处理环境检查和收银台页面的返回结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the sign-in screen, a success code reruns dispatch from the start; any other code,
        // including one parsed from a null intent, ends with the unavailable message.
        if(requestCode==REQUEST_RESOLVE_ENV){
            int returnCode = IapClientHelper.parseRespCodeFromIntent(data);
            if(returnCode== OrderStatusCode.ORDER_STATE_SUCCESS){
                dispatchProcessMethod();
            }else{
                finishWithToast(R.string.pay_env_unavailable);
            }
        }else if (requestCode == REQUEST_PURCHASE_RESOLUTION) {
            // 支付返回结果
            PayResult res;
            // The parsed return code decides the result; the log line records it together with the
            // error message before the switch.
            PurchaseResultInfo purchaseResultInfo=Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data);
            Log.i(LOG_TAG,"onActivityResult purchaseResultInfo:"+purchaseResultInfo.getReturnCode()+",getErrMsg:"+purchaseResultInfo.getErrMsg());
            // The owned-product case ends through finishWithToast, with a subscription- or
            // product-specific message, and returns early so the notifyResult below does not run
            // as well. Cancel gives FAILED 1002, failure gives FAILED 1005, 0 gives SUCCESS, and
            // any other code gives FAILED 1001.
            switch (purchaseResultInfo.getReturnCode()) {

                case OrderStatusCode.ORDER_PRODUCT_OWNED:
                    if(priceType==IapClient.PriceType.IN_APP_SUBSCRIPTION){
                        finishWithToast(R.string.already_subscribed);
                    }else{
                        finishWithToast(R.string.product_owned);
                    }
                    finish();
                    return;
                case OrderStatusCode.ORDER_STATE_CANCEL:
                    res=new PayResult(PayResult.PayResultStatus.FAILED,1002,"支付被取消");
                    break;
                case OrderStatusCode.ORDER_STATE_FAILED:
                    res=new PayResult(PayResult.PayResultStatus.FAILED,1005,"支付失败");
                    break;
                case 0:
                    // The purchase data and its signature are passed on unparsed, so the receiver
                    // of the PayResult gets the raw pair.
                    String inAppPurchaseData = purchaseResultInfo.getInAppPurchaseData();
                    String inAppDataSignature = purchaseResultInfo.getInAppDataSignature();
                    res=new PayResult(PayResult.PayResultStatus.SUCCESS);
                    res.setMessage("支付成功");
                    res.setPurchaseData(inAppPurchaseData);
                    res.setSignature(inAppDataSignature);
                    // Only the success branch sets the pay manager's paid flag, and it does so
                    // before the result is sent.
                    PayManager.getInstance().setPaid(true);
                    break;
                default:
                    res=new PayResult(PayResult.PayResultStatus.FAILED,1001,"未知");
            }
            // Cancel, failure, success and unknown codes all reach this single notification, and
            // then the screen closes.
            payService.notifyResult(res);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extras, the price type is 0, the product id and trade number are null, and the
        // process method is create-purchase-intent.
        priceType=getIntent().getIntExtra(EXTRA_PRICE_TYPE,0);
        productId=getIntent().getStringExtra(EXTRA_PRODUCT_ID);
        outTradeNo=getIntent().getStringExtra(EXTRA_OUT_TRADE_NO);
        processMethod=getIntent().getIntExtra(EXTRA_PROCESS_METHOD,PROCESS_METHOD_CREATE_PURCHASE_INTENT);
        // The cast requires the HUAWEI_PAY entry to be a HuaweiPayService; any other type throws
        // ClassCastException here, before any flow starts.
        payService= (HuaweiPayService) ((PayManager)PayManager.getInstance()).getPayService(PayChannelType.PayChannel.HUAWEI_PAY);
        // Direct pay gives the service this activity as its host and runs no environment check;
        // any other method, including an unknown value, starts the check.
        if(processMethod==PROCESS_METHOD_DIRECT_PAY){
            payService.startPay(this, productId);
        }else{
            checkEnvironment();
        }
    }

    /**
     * Used as the failure listener of the owned-subscription query; every query failure ends with
     * the request-failed message.
     */
    private void onQueryOwnedFailed(Exception e) {
        finishWithToast(R.string.pay_request_failed);
    }

}
