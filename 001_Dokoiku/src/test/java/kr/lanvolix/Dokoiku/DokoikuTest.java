/*
 * Drives the Dokoiku activity under Robolectric against a local HTTP server started once for the
 * class by Launcher.startNaverStub, which also sets the dokoiku.uri property to that server. Each
 * test gets a fresh activity and its map from the field initialisers. A search types into the
 * input field, taps the button, joins the threads the tap started and then idles the main looper
 * so the answer is applied. Results are read back as the list adapter's items and as the pixel
 * points where marker bitmaps were drawn on a recording canvas.
 */
package kr.lanvolix.Dokoiku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The jobs of either app (001's or 002's Dokoiku, whichever module runs this), against the Naver Open API stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DokoikuTest {
    // 카페 finds three places; the first has an empty <telephone/> and <link/>
    private static final List<String> CAFES = Arrays.asList("N서울타워 카페", "연남 카페 & 로스터리", "강남역 카페");
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs before the per-test field initialisers build any activity, so the dokoiku.uri
        // property is already set when the app starts.
        server = Launcher.startNaverStub();
    }

    @AfterClass
    public static void stopServer() {
        // A delay of 0 closes the server at once instead of waiting for open exchanges.
        server.stop(0);
    }

    private final Dokoiku app = Robolectric.buildActivity(Dokoiku.class).setup().get();
    private final MapView map = (MapView) app.findViewById(R.id.mapview);

    @Test
    public void mainScreenCentresSeoulAndDrawsTheUser() {
        assertEquals(37529863, map.getMapCenter().getLatitudeE6());
        assertEquals(126814262, map.getMapCenter().getLongitudeE6());
        assertEquals(8, map.getZoomLevel());
        // A single marker at (width/2, height/2) means the user is drawn exactly on the map centre
        // and nothing else is drawn yet.
        assertEquals(Arrays.asList(new Point(map.getWidth() / 2, map.getHeight() / 2)), Launcher.markers(map));
    }

    @Test
    public void searchAsksOffTheUiThreadListsAllMatchesPastEmptyTagsAndMarksTheFirst() throws Exception {
        ((EditText) app.findViewById(R.id.input_edit)).setText("카페");
        Set<Thread> searching = Launcher.tapSearch(app);
        // Checked before awaitAnswer: had the tap fetched and filled the list on the UI thread,
        // rows would already be present here.
        assertEquals("the tap waited for the server on the UI thread", 0, Launcher.rows(app).size());
        Launcher.awaitAnswer(searching);

        // All three places are listed, so the first place's empty telephone and link tags do not
        // stop the later items being read.
        assertEquals(CAFES, Launcher.rows(app));
        List<Point> markers = Launcher.markers(map);
        // Only the second marker is checked against the first place's point; the other is the
        // centre marker seen at start-up.
        assertEquals(2, markers.size());
        // Projection maps linearly around the centre at 256*2^zoom/360e6 px per micro-degree; if
        // the zoom stays 8 that is about 0.000182, giving 32 px right of and 4 px above the
        // centre.
        Point first = map.getProjection().toPixels(new GeoPoint(37551214, 126988091), null);
        assertEquals(first, markers.get(1));
    }

    @Test
    public void failedSearchDropsTheOldResultsAndSaysSo() throws Exception {
        Launcher.search(app, "카페");
        Launcher.search(app, ""); // the stand-in answers 400 to an empty query
        assertShowsAFailure();

        // A fresh successful search first, so the second failure has old results to drop.
        Launcher.search(app, "카페");
        app.uri = "/search?query="; // no host: the request fails before it is sent
        Launcher.search(app, "카페");
        assertShowsAFailure();
    }

    private void assertShowsAFailure() {
        assertEquals("검색 실패", ShadowToast.getTextOfLatestToast());
        // Clearing the recorded toasts keeps the second check from passing on the first failure's
        // toast.
        ShadowToast.reset();
        assertEquals(Arrays.asList(), Launcher.rows(app));
        // Only the centre marker remains, so the earlier result's marker was removed along with
        // the rows.
        assertEquals(1, Launcher.markers(map).size());
    }

    @Test
    public void firstResultWithoutCoordinatesIsListedWithoutAMarker() throws Exception {
        Launcher.search(app, "둘레길");

        assertEquals(Arrays.asList("서울 둘레길 안내센터"), Launcher.rows(app));
        // The one place found has no coordinates, so no marker is added beside the centre one.
        assertEquals(1, Launcher.markers(map).size());
    }

    @Test
    public void longPressOpensTheDetailOfThatRow() throws Exception {
        Launcher.search(app, "카페");
        // Position 2 is the third row, 강남역 카페; longPress turns it into a child index by
        // subtracting the first visible position.
        Launcher.longPress(app, 2);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(InformationView.class.getName(), started.getComponent().getClassName());
        String html = started.getStringExtra("wow");
        // The title appears as link text and the telephone and address in their own table cells.
        assertTrue(html, html.contains("강남역 카페</a>") && html.contains("<TD>02-555-7788</TD>")
                && html.contains("<TD>서울특별시 강남구 강남대로 396</TD>"));
    }

    @Test
    public void detailShowsItsHtmlAndConfirmClosesIt() {
        String html = "<TR><br><TD>경복궁</TD></TR>";
        InformationView info = Robolectric.buildActivity(InformationView.class,
                new Intent().putExtra("wow", html)).setup().get();

        ShadowWebView.LoadDataWithBaseURL shown = shadowOf((WebView) info.findViewById(R.id.info_webView))
                .getLastLoadDataWithBaseURL();
        // The extra reaches the WebView unchanged and is decoded as UTF-8.
        assertEquals(html, shown.data);
        assertEquals("UTF-8", shown.encoding);
        info.findViewById(R.id.info_confrim_button).performClick();
        assertTrue(info.isFinishing());
    }
}
