// Stand-in for Xiaomi push's MiPushMessage: a pass-through message the push service delivers (its content only).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private final String content;

    MiPushMessage(String content) {
        this.content = content;
    }

    public String getContent() { return content; }
}
