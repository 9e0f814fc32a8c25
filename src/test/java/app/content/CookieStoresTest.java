package app.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.util.EntityUtils;
import org.junit.Test;

import java.net.HttpCookie;
import java.net.URI;
import java.util.Date;

import server.EchoServer;

/** The matching rules of UriCookieStore, and ListCookieStore in an Apache client (the README's example). */
public class CookieStoresTest {

    private static HttpCookie cookie(String name, String domain, String path) {
        HttpCookie cookie = new HttpCookie(name, "v");
        cookie.setDomain(domain);
        cookie.setPath(path);
        return cookie;
    }

    private static String names(Iterable<HttpCookie> cookies) {
        StringBuilder names = new StringBuilder();
        for (HttpCookie cookie : cookies) {
            names.append(cookie.getName());
        }
        return names.toString();
    }

    @Test
    public void uriCookieStoreMatchesDomainAndPath() {
        UriCookieStore store = new UriCookieStore();
        URI origin = URI.create("http://a.example.com/app");
        store.add(origin, cookie("d", ".example.com", "/"));
        store.add(origin, cookie("p", "a.example.com", "/a"));
        store.add(origin, cookie("x", "other.com", "/"));
        store.add(origin, cookie("n", null, null));
        // a subdomain and the domain itself match; a name that only ends alike does not
        assertEquals("d", names(store.get(URI.create("http://b.example.com/"))));
        assertEquals("", names(store.get(URI.create("http://badexample.com/"))));
        // the path matches itself and what lies below it, not a longer name
        assertEquals("dp", names(store.get(URI.create("http://a.example.com/a/b"))));
        assertEquals("dp", names(store.get(URI.create("http://a.example.com/a"))));
        assertEquals("d", names(store.get(URI.create("http://a.example.com/ab"))));
        // each stored cookie once; the one for another domain was dropped
        assertEquals(3, store.getCookies().size());
        // an equivalent cookie replaces the stored one; an expired one leaves the results
        HttpCookie replaced = cookie("p", "a.example.com", "/a");
        store.add(origin, replaced);
        assertEquals(3, store.getCookies().size());
        replaced.setMaxAge(0);
        assertEquals("d", names(store.get(URI.create("http://a.example.com/a/b"))));
        assertEquals(2, store.getCookies().size());
        assertTrue(store.removeAll());
        assertEquals(0, store.getCookies().size());
    }

    // J43: an Apache client keeps the server's cookies in the ListCookieStore and sends them back;
    // clear empties the store.
    @Test
    public void listCookieStoreKeepsAndClearsTheClientsCookies() throws Exception {
        EchoServer server = new EchoServer(0);
        try {
            ListCookieStore cookies = new ListCookieStore();
            DefaultHttpClient client = new DefaultHttpClient();
            client.setCookieStore(cookies);
            String base = "http://127.0.0.1:" + server.getPort();
            HttpGet login = new HttpGet(base + "/login");
            login.setHeader("X-Set-Cookie", "k=9; Path=/");
            EntityUtils.consume(client.execute(login).getEntity());
            assertEquals("[k]", cookies.getCookies().stream().map(c -> c.getName()).toList().toString());
            assertTrue(EntityUtils.toString(client.execute(new HttpGet(base + "/next")).getEntity()).contains("\nCookie: k=9\n"));
            cookies.clear();
            assertFalse(EntityUtils.toString(client.execute(new HttpGet(base + "/after")).getEntity()).contains("Cookie:"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void listCookieStoreReplacesEquivalentsAndDropsExpired() {
        ListCookieStore store = new ListCookieStore();
        BasicClientCookie first = new BasicClientCookie("a", "1");
        first.setDomain("Example.com");
        BasicClientCookie second = new BasicClientCookie("a", "2");
        second.setDomain("example.com");
        second.setPath("/");
        BasicClientCookie expired = new BasicClientCookie("e", "1");
        expired.setExpiryDate(new Date(System.currentTimeMillis() - 1000));
        BasicClientCookie later = new BasicClientCookie("l", "3");
        later.setExpiryDate(new Date(System.currentTimeMillis() + 60000));
        store.addCookies(new BasicClientCookie[]{first, second, expired, later});
        assertEquals("[2, 3]", store.getCookies().stream().map(c -> c.getValue()).toList().toString());
        assertFalse(store.clearExpired(null));
        assertFalse(store.clearExpired(new Date()));
        assertTrue(store.clearExpired(new Date(System.currentTimeMillis() + 120000)));
        assertEquals(1, store.getCookies().size());
    }
}
