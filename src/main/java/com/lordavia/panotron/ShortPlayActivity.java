package com.lordavia.panotron;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lordavia.ad.ShortPlayManager;
import com.lordavia.classicpiano.cn.R;

/**
 * Hosts the fragment supplied by ShortPlayManager. The manager is released when this activity is
 * destroyed for good, not when it is recreated.
 */
public class ShortPlayActivity extends AppCompatActivity {

    private Fragment currentFragment;

    FragmentTransaction transaction ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_play);
        setupBackButton();
        // A recreated screen gets its fragment back from the fragment manager.
        currentFragment = getSupportFragmentManager().findFragmentByTag("fragment_short_play");
        showFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            ShortPlayManager.getInstance().release();
        }
    }

    private void showFragment() {
        transaction = getSupportFragmentManager().beginTransaction();
        // currentFragment is null on a fresh start, so the call from onCreate takes the creation
        // branch; a restored fragment is only shown again.
        if (currentFragment != null) {
            transaction.show(currentFragment);
        } else {
            // Create a new fragment
            currentFragment = ShortPlayManager.getInstance().getShortPlayFragment();
            // Without a fragment, only a toast is shown and nothing is added to main_frame.
            if(currentFragment==null){
                Toast.makeText(this, R.string.short_play_loading_failed, Toast.LENGTH_LONG).show();
                return;
            }
            transaction.add(R.id.main_frame, currentFragment,"fragment_short_play");
        }
        transaction.commit();
    }

    private void setupBackButton() {
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View v) {
        finish();
    }
}
