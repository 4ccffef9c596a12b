/*
 * Holds an immutable value that pairs an Address, a Proxy and a resolved socket address. Routes
 * compare field by field, and each one reports whether it needs an HTTP proxy tunnel.
 */
package app.http;

import java.net.InetSocketAddress;
import java.net.Proxy;

import okhttp3.Address;

final public class Route {

    public final Address address;

    public final Proxy proxy;

    public final InetSocketAddress inetSocketAddress;

    public Route(Address address, Proxy proxy, InetSocketAddress inetSocketAddress) {
        if (address == null) {
            throw new NullPointerException("address == null");
        } else if (inetSocketAddress == null) {
            throw new NullPointerException("inetSocketAddress == null");
        } else {
            this.address = address;
            this.proxy = proxy;
            this.inetSocketAddress = inetSocketAddress;
        }
    }

    /**
     * A tunnel is needed only for TLS addresses (non-null SSL socket factory) reached through an
     * HTTP proxy; direct and SOCKS routes return false.
     */
    public boolean requiresTunnel() {
        return address.sslSocketFactory() != null && proxy.type() == Proxy.Type.HTTP;
    }

    public boolean equals(Object other) {
        if (other instanceof Route) {
            Route route = (Route)other;
            return route.address.equals(address) && route.proxy.equals(proxy) && route.inetSocketAddress.equals(inetSocketAddress);
        } else {
            return false;
        }
    }

    /**
     * Folds the three field hashes with multiplier 31 from seed 17, so routes equal under equals
     * get equal hashes.
     */
    public int hashCode() {
        byte seed = 17;
        int result = 31 * (31 * seed + address.hashCode());
        result = 31 * (result + proxy.hashCode());
        result = result + inetSocketAddress.hashCode();
        return result;
    }

    /**
     * Only the socket address is printed, not the proxy or address.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Route{");
        builder.append(inetSocketAddress);
        builder.append("}");
        return builder.toString();
    }

}
