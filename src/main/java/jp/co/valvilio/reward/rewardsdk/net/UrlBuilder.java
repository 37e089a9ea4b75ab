/*
 * Builds a URL string from a host, an optional port, a path joined from segments, and a query
 * string. The setters and appends only record parts; build() is the only place where the host and
 * port are checked. Nothing is checked until then, so an invalid part fails at build() time. The
 * instance is meant to be built up once: query parameters are never cleared.
 */
package jp.co.valvilio.reward.rewardsdk.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.co.valvilio.reward.rewardsdk.exception.MalformedUrlException;

/**
 * Builds "host[:port]/path[?query]". Paths are joined as given, so a "#" in a configured path stays
 * a fragment marker.
 */
public class UrlBuilder {

    private String host;
    private String port;
    private final StringBuilder path = new StringBuilder();
    private final StringBuilder query = new StringBuilder();

    public UrlBuilder setHost(String host) {
        this.host = host;
        return this;
    }

    public UrlBuilder setPort(String port) {
        this.port = port;
        return this;
    }

    /**
     * Replaces any earlier path rather than adding to it; a null or empty path leaves the path
     * empty.
     */
    public UrlBuilder setPath(String path) {
        this.path.setLength(0);
        return appendPath(path);
    }

    public UrlBuilder appendPath(String segment) {
        if (segment != null && !segment.isEmpty()) {
            // Adds exactly one separator between segments: "a" then "b" gives "a/b", and "a/" then
            // "b" also gives "a/b".
            if (path.length() > 0 && path.charAt(path.length() - 1) != '/') {
                path.append('/');
            }
            // Removes only one leading slash, so "/b" becomes "b" but "//b" becomes "/b".
            path.append(segment.startsWith("/") ? segment.substring(1) : segment);
        }
        return this;
    }

    public UrlBuilder host(String host) {
        return setHost(host);
    }

    public UrlBuilder port(String port) {
        return setPort(port);
    }

    public UrlBuilder path(String path) {
        return setPath(path);
    }

    public UrlBuilder addParam(String name, String value) {
        try {
            // The first parameter opens the query with "?" and later ones use "&". Names and
            // values are form-encoded, so a value of "a b" becomes "a+b".
            query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(name, "UTF-8"))
                    .append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not reached
            // in practice.
            throw new IllegalStateException(e);
        }
        return this;
    }

    public String build() throws MalformedUrlException {
        // The host must carry its own scheme, with no path, query or fragment; a single trailing
        // slash is allowed.
        if (host == null || !host.matches("https?://[^/?#\\s]+/?")) {
            throw new MalformedUrlException("Invalid host: " + host);
        }
        if (port != null && !port.isEmpty() && !port.matches("\\d{1,5}")) {
            throw new MalformedUrlException("Invalid port: " + port);
        }
        StringBuilder url = new StringBuilder(host.endsWith("/") ? host.substring(0, host.length() - 1) : host);
        if (port != null && !port.isEmpty()) {
            url.append(':').append(port);
        }
        return url.append('/').append(path).append(query).toString();
    }
}
