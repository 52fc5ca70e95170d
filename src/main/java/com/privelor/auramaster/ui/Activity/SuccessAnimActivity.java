/*
 * Shows a full-screen Lottie animation that starts as soon as the screen is created, with an exit
 * button that closes it through the normal back handling.
 */
package com.privelor.auramaster.ui.Activity;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.privelor.auramaster.R;

public class SuccessAnimActivity extends AppCompatActivity {

    LottieAnimationView animationView;
    ImageView exit_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success_anim);

        animationView = findViewById(R.id.animation_view);
        exit_btn = findViewById(R.id.exit_btn);
        exit_btn.setOnClickListener(view -> {
            // Goes through back handling, which by default finishes the activity.
            onBackPressed();
        });
        showAnimation();
    }

    private void showAnimation() {
        animationView.addAnimatorUpdateListener(valueAnimator -> { } );
        // Starts playing from onCreate, before the screen first draws.
        animationView.playAnimation();
        boolean is_running = animationView.isAnimating();
    }
}
