/*
 * Keeps a floating overlay window on screen while the service lives, showing either a compact
 * layout or a full-width layout and swapping between them on button taps. onCreate builds both
 * layouts with MainActivity's inflater, attaches the compact one through WindowManager and
 * broadcasts the action that the receiver turns into a call on MainActivity. One touch listener,
 * shared by both layouts and the alpha handle, drags the window within screen bounds, changes the
 * background alpha or shifts the wide layout's side spacers. mParams, isVR and the view registered
 * with the application must always match whichever layout is attached.
 */
package ixverel.mtome.com.ixverel_rowing_pop.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import ixverel.mtome.com.ixverel_rowing_pop.R;
import ixverel.mtome.com.ixverel_rowing_pop.activity.MainActivity;
import ixverel.mtome.com.ixverel_rowing_pop.data.IxveRelRowingPopApplication;

/**
 * @file   AlwaysOnTopService.java
 * @brief  항상 표시될 서비스를 구현한 클래스
 */

public class AlwaysOnTopService extends Service {
    private WindowManager mWindowManager;
    private View mView;

    private ImageView mAlphaControlview;
    private Drawable mViewBG;
    private SeekBar mSeekBar;

    private View mVrView;

    /**
     * Params of the attached window; each layout swap replaces them, so the new window starts at x
     * and y of zero.
     */
    private WindowManager.LayoutParams mParams;

    private IxveRelRowingPopApplication mAppData;

    /**
     * True while the wide layout is attached; it picks which view setMaxPosition measures, which
     * branch a drag takes and which view onDestroy removes.
     */
    private boolean isVR = false;

    // 뷰가 움직일수 있는 최대 좌표
    private int MAX_X = -1;
    /**
     * Both stay -1 until the first touch-down or configuration change calls setMaxPosition.
     */
    private int MAX_Y = -1;

    @Override
    public void onCreate() {
        super.onCreate();

        mAppData = (IxveRelRowingPopApplication)getApplication();
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        findViews();
        // Each later layout swap re-registers whichever view is then attached.
        mAppData.setServiceExView(mView);

        // 현재 동작중인 서비스 있음
        Intent intent = new Intent();
        // Same action string the receiver matches before calling alreadyRunning.
        intent.setAction("ixverel.mtome.com.ixverel_rowing_pop");
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // 항상 표시될 뷰 초기화
    private void findViews() {
        // TYPE_APPLICATION_OVERLAY needs the overlay permission; FLAG_NOT_FOCUSABLE keeps key
        // focus with the window behind while the overlay still gets touches.
        mParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);

        // 일반 레이아웃과 Vr용 레이아웃
        // The inflater comes from MainActivity, so the activity must be registered with the
        // application before this service starts.
        LayoutInflater inflate = mAppData.getMainActivity().getLayoutInflater();

        // Both layouts are inflated once, so their views and listeners survive every swap; only
        // one is attached at a time.
        mView = inflate.inflate(R.layout.popup_view, null);
        mVrView = inflate.inflate(R.layout.popup_view_vr, null);

        // 백그라운드 드로어블 얻어오기
        mViewBG =  mView.findViewById(R.id.rl_running_parent).getBackground();

        // 투명도 조절 ImageView
        mAlphaControlview = (ImageView)mView.findViewById(R.id.iv_alpha);
        // The handle shares the drag listener, which checks the view id to change alpha instead of
        // moving the window.
        mAlphaControlview.setOnTouchListener(mViewTouchListener);

        // SPACE View
        mSpaceLeft = mVrView.findViewById(R.id.space_left);
        // Spacers in the wide layout whose layout weights a horizontal drag changes.
        mSpaceRight = mVrView.findViewById(R.id.space_right);

        // 넓은화면 <> 좁은화면 버튼 이벤트
        mView.findViewById(R.id.iv_change_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isVR = true;
                // The compact view is removed first so that only one layout is attached to
                // WindowManager at a time.
                mWindowManager.removeView(mView);
                // MATCH_PARENT width makes the wide window span the screen, which leaves
                // horizontal dragging to the spacer weights.
                mParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                        PixelFormat.TRANSLUCENT);
                mVrView.setOnTouchListener(mViewTouchListener);
                mWindowManager.addView(mVrView, mParams);
                // Records wide mode in the application alongside the newly registered view.
                mAppData.setMode(true);
                mAppData.setServiceExView(mVrView);
            }
        });

        // spm <> st 표시모드 변경
        mView.findViewById(R.id.tv_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the application's display type and relabels this button with the type now
                // shown; only the compact layout carries this label.
                if (mAppData.isShowingSPM()) {
                    mAppData.setShowingType(false);
                    ((TextView)mView.findViewById(R.id.tv_type)).setText("ST");
                } else {
                    mAppData.setShowingType(true);
                    ((TextView)mView.findViewById(R.id.tv_type)).setText("SPM");
                }
            }
        });

        // close
        mView.findViewById(R.id.iv_ex_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close buttons on both layouts only start MainActivity; the overlay stays
                // attached and the service keeps running.
                startActivity();
            }
        });

        mVrView.findViewById(R.id.iv_change_view1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both return buttons on the wide layout do the same swap back to the compact view
                // at x and y of zero.
                isVR = false;
                mWindowManager.removeView(mVrView);
                mParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                        PixelFormat.TRANSLUCENT);
                mView.setOnTouchListener(mViewTouchListener);
                mWindowManager.addView(mView, mParams);
                mAppData.setMode(false);
                mAppData.setServiceExView(mView);
            }
        });

        mVrView.findViewById(R.id.iv_change_view2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isVR = false;
                mWindowManager.removeView(mVrView);
                mParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                        PixelFormat.TRANSLUCENT);
                mView.setOnTouchListener(mViewTouchListener);
                mWindowManager.addView(mView, mParams);
                mAppData.setMode(false);
                mAppData.setServiceExView(mView);
            }
        });

        // close
        mVrView.findViewById(R.id.iv_ex_close1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity();
            }
        });

        // close
        mVrView.findViewById(R.id.iv_ex_close2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity();
            }
        });

        // The compact view gets the drag listener before it is first attached.
        mView.setOnTouchListener(mViewTouchListener);

        mWindowManager.addView(mView, mParams);
    }

    private void startActivity() {
        // The registered activity instance serves both as the launcher and as the Intent's
        // context.
        mAppData.getMainActivity().startActivity(new Intent(mAppData.getMainActivity(), MainActivity.class));
    }

    // 화면 크기에 따라 뷰가 움직일수 있는 최대 좌표 계산
    private void setMaxPosition() {
        // Bounds are screen size minus the attached view's size; e.g. a 1080-pixel-wide screen and
        // a 300-pixel view give MAX_X of 780, and a view not yet laid out reports 0, giving the
        // full screen size.
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        if (isVR) {
            MAX_X = metrics.widthPixels - mVrView.getWidth();
            MAX_Y = metrics.heightPixels - mVrView.getHeight();
        } else {
            MAX_X = metrics.widthPixels - mView.getWidth();
            MAX_Y = metrics.heightPixels - mView.getHeight();
        }
    }
    /**
     * Upper bounds are applied before lower ones, so if the view is larger than the screen
     * (negative MAX) the position ends at 0; e.g. x 900 with MAX_X 780 becomes 780.
     */
    private void optimizePosition() {
        if (mParams.x > MAX_X) mParams.x = MAX_X;
        if (mParams.y > MAX_Y) mParams.y = MAX_Y;
        if (mParams.x < 0) mParams.x = 0;
        if (mParams.y < 0) mParams.y = 0;
    }

    // 뷰를 사용자 터치에 따라 움직임
    private float START_X, START_Y;
    /**
     * Raw touch point and window position taken at touch-down; every move offsets from these, not
     * from the previous move.
     */
    private int PREV_X, PREV_Y;

    private View.OnTouchListener mViewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Recomputed on each touch-down so the bounds follow the layout attached now
                    // and its current size.
                    setMaxPosition();
                    START_X = event.getRawX();
                    START_Y = event.getRawY();
                    PREV_X = mParams.x;
                    PREV_Y = mParams.y;
                    // Reset so the first move's direction is judged against an offset of zero.
                    mPreX = 0;
                    break;

                case MotionEvent.ACTION_UP:
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Offset in raw screen pixels since touch-down; e.g. down at 100, now at 160,
                    // with PREV_X 40 puts x at 100 before clamping.
                    int x = (int)(event.getRawX() - START_X);
                    int y = (int)(event.getRawY() - START_Y);

                    mParams.x = PREV_X + x;
                    mParams.y = PREV_Y + y;
                    optimizePosition();

                    // Vr <> normal
                    if (isVR) {
                        // Direction compares this offset with the previous move's, so any move not
                        // further right counts as leftward; both weights step by 0.01 together,
                        // staying between 0 and roughly 0.3.
                        if (x > mPreX) {
                            if (mLeftMargin < 0.3f) {
                                mLeftMargin += 0.01f;
                                mRightMargin += 0.01f;
                            }
                        } else {
                            if (mLeftMargin > 0.0f) {
                                mLeftMargin -= 0.01f;
                                mRightMargin -= 0.01f;
                            }
                        }
                        mSpaceLeft.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                mLeftMargin
                        ));
                        mSpaceRight.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                mRightMargin
                        ));
                        // Pushes the clamped position and the new spacer weights to the wide
                        // window in one update.
                        mWindowManager.updateViewLayout(mVrView, mParams);
                    } else {
                        // A drag on the alpha handle changes the background alpha in steps of 12,
                        // kept within 0-255, instead of moving the window.
                        if (v.getId() == R.id.iv_alpha) {
                            if (x > mPreX) {
                                if (mAlpha < 255) {
                                    // Math.min caps the step, e.g. 250 plus 12 gives 255 rather
                                    // than 262; Math.max does the same at 0 below.
                                    mAlpha = Math.min(mAlpha + 12, 255);
                                    mViewBG.setAlpha(mAlpha);
                                }
                            } else {
                                if (mAlpha > 0) {
                                    mAlpha = Math.max(mAlpha - 12, 0);
                                    mViewBG.setAlpha(mAlpha);
                                }
                            }
                        } else {
                            Log.e("mtome", "PREV_X : " + PREV_X + " / mParams.x : " + mParams.x);
                            // Applies the clamped position to the compact window.
                            mWindowManager.updateViewLayout(mView, mParams);
                        }
                    }

                    // Stored after either branch so the next move judges its direction against
                    // this offset.
                    mPreX = x;

                    break;

                default:
                    break;
            }

            // Consuming the down event keeps the following move events coming to this listener.
            return true;
        }
    };

    private View mSpaceLeft;
    private View mSpaceRight;

    private int mPreX = 0;
    /**
     * Both weights start at 0 and always change together, so the two spacers stay equal.
     */
    private float mLeftMargin = 0f, mRightMargin = 0f;

    /**
     * Starts at 0 and is only changed by a drag on the alpha handle, always within 0 to 255.
     */
    private int mAlpha = 0;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Recomputes bounds for the new screen size and clamps the stored position into them.
        setMaxPosition();
        optimizePosition();
    }

    @Override
    public void onDestroy() {
        // Removes only the view that isVR marks as attached, since WindowManager throws when asked
        // to remove a view it does not hold.
        if (mWindowManager != null) {
            if (isVR) {
                if (mVrView != null) mWindowManager.removeView(mVrView);
            } else {
                if (mView != null) mWindowManager.removeView(mView);
            }
            if (mSeekBar != null) mWindowManager.removeView(mSeekBar);
        }
        super.onDestroy();
    }
}
