package com.elvetor.splash;

import android.content.Intent;
import android.os.Bundle;

import com.elvetor.activity.SplashScreenActivity;

import unnamed.ActionCallback;
import unnamed.AppConfig;
import unnamed.AppPreferences;
import unnamed.BaseActivity;

/**
 * The screen the launch gate hands off to. It listens for session events and, on a logout ("log"),
 * returns the app to the launcher in a fresh task.
 */
public class SplashActivity extends BaseActivity implements ActionCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.sessionListener = this;
    }

    @Override
    public void onAction(AppPreferences prefs, Object data, String code, String extra) {
        if ("log".equals(code)) {
            Intent intent = new Intent(this, SplashScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }
}
