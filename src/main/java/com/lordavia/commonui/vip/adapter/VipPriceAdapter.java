/*
 * Lists VIP price options in a RecyclerView and tracks one selected option. setPrices replaces the
 * list and picks a default selection. Binding marks the selected row, fills name, price and
 * original price, shows a promotion tag and sizes the row as a fraction of the screen. A row tap
 * moves the selection, rebinds every row and passes the choice to the listener. Both layout and
 * size depend on the comparison style read from VipConfigManager on each create and bind.
 */
package com.lordavia.commonui.vip.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.commonapi.entiy.VipPrice;
import com.lordavia.commonui.AppResources;
import com.lordavia.commonui.VipConfigManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description VIP价格适配器
 */
public class VipPriceAdapter extends RecyclerView.Adapter<VipPriceAdapter.PriceViewHolder> {
    private List<VipPrice> prices = new ArrayList<>();
    /**
     * Compared by reference when binding, so it must be one of the objects held in prices to show
     * as selected.
     */
    private VipPrice selectedPrice;
    private Context context;
    private int screenHeight;
    private int screenWidth;
    private OnPriceSelectListener selectListener;

    /**
     * Screen size is read once here from the default display, so rows are sized against the
     * display metrics at construction time.
     */
    public VipPriceAdapter(Context context) {
        this.context = context;
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    @Override
    @NonNull
    public VipPriceAdapter.PriceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both comparison styles inflate the same comparison layout; any other style uses the
        // plain price row.
        if(VipConfigManager.getInstance().getComparisonStyle() == VipConfigManager.ComparisonStyle.STYLE_COMPARISON_TWO_ROW) {
            return new PriceViewHolder(LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_vip_price_comparison, parent, false));
        } else if(VipConfigManager.getInstance().getComparisonStyle() == VipConfigManager.ComparisonStyle.STYLE_COMPARISON_ONE_ROW) {
            return new PriceViewHolder(LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_vip_price_comparison, parent, false));
        } else {
            return new PriceViewHolder(LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_vip_price, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PriceViewHolder holder, int position) {
        VipPrice price = prices.get(position);

        if (selectedPrice == price) {
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }

        holder.nameView.setText(price.getName());

        // A non-empty display price is shown as given text; otherwise the integer price is treated
        // as hundredths of the currency unit.
        if (!TextUtils.isEmpty(price.getShowPrice())) {
            holder.unitView.setText(price.getShowUnit());
            holder.priceView.setText(price.getShowPrice());
            holder.originalPriceView.setText(context.getString(AppResources.StringRes.original_price, price.getShowOriginalPrice()));
            // 加删除线
            if (price.getOriginal_price() != price.getPrice()) {
                holder.originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                // Clearing just the strike bit matters for recycled holders, which may still carry
                // it from a row that had a discount.
                holder.originalPriceView.getPaint().setFlags(holder.originalPriceView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } else {
            holder.unitView.setText(context.getString(AppResources.StringRes.currency_unit));
            // 1990 shows as 19.9 here, while the original-price line below formats 1990 as 19.90.
            holder.priceView.setText(String.valueOf(price.getPrice() / 100.0f));
            holder.originalPriceView.setText(context.getString(AppResources.StringRes.original_price, String.format("%.2f", price.getOriginal_price() / 100.0f)));
            // 加删除线
            if (price.getOriginal_price() != price.getPrice()) {
                // An original of 1990 against a price of 1590 is struck through; equal values take
                // the else branch below.
                holder.originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.originalPriceView.getPaint().setFlags(holder.originalPriceView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }

        if (!price.isIs_promotion()) {
            holder.promotionView.setVisibility(View.GONE);
        } else {
            holder.promotionView.setVisibility(View.VISIBLE);
            holder.promotionView.setText(AppResources.StringRes.promotion);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at bind, since rows can
                // move after binding. A value of -1 (NO_POSITION) means the row is no longer in
                // the adapter.
                int pos = holder.getAdapterPosition();
                if (pos < 0) {
                    return;
                }

                selectedPrice = prices.get(pos);
                // A full refresh is used so the previously selected row, wherever it is, rebinds
                // as unselected.
                notifyDataSetChanged();
                if (selectListener != null) {
                    selectListener.onPriceSelected(selectedPrice);
                }
            }
        });

        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // Row width is a share of screen width. On a 1080 px wide screen, the two-row style gives
        // 464 px and the other styles 248 px. Only the plain style also sets a height: 499 px on a
        // 1920 px tall screen.
        if(VipConfigManager.getInstance().getComparisonStyle() == VipConfigManager.ComparisonStyle.STYLE_COMPARISON_TWO_ROW) {
            params.width = (int)(screenWidth * .43f);
        } else if(VipConfigManager.getInstance().getComparisonStyle() == VipConfigManager.ComparisonStyle.STYLE_COMPARISON_ONE_ROW){
            params.width = (int)(screenWidth * .23f);
        } else {
            params.height = (int)(screenHeight * .26f);
            params.width = (int)(screenWidth * .23f);
        }
        holder.itemView.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        return prices.size();
    }

    /**
     * The incoming list is copied into the adapter's own list, so later changes to the caller's
     * list do not reach the adapter.
     */
    public void setPrices(List<VipPrice> prices) {
        this.prices.clear();
        this.prices.addAll(prices);
        // A selection that is no longer in the list is dropped.
        if (!this.prices.contains(selectedPrice)) selectedPrice = null;

        // The first promotional price, if any, replaces whatever selection was kept. Failing that,
        // the first entry becomes the default, and an empty list leaves nothing selected.
        for (VipPrice price : this.prices) {
            if (price.isIs_promotion()) {
                selectedPrice = price;
                break;
            }
        }

        if (selectedPrice == null && !this.prices.isEmpty()) {
            selectedPrice = this.prices.get(0);
        }

        notifyDataSetChanged();
    }

    public VipPrice getSelectedPrice() {
        return selectedPrice;
    }

    public void setOnPriceSelectListener(OnPriceSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Called on each tap with the newly selected price, after the rows are refreshed.
     */
    public interface OnPriceSelectListener {
        void onPriceSelected(VipPrice selected);
    }

    /**
     * Looks up the row's five text views once, so binding does not search the view tree again.
     */
    public static class PriceViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView unitView;
        TextView priceView;
        TextView promotionView;
        TextView originalPriceView;
        View itemView;
        PriceViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(AppResources.IdRes.tv_price_name);
            unitView = itemView.findViewById(AppResources.IdRes.tv_price_unit);
            priceView = itemView.findViewById(AppResources.IdRes.tv_price);
            originalPriceView = itemView.findViewById(AppResources.IdRes.tv_original_price);
            promotionView = itemView.findViewById(AppResources.IdRes.tv_promotion);
            this.itemView = itemView;
        }
    }
}
