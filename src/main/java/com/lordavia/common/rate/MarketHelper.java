/*
 * Opens Google Play pages to rate this app, show another app or list the publisher's apps. It
 * prefers the store app and falls back to the web site. Before opening the page, rateApp also
 * stores "KEY_IS_COMMENTED" in "PRE_DEFAULT", which the exit dialog reads to stop asking for
 * ratings.
 */
package com.lordavia.common.rate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.lordavia.classicpiano.cn.R;
import com.lordavia.common.RateEvents;

import java.util.List;

public class MarketHelper {
    /**
     * 打开应用市场
     */
    private static void openMarketDetails(Context ctx, String source, String appId) {
        String url = "market://details?id=" + appId;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        if (intent.resolveActivity(ctx.getPackageManager()) != null) {
            ctx.startActivity(intent);
        } else {
            url = "https://play.google.com/store/apps/details?id=" + appId;
            openWebPage(ctx, url); // 网页浏览市场
        }
    }

    private static void openStoreLink(Context ctx, String source, String appIdOrName) {
        String url = source + appIdOrName;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        // Lists every handler of the market link and looks for the Play Store package. When it is
        // found, the intent is pinned to it so that another store or a chooser can't take the
        // link.
        List<ResolveInfo> list = ctx.getPackageManager().queryIntentActivities(intent, 0);

        boolean hasAppStore = false;
        for (int i = 0; i < list.size(); i++) {
            ActivityInfo activityInfo = list.get(i).activityInfo;
            if (activityInfo.packageName.equals("com.android.vending")) {
                hasAppStore = true;
                break;
            }
        }
        if (hasAppStore) {
            intent.setPackage("com.android.vending"); //指定应用市场
            ctx.startActivity(intent);
        } else {
            // The web fallback keeps the same kind of page: a source containing "search" leads to
            // the publisher search, anything else to the app details page.
            if (source.contains("search"))
                url = "https://play.google.com/store/search?q=pub:" + appIdOrName;
            else
                url = "https://play.google.com/store/apps/details?id=" + appIdOrName;
            openWebPage(ctx, url); // 网页浏览市场
        }
    }

    /**
     * A device with no browser tells the user instead of crashing.
     */
    private static void openWebPage(Context ctx, String url) {
        try {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ctx, R.string.no_app_to_open, Toast.LENGTH_SHORT).show();
        }
    }

    public static void rateApp(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Stored before the store opens, so the flag is set even if the user backs out without
        // rating.
        editor.putBoolean("KEY_IS_COMMENTED", true);
        editor.apply();
        RateEvents.onGoToRate();

        openMarketDetails(context, "market://details?id=", context.getPackageName());
    }

    public static void openAppPage(Context context, String appId) {
        openStoreLink(context, "market://details?id=", appId); //打开应用
    }

    public static void openDeveloperPage(Context context) {
        openStoreLink(context, "market://search?q=pub:", "ExampleStudio"); //打开开发者
    }
}
