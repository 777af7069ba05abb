package com.elrolin.linkeyeviewer.activity.Interface;

import com.elrolin.linkeyeviewer.model.SearchStudyParam;

/**
 * 本程序是关于检索条件改变后的接口.
 *
 *
 */
public interface OnSearchStudyDone {
    //检索条件确定后触发检索
    void SearchStudyDone(SearchStudyParam data);
}
