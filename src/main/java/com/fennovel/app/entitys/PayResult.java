/*
 * Extracts the resultStatus value from a result string with a regular expression.
 */
package com.fennovel.app.entitys;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayResult {

    /**
     * Static, so each constructor call replaces the string that every later getResultStatus call
     * reads.
     */
    private static String obj = "";

    public PayResult(String obj) {
        PayResult.obj = obj;
    }


    /**
     * @return the resultStatus
     */
    public static String getResultStatus() {
        String resultStatus = "";
        // The lazy group stops at the first closing brace: "resultStatus={9000};memo={}" gives
        // "9000", and no match gives "".
        String resultStatu = "resultStatus=\\{(.*?)\\}";
        Pattern p = Pattern.compile(resultStatu);
        Matcher m = p.matcher(obj);
        //此处的m.find()每次调用都会向下执行一次
        //当有过个花括号的时候，前面的查找之后会接着向下执行
        if (m.find()) {
            resultStatus = m.group(1);//1代表内容，0代表{}（花括号）也是内容
        }
        return resultStatus;
    }

    public static void main(String[] args) {
        System.out.println(getResultStatus());
    }
}
