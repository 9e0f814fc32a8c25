package app.content;

import com.solvavo.android.KonyApplication;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A simple cookie store that groups cookies in a Map&lt;URI, List&lt;HttpCookie&gt;&gt;, keyed by a URI
 * built from each cookie's domain and path, and returns the cookies whose domain and path match
 * a requested URI.
 * <p>
 * Cookie domains are compared case-insensitively.
 * </p>
 */

public final class UriCookieStore implements CookieStore {

    /**
     * This working reference is reassigned by add, remove and getCookiesFor. The map holds the
     * stored cookies.
     */
    private ArrayList<HttpCookie> cookies = new ArrayList<HttpCookie>();

    private Map<URI, ArrayList<HttpCookie>> cookiesByUri = new HashMap<URI, ArrayList<HttpCookie>>();
    private final Comparator<HttpCookie> comparator = new UriCookieComparator();

    /**
     * Final URI's must be based on cookie domain and path and not the origin.
     *
     * @param uri the URI the cookie was received from
     * @param cookie the cookie
     * @return a URI built from the cookie's domain and path, or {@code uri} if the cookie has no
     *         domain or the URI cannot be built
     */
    private static URI normalizeUri(final URI uri, final HttpCookie cookie) {
        // Without a domain, the full origin URI becomes the key.
        if (cookie.getDomain() == null) {
            return uri; // Cookie has no domain
        } else {
            String stripDot = cookie.getDomain();

            if (stripDot.charAt(0) == '.') {
                stripDot = stripDot.substring(1);
            }

            try {

                String scheme = "http";
                String path = "/";

                if (uri.getScheme() != null) {
                    scheme = uri.getScheme();
                }
                if (cookie.getPath() != null) {
                    path = cookie.getPath();
                }

                // A cookie path that does not start with "/" makes this constructor throw, and the
                // origin URI is used as the key instead.
                return new URI(scheme, stripDot, path, null);
            } catch (URISyntaxException e) {
                KonyApplication.getLogger().log(3, "KonyCookieStoreURLConn", e.getMessage());
                return uri;
            }
        }
    }

    /**
     * Checks whether a cookie domain matches the host the cookie was received from.
     *
     * @param domain the cookie domain, with or without a leading dot
     * @param host the host of the origin URI
     * @return true if the host equals the domain or is a subdomain of it
     */
    private static boolean domainMatches(final String domain, final String host) {
        if (host == null) {
            return false;
        }
        final String d = domain.startsWith(".") ? domain.substring(1) : domain;
        if (d.isEmpty()) {
            return false;
        }
        if (host.equalsIgnoreCase(d)) {
            return true;
        }
        final int offset = host.length() - d.length();
        return offset > 0
                && host.charAt(offset - 1) == '.'
                && host.regionMatches(true, offset, d, 0, d.length());
    }

    /**
     * finds the appropriate cookies from the Map based on whether they are of the subdomain
     * or the registered domain and match the path
     *
     * @param uri the URI to match
     * @return a list of cookies
     */
    private synchronized List<HttpCookie> getCookiesFor(final URI uri) {
        cookies = new ArrayList<HttpCookie>();

        for (URI storedUri : cookiesByUri.keySet()) {
            boolean matches = false;
            String domain = storedUri.getHost();
            String host = uri.getHost();
            //match
            if ((host.equalsIgnoreCase(domain)) || (host.toLowerCase().endsWith(("." + domain).toLowerCase()))) {
                matches = true;
            }
            //check path
            if (matches) {
                matches = false; //reset for path check
                String path = storedUri.getPath();
                String uriPath = uri.getPath();
                // A path matches if it is equal, or if the stored path is a prefix ending in "/",
                // or if the stored path is a prefix followed by '/'. Stored "/a" matches "/a/b"
                // but not "/ab".
                if ((uriPath.equals(path))
                        || ((uriPath.startsWith(path)) && (path.endsWith("/")))
                        || ((uriPath.startsWith(path)) && (uriPath.substring(path.length()).charAt(0) == '/'))) {
                    matches = true;
                }
            }
            if (matches) {
                cookies.addAll(cookiesByUri.get(storedUri));
            }
        }

        // Expired cookies are left out of the result but stay in the map.
        if (!cookies.isEmpty()) {
            for (Iterator<HttpCookie> it = cookies.iterator(); it.hasNext();) {
                if (it.next().hasExpired()) {
                    //leave expired cookies out of the result
                    it.remove();
                }
            }
        }

        return cookies;
    }

    public final void addCookies(final URI uri, final HttpCookie[] pCookies) {
        for (HttpCookie cookie : pCookies) {
            add(uri, cookie);
        }
    }

    @Override
    public final synchronized void add(final URI uri, final HttpCookie cookie) {
        if (cookie == null) {
            return;
        }

        // A cookie whose domain does not cover the origin host is dropped. Cookies without a
        // domain are always kept.
        if (cookie.getDomain() != null && !domainMatches(cookie.getDomain(), uri.getHost())) {
            return;
        }

        URI normalizedUri = normalizeUri(uri, cookie);
        cookies = cookiesByUri.get(normalizedUri);

        if (cookies == null) {
            cookies = new ArrayList<HttpCookie>();
            cookiesByUri.put(normalizedUri, cookies);
        }

        // Equivalence is checked only within the list under the same key.
        for (Iterator<HttpCookie> it = cookies.iterator(); it.hasNext();) {
            if (comparator.compare(cookie, it.next()) == 0) {
                it.remove(); // found
                break;
            }
        }

        // An expired cookie still removes its stored equivalent, which acts as a delete.
        if (!cookie.hasExpired()) {
            cookies.add(cookie); // add cookie if not expired
        }

    }

    public final synchronized void clear() {
        cookiesByUri.clear();
    }

    @Override
    public final synchronized List<HttpCookie> get(final URI uri) {
        return getCookiesFor(uri);
    }

    @Override
    public final synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> result = new ArrayList<HttpCookie>();
        // Each stored cookie once, expired ones left out.
        for (ArrayList<HttpCookie> stored : cookiesByUri.values()) {
            for (HttpCookie cookie : stored) {
                if (!cookie.hasExpired()) {
                    result.add(cookie);
                }
            }
        }

        return result;
    }

    @Override
    public final synchronized List<URI> getURIs() {
        // This is a copy, so later changes to the store do not alter the returned list.
        return new ArrayList<URI>(cookiesByUri.keySet());
    }

    @Override
    public final synchronized boolean remove(final URI uri, final HttpCookie cookie) {
        // The lookup needs the exact key. For cookies with a domain, that is the URI built from
        // domain and path, as listed by getURIs.
        cookies = cookiesByUri.get(uri);
        return cookies != null && cookies.remove(cookie);
    }

    @Override
    public final synchronized boolean removeAll() {
        cookiesByUri.clear();
        // This returns true even when the map was already empty.
        return true;
    }

    @Override
    public final String toString() {
        return cookiesByUri.toString();
    }
    
    final class UriCookieComparator implements Comparator {
    /*
     * Orders cookies by name, then domain (case-insensitive), then path.
     */
    @Override
    public final int compare(Object arg0, Object arg1) {
        HttpCookie c1 = (HttpCookie) arg0;
        HttpCookie c2 = (HttpCookie) arg1;
        int res = c1.getName().compareTo(c2.getName());

        if (res == 0) {
            final String domain1 = c1.getDomain();
            final String domain2 = c2.getDomain();
            res = (domain1 == null ? "" : domain1).compareToIgnoreCase(domain2 == null ? "" : domain2);
        }
        if (res == 0) {
            final String path1 = c1.getPath();
            final String path2 = c2.getPath();
            res = (path1 == null ? "/" : path1).compareTo(path2 == null ? "/" : path2);
        }

        return res;
    }
}
}
