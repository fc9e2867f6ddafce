/*
 * Shows a closing layout and, after 2500 ms, ends the task. On API 21 and later
 * finishAndRemoveTask also takes the task out of recents; older versions fall back to
 * finishAffinity.
 */
package com.daldeza.mp3ringtones.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.daldeza.mp3ringtones.R;

public class ExitActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activify_exit);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                } else {
                    finishAffinity();
                }
            }
        }, 2500);
    }

    @Override
    public void onBackPressed() {

    }
}
