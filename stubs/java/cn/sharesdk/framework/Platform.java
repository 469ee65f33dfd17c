// Stand-in for ShareSDK (cn.sharesdk.framework.Platform): a plain share stand-in. No share service
// or app is reached; share() reports the share as done (onComplete, on the main thread) to the
// listener set, as the service does after the user has shared.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    private final String mName;
    private PlatformActionListener mListener;

    Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public void share(ShareParams params) {
        final PlatformActionListener listener = mListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
            }
        });
    }

    public static class ShareParams {
        private final HashMap<String, Object> mParams = new HashMap<String, Object>();

        public void setTitle(String title) {
            mParams.put("title", title);
        }

        public void setText(String text) {
            mParams.put("text", text);
        }

        public void setUrl(String url) {
            mParams.put("url", url);
        }

        public void setTitleUrl(String titleUrl) {
            mParams.put("titleUrl", titleUrl);
        }

        public void setImagePath(String imagePath) {
            mParams.put("imagePath", imagePath);
        }

        public void setShareType(int shareType) {
            mParams.put("shareType", shareType);
        }
    }
}
