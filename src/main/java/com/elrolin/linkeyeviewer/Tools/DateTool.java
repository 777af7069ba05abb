package com.elrolin.linkeyeviewer.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTool {

    //今天,yyyyMMdd
    public static String getTodayDate() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    //当前Unix时间,秒
    public static long getCurTimeStamp() {
        return System.currentTimeMillis() / 1000;
    }
}
