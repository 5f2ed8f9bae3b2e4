package com.lordavia.ad;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the maker's short-play content service (no content is fetched): its feed is a
 * plain placeholder fragment.
 */
public class ShortPlayManager {
    private static ShortPlayManager instance;
    private Fragment fragment;

    public static synchronized ShortPlayManager getInstance() {
        if (instance == null) {
            instance = new ShortPlayManager();
        }
        return instance;
    }

    public Fragment getShortPlayFragment() {
        if (fragment == null) {
            fragment = new PlaceholderFragment();
        }
        return fragment;
    }

    public void release() {
        fragment = null;
    }

    public static class PlaceholderFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView view = new TextView(inflater.getContext());
            view.setText("SHORT PLAY");
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(Color.rgb(69, 39, 160));
            return view;
        }
    }
}
