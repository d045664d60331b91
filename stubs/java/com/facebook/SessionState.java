// Stand-in for the Facebook SDK 3.x SessionState (not served).
package com.facebook;

public enum SessionState {
    /**
     * The SDK enum also has states such as CREATED and CLOSED. Only OPENED exists here.
     */
    OPENED
}
