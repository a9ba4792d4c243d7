package com.lanridor.yosot.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanridor.yosot.utils.PrefManager;

/**
 * Gives every screen the app's key/value store, ready once super.onCreate has run.
 */
public class BaseActivity extends AppCompatActivity {

    protected PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created only after super.onCreate, so a subclass can use it from its own onCreate
        // onwards.
        prefManager = new PrefManager(this);
    }
}
