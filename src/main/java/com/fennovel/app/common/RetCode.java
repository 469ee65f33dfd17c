package com.fennovel.app.common;

import android.content.Context;

/**
 * The text for a code the server answers with: the language file's entry "code_" + code.
 */
public class RetCode {

    public static String getCodeMsg(Context pContext, int pCode) {
        return LanguageUtil.getInstance().getString("code_" + pCode);
    }
}
