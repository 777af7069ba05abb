package com.elrolin.linkeyeviewer.activity.Interface;

/**
 * 本程序是关于检索条件改变后的接口.
 *
 *
 */
public interface OnSearchStudyInfoChanged {
    //开始日期,结束日期
    void searchStudyDateChanged(String startDate, String endDate);
    //触发检索条件变化响应
    void searchStudyModalityChanged();
}
