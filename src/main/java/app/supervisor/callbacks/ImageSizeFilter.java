/*
 * A Matisse picker filter that rejects an image narrower than minWidth, shorter than minHeight or
 * heavier than maxSize bytes, returning a dialog cause built from those limits. Accepted items,
 * and items needFiltering skips, get null.
 */
package app.supervisor.callbacks;

import android.content.Context;
import android.graphics.Point;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.utils.PhotoMetadataUtils;

import java.util.Set;

/**
 * Holds the three limits as given, with no check on their range or order.
 */
public class ImageSizeFilter extends Filter {
    public ImageSizeFilter(int minWidth, int minHeight, int maxSize) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.maxSize = maxSize;
    }

    public int minWidth;
    public int minHeight;
    public int maxSize;

    /**
     * Matisse size filter: minWidth is the minimum width, minHeight the minimum height and
     * maxSize the maximum size in bytes, checked for the types of GifFormatSet only.
     */
    @Override
    protected Set<MimeType> constraintTypes() {
        return new GifFormatSet(this);
    }

    @Override
    public IncapableCause filter(Context context, Item item) {
        // Items whose type needFiltering does not select pass without their bounds being read.
        if (!needFiltering(context, item)) {
            return null;
        }
        Point bound = PhotoMetadataUtils.getBitmapBound(context.getContentResolver(), item.getContentUri());
        // The comparisons are strict, so values equal to a limit pass. For example, with minWidth
        // 800, an 800x900 image passes and a 640x900 one is rejected; a size exactly maxSize also
        // passes.
        if (bound.x < minWidth || bound.y < minHeight || item.size > maxSize) {
            return new IncapableCause(IncapableCause.DIALOG, "La imagen debe medir al menos " + minWidth + " x "
                    + minHeight + " px y pesar hasta " + PhotoMetadataUtils.getSizeInMB(maxSize) + " MB");
        }
        return null;
    }
}
