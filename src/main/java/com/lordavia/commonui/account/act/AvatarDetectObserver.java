/*
 * Receives the result of the content check that UserInfoActivity runs on a cropped avatar, and
 * writes the verdict into that activity's package-private fields. onNext decides approval from the
 * response's error code and predicts list, then dismisses the progress dialog. On approval it
 * reads the crop file at host.cropOutputUri again, shows it, creates an object key and hands off
 * to uploadHeadToCloud. onError rejects the avatar and shows a failure toast.
 */
package com.lordavia.commonui.account.act;

import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.lordavia.commonapi.UserManager;
import com.lordavia.commonapi.entiy.ToutiaoResponse;
import com.lordavia.commonapi.util.Logger;
import com.lordavia.commonapi.util.PreferenceUtil;
import com.lordavia.commonui.AppResources;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.io.InputStream;

class AvatarDetectObserver implements Observer<ToutiaoResponse> {
    /**
     * Activity whose fields this observer reads and writes; startCrop must already have set
     * cropOutputUri.
     */
    final UserInfoActivity host;

    AvatarDetectObserver(UserInfoActivity activity) {
        this.host = activity;
    }

    @Override
    public void onError(Throwable e) {
        Log.d("ToutiaoResponse e", String.valueOf(e));
        host.avatarApproved = false;
        host.dismissProgress();
        Toast.makeText(host, AppResources.StringRes.head_check_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onComplete() {}

    @Override
    public void onSubscribe(Disposable d) {}

    @Override
    public void onNext(ToutiaoResponse toutiaoResponse) {
        Log.d("ToutiaoResponse", "getPredicts:" + toutiaoResponse.getPredicts());
        Log.d("ToutiaoResponse", "getError:" + toutiaoResponse.getError());
        Log.d("ToutiaoResponse", "getMessage:" + toutiaoResponse.getMessage());

        // Error code 2 overwrites the stored preference with an empty string; since 2 is not 0,
        // the avatar is still rejected by the else branch below.
        if (toutiaoResponse.getError() == 2) {
            PreferenceUtil.getInstance().putString("KEY_TOUTIAO_TOKEN_ESPIRESAt", "");
            Logger.log("ToutiaoResponse", "Token异常,重新请求");
        }
        // Approval starts true and survives only when the error code is 0 and no predict is a hit.
        // For example, two predicts where the second is a hit end false, and one toast appears for
        // each hit.
        host.avatarApproved = true;
        if (toutiaoResponse.getError() == 0) {
            for (int position = 0; position < toutiaoResponse.getPredicts().size(); position++) {
                if (((ToutiaoResponse.predicts) toutiaoResponse.getPredicts().get(position)).isHit()) {
                    Log.d("ToutiaoResponse", "头像审核不通过");
                    host.avatarApproved = false;
                    Toast.makeText(host, AppResources.StringRes.content_violation, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Log.d("ToutiaoResponse", "头像检测结果返回错误");
            host.avatarApproved = false;
            Toast.makeText(host, AppResources.StringRes.head_check_failed, Toast.LENGTH_LONG).show();
        }
        Logger.debug("ToutiaoResponse detection:" + host.avatarApproved);
        host.dismissProgress();
        // Only an approved avatar is decoded, shown and uploaded, and try-with-resources closes
        // the stream. uploadHeadToCloud relies on localHeadPath and uploadedHeadKey being set
        // before it is called.
        if (host.avatarApproved) {
            try (InputStream croppedImage = host.getContentResolver().openInputStream(host.cropOutputUri)) {
                Log.d("ToutiaoResponse", "头像审核通过");

                host.localHeadPath = host.cropOutputUri.getPath();
                host.avatarBitmap = BitmapFactory.decodeStream(croppedImage);

                host.headImageView.setImageBitmap(host.avatarBitmap);
                host.uploadedHeadKey = UserManager.getInstance().generateObjectName(".jpeg");

                host.uploadHeadToCloud(host.currentUser);
            } catch (IOException e) {
                host.dismissProgress();
                Logger.logError("裁剪图片出错。", e);
                Toast.makeText(host, AppResources.StringRes.head_check_failed, Toast.LENGTH_LONG).show();
            }
        }
    }
}
