/*
 * Downloads the picture and video files named in a serialized ad list into a given directory, away
 * from the main thread. Each start command reads the list and the directory from the intent,
 * creates the directory if it is missing and queues one task on a three-thread pool. The task
 * walks the ads and calls downLoad for each URL that starts with "http" or "www". downLoad skips a
 * file that is already finished. Otherwise it streams into a ".temp" file, resuming from that
 * file's current length with a Range header, and renames it when the body has been fully read.
 */
package com.fennovel.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.fennovel.app.entitys.ADListBean;
import com.fennovel.app.entitys.ADbean;
import com.fennovel.app.protocol.OkHttp3Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AdDownloadService extends Service {
    private OkHttpClient mHttpClient;
    private ExecutorService mThreadPool;
    private String parentPath;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHttpClient = OkHttp3Utils.getOkHttpClient();
        // At most three ad lists download at once; later start commands wait in the pool's queue.
        mThreadPool = Executors.newFixedThreadPool(3);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ADListBean vADListBean = (ADListBean) intent.getSerializableExtra("ADListBean");
        // Each task keeps the value this field has when it is queued. A later start command
        // does not change the directory used by tasks still waiting in the pool.
        parentPath = intent.getStringExtra("parentPath");
        File vFile = new File(parentPath);
        if (!vFile.exists()) {
            vFile.mkdirs();
        }
        mThreadPool.execute(new DownLoadRunnable(vADListBean));
        // START_REDELIVER_INTENT makes the system deliver the last intent again if the process is
        // killed, so the list is queued again; files already finished are then skipped by name.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets queued and running tasks finish but accepts no new ones.
        mThreadPool.shutdown();
    }


    private class DownLoadRunnable implements Runnable {
        ADListBean vADListBean;
        String mParentPath;

        public DownLoadRunnable(ADListBean listBean) {
            vADListBean = listBean;
            mParentPath = parentPath;
        }

        @Override
        public void run() {
            String vPicsUrl = "";
            String vVideoUrl = "";
            for (ADbean bean : vADListBean.getAdList()) {
                vPicsUrl = bean.getPics();
                vVideoUrl = bean.getVideoUrl();
                // The prefix test looks only at the start of the text; a "www" URL with no scheme
                // reaches Request.Builder, whose IllegalArgumentException downLoad catches before
                // it returns.
                if (vPicsUrl != null && !vPicsUrl.isEmpty() && (vPicsUrl.startsWith("http") || vPicsUrl.startsWith("www"))) {
                    downLoad(vPicsUrl, mParentPath);
                }
                if (vVideoUrl != null && !vVideoUrl.isEmpty() && (vVideoUrl.startsWith("http") || vVideoUrl.startsWith("www"))) {
                    downLoad(vVideoUrl, mParentPath);
                }
            }
        }
    }


    private void downLoad(String url, String parentPath) {
        String[] splits = url.split("/");
        String name = splits[splits.length - 1];//文件名
        //判断文件是否存在 存在就不要重新下载
        File xFile = new File(parentPath);
        // The name is compared without regard to case and only against finished names; a leftover
        // "b.mp4.temp" does not match, so it is resumed below.
        if(xFile.exists() && xFile.listFiles()!=null){
            for(File file : xFile.listFiles()){
                if(file.getName().equalsIgnoreCase(name)){
                    return;
                }
            }
        }
        //不存在就创建
        File vFile = new File(parentPath, name + ".temp");
        long localLength = 0;
        if (vFile.exists()) {
            // An existing partial file sets the resume offset, so 4096 bytes already kept gives
            // the header "bytes=4096-".
            localLength = vFile.length();
        } else {
            try {
                vFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Request vRequest;
        try {
            vRequest = new Request.Builder()
                    .addHeader("Range", "bytes=" + localLength + "-")
                    .url(url)
                    .build();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return;
        }
        InputStream is = null;
        RandomAccessFile vAccessFile = null;
        try {
            vAccessFile = new RandomAccessFile(vFile, "rw");
            // Writing starts after the kept bytes so that resumed data is appended, not written
            // over them.
            vAccessFile.seek(localLength);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            Response response = mHttpClient.newCall(vRequest).execute();
            if (response != null) {
                if (!response.isSuccessful()) {
                    response.body().close();
                    return;
                }
                // A success code other than 206 means the server ignored the range and sent the
                // whole file, so the partial data is dropped and writing restarts at offset 0.
                if (response.code() != 206) {
                    vAccessFile.setLength(0);
                    vAccessFile.seek(0);
                }
                ResponseBody vBody = response.body();
                is = vBody.byteStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    vAccessFile.write(buffer, 0, len);    //参数一：要写入的字节数组。参数二：从哪儿开始写。参数三：写多少
                }
                File file = new File(parentPath, name);
                // The rename happens only after the stream ends; an IOException partway through
                // leaves the ".temp" file in place for the next attempt to resume.
                vFile.renameTo(file);
            }
            response.body().close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (vAccessFile != null) {
                    vAccessFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}
