/*
 * Shows a dialog where the user picks a body weight in kilograms on a seek bar and submits it. The
 * constructor loads the stored "user_weight" from the application data, puts the bar and the label
 * at that value, and keeps the chosen weight in kglProgress. The seek bar listener keeps that
 * field and the label in step. OK closes the dialog and starts an HttpEditWeightPostThread with
 * the "user_id" and the chosen weight as a string. The window is sized to 90% of the display width
 * and 60% of its height.
 */
package ixverel.mtome.com.ixverel_rowing_pop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import ixverel.mtome.com.ixverel_rowing_pop.R;
import ixverel.mtome.com.ixverel_rowing_pop.data.IxveRelRowingPopApplication;
import ixverel.mtome.com.ixverel_rowing_pop.https.HttpEditWeightPostThread;

public class KgSettingDialogView extends Dialog {

    /**
     * Used only to look up the R.string.setting_value prefix for the weight label.
     */
    private Context _Context;
    private IxveRelRowingPopApplication mAppData;
    /**
     * The weight in kilograms that OK sends, not the raw bar progress. It starts at the stored
     * weight, so pressing OK without moving the bar sends that weight again.
     */
    private int kglProgress = 0;
    private TextView mTvKgSettingMessage;
    private TextView mTvKgValue;

    public KgSettingDialogView(@NonNull Context context , IxveRelRowingPopApplication appData) {
        super(context);

        _Context =context;
        mAppData = appData;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_dialog_kcal_setting);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        WindowManager.LayoutParams lp = getWindow().getAttributes();

        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;

        final Window window = getWindow();
        lp.copyFrom(window.getAttributes());
        mTvKgSettingMessage = findViewById(R.id.tv_setting_kcal);
        mTvKgValue = findViewById(R.id.tv_setting_kcal_value);
        ImageButton okButton = findViewById(R.id.ibtn_dialog_view_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KgSettingDialogView.this.dismiss();

                // The thread receives the weight as a decimal string, for example "75", together
                // with the main activity and application data taken from mAppData.
                HttpEditWeightPostThread httpEditWeight = new HttpEditWeightPostThread(mAppData.getMainActivity(), mAppData.getUserData("user_id"), Integer.toString(kglProgress), mAppData);
                httpEditWeight.start();

            }
        });

        ImageButton cancelButton = findViewById(R.id.ibtn_dialog_view_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KgSettingDialogView.this.dismiss();
            }
        });

        final SeekBar mSbKcal = findViewById(R.id.seekbar_kcal_setting);
        // user_weight must hold a decimal integer; otherwise parseInt throws and the dialog is
        // never built. The bar's 0 is 10 kg, as the listener below reads it.
        mSbKcal.setProgress(Integer.parseInt(mAppData.getUserData("user_weight")) - 10);
        // Set directly because setProgress above runs before the listener is attached, so the
        // listener never sees that first value. For example, a stored weight of 70 puts the bar at
        // 60 and sets this field to 70.
        kglProgress = Integer.parseInt(mAppData.getUserData("user_weight"));

        mTvKgValue.setText(_Context.getString(R.string.setting_value) + mAppData.getUserData("user_weight") +"kg");

        mSbKcal.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // progress is offset by 10 kg
                kglProgress = progress + 10;
                mTvKgValue.setText(_Context.getString(R.string.setting_value) + kglProgress +"kg");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The integer division runs before the multiply, so the result is rounded down to a whole
        // percent step. For example, a width of 1080 gives 10 * 90 = 900.
        lp.width =  (mAppData.getDeviceDisplayWidth(this) /100) * 90;
        lp.height = (mAppData.getDeviceDisplayHeight(this) / 100) * 60;

        window.setAttributes(lp);
    }

    /**
     * Replaces the text of the message view above the weight value. It can be called any time
     * after construction.
     */
    public void setMessage(String text) {

        mTvKgSettingMessage.setText(text);
    }
}
