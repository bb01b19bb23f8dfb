/*
 * Base for the app's animated dialogs. Every constructor builds a match-parent FrameLayout holding
 * a background view and a panel that wraps whatever customPanel() returns, then installs it as the
 * window content. show() reveals both, fading the background and growing the panel as animType
 * selects. dismiss() plays the matching shrink and calls Dialog.dismiss() and onDismissed() only
 * once that ends. The flags mDismissed, animating and dismissPending are shared by show(),
 * dismiss() and both animation listeners. They make repeat calls no-ops and carry out a dismiss
 * asked for during the opening animation when it finishes.
 */
package com.lannonor.kandian.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lannonor.kandian.R;

public class BaseDialog extends Dialog {

    private boolean isTransparent;

    protected Context mContext;

    /**
     * Like every constructor here, fields are assigned before initViews() because createView()
     * reads them. The field initializers have already run right after super(), so they do not
     * overwrite these values. Window gravity is forced to BOTTOM, while the panel's own placement
     * comes from the gravity field.
     */
    public BaseDialog(Context context, int theme, boolean transparent) {
        super(context, theme);
        this.mContext = context;
        this.isTransparent = transparent;
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        initViews();
    }

    /**
     * A non-zero bgColor is a colour resource that replaces the default background in
     * createView(), and 0 keeps the default.
     */
    public BaseDialog(Context context, int theme, boolean transparent,int bgColor) {
        super(context, theme);
        this.mContext = context;
        this.isTransparent = transparent;
        this.ownBgColor = bgColor;
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        initViews();
    }

    /**
     * Sets the panel gravity but keeps the default MATCH_PARENT width and WRAP_CONTENT height.
     */
    public BaseDialog(Context context, int theme, boolean transparent,int bgColor,int gravity) {
        super(context, theme);
        this.mContext = context;
        this.isTransparent = transparent;
        this.ownBgColor = bgColor;
        this.gravity = gravity;
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        initViews();
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        initViews();
    }

    /**
     * aAnimType takes the BOTTOM (0), MIDDLE (1) or NOANIM (2) values below. Any other number
     * reaches the default branches, which play the middle animations.
     */
    public BaseDialog(Context context, int theme, int aGravity, int aWidth, int aHeight, int aAnimType) {
        super(context, theme);
        this.mContext = context;
        this.gravity = aGravity;
        this.width = aWidth;
        this.height = aHeight;
        this.animType = aAnimType;
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        initViews();
    }

    /**
     * BaseDialog
     * @param context 上下文
     * @param theme dialog主题
     * @param aGravity 对齐方式 (left right center_vertical fill_vertical center_horizontal fill_horizontal center fill clip_vertical clip_horizontal)
     * @param aWidth 指定宽度
     * @param aHeight 指定高度
     * @param aAnimType 进入动画以及退出动画
     * @param transparent 是否透明
     * @param bgColor 背景色
     */
    public BaseDialog(Context context, int theme, int aGravity, int aWidth, int aHeight, int aAnimType,boolean transparent,int bgColor) {
        super(context, theme);
        this.mContext = context;
        this.gravity = aGravity;
        this.width = aWidth;
        this.height = aHeight;
        this.animType = aAnimType;
        this.isTransparent = transparent;
        this.ownBgColor = bgColor;
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        initViews();
    }

    /**
     * The flag is read by initViews() and createView(), both of which are called from the
     * constructors.
     */
    public void setTransBg(boolean transparent) {
        this.isTransparent = transparent;
    }

    /**
     * True before the first show() and after a completed dismiss. show() clears it, and it is set
     * again only once the platform dismiss has run.
     */
    private boolean mDismissed = true;
    /**
     * Decides whether a tap on the background view dismisses the dialog. It is separate from
     * Dialog.setCanceledOnTouchOutside.
     */
    private boolean mCancelableOnTouchOutside = true;

    /**
     * Stored for createView(), which places the panel with it when the constructors build the
     * view.
     */
    public void setGravity(int gravity){
        this.gravity = gravity;
    }

    /**
     * Installs the built view. Then, on Lollipop and later, it makes the window draw system bar
     * backgrounds, picks a transparent or translucent status bar from isTransparent, and lets
     * root_layout fit system windows. Subclasses may override these settings afterwards.
     */
    private void initViews() {
        getWindow().setContentView(createView());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (isTransparent) {
                window.setStatusBarColor(mContext.getResources().getColor(R.color.transparent));
            } else {
                window.setStatusBarColor(mContext.getResources().getColor(R.color.translucent));
            }

            View contentView = findViewById(R.id.root_layout);
            if (null != contentView) {
                contentView.setFitsSystemWindows(true);
            }
        }
    }

    //背景
    private View mBg;

    //整个布局的容器
    private LinearLayout mPanel;

    private int gravity = Gravity.BOTTOM;
    private int width = FrameLayout.LayoutParams.MATCH_PARENT;
    private int height = FrameLayout.LayoutParams.WRAP_CONTENT;

    /**
     * Builds a FrameLayout with id root_layout, so initViews() and subclasses can find it. The
     * background is added first and the panel second, so the panel draws on top and takes touches
     * inside its bounds.
     */
    private View createView() {
        FrameLayout content = new FrameLayout(mContext);

        FrameLayout.LayoutParams rootlayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootlayoutParams.gravity = Gravity.BOTTOM;
        content.setLayoutParams(rootlayoutParams);

        content.setId(R.id.root_layout);

        mBg = new View(mContext);
        mBg.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        if (isTransparent) {
            mBg.setBackgroundResource(R.color.transparent);
        } else {
            mBg.setBackgroundResource(R.color.translucent);
        }

        // ownBgColor is a colour resource id, and any non-zero value overrides the isTransparent
        // choice, for example the R.color.translucent that the subclasses pass.
        if (ownBgColor!=0){
            mBg.setBackgroundResource(ownBgColor);
        }

        // Both the background and the panel start INVISIBLE and become visible only through
        // show().
        mBg.setVisibility(View.INVISIBLE);
        mBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the background outside the panel goes through the animated dismiss(),
                // unless setCancelableOnTouchMenuOutside(false) was called.
                if (mCancelableOnTouchOutside) {
                    dismiss();
                }
            }
        });
        mPanel = new LinearLayout(mContext);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.gravity = gravity;
        mPanel.setLayoutParams(layoutParams);
        mPanel.setOrientation(LinearLayout.VERTICAL);
        // Setting even a null listener makes the panel clickable, so taps inside it are consumed
        // and never reach the background's dismiss listener.
        mPanel.setOnClickListener(null);
        mPanel.setVisibility(View.INVISIBLE);

        // Called from inside the base constructor, before any subclass constructor body runs.
        // Overrides may therefore use mContext but not fields their own constructor sets. A null
        // result leaves the panel empty.
        View customPanelView = customPanel();

        if (customPanelView != null) {
            mPanel.addView(customPanelView);
        }

        content.addView(mBg);
        content.addView(mPanel);
        return content;
    }

    /**
     * Runs when the opening animation ends, or right away for NOANIM.
     */
    protected void onShow() {
    }

    /**
     * True from the start to the end of an opening or closing animation, while show() and
     * dismiss() turn requests away or defer them.
     */
    private boolean animating;
    // a dismiss asked for while the opening animation runs, done when it ends
    private boolean dismissPending;

    @Override
    public void show() {
        if (!mDismissed) {
            return;
        }
        if (animating) {
            return;
        }
        super.show();

        Animation animation;
        mBg.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.overflow_menu_fade_in));

        switch (animType) {
            case NOANIM:
                onShow();
                break;
            case BOTTOM:
                animation = AnimationUtils.loadAnimation(mContext, R.anim.grow_from_bottom);
                animation.setAnimationListener(new ShowAnimationListener());
                mPanel.startAnimation(animation);
                break;
            case MIDDLE:
            default:
                animation = AnimationUtils.loadAnimation(mContext, R.anim.grow_from_middle);
                animation.setAnimationListener(new ShowAnimationListener());
                mPanel.startAnimation(animation);
                break;
        }

        // The panel stays VISIBLE from here until dismiss() hides it. dismiss() relies on this to
        // tell an opening animation from a closing one.
        mPanel.setVisibility(View.VISIBLE);
        mBg.setVisibility(View.VISIBLE);
        mDismissed = false;
    }

    private class ShowAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
            animating = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // A dismiss() that arrived during the opening runs here, after onShow(). animating is
            // already false at this point, so the dismiss is not deferred a second time.
            animating = false;
            onShow();
            if (dismissPending) {
                dismissPending = false;
                dismiss();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

    }

    private class DismissAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
            animating = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animating = false;
            // The platform dismiss runs only now, so the window stays up for the whole shrink
            // animation. mDismissed is set before onDismissed(), so a show() called from that
            // callback is accepted.
            BaseDialog.super.dismiss();
            mDismissed = true;
            onDismissed();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

    }

    /**
     * Raw values for aAnimType; the subclasses pass 0 or 1 directly.
     */
    private final int BOTTOM = 0;
    private final int MIDDLE = 1;
    private final int NOANIM = 2;

    /**
     * BOTTOM is used by the constructors that take no anim type.
     */
    private int animType = BOTTOM;

    @Override
    public void dismiss() {
        if (mDismissed) {
            return;
        }
        if (animating) {
            // During the opening the panel is VISIBLE, so the dismiss is deferred until
            // ShowAnimationListener ends. During the closing, dismiss() has already hidden the
            // panel, so the flag is false and the call is dropped.
            dismissPending = mPanel.getVisibility() == View.VISIBLE; // opening, not already closing
            return;
        }

        Animation animation;
        switch (animType) {
            case MIDDLE:
            default:
                animation = AnimationUtils.loadAnimation(mContext, R.anim.shrink_from_middle);
                animation.setAnimationListener(new DismissAnimationListener());
                mPanel.startAnimation(animation);
                break;
            case NOANIM:
                // NOANIM closes at once and calls onDismissed() synchronously, with no listener
                // involved.
                super.dismiss();
                mDismissed = true;
                onDismissed();
                break;
            case BOTTOM:
                animation = AnimationUtils.loadAnimation(mContext, R.anim.shrink_from_bottom);
                animation.setAnimationListener(new DismissAnimationListener());
                mPanel.startAnimation(animation);
                break;
        }

        // Panel and background are hidden just after the close animations start. The hidden panel
        // is what marks the dialog as closing for any dismiss() that arrives in the meantime.
        mBg.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.overflow_menu_fade_out));
        mPanel.setVisibility(View.INVISIBLE);
        mBg.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs after the window has been dismissed. Subclasses dispatch their button actions here, so
     * callbacks fire after the close animation.
     */
    protected void onDismissed() {

    }

    /**
     * Returns this so calls can be chained.
     */
    public BaseDialog setCancelableOnTouchMenuOutside(boolean cancelable) {
        mCancelableOnTouchOutside = cancelable;
        return this;
    }

    protected View customPanel() {
        return null;
    }

    /**
     * 0 means no custom background colour; createView() checks it.
     */
    private int ownBgColor = 0 ;

}
