package com.fennovel.app.utils;

import android.content.Context;

import com.fennovel.app.entitys.ADListBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps the last ad list in the app's files directory; saveObject(ctx, null) forgets it.
 */
public class FileSaveUtil {

    private static final String FILE_NAME = "ad_list.obj";

    public static void saveObject(Context pContext, ADListBean pBean) {
        File vFile = new File(pContext.getFilesDir(), FILE_NAME);
        if (pBean == null) {
            vFile.delete();
            return;
        }
        try (ObjectOutputStream vOut = new ObjectOutputStream(new FileOutputStream(vFile))) {
            vOut.writeObject(pBean);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static ADListBean getObject(Context pContext) {
        File vFile = new File(pContext.getFilesDir(), FILE_NAME);
        if (!vFile.exists()) {
            return null;
        }
        try (ObjectInputStream vIn = new ObjectInputStream(new FileInputStream(vFile))) {
            return (ADListBean) vIn.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            e.printStackTrace();
            return null;
        }
    }
}
