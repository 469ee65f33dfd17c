package com.fennovel.app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import com.fennovel.app.UpdateManager;
import com.fennovel.app.entitys.UpdateInfo;
import com.fennovel.app.testsupport.AppStart;
import com.fennovel.app.testsupport.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    private UpdateInfo mOffered;
    private File mDownloaded;
    private String mError;

    /** As the main screen does: the check finds a newer version; once confirmed, it is downloaded. */
    @Test
    public void newerVersionIsOfferedThenDownloaded() throws Exception {
        StandIn.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final UpdateManager vManager = new UpdateManager(UpdateManager.FLAG_SHOW_UPDATE_INFO);
        vManager.setUpdateCallBack(new UpdateManager.UpdateCallBack() {
            public void onUpdateResponse(UpdateInfo info) {
                mOffered = info;
                vManager.startDownLoad();
            }
            public void onUpdateStart(long maxSize) {
            }
            public void onUpdateProgress(long maxSize, long length) {
            }
            public void onUpdateFileSuccess(File file) {
                mDownloaded = file;
            }
            public void onUpdateError(String errorInfo) {
            }
        });
        vManager.execute("com.fennovel.schoolCare", "0");
        for (int i = 0; i < 20 && mDownloaded == null; i++) {
            AppStart.idle();
        }

        assertNotNull(mOffered);
        assertEquals("1.1", mOffered.getVersionNo());
        assertEquals("stand-in package", new String(Files.readAllBytes(mDownloaded.toPath()), "UTF-8"));
    }

    /** An installed version newer than the server's (10 against 2) is told no update, from a number compare. */
    @Test
    public void olderServerVersionIsNotOffered() throws Exception {
        StandIn.start();
        final UpdateManager vManager = new UpdateManager(UpdateManager.FLAG_SHOW_UPDATE_INFO);
        vManager.setUpdateCallBack(new UpdateManager.UpdateCallBack() {
            public void onUpdateResponse(UpdateInfo info) {
                mOffered = info;
                vManager.cancelDownload();
            }
            public void onUpdateStart(long maxSize) {
            }
            public void onUpdateProgress(long maxSize, long length) {
            }
            public void onUpdateFileSuccess(File file) {
            }
            public void onUpdateError(String errorInfo) {
                mError = errorInfo;
            }
        });
        vManager.execute("com.fennovel.schoolCare", "10");
        for (int i = 0; i < 20 && mError == null && mOffered == null; i++) {
            AppStart.idle();
        }
        AppStart.idle();

        assertNull(mOffered);
        assertEquals("暂无新版本可用!", mError);
    }
}
