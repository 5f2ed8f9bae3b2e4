/*
 * Connects the scroll listener to AudioActivity: outside search mode it loads the page after the
 * one stored in pageByStyle for the current style, ignoring the counter it is given.
 */
package com.lordavia.panotron;

import com.lordavia.panotron.utils.MyLinearLayoutManager;

class AudioPagingListener extends AudioActivity.EndlessScrollListener {

    final AudioActivity activity;

    @Override
    public void onLoadMore(int currentPage) {
        if(!activity.inSearchMode){
                      activity.loadStylePage(AudioActivity.pageByStyle.get( activity.currentStyle)+2, activity.currentStyle);
        }
    }

    AudioPagingListener(AudioActivity activity, MyLinearLayoutManager linearLayoutManager) {
        activity.super(linearLayoutManager);
        this.activity = activity;
    }
}
