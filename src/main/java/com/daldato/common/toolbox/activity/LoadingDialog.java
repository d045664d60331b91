/*
 * Loading dialog showing a message and an animated row of dots. The message can be set before or
 * while the dialog is showing. onStart restarts the dot animation and pushes the current message
 * into its text view.
 */
package com.daldato.common.toolbox.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldato.common.toolbox.R;

public class LoadingDialog extends Dialog {

    private TextView messageView;
    private ImageView dotsView;

    AnimationDrawable dotsAnimation;

    private String message;

    /**
     * Stopping first forces a restart from the beginning, since AnimationDrawable.start does
     * nothing while the animation is already running.
     */
    private Runnable dotsAnimationTask = new Runnable() {
        @Override
        public void run() {
            dotsAnimation.stop();
            dotsAnimation.start();
        }
    };

    private Context context;

    public LoadingDialog(Context context, int defStyle) {
        super(context, defStyle);

        this.context = context;
        setContentView(R.layout.toolbox_loadingdialog);

        messageView = (TextView) findViewById(R.id.toolbox_loading_des);
        dotsView = (ImageView) findViewById(R.id.toolbox_loading_dots);

        // Requires the dots image in the layout to hold an AnimationDrawable; otherwise this cast
        // fails.
        dotsAnimation = (AnimationDrawable) dotsView.getDrawable();
    }

    private void startDotsAnimation() {
        // Removing any pending post keeps repeated onStart calls from queueing the restart twice.
        // Posting defers the restart until the view is attached to the window.
        dotsView.removeCallbacks(dotsAnimationTask);
        dotsView.post(dotsAnimationTask);
    }

    @Override
    protected void onStart() {
        super.onStart();

        startDotsAnimation();

        updateMessageText();
    }

    public void setMessage(int resid) {
        message = context.getString(resid);

        // While hidden, only the field changes; onStart applies it on the next show.
        if (isShowing()) {
            updateMessageText();
        }
    }

    private void updateMessageText() {
        messageView.setText(message);
    }

    public void setMessage(String msg) {
        message = msg;

        if (isShowing()) {
            updateMessageText();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Search key presses are consumed, so they do not reach the framework while loading.
        case KeyEvent.KEYCODE_SEARCH:
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
