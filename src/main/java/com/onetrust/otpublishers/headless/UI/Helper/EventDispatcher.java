package com.onetrust.otpublishers.headless.UI.Helper;

import com.onetrust.otpublishers.headless.Internal.Event.a_2;
import com.onetrust.otpublishers.headless.Internal.Event.b_2;

/** Hands the sheet's events to the app's listener. */
public class EventDispatcher {
    public void dispatch(b_2 event, a_2 listener) {
        // With no listener the event is dropped without error.
        if (listener != null) {
            listener.a(event);
        }
    }
}
