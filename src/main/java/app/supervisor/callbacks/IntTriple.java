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
 * Holds three ints as given, with no check on their range or order.
 */
public class IntTriple extends Filter {
    public IntTriple(int first, int second, int third) {
        this.firstValue = first;
        this.secondValue = second;
        this.thirdValue = third;
    }

    public int firstValue;
    public int secondValue;
    public int thirdValue;

    /**
     * Matisse size filter: firstValue is the minimum width, secondValue the minimum height and
     * thirdValue the maximum size in bytes, checked for the types of GifFormatSet only.
     */
    @Override
    protected Set<MimeType> constraintTypes() {
        return new GifFormatSet(this);
    }

    @Override
    public IncapableCause filter(Context context, Item item) {
        if (!needFiltering(context, item)) {
            return null;
        }
        Point bound = PhotoMetadataUtils.getBitmapBound(context.getContentResolver(), item.getContentUri());
        if (bound.x < firstValue || bound.y < secondValue || item.size > thirdValue) {
            return new IncapableCause(IncapableCause.DIALOG, "La imagen debe medir al menos " + firstValue + " x "
                    + secondValue + " px y pesar hasta " + PhotoMetadataUtils.getSizeInMB(thirdValue) + " MB");
        }
        return null;
    }
}
