package com.onetrust.otpublishers.headless.Internal.Event;

/** An event for the app's listener: its id in a and, for event 17, the consent label in d. */
public class b_2 {
    public final int a;
    /**
     * Left null for every event but 17, and set after construction.
     */
    public String d;

    public b_2(int a) {
        this.a = a;
    }
}
