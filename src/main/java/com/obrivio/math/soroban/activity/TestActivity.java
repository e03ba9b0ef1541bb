/*
 * Shows the activity_test layout and adds nothing beyond what BaseActivity does.
 */
package com.obrivio.math.soroban.activity;

import android.os.Bundle;

import com.obrivio.math.soroban.R;

public class TestActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }
}
