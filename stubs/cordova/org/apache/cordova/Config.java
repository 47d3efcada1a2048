// Stand-in for Cordova 3's Config (no registry serves Cordova): reads the start page from res/xml/config.xml.
package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

public class Config {
    private static String startUrl = "file:///android_asset/www/index.html";

    static void init(Activity activity) {
        try {
            XmlResourceParser xml = activity.getResources().getXml(
                    activity.getResources().getIdentifier("config", "xml", activity.getPackageName()));
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG && "content".equals(xml.getName())) {
                    // Cordova 3 keeps a src that has its own scheme; this stub always prefixes the
                    // asset folder.
                    startUrl = "file:///android_asset/www/" + xml.getAttributeValue(null, "src");
                }
            }
            xml.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getStartUrl() {
        return startUrl;
    }
}
