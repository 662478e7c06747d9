/*
 * Callback through which WeakRefHandler hands each Message it receives to its owner.
 */
package ixverel.mtome.com.ixverel_rowing_pop.handle;

import android.os.Message;

public interface IOnHandlerMessage
{
    void handlerMessage(Message message);
}
