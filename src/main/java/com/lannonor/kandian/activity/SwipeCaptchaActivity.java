/*
 * Runs a slide-to-verify puzzle: Glide loads an image into the SwipeCaptchaView, the SeekBar's
 * progress moves the puzzle piece, and letting go of the bar asks the view to check the match. The
 * view answers through its callback. A success disables the bar. Each failure resets the piece and
 * the bar and adds to a retry count, and a third failure draws a fresh puzzle through
 * changeCaptcha. The retry count is the only state that the callback and changeCaptcha share.
 */
package com.lannonor.kandian.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lannonor.kandian.R;
import com.lannonor.kandian.base.BaseFragmentActivity;
import com.lannonor.kandian.view.SwipeCaptchaView;
import com.lannonor.kandian.web.RequestConstants;

public class SwipeCaptchaActivity extends BaseFragmentActivity {
    private SwipeCaptchaView mSwipeCaptchaView;
    private SeekBar mSeekBar;
    /**
     * Failed drags since the current puzzle was drawn; changeCaptcha sets it back to 0.
     */
    private int retryCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swipe_captcha);
        mSwipeCaptchaView = (SwipeCaptchaView) findViewById(R.id.swipeCaptchaView);
        mSeekBar = (SeekBar) findViewById(R.id.dragBar);

        mSwipeCaptchaView.setOnCaptchaMatchCallback(new SwipeCaptchaView.OnCaptchaMatchCallback() {
            @Override
            public void matchSuccess(SwipeCaptchaView swipeCaptchaView) {
                Toast.makeText(mContext, "恭喜你啊 验证成功 可以搞事情了", Toast.LENGTH_SHORT).show();
                // Stops further drags once verified; only changeCaptcha turns the bar back on.
                mSeekBar.setEnabled(false);
            }

            @Override
            public void matchFailed(SwipeCaptchaView swipeCaptchaView) {
                Toast.makeText(mContext, "你有80%的可能是机器人，现在走还来得及", Toast.LENGTH_SHORT).show();
                swipeCaptchaView.resetCaptcha();
                mSeekBar.setProgress(0);
                retryCount++;
                // For example, the third failed release raises retryCount from 2 to 3, so a new
                // puzzle is drawn and the count starts again from 0.
                if (retryCount >= 3) {
                    changeCaptcha();
                }
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mSwipeCaptchaView.setCurrentSwipeValue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Set at every touch start so the bar's range matches the view's swipe range and
                // progress maps one to one onto the piece's offset.
                mSeekBar.setMax(mSwipeCaptchaView.getMaxSwipeValue());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The match is checked only on release, and its outcome comes back through the
                // callback registered above.
                mSwipeCaptchaView.matchCaptcha();
            }
        });
        Glide.with(mActivity).load(RequestConstants.url("http://www.investide.cn/data/edata/image/20151201/20151201180507_281.jpg"))
                .asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // createCaptcha runs only after a bitmap is set, so no puzzle is drawn until the
                // image has loaded.
                if (resource != null) {
                    mSwipeCaptchaView.setImageBitmap(resource);
                    mSwipeCaptchaView.createCaptcha();
                }
            }
        });
    }

    /**
     * Draws a new puzzle on the image already loaded and restores the bar to a usable, zeroed
     * state with a fresh retry count.
     */
    private void changeCaptcha() {
        mSwipeCaptchaView.createCaptcha();
        mSeekBar.setEnabled(true);
        mSeekBar.setProgress(0);
        retryCount = 0;
    }

    @Override
    public void initViewAndEvent() {

    }
}
