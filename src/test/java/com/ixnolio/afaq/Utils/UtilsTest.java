/*
 * Checks three helpers against the local test server that the base class runs. The first is
 * timestamp formatting in a fixed zone. The second is the rewriting of request URLs onto that
 * server's origin through the afaq.server system property. The third is how ApiRequest builds,
 * encodes and sends a query, and how it gives null when a request fails.
 */
package com.ixnolio.afaq.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixnolio.afaq.ServerTestBase;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Locale;
import java.util.TimeZone;

public class UtilsTest extends ServerTestBase {

    @Test
    public void formatTimestampGivesTheDateForFormat1AndTheTwelveHourTimeOtherwise() {
        // setDefault changes the zone and locale for every later test in the same JVM, so both are
        // saved here and put back in finally, even when an assertion fails.
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        // UTC pins the hour, so the same seconds read as 1 PM on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // 2025-01-01 13:30:00 UTC, in seconds
            assertEquals("01/01/2025", CommonUtils.formatTimestamp(1, 1735738200L));
            assertEquals("01:30 PM", CommonUtils.formatTimestamp(2, 1735738200L));
        } finally {
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }
    }

    @Test
    public void resolveUrlPointsAtTheSettingOnlyWhenItIsSet() {
        // The host is swapped for the test server's origin and the path, double slash included, is
        // kept. The second call shows that a different host is rewritten the same way.
        String url = "https://tv.example//apiv2.php?query=get_cats";
        assertEquals(server.origin() + "//apiv2.php?query=get_cats", ApiRequest.resolveUrl(url));
        assertEquals(server.origin() + "//contactus/view/form?ajax",
                ApiRequest.resolveUrl("https://tvchannel.example//contactus/view/form?ajax"));
        // With the property cleared the URL comes back unchanged. Restoring it keeps later tests
        // pointed at the test server.
        System.clearProperty("afaq.server");
        try {
            assertEquals(url, ApiRequest.resolveUrl(url));
        } finally {
            System.setProperty("afaq.server", server.origin());
        }
    }

    @Test
    public void executeReturnsTheServersBodyAndNullWhenTheRequestFails() {
        String body = new ApiRequest("https://tv.example//apiv2.php?").withQuery("get_cats").execute();
        assertTrue(body, body.startsWith("{") && body.contains("\"posts_cats\"") && body.contains("https://radio.example/stream.mp3"));
        assertTrue(server.requests().contains("GET //apiv2.php?query=get_cats"));
        // An unknown query and a path the server does not serve both make execute return null
        // instead of a body.
        assertNull(new ApiRequest("https://tv.example//apiv2.php?").withQuery("no_such_query").execute());
        assertNull(new ApiRequest("https://tv.example//missing.php?").withQuery("get_cats").execute());
    }

    @Test
    public void executeSendsAValueWithSpacesAmpersandsAndArabicWhole() throws Exception {
        String spaced = new ApiRequest("https://tv.example//apiv2.php?").withQuery("get_posts").withParam("search", "جسر جديد").execute();
        assertEquals(101, new JSONObject(spaced).getJSONArray("posts").getJSONObject(0).getInt("id"));
        // An unencoded ampersand would split the value into two parameters. An empty result shows
        // the phrase reached the server whole as one search term.
        String joined = new ApiRequest("https://tv.example//apiv2.php?").withQuery("get_posts").withParam("search", "جسر & نفق").execute();
        assertEquals(0, new JSONObject(joined).getJSONArray("posts").length());
    }
}
