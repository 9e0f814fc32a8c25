/*
 * Keeps HTTP cookies in a list, where adding a cookie first drops any stored cookie the comparator
 * ranks equal (same name, domain ignoring case, path), then stores the new one unless it has
 * already expired. Public mutators and getCookies synchronize on the store, and getCookies hands
 * out an unmodifiable copy, so callers never see later changes.
 */
package app.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/**
 * A simple cookie store that keeps unexpired cookies in a list. A new cookie
 * replaces a stored one with the same name, domain and path.
 */
public final class ListCookieStore implements CookieStore {

    private final ArrayList<Cookie> cookies = new ArrayList<Cookie>();
    private final Comparator<Cookie> comparator = new ListCookieComparator();

    public final synchronized void addCookie(final Cookie cookie) {
        if (cookie != null) {
            // remove equivalent cookie if needed
            for (Iterator<Cookie> it = cookies.iterator(); it.hasNext();) {
                // Because every add removes its match first, at most one equivalent cookie is
                // stored, so stopping at the first hit is enough.
                if (comparator.compare(cookie, it.next()) == 0) {
                    it.remove(); // found
                    break;
                }
            }
            // add cookie if not expired
            if (!cookie.isExpired(new Date())) {
                cookies.add(cookie);
            }
        }
    }

    public final synchronized void addCookies(final Cookie[] pCookies) {
        for (Cookie cookie : pCookies) {
            addCookie(cookie);
        }
    }

    public final synchronized void clear() {
        cookies.clear();
    }

    public final synchronized boolean clearExpired(final Date date) {
        // A null date removes nothing and reports false.
        if (date == null) {
            return false;
        }
        boolean removed = false;
        for (Iterator<Cookie> it = cookies.iterator(); it.hasNext();) {
            if (it.next().isExpired(date)) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    @Override
    public final synchronized List<Cookie> getCookies() {
        // read-only copy of the stored cookies
        return Collections.unmodifiableList(new ArrayList<Cookie>(cookies));
    }

    @Override
    public final String toString() {
        return cookies.toString();
    }
    final class ListCookieComparator implements Serializable, Comparator {
        /*
         * Orders cookies by name, then domain (case-insensitive), then path.
         */
        @Override
        public final int compare(Object arg0, Object arg1) {
            Cookie c1 = (Cookie) arg0;
            Cookie c2 = (Cookie) arg1;
            // Names compare case-sensitively, unlike domains.
            int res = c1.getName().compareTo(c2.getName());

            if (res == 0) {
                final String domain1 = c1.getDomain();
                final String domain2 = c2.getDomain();
                // Missing domains compare as empty, so two cookies without a domain can match.
                res = (domain1 == null ? "" : domain1).compareToIgnoreCase(domain2 == null ? "" : domain2);
            }
            if (res == 0) {
                final String path1 = c1.getPath();
                final String path2 = c2.getPath();
                // A missing path counts as "/", so a null path and "/" are equivalent.
                res = (path1 == null ? "/" : path1).compareTo(path2 == null ? "/" : path2);
            }

            return res;
        }
    }
}
