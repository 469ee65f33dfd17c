package com.fennovel.app.common;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a language file: {@code <resources><string name="key">text</string>...</resources>} into
 * a map of key to text. A file that can't be read gives null.
 */
public class XmlUtils {

    public static Map<String, String> xmlToMap(File pFile) {
        try {
            return xmlToMap(new FileInputStream(pFile));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Map<String, String> xmlToMap(InputStream pStream) {
        Map<String, String> vMap = new HashMap<>();
        try {
            XmlPullParser vParser = Xml.newPullParser();
            vParser.setInput(pStream, "UTF-8");
            for (int vEvent = vParser.getEventType(); vEvent != XmlPullParser.END_DOCUMENT; vEvent = vParser.next()) {
                if (vEvent == XmlPullParser.START_TAG && "string".equals(vParser.getName())) {
                    String vKey = vParser.getAttributeValue(null, "name");
                    vMap.put(vKey, vParser.nextText());
                }
            }
            return vMap;
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                pStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
