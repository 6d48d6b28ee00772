/*
 * Sends each request class to a local TestData.Server through a real Volley queue, then checks
 * what is delivered and what is saved on LiveApplication. Both listeners of every request are
 * answers::add, so successes and VolleyErrors land in one list; send adds a request, polls until
 * an answer arrives and removes it. setUp seeds an empty database and remote config first.
 */
package com.aldavex.liveengine.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldavex.liveengine.LiveApplication;
import com.aldavex.liveengine.TestData;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The IPTV, USTV, Hoola and PlanetTV requests, added to a Volley queue as SplashScreenActivity does. */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    /**
     * Shared by the success and error listeners; send always takes index 0, so only one request
     * may be outstanding at a time.
     */
    private final List<Object> answers = new ArrayList<>();
    private LiveApplication app;
    private RequestQueue queue;

    @Before
    public void setUp() {
        TestData.database("{}");
        TestData.remoteConfig("{}");
        app = (LiveApplication) RuntimeEnvironment.getApplication();
        queue = Volley.newRequestQueue(app);
    }

    /**
     * Polls up to 400 times at 25 ms, about 10 s of real time, running the main looper, where
     * Volley delivers. If nothing arrives, remove(0) throws IndexOutOfBoundsException.
     */
    private Object send(Request<?> request) throws InterruptedException {
        queue.add(request);
        for (int i = 0; i < 400 && answers.isEmpty(); i++) {
            Thread.sleep(25);
            TestData.idle();
        }
        return answers.remove(0);
    }

    private Object addIptvUser(String answer) throws Exception {
        try (TestData.Server server = new TestData.Server(200, answer)) {
            AddIPTVRequest request = new AddIPTVRequest(app, server.url("/add_user"), answers::add, answers::add);
            // A 2000 ms timeout with 0 retries, so a failing answer gives one error, not repeated
            // requests.
            request.setRetryPolicy(new DefaultRetryPolicy(2000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            return send(request);
        }
    }

    @Test
    public void addIptvUserDeliversTheUserAndPasswordOfTheAnsweredLink() throws Exception {
        Map<?, ?> user = (Map<?, ?>) addIptvUser("Line: http://iptv.example:8080/get.php?username=u42&password=p42&type=m3u");
        // The username and password query values of the answered link come back in a map under U
        // and P.
        assertEquals("u42", user.get("U"));
        assertEquals("p42", user.get("P"));
        assertTrue(addIptvUser("no line left") instanceof VolleyError);
    }

    @Test
    public void stringRequestsSendTheirHeadersAndKeepWhatTheyRead() throws Exception {
        String page = "<a href=\"http://site.example/about\">a</a>"
                + "<video><source src=\"http://cdn.example/n.m3u8?wmsAuthSign=sig1\" type=\"application/x-mpegURL\"></video>";
        try (TestData.Server server = new TestData.Server(200, page)) {
            assertEquals(page, send(new USTVRequest(app, server.url("/player.php?stream=CNBC"), "https://ustv.example/live/",
                    answers::add, answers::add)));
            // The path and query reach the server unchanged, and the third constructor argument is
            // sent as Referer.
            assertEquals("/player.php?stream=CNBC", server.paths.get(0));
            assertEquals("https://ustv.example/live/", server.headers.get(0).get("Referer").get(0));
            // The source src found in the page is saved as the application's USTV link.
            assertEquals("http://cdn.example/n.m3u8?wmsAuthSign=sig1", app.getUstvLink());

            send(new HoolaChannelTVRequest(app, server.url("/secure/api/channels"), "tok-7", answers::add, answers::add));
            // The second request is at index 1, and its token appears in the Authorization header
            // and is also saved.
            assertTrue(server.headers.get(1).get("Authorization").get(0).contains("tok-7"));
            assertEquals("tok-7", app.getHoolaToken());

            assertEquals(page, send(new PlanetIPTVRequest(app, server.url("/media2.php?id=n"), answers::add, answers::add)));
        }
    }
}
