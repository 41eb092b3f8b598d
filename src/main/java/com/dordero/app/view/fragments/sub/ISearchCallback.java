/*
 * Search operations that search fragments expose to their host.
 */
package com.dordero.app.view.fragments.sub;

import java.util.ArrayList;

// 搜索回调接口
public interface ISearchCallback {
    void search(String key);
    void searchAsync(String key);
    ArrayList findByKey(String key);
}
