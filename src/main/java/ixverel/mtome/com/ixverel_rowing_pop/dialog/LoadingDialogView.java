/*
 * Builds a title-less loading dialog with a transparent window background that the user can't
 * dismiss by tapping outside or pressing back.
 */
package ixverel.mtome.com.ixverel_rowing_pop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Window;

import ixverel.mtome.com.ixverel_rowing_pop.R;

public class LoadingDialogView extends Dialog {

    public LoadingDialogView(@NonNull Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_dialog_loading);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // The owner must call dismiss itself, because neither touch nor back closes it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }
}
