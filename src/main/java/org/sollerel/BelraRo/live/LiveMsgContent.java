/*
 * Holds a message text next to a final tag field whose value is always TextMessage.
 */
package org.sollerel.BelraRo.live;

import org.sollerel.BelraRo.util.DontObfuscate;

public class LiveMsgContent implements DontObfuscate {
    String text;
    final String tag = "TextMessage";

    public LiveMsgContent(String str) {
        this.text = str;
    }
}
