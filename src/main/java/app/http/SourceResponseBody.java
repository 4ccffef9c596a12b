/*
 * A ResponseBody whose content type, length and source are fixed once in the constructor and
 * exposed both as public final fields and through the three overrides. Every call to source()
 * returns the same object, so all readers consume one shared stream.
 */
package app.http;

import okhttp3.MediaType;
import okio.BufferedSource;

/**
 * Holds the three values exactly as given and returns them unchanged. Nothing is checked or read
 * here.
 */
public class SourceResponseBody extends ResponseBody {
    public final MediaType contentType;
    public final long contentLength;
    public final BufferedSource source;

    public SourceResponseBody(MediaType contentType, long contentLength, BufferedSource source) {
        this.contentType = contentType;
        this.contentLength = contentLength;
        this.source = source;
    }

    @Override
    public MediaType contentType() {
        return this.contentType;
    }

    @Override
    public long contentLength() {
        return this.contentLength;
    }

    @Override
    public BufferedSource source() {
        return this.source;
    }
}
