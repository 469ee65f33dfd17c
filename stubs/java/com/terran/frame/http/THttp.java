package com.terran.frame.http;

/**
 * Stand-in for the com.terran.frame framework: T.http(), set up once by constructBuilder() and
 * giving the download manager. The app sends no request through the base URLs and JSON type it
 * sets, so those are only taken.
 */
public class THttp {
    private TDefultOkhttpClient mClient;
    private TDownloadManager mDownloadManager;

    public Builder constructBuilder() {
        return new Builder();
    }

    public synchronized TDownloadManager downloadManager() {
        if (mDownloadManager == null) {
            mDownloadManager = new TDownloadManager(mClient);
        }
        return mDownloadManager;
    }

    public class Builder {
        private TDefultOkhttpClient client;

        public Builder client(TDefultOkhttpClient client) {
            this.client = client;
            return this;
        }

        public Builder addBaseUrl(String url) {
            return this;
        }

        public Builder addDynamicBaseUrlSpace(String space) {
            return this;
        }

        public Builder addSecondBaseUrl(String url) {
            return this;
        }

        public Builder addSecondDynamicBaseUrlSpace(String space) {
            return this;
        }

        public Builder setDefultJsonType(Class<?> type) {
            return this;
        }

        public void build() {
            synchronized (THttp.this) {
                mClient = client;
                mDownloadManager = null;
            }
        }
    }
}
