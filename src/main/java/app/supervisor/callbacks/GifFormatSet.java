/*
 * A mutable set of Matisse MimeType values that starts with GIF as its only member.
 */
package app.supervisor.callbacks;

import com.zhihu.matisse.MimeType;

import java.util.HashSet;

public class GifFormatSet extends HashSet<MimeType> {
    public GifFormatSet(ImageSizeFilter filter) {
        this.add(MimeType.GIF);
    }
}
