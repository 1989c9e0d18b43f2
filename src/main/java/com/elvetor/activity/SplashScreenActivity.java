/*
 * Acts as a connectivity gate in front of SplashActivity, opening it only once a network
 * connection is reported. Otherwise it shows a no-network panel and keeps checking. onCreate
 * schedules one immediate check on retryTimer; that task hops to the UI thread and either proceeds
 * or starts pollTimer, which re-checks every two seconds through a Handler. checkNetworkAndProceed
 * is the exit: on success it cancels pollTimer, starts SplashActivity and finishes this activity.
 * The panel's settings link and refresh icon let the user open system settings or check again by
 * hand.
 */
package com.elvetor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;

import com.android.volley.VolleyLog;
import com.elvetor.R;
import com.elvetor.splash.SplashActivity;

import java.util.Timer;
import java.util.TimerTask;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;

import unnamed.AppConfig;
import unnamed.ErrorLogger;

public class SplashScreenActivity extends Activity {

    private static final String LOG_TAG = SplashScreenActivity.class.getSimpleName();
    private RelativeLayout noNetLayout;
    private Context context;
    private TextView settingsLink;
    private ImageView refreshButton;


    /**
     * Created with the activity and scheduled at most once, by startPolling; a cancelled
     * java.util.Timer cannot be scheduled again.
     */
    private Timer pollTimer = new Timer();
    /**
     * One-shot timer for the first check; its task cancels it as soon as it starts.
     */
    private Timer retryTimer;
    private SplashTimerTask networkCheckTask;

    static {
        // Runs once when the class loads, before any onCreate, and changes AppCompat's vector
        // drawable handling for the whole process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Runs SplashTimerTask on a background timer thread with no delay; the UI-side check it posts
     * only runs after onCreate has finished.
     */
    private void scheduleNetworkCheck() {
        try {
            retryTimer = new Timer();
            networkCheckTask = new SplashTimerTask();
            retryTimer.schedule(
                    networkCheckTask,
                    0
            );
        } catch (Exception e) {
            ErrorLogger.log(SplashScreenActivity.LOG_TAG);
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }

    private void launchSplash() {

        try {
            Intent intent = new Intent(context,
                    SplashActivity.class);
            startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
            // Finishing right after startActivity removes this gate from the back stack, so Back
            // from SplashActivity does not return here.
            finish();
        } catch (Exception e) {
            ErrorLogger.log(SplashScreenActivity.LOG_TAG);
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Reports online only when an active network exists and says it is connected; no active
     * network, or any exception, gives false.
     */
    private boolean isNetworkAvailable(SplashScreenActivity SplashScreenActivity) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            ErrorLogger.log(SplashScreenActivity.LOG_TAG);
            ErrorLogger.log(e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Called from the first check, from every poll tick and from the refresh button. When offline
     * it only reveals the no-network panel.
     */
    private void checkNetworkAndProceed() {
        try {
            if (isNetworkAvailable(this)) {

                // Also reached from the first check before polling ever started; cancelling a
                // Timer that was never scheduled just ends it. Cancelling stops further ticks from
                // starting SplashActivity again.
                pollTimer.cancel();
                launchSplash();

            } else {
                noNetLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            ErrorLogger.log(LOG_TAG);
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Offers a single Settings button that opens the system settings screen.
     */
    private void showSettingsDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    this);
            builder.setTitle(getApplicationContext().getResources().getString(R.string.setting));
            builder.setMessage(getApplicationContext().getResources().getString(R.string.setting_enable));

            builder.setPositiveButton(getApplicationContext().getResources().getString(R.string.settings),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(
                                    android.provider.Settings.ACTION_SETTINGS);
                            startActivity(intent);
                        }
                    });
            builder.show();
        } catch (Exception e) {
            ErrorLogger.log(LOG_TAG);
            ErrorLogger.log(e);
            e.printStackTrace();

        }
    }

    /**
     * Must be called on the UI thread, as SplashTimerTask does. The Handler created here binds to
     * the calling thread's Looper, so each timer tick posts checkNetworkAndProceed there instead
     * of touching views from the timer thread.
     */
    public void startPolling() {

        try {
            // We'll need this to run stuff on UI thread
            final Handler handler = new Handler();

            // Create a timer task
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Post code to ui thread
                    handler.post(new Runnable() {

                        public void run() {
                            try {
                                checkNetworkAndProceed();
                            } catch (Exception e) {
                                ErrorLogger.log(LOG_TAG);
                                ErrorLogger.log(e);
                                e.printStackTrace();
                            }
                        }
                    });
                }
            };

            // Check every 2 seconds until a connection is available
            pollTimer.schedule(timerTask, 0, 2000);

        } catch (Exception e) {
            ErrorLogger.log(LOG_TAG);
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Checks first so that an offline tap only shows a short centred toast; checkNetworkAndProceed
     * then checks the network a second time.
     */
    public void retryConnection() {
        try {
            if (isNetworkAvailable(this)) {
                checkNetworkAndProceed();

            } else {
                Toast toast = Toast.makeText(context, getApplicationContext().getResources().getString(R.string.no_network), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } catch (Exception e) {
            ErrorLogger.log(LOG_TAG);
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }

    public void onClick(View v) {
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestFeature has to come before setContentView below, or the window rejects it.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        AppConfig.logKey = getApplicationContext().getResources().getString(R.string.logkey);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so it is initialised only the first time any
        // instance is created.
        if (!imageLoader.isInited())
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        // Debug logging in Volley and the image loader follows AppConfig.DEBUG.
        VolleyLog.DEBUG = AppConfig.DEBUG;
        L.writeDebugLogs(AppConfig.DEBUG);

        setContentView(R.layout.activity_splash);
        context = this;
        //get the no net .xml layout reference
        noNetLayout = (RelativeLayout) findViewById(R.id.no_net_connection_view);

        // noNetLayout must already be assigned here, because the posted check may make it visible.
        scheduleNetworkCheck();

        settingsLink = (TextView) findViewById(R.id.setting_internet);
        settingsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingsDialog();
            }
        });
        refreshButton = (ImageView) findViewById(R.id.refersh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryConnection();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // A closed gate stops polling, so it cannot start the next screen later.
        pollTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs once. It cancels its own timer so that the one-shot retryTimer thread can end, then
     * moves to the UI thread because it may change view visibility. When offline it shows the
     * panel and hands over to startPolling; when online it proceeds at once.
     */
    class SplashTimerTask extends TimerTask {
        public void run() {
            try {
                retryTimer.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isNetworkAvailable(SplashScreenActivity.this)) {
                            checkNetworkAndProceed();
                        } else {
                            noNetLayout.setVisibility(View.VISIBLE);
                            startPolling();
                        }
                    }
                });
            } catch (Exception e) {
                ErrorLogger.log(LOG_TAG);
                ErrorLogger.log(e);
                e.printStackTrace();

            }
        }
    }


}
