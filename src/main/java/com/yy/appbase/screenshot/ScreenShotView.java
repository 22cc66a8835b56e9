/*
 * Shows a floating report banner for a freshly taken screenshot, with the image as a thumbnail and
 * a report button. The constructor inflates the layout and starts an entry animation whose end
 * triggers the thumbnail load. The user can swipe the banner up past one fifth of its content
 * height to fling it away or tap report, and the owner can call onTimeOutExit; all three paths
 * call the OnPushLayoutAnimateListener's onExit so the owner can remove the view. Report taps
 * either dispatch a profile-report message carrying the uid or call the IScreenShotListener for
 * voice-room reports.
 */
package com.yy.appbase.screenshot;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

import com.yy.appbase.R;
import com.yy.base.featurelog.FeatureLog;
import com.yy.base.imageloader.ImageLoader;
import com.yy.base.imageloader.view.RecycleImageView;
import com.yy.base.memoryrecycle.views.YYFrameLayout;
import com.yy.base.utils.ResolutionUtils;
import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.ReportMsgDef;

public class ScreenShotView extends YYFrameLayout implements View.OnClickListener, View.OnTouchListener {
    /**
     * Shared with ScreenShotManager, which uses the same values to choose the statistics page
     * type.
     */
    public static final int TYPE_PROFILE_REPORT = 1;
    public static final int TYPE_VOICE_ROOM_REPORT = 2;
    private int mType;
    private long mUid;
    private ScreenShotManager.IScreenShotListener mScreenShotListener;
    private View mContentLayout;
    private TextView mTvReport;
    private OnPushLayoutAnimateListener mPushLayoutAnimateListener;

    public ScreenShotView(Context context, String imgUrl, long uid, int type, OnPushLayoutAnimateListener pushLayoutAnimateListener) {
        super(context);
        // attachToRoot is true, so the inflated layout becomes this frame's child.
        LayoutInflater.from(context).inflate(R.layout.layout_screenshot_view, this, true);

        // Layout Params
        final ViewGroup.LayoutParams lp = generateDefaultLayoutParams();
        // Width stays at the frame default of match parent; only the height is changed.
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT; //自定义高度
        setLayoutParams(lp);

        mType = type;
        mUid = uid;
        mPushLayoutAnimateListener = pushLayoutAnimateListener;
        initView(imgUrl);
    }

    private void initView(String imgUrl) {
        RecycleImageView rvHeader = findViewById(R.id.iv_screenshot_header);
        mTvReport = findViewById(R.id.tv_screenshot_report);
        mContentLayout = findViewById(R.id.rl_screenshot);

        // The touch listener covers the whole view, so a drag anywhere on it moves the banner.
        setOnTouchListener(this);
        mTvReport.setOnClickListener(this);
        enterAnim(rvHeader, imgUrl);
    }

    public void setScreenShotListener(ScreenShotManager.IScreenShotListener screenShotListener) {
        this.mScreenShotListener = screenShotListener;
    }

    /**
     * The button is disabled first so repeated taps cannot report twice. The listener sends the
     * click statistic and removes the view before the report itself is dispatched.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_screenshot_report) {
            if (FeatureLog.isLogLevelBlowInfo()) {
                FeatureLog.i("FTScreenShot", "onClick");
            }
            if (mTvReport != null) {
                mTvReport.setEnabled(false);
            }

            if (mPushLayoutAnimateListener != null) {
                mPushLayoutAnimateListener.onReportClick();
                mPushLayoutAnimateListener.onExit(this);
            }

            Message message = Message.obtain();
            if (mType == TYPE_PROFILE_REPORT) {
                message.what = ReportMsgDef.PROFILE_REPORT;
                // The uid is boxed to Long as the message object for the profile report handler.
                message.obj = mUid;
                MsgDispatcher.getInstance().sendMessage(message);
            } else if (mType == TYPE_VOICE_ROOM_REPORT) {
                if (mScreenShotListener != null) {
                    mScreenShotListener.onScreenShotSuccess(TYPE_VOICE_ROOM_REPORT);
                }
            }
        }
    }

    /**
     * mDistance is negative while dragging upward; mIsPlayAnim blocks touch handling once the exit
     * animation starts.
     */
    private int mDownY = 0;
    private int mDistance = 0;
    private boolean mIsPlayAnim = false;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mIsPlayAnim) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDistance = 0;
                mDownY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                mDistance = (int) (event.getRawY() - mDownY);
                if (mDistance < 0) {
                    scrollTo(0, -mDistance);
                } else {
                    scrollTo(0, 0);
                }
                break;
            default:
                // On release or cancel, an upward drag beyond 20% of content height flings the
                // banner out; e.g. content 250 px gives a threshold of 50, so a 60 px drag exits
                // and a 40 px drag does not.
                if (mDistance < 0 && (-mDistance) > mContentLayout.getMeasuredHeight() * 2 / 10) {
                    playExitAnim(-mDistance, getMeasuredHeight());
                }
                break;
        }

        return true;
    }

    /**
     * Scrolls from the current drag offset to the full view height over 800 ms, moving the banner
     * out of sight, then reports onExit. mIsPlayAnim is never cleared in the shown code, so
     * touches stay ignored afterwards.
     */
    private void playExitAnim(int start, int end) {
        mIsPlayAnim = true;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.setDuration(800);
        valueAnimator.setRepeatCount(0);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        scrollTo(0, (int) valueAnimator.getAnimatedValue());
                    }
                });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (mPushLayoutAnimateListener != null) {
                    mPushLayoutAnimateListener.onExit(ScreenShotView.this);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        valueAnimator.start();
    }

    public interface OnPushLayoutAnimateListener {
        void onExit(View v);

        void onReportClick();
    }

    /**
     * Slides the content up by its own height over 300 ms, then reports onExit so the owner
     * removes the view.
     */
    public void onTimeOutExit() {
        ViewCompat.animate(mContentLayout)
                .translationY(-mContentLayout.getHeight())
                .setDuration(300)
                .setInterpolator(new AccelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (mPushLayoutAnimateListener != null) {
                            mPushLayoutAnimateListener.onExit(ScreenShotView.this);
                        }
                    }
                }).start();
    }


    /**
     * Runs during construction, before layout, so getHeight() is still 0 and the animation targets
     * translation 0; its main effect is delaying the thumbnail load by 300 ms.
     */
    private void enterAnim(final RecycleImageView rvHeader, final String imgUrl) {
        if (mContentLayout == null) {
            return;
        }

        ViewCompat.animate(mContentLayout)
                .translationY(mContentLayout.getHeight())
                .setDuration(300)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        if (rvHeader == null) {
                            if (FeatureLog.isLogLevelBlowInfo()) {
                                FeatureLog.i("FTScreenShot", "image null");
                            }
                            return;
                        }

                        // Decodes the screenshot path at 40 dp by 40 dp for the thumbnail.
                        ImageLoader.loadBitmap(rvHeader, imgUrl, 0, ResolutionUtils.dip2Px(40), ResolutionUtils.dip2Px(40));
                    }

                    @Override
                    public void onAnimationCancel(View view) {

                    }
                }).start();

    }
}
