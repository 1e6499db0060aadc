package com.onetrust.otpublishers.headless.Internal.Event;

/** The app's listener for the consent sheet's events. */
public interface a_2 {
    /**
     * Receives every event that EventDispatcher hands on. While no listener is set, nothing is
     * delivered.
     */
    void a(b_2 event);
}
