// Stand-in for the com.belverio.net library's Utils: init keeps the application context that the
// library's other parts read.
package com.belverio.net.utils;

import android.app.Application;
import android.content.Context;

public class Utils {
    private static Context sContext;

    public static void init(Context context, Application application) {
        sContext = application.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
