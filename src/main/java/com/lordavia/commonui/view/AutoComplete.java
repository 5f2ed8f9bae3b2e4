/*
 * Turns an edit field into an email address completer. After each text change, a TextWatcher
 * rebuilds the suggestion list held by SuggestionAdapter from the typed text and a fixed list of
 * mail domain suffixes, then notifies the adapter. The adapter's filter does no narrowing of its
 * own and hands back that same list, so whatever the watcher built is what the dropdown shows.
 * Both constructors install the adapter and watcher, and a threshold of one character lets the
 * dropdown open as soon as anything is typed.
 */
package com.lordavia.commonui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 像qq邮箱地址那样的自动弹出提示
 */
public class AutoComplete extends AppCompatAutoCompleteTextView {
    public AutoComplete(Context context) {
        super(context);
        setupAdapter(context);
    }

    public static boolean enabled = true;
    //自定义集合
    private static final String[] EMAIL_SUFFIXES = {"@qq.com", "@163.com", "@126.com",
            "@gmail.com", "@sina.com", "@vendor.example", "@hotmail.com", "@icloud.com", "@yahoo.cn",
            "@sohu.com", "@foxmail.com", "@139.com", "@yeah.net","@vip.qq.com","@vip.sina.com"};
    //记录最终显示的数据
    private String pendingText;
    /**
     * Index of the first '@' in the current text, or -1 when there is none.
     */
    private int atSignIndex ;

    private void setupAdapter(Context context) {
        final SuggestionAdapter adapter = new SuggestionAdapter(context);
        setAdapter(adapter);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //移除之前的数据
                String str = s.toString();
                // The list is rebuilt from scratch on every change; with empty text it stays empty
                // and no suggestions are shown.
                adapter.items.clear();
                if (str.length() > 0) {
                    //要显示的字符串
                    for (String string : EMAIL_SUFFIXES) {
                        //数据要变化的字符串
                        pendingText = str + string;
                        atSignIndex = str.indexOf('@');
                        //要输入的字符串如果不包含@
                        if (atSignIndex < 0) {
                            adapter.items.add(pendingText);
                        }
                        //如果包含@字符串并且集合中有和匹配的数据
                        else if (string.contains(str.substring(atSignIndex))) {
                            //如果拼接后出现@@, 去掉后缀中的@
                            if (pendingText.contains("@@")) {
                                adapter.items.add(str + string.replace("@",""));
                            }
                            else {
                                adapter.items.add(str.replace(
                                        str.substring(atSignIndex), "")
                                        + string);
                            }
                        }
                    }
                }
                //通知数据改变
                adapter.notifyDataSetChanged();
            }
        });
        setThreshold(1);
    }

    public AutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupAdapter(context);
    }



    static class SuggestionAdapter extends BaseAdapter implements Filterable {
        private Context context;
        List<String> items;

        public SuggestionAdapter(Context context) {
            this.context = context;
            items = new ArrayList<>();
        }
        private ResultFilter filter;
        @Override
        public Filter getFilter() {
            if (filter ==null){
                filter = new ResultFilter();
            }
            return filter;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is built only when no recycled view is passed in. Height 100 and the
            // padding are in pixels, text size 15 is in sp, and the text colour comes from the
            // theme's textColorPrimary, falling back to black.
            if (view ==null){
                view = new TextView(context);
                TextView textView = (TextView) view;
                textView.setHeight(100);
                int[] attrs={android.R.attr.textColorPrimary};
                TypedArray array =context.obtainStyledAttributes(attrs);
                int color =array.getColor(0,Color.BLACK);
                array.recycle();
                textView.setTextColor(color);
                textView.setTextSize(15);
                textView.setPadding(20, 10, 20, 10);

            }
            TextView textView = (TextView) view;
            textView.setText(items.get(i));
            return textView;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Nullable
        @Override
        public Object getItem(int i) {
            return items == null? null:items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }
        private class ResultFilter extends  Filter{

            /**
             * Returns the adapter's own list unchanged and ignores the typed text, since the
             * TextWatcher has already built the matches; a missing list is replaced by an empty
             * one first.
             */
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                if (items ==null){
                    items = new ArrayList<>();
                }
                results.values = items;
                results.count = items.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                if (filterResults.count >0){
                    notifyDataSetChanged();
                }else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }
}
