package i;

import okhttp3.MediaType;
import app.http.ResponseBody;
import okio.BufferedSource;

/**
 * Holds the three values exactly as given and returns them unchanged. Nothing is checked or read
 * here.
 */
public class b0 extends ResponseBody {
    public final MediaType d;
    public final long e;
    public final BufferedSource f;

    public b0(MediaType contentType, long contentLength, BufferedSource source) {
        this.d = contentType;
        this.e = contentLength;
        this.f = source;
    }

    @Override
    public MediaType contentType() {
        return this.d;
    }

    @Override
    public long contentLength() {
        return this.e;
    }

    @Override
    public BufferedSource source() {
        return this.f;
    }
}
