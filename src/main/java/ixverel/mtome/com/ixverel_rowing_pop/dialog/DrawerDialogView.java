/*
 * Slides a full-height navigation menu in from the left over MainActivity and forwards each menu
 * choice to it. The constructor wires the menu buttons to one listener and sizes and anchors the
 * window; the listener closes the drawer and passes a fixed index per button to
 * MainActivity.viewClickDrawer.
 */
package ixverel.mtome.com.ixverel_rowing_pop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import ixverel.mtome.com.ixverel_rowing_pop.R;
import ixverel.mtome.com.ixverel_rowing_pop.activity.MainActivity;
import ixverel.mtome.com.ixverel_rowing_pop.data.IxveRelRowingPopApplication;

public class DrawerDialogView extends Dialog {

    private MainActivity _ctActivity = null;
    private IxveRelRowingPopApplication mAppData = null;

    public DrawerDialogView(@Nullable Context context, IxveRelRowingPopApplication appData) {
        super(context);

        mAppData = appData;

        // The context must be a MainActivity; any other type fails this cast when the drawer is
        // built.
        _ctActivity = (MainActivity) context;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_dialog_drawer);

        // 백그라운드 투명 처리
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 다이얼 로그 외부 터치시 자동 종료 설정
        this.setCanceledOnTouchOutside(true);
        // 'Back' 버튼 종료 설정
        this.setCancelable(true);

        // One variable is reused to register the shared listener on each of the seven buttons.
        ImageButton image_button;

        image_button = (ImageButton) findViewById(R.id.hamburger_back_btn);
        image_button.setOnClickListener(mClick);
        image_button = (ImageButton) findViewById(R.id.other_app_btn);
        image_button.setOnClickListener(mClick);
        image_button = (ImageButton) findViewById(R.id.record_btn);
        image_button.setOnClickListener(mClick);
        image_button = (ImageButton) findViewById(R.id.ranking_btn);
        image_button.setOnClickListener(mClick);
        image_button = (ImageButton) findViewById(R.id.tutorial_btn);
        image_button.setOnClickListener(mClick);
        image_button = (ImageButton) findViewById(R.id.manual_down_btn);
        image_button.setOnClickListener(mClick);
        image_button = (ImageButton) findViewById(R.id.version_btn);
        image_button.setOnClickListener(mClick);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        Window window = getWindow();
        params.copyFrom(window.getAttributes());

        // 다이얼로그 크기 설정
        params.width = (appData.getDeviceDisplayWidth(this)/100)*85;
        // Width is 85% of the display and height the full display, both after integer division: a
        // 1920-pixel height gives 1920/100*100 = 1900.
        params.height = (appData.getDeviceDisplayHeight(this)/100)*100;

        // 다이얼로그 애니메이션 설정 (style 로 특정지어 준다)
        getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;  // 다이얼로그가 열리는 애니메이션과 닫히는 애니메이션 설정

        // Anchors the window to the left edge so it opens as a side drawer.
        getWindow().setGravity(Gravity.LEFT);  // 화면 왼쪽으로

        // Applies the size together with the animation style set on the same attribute object.
        window.setAttributes(params);
    }

    // 다이얼로그 클릭 리스너
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every button closes the drawer before its action; the back button and other_app_btn
            // do nothing more.
            dismiss();
            switch (view.getId()) {
                case R.id.hamburger_back_btn:
                    dismiss();
                    break;
                case R.id.record_btn:
                    // Each button passes its own index for MainActivity.viewClickDrawer to
                    // interpret: record 2, ranking 3, tutorial 6, version 7, manual 9.
                    _ctActivity.viewClickDrawer(2);
                    break;

                case R.id.ranking_btn:
                    _ctActivity.viewClickDrawer(3);
                    break;

                case R.id.tutorial_btn:
                    _ctActivity.viewClickDrawer(6);
                    break;

                case R.id.manual_down_btn:
                    _ctActivity.viewClickDrawer(9);
                    break;

                case R.id.version_btn:
                    _ctActivity.viewClickDrawer(7);
                    break;

                default:
                    break;
            }
        }
    };
}
