// Stand-in for Matisse's SelectionSpec (com.zhihu.matisse.internal.entity): the picker settings
// SelectionCreator fills and MatisseActivity reads (one instance, as the listener and engine
// cannot travel in an Intent).
package com.zhihu.matisse.internal.entity;

import android.content.pm.ActivityInfo;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.listener.OnSelectedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class SelectionSpec {

    private static SelectionSpec instance = new SelectionSpec();

    public Set<MimeType> mimeTypeSet = MimeType.ofAll();
    public boolean mediaTypeExclusive = true;
    public int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    public boolean countable;
    public int maxSelectable = 1;
    public List<Filter> filters = new ArrayList<>();
    public boolean capture;
    public CaptureStrategy captureStrategy;
    public int gridExpectedSize;
    public float thumbnailScale = 0.5f;
    public ImageEngine imageEngine;
    public OnSelectedListener onSelectedListener;

    private SelectionSpec() {
    }

    public static SelectionSpec getInstance() {
        return instance;
    }

    /** Replaces the settings by defaults and returns them. */
    public static SelectionSpec getCleanInstance() {
        // Unlike the library, which resets its one object in place, this makes a new one, so a
        // reference taken earlier still holds the old settings.
        instance = new SelectionSpec();
        return instance;
    }
}
