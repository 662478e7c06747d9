/*
 * Handler that passes each message to an IOnHandlerMessage it holds only through a WeakReference,
 * so the handler never keeps that receiver reachable; once the receiver has been collected, get
 * returns null and later messages are dropped without notice.
 */
package ixverel.mtome.com.ixverel_rowing_pop.handle;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakRefHandler extends Handler {
    private final WeakReference<IOnHandlerMessage> handlerActivity;

    public WeakRefHandler(IOnHandlerMessage activity) {
        handlerActivity = new WeakReference<IOnHandlerMessage>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        IOnHandlerMessage activity = handlerActivity.get();
        if (activity != null) {
            activity.handlerMessage(msg);
        }
    }
}
