// Stand-in for Matisse's OnSelectedListener (com.zhihu.matisse.listener): told the picked items
// each time the selection in the picker changes.
package com.zhihu.matisse.listener;

import android.net.Uri;

import java.util.List;

public interface OnSelectedListener {
    void onSelected(List<Uri> uriList, List<String> pathList);
}
