/*
 * Shows the VIP purchase page. It picks a layout from the configured comparison style and loads
 * the price list, merging in any unexpired cached discount and, on the Huawei channel, prices
 * formatted by the store. The user picks a price and pays through PayManager. Loaded prices go
 * through setPriceList into vipPriceList and the adapter; a selection goes to showSelectedPrice,
 * and startPurchase reads the adapter's current selection. The fields discount, promotionPrice,
 * showDiscount, vipPriceList and countDownTimer tie together price loading, the promotion
 * countdown and the shutdown of the discount after payment. User info, the FAQ list and
 * subscription management, including a two-step Alipay unsign, share one click handler.
 */
package com.lordavia.commonui.vip.act;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.Gson;
import com.lordavia.analyze.AnalyzeManager;
import com.lordavia.commonapi.UserManager;
import com.lordavia.commonapi.entiy.Discount;
import com.lordavia.commonapi.entiy.Good;
import com.lordavia.commonapi.entiy.QuestionBean;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonapi.entiy.VipPrice;
import com.lordavia.commonapi.entiy.VipProducts;
import com.lordavia.commonapi.util.BroadcastUtil;
import com.lordavia.commonapi.util.FileUtils;
import com.lordavia.commonapi.util.Logger;
import com.lordavia.commonapi.util.PreferenceUtil;
import com.lordavia.commonui.ClientServiceHelper;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.LordaviaWebViewActivity;
import com.lordavia.commonui.R;
import com.lordavia.commonui.VipConfigManager;
import com.lordavia.commonui.dialog.DefaultDialog;
import com.lordavia.commonui.feedback.MoreQuestionActivity;
import com.lordavia.commonui.feedback.NewFeedBackActivity;
import com.lordavia.commonui.feedback.adapter.MoreQuestionsAdapter;
import com.lordavia.commonui.util.HeadImageUtils;
import com.lordavia.commonui.util.DateFormatter;
import com.lordavia.panotron.utils.MyLinearLayoutManager;
import com.lordavia.commonui.vip.adapter.VipPriceAdapter;
import com.lordavia.opensdk.core.pay.PayChannelType.PayChannel;
import com.lordavia.opensdk.core.pay.PayManager;
import com.lordavia.opensdk.core.pay.PayQueryHelper;
import com.lordavia.opensdk.core.pay.PayType.PayScene;
import com.lordavia.opensdk.core.pay.dto.PayResult;
import com.lordavia.opensdk.core.pay.dto.ProductPrice;
import com.lordavia.opensdk.core.pay.ui.PayProgressDialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import channel.ChannelConfig;
import purchase.PurchaseNotifier;

/**
 * 购买会员页面
 */
public class BeComeVipActivity extends CommonBaseActivity implements View.OnClickListener {
    // 隐藏限时优惠倒计时
    public static final String ACTION_HIDE_COUNT_DOWN = "ACTION_HIDDEN_COUNT_DOWN_VIEW";
    // 附加数据：为true且已登录时直接发起购买
    public static final String EXTRA_DISCOUNT_KEY = "EXTRA_DISCOUNT";
    // 附加数据：使用优惠时上报的入口标识
    public static final String EXTRA_TIMING_KEY = "EXTRA_TIMING";

    /**
     * buyButton, confirmButton and buyLayout start disabled and are enabled together only once
     * setPriceList finds a selected price; each of the three runs startPurchase when clicked.
     */
    private TextView buyButton;
    private TextView confirmButton;
    private LinearLayout buyLayout; // 底部购买布局

    private TextView expireDateText;
    private TextView productNameText;
    private TextView priceUnitText;
    private TextView priceText;
    private TextView originalPriceText;
    private TextView savingsText;

    private View manageView; // 管理订阅入口： 管理订阅显示与否，跟是否订阅绑定，未订阅是隐藏，订阅的显示。

    private ScrollView scrollView;
    private ImageView backToTopImage; // 回到顶部按钮
    /**
     * updateTopBarVisibility shows this bar whenever no part of buyButton is visible on screen and
     * hides it again once any part of buyButton comes back into view.
     */
    private RelativeLayout stickyBar;

    private TextView loginHintText;
    private ImageView avatarImage;
    private TextView userNameText;
    private TextView expireText;
    private View expireLayout;
    private TextView countDownText; // 倒计时显示

    private RecyclerView questionsRecyclerView;
    private MoreQuestionsAdapter questionsAdapter;
    private TextView emptyQuestionText;
    private TextView agreementText; // 用户协议文本
    private TextView titleText;  // 用于显示标题的TextView（备用）
    private TextView subscriptionNoteText; // 计费模式提示
    private TextView renewalNoteText;  // 自动续费提示

    private LinearLayout countDownLayout;   // 包含countDownText的layout

    /**
     * Its checked state is the consent that startPurchase requires before paying; setPriceList
     * ticks it itself before an automatic purchase.
     */
    private CheckBox discountCheckBox;

    /**
     * Holds the current selection. startPurchase, buildGoodsJson and the payment callback all read
     * getSelectedPrice from the adapter instead of keeping their own copy.
     */
    private VipPriceAdapter priceAdapter;
    /**
     * This is the same list object that setPriceList hands to priceAdapter. The countdown's
     * onFinish removes the promotion item from it in place and passes it back to the adapter.
     */
    private List<VipPrice> vipPriceList; // 价格列表
    /**
     * At most one timer is kept. startCountDown cancels any earlier one, onFinish clears the
     * field, and onDestroy cancels whatever is still running.
     */
    private CountDownTimer countDownTimer;

    /**
     * 监听用户更新
     */
    private BroadcastReceiver userChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This receiver is registered in onCreate and unregistered in onDestroy through
            // BroadcastUtil; updateUserInfo also checks isDestroyed before it touches any view.
            updateUserInfo();
        }
    };

    /**
     * loadVipPrices sets this to false when the cached event has total_time of -1;
     * showSelectedPrice then keeps the countdown row hidden even for the promotion item.
     */
    private boolean showDiscount = true; // 是否显示限时优惠，因为有的限时优惠是不需要显示的

    /**
     * This is the first product of the cached discount event, or null. Its commodity id goes with
     * the product request, flags the matching price as a promotion, and is used to remove that
     * price when the countdown ends.
     */
    private VipPrice promotionPrice = null;

    // 优惠
    private Discount discount = null;

    /**
     * 创建页面
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is chosen before initViews runs. Every layout has to contain each id that
        // initViews looks up, because most of the results are used without null checks.
        if (VipConfigManager.getInstance().getComparisonStyle() == VipConfigManager.ComparisonStyle.STYLE_COMPARISON_TWO_ROW) {
            setContentView(R.layout.lordavia_commonui_act_vip_buy_2_rows);
        } else if (VipConfigManager.getInstance().getComparisonStyle() == VipConfigManager.ComparisonStyle.STYLE_COMPARISON_ONE_ROW) {
            setContentView(R.layout.lordavia_commonui_act_vip_buy_1_row);
        } else {
            setContentView(R.layout.lordavia_commonui_act_vip_buy);
        }
        // The order matters: initViews binds the fields that setupAgreementText,
        // adjustPriceLayoutWidth and loadVipPrices use, and countDownLayout must exist before
        // loadVipPrices can hide it.
        initViews();
        setupAgreementText();
        adjustPriceLayoutWidth();
        loadVipPrices();
        loadQuestions();
        BroadcastUtil.register(userChangedReceiver);
        // updateUserInfo paints from the cached user at once; refreshUser then fetches the user
        // from the server and repaints on success.
        updateUserInfo();
        refreshUser();
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled before super.onDestroy so that no tick or finish callback writes
        // to the views of a destroyed page.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
        BroadcastUtil.unregister(userChangedReceiver);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Syncing the back-to-top button on focus change makes it match the scroll position even
        // before any scroll event has fired.
        updateBackToTopVisibility();
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        buyButton = findViewById(R.id.buy_textView);
        confirmButton = findViewById(R.id.confirm_button); // 顶部确认按钮
        buyLayout = findViewById(R.id.bottom_ll); // 底部购买布局
        buyButton.setOnClickListener(this);
        // Disabled views do not deliver clicks, so these three views cannot reach startPurchase
        // before setPriceList has a selected price.
        buyButton.setEnabled(false);

        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(this);
        buyLayout.setOnClickListener(this);
        buyLayout.setEnabled(false);

        // 设置图标的点击事件
        findViewById(R.id.feedback_ll).setOnClickListener(this);
        findViewById(R.id.privacy_ll).setOnClickListener(this);
        findViewById(R.id.back_ll).setOnClickListener(this);
        agreementText = findViewById(R.id.agreement_text);
        agreementText.setOnClickListener(this);

        discountCheckBox = findViewById(R.id.checkBox);
        discountCheckBox.setVisibility(View.VISIBLE);  // 确保可见
        // This plain text is replaced later in onCreate by setupAgreementText, which sets the
        // coloured version.
        agreementText.setText(R.string.agreement_start);

        subscriptionNoteText = findViewById(R.id.subscription_note);
        subscriptionNoteText.setOnClickListener(this);
        renewalNoteText = findViewById(R.id.renewal_note);

        avatarImage = findViewById(R.id.avatar_imageView);
        userNameText = findViewById(R.id.username_text);
        avatarImage.setOnClickListener(this);
        userNameText.setOnClickListener(this);
        expireLayout = findViewById(R.id.presentDate_ll);


        backToTopImage = findViewById(R.id.backToTop_imageView);
        backToTopImage.setOnClickListener(this);
        manageView = findViewById(R.id.manage_view);
        manageView.setOnClickListener(this);

        titleText = findViewById(R.id.title_text);
        stickyBar = findViewById(R.id.sticky_bar);
        scrollView = findViewById(R.id.main_scrollView);
        // Each scroll step recomputes both the sticky bar, from buyButton's visible rectangle, and
        // the back-to-top button, from scrollY.
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                updateTopBarVisibility();
                updateBackToTopVisibility();
            }
        });

        RecyclerView priceRecyclerView = findViewById(R.id.vip_price_recyclerView);
        // By default the prices lie in one horizontal row; with the two-row comparison style the
        // same prices flow into two horizontal rows.
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        // 两行对比样式使用两行
        if (VipConfigManager.getInstance().getComparisonStyle() == VipConfigManager.ComparisonStyle.STYLE_COMPARISON_TWO_ROW) {
            mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
        }
        priceRecyclerView.setLayoutManager(mLayoutManager);

        priceAdapter = new VipPriceAdapter(this);
        // Selecting a card repaints the summary area. setPriceList calls the same
        // showSelectedPrice for the adapter's initial selection.
        priceAdapter.setOnPriceSelectListener(new VipPriceAdapter.OnPriceSelectListener() {
            @Override
            public void onPriceSelected(VipPrice price) {
                showSelectedPrice(price);
            }
        });
        priceRecyclerView.setAdapter(priceAdapter);

        countDownLayout = findViewById(R.id.count_down_ll);
        countDownText = findViewById(R.id.countDown_time_text);

        expireDateText = findViewById(R.id.expireDate_textView);
        expireText = findViewById(R.id.expire_date_text);

        // 如果当前是VIP则需要区分是否是永久的
        if (UserManager.getInstance().isLogin() && UserManager.getInstance().isVip()) {
            User2 user = UserManager.getInstance().getUser();
            // A lifetime VIP is recognised by the substring "always" in expired_at. Once a price
            // is shown, showSelectedPrice overwrites this text with a computed date or with
            // never_expire.
            if (user.getExpired_at().contains("always")) {
                expireDateText.setText(R.string.forever);
            }
        }

        productNameText = findViewById(R.id.productName_textView);
        priceUnitText = findViewById(R.id.priceUnit_textView);
        priceText = findViewById(R.id.price_textView);
        originalPriceText = findViewById(R.id.priceCut_textView);
        savingsText = findViewById(R.id.savings_text);
        // The strike-through is applied here once; the cents branch of showSelectedPrice sets it
        // again after it changes the text.
        originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置删除线


        emptyQuestionText = findViewById(R.id.question_empty_textView);
        findViewById(R.id.more_question_textView).setOnClickListener(this);
        questionsRecyclerView = findViewById(R.id.my_recycleView);
        LinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        questionsRecyclerView.setLayoutManager(linearLayoutManager);
        questionsAdapter = new MoreQuestionsAdapter(this, R.layout.lordavia_commonui_itemview_question);
        questionsRecyclerView.setAdapter(questionsAdapter);

        findViewById(R.id.self_question_textView).setOnClickListener(this);
    }

    /**
     * 调用接口获取问题
     */
    private void loadQuestions() {
        // The result fills the FAQ list. A non-zero code leaves the views as the layout set them,
        // a null or empty list shows the empty hint, and an error shows the fetch-failed hint.
        UserManager.getInstance()
                .fetchQuestions(5)
                .subscribe(new Observer<ResponseResult<List<QuestionBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Logger.info("FeedbackActivity getQuestions onSubscribe.");
                    }

                    @Override
                    public void onNext(ResponseResult<List<QuestionBean>> result) {
                        if (result.getCode() == 0) {
                            List<QuestionBean> questionBeans = result.getData();
                            if (questionBeans != null && questionBeans.size() > 0) {
                                emptyQuestionText.setVisibility(View.GONE);
                                questionsRecyclerView.setVisibility(View.VISIBLE);
                                questionsAdapter.setQuestions(questionBeans);
                            } else {
                                emptyQuestionText.setVisibility(View.VISIBLE);
                                emptyQuestionText.setText(R.string.questions_empty_hint);
                                questionsRecyclerView.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        Logger.info("FeedbackActivity getQuestions  onComplete.");
                    }

                    @Override
                    public void onError(Throwable e) {
                        emptyQuestionText.setVisibility(View.VISIBLE);
                        questionsRecyclerView.setVisibility(View.GONE);
                        emptyQuestionText.setText(R.string.my_question_get_failed);
                    }

                });
    }

    /**
     * 加载购买列表
     */
    private void loadVipPrices() {
        // type is 1 on the Huawei channel and 0 otherwise, and it is passed unchanged to
        // getVipProducts.
        int type = VipConfigManager.getInstance().isHuaweiChannel() ? 1 : 0;
        // Reads the discount cached on disk, where null means none is cached. After a promotion
        // purchase, disableDiscount rewrites this same object to the same path.
        discount = (Discount) FileUtils.readObject(ClientServiceHelper.getDiscountCachePath());

        //  如果存在未过期的优惠，则取出优惠商品
        if (discount != null && ((discount.getExpireDate() - System.currentTimeMillis() > 0)) && discount.getEvent() != null
                && discount.getEvent().getVipProducts() != null
                && discount.getEvent().getVipProducts().getVip_products().size() > 0) {
            // An unexpired discount whose event has at least one product makes that first product
            // promotionPrice. For example, an expiry one hour ahead gives a positive difference
            // and qualifies; an expiry in the past does not.
            promotionPrice = discount.getEvent().getVipProducts().getVip_products().get(0);
        }
        // total_time为-1的优惠不显示倒计时
        if (discount != null && discount.getEvent() != null && discount.getEvent().getTotal_time() == -1
                && discount.getEvent() != null
                && discount.getEvent().getVipProducts() != null
                && discount.getEvent().getVipProducts().getVip_products().size() > 0) {
            // An event with total_time of -1 also takes its first product, without any expiry
            // check. It hides the countdown row and clears showDiscount, so showSelectedPrice
            // never shows the row again.
            promotionPrice = discount.getEvent().getVipProducts().getVip_products().get(0);
            countDownLayout.setVisibility(View.GONE);
            showDiscount = false;
        }

        // The promotion's commodity id, or null when there is none, is sent together with the
        // channel type.
        UserManager.getInstance().getVipProducts(type, promotionPrice == null ? null : promotionPrice.getCommodity_id())
                .subscribe(new Observer<ResponseResult<VipProducts>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Logger.info("BeComeVipActivity onSubscribe.");
                    }

                    @Override
                    public void onNext(ResponseResult<VipProducts> result) {
                        // Only code 0 is handled. Any other code leaves the price list unset and
                        // the buy views disabled.
                        if (result.getCode() == 0) {
                            List<VipPrice> vipPrices = result.getData().getVip_products();
                            // A null product list becomes an empty list, so the size check below
                            // skips both showing the list and starting the countdown.
                            if (vipPrices == null) vipPrices = new ArrayList<>();

                            // validTime stays -1 when no discount is cached; otherwise it holds
                            // the remaining milliseconds. For example, an expiry 90000 ms ahead
                            // gives 90000, which starts a 90-second countdown; an expired discount
                            // gives a negative value and starts no timer.
                            long validTime = -1;
                            if (discount != null) {
                                validTime = discount.getExpireDate() - System.currentTimeMillis();
                                if (promotionPrice != null) {
                                    for (VipPrice vipPrice : vipPrices) {
                                        // Prices sharing the promotion's commodity id are flagged.
                                        // showSelectedPrice then shows the countdown for them, and
                                        // a successful payment for one of them disables the
                                        // discount.
                                        if (vipPrice.getCommodity_id().equals(promotionPrice.getCommodity_id())) {
                                            vipPrice.setIs_promotion_restrict(true);
                                        }
                                    }
                                }
                            }
                            // With an empty list no price is shown and no countdown starts, even
                            // while a discount is still live.
                            if (vipPrices.size() > 0) {
                                if (VipConfigManager.getInstance().isHuaweiChannel()) {
                                    // On the Huawei channel the list is sorted and shown
                                    // asynchronously, after the store query returns; on other
                                    // channels the server prices are sorted and shown at once.
                                    queryHuaweiPrices(vipPrices);
                                } else {
                                    sortByPreferential(vipPrices);
                                    setPriceList(vipPrices);
                                }

                                // The countdown starts here whether the list is shown now or, on
                                // the Huawei path, only after the store query answers.
                                if (validTime > 0) {
                                    BeComeVipActivity.this.startCountDown(validTime, promotionPrice);
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        Logger.info("BeComeVipActivity onSubscribe.");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(BeComeVipActivity.this, R.string.my_question_get_failed, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * 查询华为价格信息
     */
    private void queryHuaweiPrices(List<VipPrice> vipPrices) {
        // Keyed by Huawei product id, this map lets store results be matched back to server
        // prices; for a repeated id only the last price is kept.
        final Map<String, VipPrice> priceMap = new LinkedHashMap<>();
        List<String> consumableProducts = new ArrayList<>();
        List<String> subscriptionProducts = new ArrayList<>();
        for (VipPrice vipPrice : vipPrices) {
            // Prices without a Huawei id are not queried. When the query does run they are left
            // out of the shown list, because that list is built only from matched store results.
            if (TextUtils.isEmpty(vipPrice.getHuawei_product_id())) continue;
            // Subscriptions and consumables go into separate lists because queryProducts takes the
            // two kinds as separate arguments.
            if (vipPrice.isIs_subscription()) {
                subscriptionProducts.add(vipPrice.getHuawei_product_id());
            } else {
                consumableProducts.add(vipPrice.getHuawei_product_id());
            }
            priceMap.put(vipPrice.getHuawei_product_id(), vipPrice);
        }

        if (priceMap.size() > 0) {
            PayManager.getInstance().queryProducts(this, consumableProducts, subscriptionProducts, new PayQueryHelper.QueryCallback() {
                @Override
                public void onSuccess(List<ProductPrice> productPrices) {
                    if (productPrices != null && productPrices.size() > 0) {
                        // The new list follows the order of the store results and keeps only ids
                        // found in priceMap; sortByPreferential then reorders it.
                        List<VipPrice> vipPrices = new ArrayList<>();
                        for (ProductPrice productPrice : productPrices) {
                            VipPrice vipPrice = priceMap.get(productPrice.getProductId());
                            // 设置展示使用的价格字段
                            if (vipPrice != null) {
                                // The show* fields take the store-formatted price, original price
                                // and unit. showSelectedPrice prefers them over the cent values
                                // whenever showPrice is non-empty.
                                vipPrice.setShowPrice(productPrice.getPrice());
                                vipPrice.setShowOriginalPrice(productPrice.getOriginalPrice());
                                vipPrice.setShowUnit(productPrice.getUnit());
                                vipPrices.add(vipPrice);
                            }
                        }
                        sortByPreferential(vipPrices);
                        setPriceList(vipPrices);
                    } else {
                        // An empty store result, like a failure, leaves the price list unset, so
                        // the buy views stay disabled.
                        Toast.makeText(BeComeVipActivity.this, R.string.pay_query_empty_hint, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(String msg) {
                    Toast.makeText(BeComeVipActivity.this, R.string.pay_query_empty_hint, Toast.LENGTH_LONG).show();
                }
            });
        } else { // 如果没有华为商品Id，则正常设置
            // When no price has a Huawei id, the server's own prices are sorted and shown
            // unchanged.
            sortByPreferential(vipPrices);
            setPriceList(vipPrices);
        }
    }

    // 设置购买价格列表到界面中
    private void setPriceList(List<VipPrice> prices) {
        // 如果不支持订阅，则删除订阅版本
        if (!PayManager.getInstance().isSupported(PayScene.SUBSCRIBE)) {
            // Subscription items are removed from the passed list in place. That list then becomes
            // vipPriceList.
            List<VipPrice> subscriptionPrices = new ArrayList<>();
            for (VipPrice vipPrice : prices) {
                if (vipPrice.isIs_subscription()) {
                    subscriptionPrices.add(vipPrice);
                }
            }
            prices.removeAll(subscriptionPrices);
        }
        vipPriceList = prices;
        priceAdapter.setPrices(prices);
        // An empty list, or an adapter with no selection, returns here and leaves all three buy
        // views disabled.
        if (priceAdapter.getSelectedPrice() == null) return;
        buyButton.setEnabled(true);
        confirmButton.setEnabled(true);
        buyLayout.setEnabled(true);
        // Fills the summary area for the card the adapter has selected.
        showSelectedPrice(priceAdapter.getSelectedPrice());

        // The page buys at once, after the prices are in, only when the user is logged in and the
        // intent asks for it. The extra is removed so that it buys once. The checkbox is ticked
        // first because startPurchase refuses to pay while it is unchecked.
        if (UserManager.getInstance().isLogin() && getIntent() != null && getIntent().getBooleanExtra(EXTRA_DISCOUNT_KEY, false)) {
            getIntent().removeExtra(EXTRA_DISCOUNT_KEY);
            discountCheckBox.setChecked(true);
            // 自动购买
            startPurchase();
        }
    }

    // 更新置顶栏的显示隐藏,当购买按钮不见的时候出现
    private void updateTopBarVisibility() {
        Rect bounds = new Rect();
        // getLocalVisibleRect returns false once buyButton is scrolled entirely out of view, and
        // that is when the sticky bar appears.
        boolean visible = buyButton.getLocalVisibleRect(bounds);
        if (visible) {
            stickyBar.setVisibility(View.GONE);
        } else {
            stickyBar.setVisibility(View.VISIBLE);
        }
    }

    // 更新回到顶部的显示隐藏
    private void updateBackToTopVisibility() {
        // Any scroll offset above zero shows the button; at the very top it is hidden.
        if (scrollView.getScrollY() > 0) {   // 滚动了
            backToTopImage.setVisibility(View.VISIBLE);
        } else {
            backToTopImage.setVisibility(View.GONE);
        }
    }

    /**
     * 设置协议文本中《》之间内容的颜色
     */
    private void setupAgreementText() {
        String text = getString(R.string.agreement_start);
        SpannableString spannableString = new SpannableString(text);

        // The span runs from the opening 《 through the closing 》, hence the +1. For example, in
        // "ab《cd》" the indices are 2 and 6, which colours 《cd》. If either bracket is missing, the
        // indices are out of order or out of range and setSpan throws.
        int startIndex = text.indexOf('《');
        int endIndex = text.indexOf('》') + 1;

        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.lordavia_commonui_gold_color)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        agreementText.setText(spannableString);
    }

    /**
     * 调整底部布局的宽度适应不同屏幕
     */
    private void adjustPriceLayoutWidth() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        ViewGroup.LayoutParams params = buyLayout.getLayoutParams();
        // For example, a 1080-pixel-wide screen gives 140, since 1080 × 0.13 = 140.4 and the cast
        // truncates it.
        params.width = (int) (screenWidth * 0.13f);  // 使用13%的屏幕宽度
        buyLayout.setLayoutParams(params);
    }

    /**
     * 设置到期时间
     */
    private void setExpireDateText(int addTime) {
        Calendar calendar;
        Date date = new Date();

        if (UserManager.getInstance().isVip()) {
            User2 user = UserManager.getInstance().getUser();
            date = DateFormatter.parseDate(user.getExpired_at());
        }

        calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar is lenient by default, so a day number past the end of the month rolls into the
        // next month; day 25 of a 31-day month plus 10 becomes day 4 of the following month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + addTime);

        expireDateText.setText(getString(R.string.expire_date, DateFormatter.formatDate(calendar.getTime())));
    }

    /**
     * 显示选中的购买价格
     */
    private void showSelectedPrice(VipPrice vipPrice) {
        // Subscriptions show the billing and renewal notes and hide the end date; one-time items
        // show the end date and hide both notes.
        if (vipPrice.isIs_subscription()) { // 如果是订阅则显示提示
            subscriptionNoteText.setVisibility(View.VISIBLE);
            renewalNoteText.setVisibility(View.VISIBLE);
            // The renewal price is converted from cents, so a price of 1800 appears as "18.0"
            // through String.valueOf(float). Special and limited channels get the renew_note2
            // wording.
            if (ChannelConfig.getInstance().isSpecialChannel() || ChannelConfig.getInstance().isLimitedChannel()) {
                renewalNoteText.setText(getString(R.string.renew_note2, String.valueOf(vipPrice.getPrice() / 100f)));
            } else {
                renewalNoteText.setText(getString(R.string.renew_note, String.valueOf(vipPrice.getPrice() / 100f)));
            }
            // 订阅不显示到期时间
            expireDateText.setVisibility(View.INVISIBLE);
        } else {
            subscriptionNoteText.setVisibility(View.GONE);
            renewalNoteText.setVisibility(View.GONE);
            expireDateText.setVisibility(View.VISIBLE);
        }
        // The end date counts from now for non-VIPs and from the current expiry for VIPs. For
        // example, an expiry on day 10 of a 31-day month plus a 30-day period shows day 9 of the
        // next month.
        Date firstDate = new Date(); // 获取当前的时间
        if (UserManager.getInstance().isVip()) { // 如果是VIP则按照当前的到期时间来计算
            firstDate = DateFormatter.parseDate(UserManager.getInstance().getUser().getExpired_at());
        }
        // When parseDate returns null the method stops here, so the name, price and countdown
        // views keep their previous content.
        if (firstDate == null) return;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(firstDate);
        // A validity period of zero or less is shown as never expiring.
        if (vipPrice.getValidity_period() > 0) {
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + vipPrice.getValidity_period());
            expireDateText.setText(getString(R.string.expire_date, DateFormatter.formatDate(calendar.getTime())));
        } else {
            expireDateText.setText(R.string.never_expire);
        }

        String productName = vipPrice.getName();

        // Only the part before the first hyphen is shown, so a name "A-B" shows "A".
        if (productName.contains("-")) {
            productName = productName.split("-")[0];
        }
        productNameText.setText(productName);


        // Store-formatted strings from the Huawei query win when present. Otherwise prices are
        // cents divided by 100: a price of 1990 shows "19.9", and an original_price of 2990 shows
        // "29.90" through %.2f.
        if (!TextUtils.isEmpty(vipPrice.getShowPrice())) {
            priceText.setText(vipPrice.getShowPrice());
            priceUnitText.setText(vipPrice.getShowUnit());
            originalPriceText.setText(getString(R.string.buy_button_hint, vipPrice.getShowOriginalPrice()));
        } else {
            priceUnitText.setText(getString(R.string.unit));
            priceText.setText(String.valueOf(vipPrice.getPrice() / 100f));
            originalPriceText.setText(getString(R.string.buy_button_hint, String.format("%.2f", (vipPrice.getOriginal_price() / 100f))));
            originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置删除线
        }
        // The countdown row appears only for a promotion-flagged price while showDiscount is true;
        // every other selection hides it.
        if (!vipPrice.isIs_promotion_restrict() || !showDiscount) {
            countDownLayout.setVisibility(View.GONE);  // 限时优惠倒计时

        } else {
            countDownLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 点击立即购买准备调用支付库发起支付请求
     */
    private void startPurchase() {
        // Logged-out users get the login dialog instead of a payment.
        if (UserManager.getInstance().isLogin()) {
            // The selection is read from the adapter. The buy views only become enabled after
            // setPriceList has seen a non-null selection.
            final VipPrice selectedPrice = priceAdapter.getSelectedPrice();
            // Paying requires the checkbox to be ticked. For a subscription the toast names both
            // the user agreement and the subscription agreement; for a one-time item it names only
            // the user agreement.
            if (!discountCheckBox.isChecked()) {
                if (selectedPrice.isIs_subscription()) {
                    Toast.makeText(this, getString(R.string.agreement_not_checked, getString(R.string.user_agreement), getString(R.string.subscription_agreement)), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, getString(R.string.agreement_not_checked, getString(R.string.user_agreement), ""), Toast.LENGTH_LONG).show();
                }
                return;
            }
            // 获取华为商品Id
            String productId = selectedPrice.getHuawei_product_id();
            // productId is the Huawei id, which queryHuaweiPrices treats as optional; the
            // commodity id travels separately in the JSON from buildGoodsJson.
            PayScene scene = selectedPrice.isIs_subscription() ?
                    PayScene.SUBSCRIBE : PayScene.PURCHASE;
            PayManager.getInstance().pay(this, new PayManager.PayCallback() {
                @Override
                public void onPayResult(PayResult payResult) {
                    // On success this sends a broadcast event, notifies PurchaseNotifier, logs
                    // price/100 as pay_count, and opens the success page with the month count and
                    // product name. For a promotion item it also shuts the discount off locally,
                    // on the server, and for other screens through ACTION_HIDE_COUNT_DOWN.
                    if (payResult.getStatus() == PayResult.PayResultStatus.SUCCESS) {
                        BroadcastUtil.sendEvent(4);
                        final VipPrice currentPrice = priceAdapter.getSelectedPrice();
                        PayManager.getInstance().setRefreshRequired(false);
                        PurchaseNotifier.getInstance().notifyPurchased();
                        // 统计购买金额
                        AnalyzeManager.getInstance().logEvent("pay_count", "price", currentPrice.getPrice() / 100f);
                        startActivity(new Intent(BeComeVipActivity.this, BuyVipSuccessActivity.class)
                                .putExtra("EXTRA_BUY_MONTH", currentPrice.getValidity_period_by_month())
                                .putExtra("EXTRA_BUY_STORAGE", currentPrice.getName()));
                        if (currentPrice.isIs_promotion_restrict()) {
                            // 禁用优惠
                            disableDiscount();
                            // This zeroes the stored local discount expiry preference, separately
                            // from the cached Discount object that disableDiscount rewrites.
                            PreferenceUtil.getInstance().putLong("KEY_LOCAL_DISCOUNT_EXPIRE", 0L);
                            BroadcastUtil.sendBroadcast(new Intent(BeComeVipActivity.ACTION_HIDE_COUNT_DOWN));
                        }
                    } else {
                        // The failure page receives the payment result data under EXTRA_PAYRESULT.
                        startActivity(new Intent(BeComeVipActivity.this, BuyVipFailedActivity.class)
                                .putExtra("EXTRA_PAYRESULT", payResult.getData()));
                    }
                    // The page finishes after either outcome; the result activity is started just
                    // before.
                    finish();
                }
            }, buildGoodsJson(), productId, scene);
        } else {
            showLoginDialog();
        }
    }

    /**
     * 开始倒计时
     */
    private void startCountDown(long millisInFuture, final VipPrice offerPrice) {

        // A non-positive duration starts no timer and only hides the countdown row.
        if (millisInFuture > 0) {
            // Any running timer is cancelled first, so two timers never write to the same text
            // view.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }

            // The timer ticks once a second, and each tick writes the remaining time formatted by
            // DateFormatter.formatDuration.
            countDownTimer = new CountDownTimer(millisInFuture, 1000) {
                @Override
                public void onFinish() {
                    // When time runs out, every price with the offer's commodity id is removed
                    // from vipPriceList. The loop walks a copy so that removing items does not
                    // break the iteration, and the adapter then gets the shortened list.
                    countDownTimer = null;
                    if (vipPriceList != null && offerPrice != null) {
                        for (VipPrice vipPrice : new ArrayList<>(vipPriceList)) {
                            if (offerPrice.getCommodity_id().equals(vipPrice.getCommodity_id())) vipPriceList.remove(vipPrice);
                        }
                        priceAdapter.setPrices(vipPriceList);
                    }
                    countDownLayout.setVisibility(View.GONE);

                }

                @Override
                public void onTick(long millisUntilFinished) {
                    countDownText.setText(getString(R.string.leave_time, DateFormatter.formatDuration(millisUntilFinished)));
                }
            };
            countDownTimer.start();
        } else {
            countDownLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 弹出登录确认对话框
     */
    private void showLoginDialog() {
        String message = getString(R.string.is_login_tip);
        // The cancel button, labelled login_now, starts login; the confirm button, labelled
        // cant_find, does nothing in this listener.
        DefaultDialog dialog = new DefaultDialog(this, message, new DefaultDialog.ButtonListener() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {
                UserManager.getInstance().login(BeComeVipActivity.this);
            }
        });
        dialog.setConfirmTextRes(R.string.cant_find);
        dialog.setCancelTextRes(R.string.login_now);
        dialog.show();
    }

    /**
     * 创建购买的商品列表
     */
    private String buildGoodsJson() {
        // Builds a one-item JSON array holding the selected commodity id with a count of 1. It
        // needs a selected price, which startPurchase has already used.
        VipPrice vipPrice = priceAdapter.getSelectedPrice();
        List<Good> goods = new ArrayList<>();
        Good good = new Good();
        Good.GoodId goodId = new Good.GoodId();
        goodId.setId(vipPrice.getCommodity_id());
        good.setGoods(goodId);
        good.setGoods_count(1);
        goods.add(good);

        return new Gson().toJson(goods);
    }

    @Override
    public void onClick(View v) {
        // Leaving the page goes through checkEntry, and only onAllow finishes the page, the same
        // as in onBackPressed.
        if (v.getId() == R.id.back_ll) { // 返回按钮
            ClientServiceHelper.getInstance().checkEntry(this, "ENTRY_EXIT_VIP",
                    new ClientServiceHelper.EntryListener() {
                        @Override
                        public void onAllow() {
                            finish();
                        }

                        @Override
                        public void onDeny() {
                        }
                    });
        } else if (v.getId() == R.id.buy_textView || v.getId() == R.id.confirm_button || v.getId() == R.id.bottom_ll) { // 购买按钮
            // All three buy views share this single path into startPurchase.
            startPurchase();
        } else if (v.getId() == R.id.more_question_textView || v.getId() == R.id.self_question_textView) { // 更多区域
            // 查看更多
            if (ClientServiceHelper.isEntryBlocked(this)) return;
            // isEntryBlocked returning true stops navigation to the questions page; the feedback
            // entry below uses the same check.
            startActivity(new Intent(BeComeVipActivity.this, MoreQuestionActivity.class));
        } else if (v.getId() == R.id.feedback_ll) { // 反馈按钮
            if (ClientServiceHelper.isEntryBlocked(this)) return;

            startActivity(new Intent(BeComeVipActivity.this, NewFeedBackActivity.class));
        } else if (v.getId() == R.id.privacy_ll) {  // 隐私条款
            Configuration configuration = getResources().getConfiguration();
            Locale locale = configuration.locale;
            String language = locale.getLanguage();
            String country = locale.getCountry();
            // The privacy, agreement and refund links all open in LordaviaWebViewActivity, with
            // URLs from VipConfigManager and a localized title.
            LordaviaWebViewActivity.startWithUrlAndTitle(this, VipConfigManager.getInstance().getPrivacyUrl(), getString(R.string.privacy_policy));
        } else if (v.getId() == R.id.agreement_text) {  // 服务协议
            LordaviaWebViewActivity.startWithUrlAndTitle(this, VipConfigManager.getInstance().getAgreementUrl(), getString(R.string.agreement));
        } else if (v.getId() == R.id.subscription_note) { // 显示退款条例
            LordaviaWebViewActivity.startWithUrlAndTitle(this, VipConfigManager.getInstance().getRefundUrl(), getString(R.string.refund_policy));
        } else if (v.getId() == R.id.manage_view) { // 管理订阅按钮
            // 根据付费方式选择对应的支付通道管理订阅
            PayChannel channel = null;
            // The pay channel is chosen from the user's pay_method. A missing user, or any pay
            // method other than the three subscription methods, does nothing.
            User2 user = UserManager.getInstance().getUser();
            if (user == null) return;
            // 华为
            if (user.getPay_method() == User2.PAY_METHOD_SUB_HUAWEI) {
                channel = PayChannel.HUAWEI_PAY;
                // 支付宝要弹出两次解绑对话框
            } else if (user.getPay_method() == User2.PAY_METHOD_SUB_ZFB) {
                channel = PayChannel.ALI_PAY;
            } else if (user.getPay_method() == User2.PAY_METHOD_SUB_WECHAT) {
                channel = PayChannel.WECHAT_PAY;
            }

            if (channel == null) return;
            // Alipay is unsigned inside the app through showAlipayUnsignConfirm; Huawei and WeChat
            // hand off to startPayChannel.
            if (channel == PayChannel.ALI_PAY) {
                showAlipayUnsignConfirm();
            } else {
                // 支付通道管理订阅
                PayManager.getInstance().startPayChannel(channel);
            }
        } else if (v.getId() == R.id.backToTop_imageView) { //回到顶部的按钮
            // Scrolling to the top fires the scroll listener, which hides this button once scrollY
            // reaches 0.
            scrollView.smoothScrollTo(0, 0);
        } else if (v.getId() == R.id.avatar_imageView || v.getId() == R.id.username_text) { //头像区域
            // Tapping the avatar or the name always starts login, whatever the current login
            // state.
            UserManager.getInstance().login(this);
        }
    }

    /**
     * 显示支付宝解绑对话框
     */
    private void showAlipayUnsignConfirm() {
        // 用户确认后再弹出二次确认框
        DefaultDialog dialog = new DefaultDialog(this, R.string.unsubscribe_tip, new DefaultDialog.ButtonListener() {
            @Override
            public void onConfirm() {
                // The second dialog's positive button keeps the subscription and does nothing.
                // Only its negative button calls unsignAlipay. Titles, message and buttons are
                // coloured with Html font tags.
                new AlertDialog.Builder(BeComeVipActivity.this, R.style.commonui_alert_dialog)
                        .setIcon(R.drawable.ic_warning)//设置图标
                        .setTitle(Html.fromHtml("<font color=\"#E62121\">" + getString(R.string.unsubscribe_confirm_title) + "</font>"))
                        .setMessage(Html.fromHtml("<font color=\"#696868\">" + getString(R.string.unsubscribe_confirm_message) + "</font>"))
                        .setPositiveButton(Html.fromHtml("<font color=\"#056de8\">" + getString(R.string.keep_subscription) + "</font>"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setNegativeButton(Html.fromHtml("<font color=\"#696868\">" + getString(R.string.confirm_unsubscribe) + "</font>"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The progress dialog is shown before the request and dismissed in
                                // both onNext and onError, each time checking isShowing first.
                                final PayProgressDialog progressDialog = new PayProgressDialog(BeComeVipActivity.this);
                                progressDialog.show();

                                UserManager.getInstance().unsignAlipay().subscribe(new Observer<ResponseResult<String>>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        Logger.info("alipaySubscriptionUnSign onSubscribe");
                                    }

                                    @Override
                                    public void onNext(ResponseResult<String> responseResult) {
                                        // Code 0 reports success and refreshes the user so
                                        // manageView and the expiry text update. Code 1506 gets
                                        // the invalid-subscription toast, and any other code gets
                                        // a generic failure toast.
                                        if (responseResult.getCode() == 0) {
                                            Toast.makeText(BeComeVipActivity.this, R.string.unsubscribe_success, Toast.LENGTH_SHORT).show();
                                            refreshUser();
                                        } else if (responseResult.getCode() == 1506) {
                                            // 无效订阅，不能解除
                                            Toast.makeText(BeComeVipActivity.this, R.string.unsubscribe_invalid, Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(BeComeVipActivity.this, R.string.unsubscribe_failed, Toast.LENGTH_LONG).show();
                                        }

                                        if (progressDialog.isShowing()) progressDialog.dismiss();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Logger.warn("alipaySubscriptionUnSign onError");
                                        Toast.makeText(BeComeVipActivity.this, R.string.unsubscribe_failed, Toast.LENGTH_LONG).show();
                                        if (progressDialog.isShowing()) progressDialog.dismiss();
                                    }

                                    @Override
                                    public void onComplete() {
                                        Logger.info("alipaySubscriptionUnSign onComplete");
                                    }
                                });
                            }
                        })
                        .create()
                        .show();
            }

            @Override
            public void onCancel() {

            }
        });
        // The cancel button keeps the subscription; the confirm button continues to the second
        // dialog.
        dialog.setCancelTextRes(R.string.keep_subscription);
        dialog.setConfirmTextRes(R.string.continue_unsubscribe);
        dialog.show();

    }

    // 按照优惠程度排序
    private void sortByPreferential(List<VipPrice> prices) {
        // Sorts in place with the highest preferential first. For example, with values 30 and 10,
        // compare(30, 10) returns 10 − 30 = −20, so 30 comes first.
        Collections.sort(prices, new Comparator<VipPrice>() {
            @Override
            public int compare(VipPrice o1, VipPrice o2) {
                return (int) (o2.getPreferential() - o1.getPreferential());
            }
        });
    }

    /**
     * 刷新用户信息
     */
    private void refreshUser() {
        // Does nothing when logged out. On code 0 it repaints through updateUserInfo, which reads
        // the user held by UserManager rather than result.getData().
        if (UserManager.getInstance().isLogin()) {
            UserManager.getInstance()
                    .fetchUser().subscribe(new Observer<ResponseResult<User2>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    Logger.info("UserActivity getUser onSubscribe.");
                }

                @Override
                public void onNext(ResponseResult<User2> result) {
                    if (result.getCode() == 0) {
                        updateUserInfo();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    Logger.error("UserActivity getUser onError.", e);
                }

                @Override
                public void onComplete() {
                    Logger.info("UserActivity getUser onComplete.");
                }
            });
        }
    }

    /**
     * 更新用户信息显示
     */
    private void updateUserInfo() {
        // The receiver and network callbacks can arrive after destruction, so this returns before
        // touching any view.
        if (isDestroyed()) return;
        User2 user = UserManager.getInstance().getUser();
        if (user != null && UserManager.getInstance().isVip()) {
            boolean forever = user.getExpired_at().contains("always");
        }

        // Logged out: the name and avatar are reset, and the expiry text and subscription
        // management are hidden. Logged in: both buy labels become buy_now, and manageView shows
        // only when hasSubscription is true.
        if (user == null) {
            userNameText.setText(R.string.not_login);
            avatarImage.setImageResource(R.drawable.default_avatar);
            expireText.setVisibility(View.GONE); // 隐藏到期时间信息
            manageView.setVisibility(View.GONE); // 隐藏管理订阅入口
        } else {
            userNameText.setText(user.getE_name());
            HeadImageUtils.loadHeadImage(user, this, avatarImage);
            buyButton.setText(R.string.buy_now);
            confirmButton.setText(R.string.buy_now);
            if (UserManager.getInstance().hasSubscription()) {
                manageView.setVisibility(View.VISIBLE);
            } else {
                manageView.setVisibility(View.GONE);
            }
        }

        // Runs in both branches; it depends on isVip, not on whether the user is non-null.
        updateExpireInfo();
    }

    /**
     * 更新用户过期时间显示
     */
    private void updateExpireInfo() {
        // 显示/隐藏到期时间布局
        if (UserManager.getInstance().isVip()) {
            // The lifetime case returns before the expireLayout line, so that layout's visibility
            // is left as it was.
            expireText.setVisibility(View.VISIBLE);
            User2 user = UserManager.getInstance().getUser();
            // 判断用户过期时间
            if (user.getExpired_at().contains("always")) {
                expireText.setText(R.string.forever);
                return;
            } else {
                String expireDate = DateFormatter.formatDate(UserManager.getInstance().getUser().getExpired_at());
                // A null from formatDate hides only the text; expireLayout is still made visible
                // below.
                if (expireDate != null) {
                    String expire = getString(R.string.vip_expire_date, expireDate);
                    expireText.setText(expire);
                } else {
                    expireText.setVisibility(View.GONE);
                }
            }
            expireLayout.setVisibility(View.VISIBLE);
        } else {
            expireText.setVisibility(View.GONE);
            expireLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 关闭优惠
     */
    private void disableDiscount() {
        // Without a cached discount, nothing is written and no server call is made.
        if (discount == null) return;
        // Sets the open time and expiry to -1 and hasDiscounts to false, then rewrites the cache
        // file, so a later loadVipPrices reads an expiry that has already passed.
        discount.setOpenDiscountTime(-1);
        discount.setExpireDate(-1);
        discount.setHasDiscounts(false);

        FileUtils.writeObject(discount, ClientServiceHelper.getDiscountCachePath());
        // 调用接口
        String entry = "unknown";

        // entry defaults to "unknown" and is replaced by the EXTRA_TIMING value when the intent
        // carries one; it goes to useDiscount together with the discount id.
        if (getIntent() != null && getIntent().getStringExtra(BeComeVipActivity.EXTRA_TIMING_KEY) != null) {
            entry = getIntent().getStringExtra(BeComeVipActivity.EXTRA_TIMING_KEY);
        }

        // The result is only logged; a failure does not undo the local shutdown done above.
        UserManager.getInstance().useDiscount(entry, discount.getId())
                .subscribe(new Observer<ResponseResult<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseResult<String> responseResult) {
                        Log.d("UseDiscount", "success");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("UseDiscount", "error", e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    // 返回按钮拦截检查
    @Override
    public void onBackPressed() {
        // Back goes through the same checkEntry as the back button. onAllow runs the default back
        // handling, and onDeny leaves the page open.
        ClientServiceHelper.getInstance().checkEntry(this, "ENTRY_EXIT_VIP",
                new ClientServiceHelper.EntryListener() {
                    @Override
                    public void onAllow() {
                        BeComeVipActivity.super.onBackPressed();
                    }

                    @Override
                    public void onDeny() {
                    }
                });
    }

}
