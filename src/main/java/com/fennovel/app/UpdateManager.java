/*
 * Checks a server for a newer build of an app and, if there is one, downloads the package in the
 * background and reports back through UpdateCallBack. doInBackground fetches the check result and
 * compares versions with compareVersion. In show-info mode it then publishes the server info and
 * blocks on a one-shot latch until startDownLoad or cancelDownload releases it. It then streams
 * the file through download. Progress passes from the worker thread through publishProgress to
 * onProgressUpdate, and the resulting File or null reaches onPostExecute.
 */
package com.fennovel.app;

import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.fennovel.app.entitys.UpdateInfo;
import com.fennovel.app.utils.CloseUtils;
import com.fennovel.app.utils.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager extends AsyncTask<String, UpdateInfo, File>
{
    //检测更新
    private String checkUrl = Constant.UPDATE_PATH + "detectUpdate?&appName=%s&plat=android&versionNo=%s&identity=" + GlobalData.DEVICE_ID;
    //提示更新信息
    public static final String FLAG_SHOW_UPDATE_INFO = "TAG_SHOW_UPDATE_INFO";
    //隐藏更新信息
    public static final String FLAG_HIDE_UPDATE_INFO = "TAG_HIDE_UPDATE_INFO";
    //后台更新
    public static final String FLAG_UPDATE_SILENCE = "TAG_UPDATE_SILENCE";
    //错误信息
    private String errorMessage;

    private UpdateCallBack mUpdateCallBack;

    /**
     * Count 1, so the first countDown from startDownLoad or cancelDownload releases the waiting
     * worker, and any later call has no effect.
     */
    private final CountDownLatch mDownLatch = new CountDownLatch(1);

    /**
     * Cleared by cancelDownload on the caller's thread and read by prepareDownload on the worker,
     * hence volatile.
     */
    private volatile boolean isDownload = true;

    private String updateFlag = FLAG_UPDATE_SILENCE;

    public interface UpdateCallBack {
        //检测结果返回
        void onUpdateResponse(UpdateInfo info);

        //更新开始
        void onUpdateStart(long maxSize);

        //更新进度回调
        void onUpdateProgress(long maxSize, long length);

        //更新
        void onUpdateFileSuccess(File file);

        //更新出错
        void onUpdateError(String errorInfo);
    }

    public void setUpdateCallBack(UpdateCallBack updateCallBack) {
        mUpdateCallBack = updateCallBack;
    }

    public UpdateManager() {
    }

    public UpdateManager(String updateFlag) {
        this.updateFlag = updateFlag;
    }

    @Override
    protected void onPostExecute(File file) {
        super.onPostExecute(file);
        if (mUpdateCallBack != null) {
            if (file != null) {
                mUpdateCallBack.onUpdateFileSuccess(file);
            } else {
                mUpdateCallBack.onUpdateError(errorMessage);
            }
        }
    }

    @Override
    protected void onProgressUpdate(UpdateInfo... values) {
        super.onProgressUpdate(values);
        if (!isUpdateSilence()) {
            final UpdateInfo info = values[0];
            switch (info.getUpdateState()) {
                case 0:
                    if (mUpdateCallBack != null) {
                        mUpdateCallBack.onUpdateResponse(info);
                    }
                    break;
                case 1:
                    if (mUpdateCallBack != null) {
                        mUpdateCallBack.onUpdateStart(info.getUpdateMaxSize());
                    }
                    break;
                case 2:
                    if (mUpdateCallBack != null) {
                        mUpdateCallBack.onUpdateProgress(info.getUpdateMaxSize(), info.getUpdateLength());
                    }
                    break;
            }
        }
    }

    @Override
    protected File doInBackground(String... strings) {
        File downloadFile = null;
        if (strings.length < 2) {
            return downloadFile;
        }
        final String updateUrl = String.format(checkUrl, strings[0], strings[1]);
        final OkHttpClient client = getDownloadClient();
        Response response = null;
        try {
            response = client.newCall(getRequest(updateUrl)).execute();
            if (response != null && response.isSuccessful()) {
                final ResponseBody body = response.body();
                if (body == null) {
                    return downloadFile;
                }
                final String resultBeanString = body.string();
                JSONObject jsonObject = new JSONObject(resultBeanString);
                JSONObject vJsonObject = (JSONObject) jsonObject.get("data");
                Gson gson = new Gson();
                final UpdateInfo remoteInfo = gson.fromJson(vJsonObject.toString(), UpdateInfo.class);
                if (remoteInfo == null) {
                    return downloadFile;
                }
                final String remoteVersion = remoteInfo.getVersionCode();
                // Downloads only when the local version is lower; for example, local 1.9 against
                // remote 1.10 compares 9 with 10 and goes ahead.
                if (needDownload(strings[1], remoteVersion)) {
                    // Only in show-info mode: the server info goes to the UI, and the worker
                    // blocks until the latch is counted down. An interrupt from cancel(true)
                    // during the wait lands in the InterruptedException branch.
                    if (needAwait()) {
                        publishProgress(remoteInfo);
                        Log.e("lzx", "等待中 ====================");
                        mDownLatch.await();
                    }
                    // After a cancel has released the latch, isDownload is false, so no download
                    // starts and null is returned.
                    if (prepareDownload()) {
                        Log.e("lzx", "准备下载 ====================");
                        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), remoteInfo.getFileName());
                        if (file.exists()) {
                            file.delete();
                        }
                        downloadFile = download(client, remoteInfo.getDownUrl(), strings[0]);
                    }
                } else {
                    errorMessage = "暂无新版本可用!";
                }
            }
        } catch (final IOException e) {
            errorMessage = "下载失败!";
        } catch (JSONException e) {
            errorMessage = "检测更新失败!";
        } catch (InterruptedException e) {
            errorMessage = "下载超时!";
        } finally {
            CloseUtils.closeIO(response);
        }
        return downloadFile;

    }

    /**
     * A new client for each task, with 60-second timeouts; it serves both the check and the
     * download.
     */
    private OkHttpClient getDownloadClient() {
        return new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    private Request getRequest(String url) {
        return new Request.Builder().url(url).build();
    }

    public void startDownLoad() {
        mDownLatch.countDown();
    }

    /**
     * Order matters here. Clearing isDownload before counting down makes a released worker skip
     * the download. Nulling the callback stops further callbacks. cancel(true) interrupts a
     * blocked await or read, and AsyncTask then calls onCancelled instead of onPostExecute.
     */
    public void cancelDownload() {
        isDownload = false;
        mUpdateCallBack = null;
        mDownLatch.countDown();
        cancel(true);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Log.e("lzx", "取消下载 = ");

    }

    private boolean prepareDownload() {
        return isDownload && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Streams the body into appName.temp in the public Downloads directory, then renames it to
     * appName.apk; the .apk is returned only if the rename succeeds. An .apk that already exists
     * is returned without any request.
     */
    private File download(OkHttpClient client, String url, String appName) {
        File destFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), appName + ".apk");
        File tempFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), appName + ".temp");
        boolean downloadResult = false;
        if (!destFile.exists()) {
            Response response = null;
            InputStream is = null;
            FileOutputStream fileOutputStream = null;
            try {
                response = client.newCall(getRequest(url)).execute();
                if (response != null && response.isSuccessful()) {
                    final ResponseBody body = response.body();
                    if (body != null) {
                        is = body.byteStream();
                        fileOutputStream = new FileOutputStream(tempFile);

                        // contentLength is -1 when the server sends no length, and that value is
                        // passed on unchanged to onUpdateStart and to every progress event.
                        final long maxSize = body.contentLength();
                        long length = 0L;

                        byte[] bytes = new byte[1024];
                        int len;
                        // A single UpdateInfo is reused: state 1 marks the start, then each chunk
                        // of up to 1024 bytes republishes it as state 2 with the running byte
                        // total.
                        UpdateInfo info = new UpdateInfo();
                        info.setUpdateState(1);
                        info.setUpdateMaxSize(maxSize);
                        info.setUpdateLength(0);
                        publishProgress(info);
                        while ((len = is.read(bytes)) != -1) {
                            fileOutputStream.write(bytes, 0, len);
                            length += len;
                            //发送进度更新
                            info.setUpdateState(2);
                            info.setUpdateLength(length);
                            publishProgress(info);
                        }
                        fileOutputStream.flush();
                    }
                    // the temp file is renamed even when the body is empty
                    downloadResult = tempFile.renameTo(destFile);
                }
            } catch (IOException e) {
                errorMessage = "下载失败!";
                destFile = null;
            } finally {
                CloseUtils.closeIO(response, fileOutputStream, is);
            }
            return downloadResult ? destFile : null;
        }
        return destFile;
    }

    /**
     * 检测需要更新
     *
     * @param localVersion 当前版本
     * @param remoteVersion 远程版本
     * @return true 更新，false不更新
     */
    private boolean needDownload(String localVersion, String remoteVersion) {
        boolean result = !TextUtils.isEmpty(localVersion) && !TextUtils.isEmpty(remoteVersion) && compareVersion(localVersion, remoteVersion) < 0;
        return result;
    }

    /**
     * Compares dot-separated segments left to right and pads the shorter version with 0, so 1.2
     * against 1.2.1 compares 0 with 1 and returns a negative value. When both segments are all
     * digits they are compared as BigInteger, so 10 beats 9 and long numbers cannot overflow;
     * otherwise they are compared as strings. The first non-zero result is returned, else 0.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            if (x.matches("\\d+") && y.matches("\\d+")) {
                c = new BigInteger(x).compareTo(new BigInteger(y));
            } else {
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    public boolean isAwait() {
        return mDownLatch.getCount() > 0L;
    }

    public boolean isExecuted() {
        return getStatus() == AsyncTask.Status.RUNNING;
    }

    public boolean isUpdateSilence() {
        return TextUtils.equals(FLAG_UPDATE_SILENCE, updateFlag);
    }

    /**
     * Only show-info mode waits; hide-info mode still delivers callbacks but downloads without
     * pausing.
     */
    private boolean needAwait() {
        return TextUtils.equals(FLAG_SHOW_UPDATE_INFO, updateFlag);
    }

    public void setUpdateFlag(String updateFlag) {
        this.updateFlag = updateFlag;
    }
}
