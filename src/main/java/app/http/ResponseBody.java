/*
 * Declares an abstract response body that exposes a media type, a length and a buffered source;
 * closing it quietly closes whatever source() returns.
 */
package app.http;

import java.io.Closeable;

import okhttp3.MediaType;
import okhttp3.internal.Util;
import okio.BufferedSource;

abstract public class ResponseBody implements Closeable {

    public abstract MediaType contentType();

    public abstract long contentLength();

    public abstract BufferedSource source();

    @Override
    public void close() {
        Util.closeQuietly(source());
    }
}
