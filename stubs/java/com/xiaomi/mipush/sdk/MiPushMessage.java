// Stand-in for Xiaomi push (com.xiaomi.mipush.sdk.MiPushMessage): a pushed message.
package com.xiaomi.mipush.sdk;

import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {
    private String content;
    private String topic;
    private String alias;
    private String title;
    private String description;
    private Map<String, String> extra = new HashMap<String, String>();

    public String getContent() {
        return content;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    /** The message a push broadcast carries (see PushMessageReceiver). */
    static MiPushMessage from(Intent pIntent) {
        MiPushMessage vMessage = new MiPushMessage();
        vMessage.content = pIntent.getStringExtra("content");
        vMessage.title = pIntent.getStringExtra("title");
        vMessage.description = pIntent.getStringExtra("description");
        vMessage.topic = pIntent.getStringExtra("topic");
        vMessage.alias = pIntent.getStringExtra("alias");
        Bundle vExtra = pIntent.getBundleExtra("extra");
        if (vExtra != null) {
            for (String vKey : vExtra.keySet()) {
                vMessage.extra.put(vKey, vExtra.getString(vKey));
            }
        }
        return vMessage;
    }
}
