package com.aldavex.liveengine;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown by SplashScreenActivity when remote config or the tester-country check disables the app:
 * one message, nothing else.
 */
public class EmptyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
    }
}
