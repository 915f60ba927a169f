/*
 * Runs the search screen against a SearchService started on a free local port, which the JVM proxy
 * properties reach. Each search or scroll goes through awaitAnswer, which returns only after a new
 * progress dialog has been dismissed, so every assertion sees the handled reply. Failure and empty
 * replies are also dispatched straight to the activity's handler.
 */
package products.biglove.ref_request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import recipes.SearchService;

// The app keeps its url_for_search; the JVM's proxy setting sends its requests to the stand-in on this machine.
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    HttpServer service;
    SearchClass activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the server's address.
        service = SearchService.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(service.getAddress().getPort()));
        activity = Robolectric.buildActivity(SearchClass.class).setup().get();
    }

    @After
    public void tearDown() {
        // The properties are cleared so that the proxy does not carry over to later tests in the
        // same JVM.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        service.stop(0);
    }

    // runs the action, then idles the main looper until the request thread's progress dialog is dismissed
    void awaitAnswer(Runnable action) throws InterruptedException {
        // The dialog shown before the action is remembered, so an earlier dismissed dialog is not
        // taken as the answer.
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        // The loop gives up after at most 500 rounds of 20 ms, about ten seconds.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog now = ShadowDialog.getLatestDialog();
            // The loop stops only once a different dialog has appeared and is no longer showing.
            if (now != before && !now.isShowing()) return;
            Thread.sleep(20);
        }
        fail("no answer from the search service");
    }

    void search(String keyword) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.editText)).setText(keyword);
        awaitAnswer(() -> activity.findViewById(R.id.button_search).performClick());
    }

    String title(int position) {
        View row = activity.adapter.getView(position, null, null);
        return ((TextView) row.findViewById(R.id.textView)).getText().toString();
    }

    @Test
    public void keywordWithSpaceListsMatchingRecipes() throws Exception {
        search("김치 찌개");

        // The service removes spaces from both the keyword and the recipe names before matching.
        assertEquals(2, activity.adapter.getCount());
        assertEquals("김치 찌개", title(0));
        assertEquals("참치 김치찌개", title(1));
        ImageView image = activity.adapter.getView(0, null, null).findViewById(R.id.imageView);
        assertEquals(R.drawable.loading, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void scrollingToEndOfFullPageLoadsNextPageAgainAfterAFailure() throws Exception {
        search("김치");
        // A count of 20 is one full page from the service, so reaching the end should request page
        // 2.
        assertEquals(20, activity.adapter.getCount());

        ListView list = activity.findViewById(R.id.listView2);
        // Once the server is stopped, the next-page request gets no reply, and the no-response
        // toast is expected.
        service.stop(0);
        awaitAnswer(() -> list.setSelection(19));
        assertEquals("서버에서 응답이 없습니다. 잠시후 다시 시도해 주세요.", ShadowToast.getTextOfLatestToast());

        // A restarted server gets a new port, so the proxy port must be set again.
        service = SearchService.start(0);
        System.setProperty("http.proxyPort", String.valueOf(service.getAddress().getPort()));
        awaitAnswer(() -> list.setSelection(19));

        // The 20 rows from page 1 plus 3 from page 2 give 23, which shows that the failed attempt
        // added no rows.
        assertEquals(23, activity.adapter.getCount());
        assertEquals("돼지고기 김치찜", title(20));
    }

    @Test
    public void blankKeywordAsksForOneAndSendsNothing() throws Exception {
        ((EditText) activity.findViewById(R.id.editText)).setText("  ");
        activity.findViewById(R.id.button_search).performClick();
        // The pause lets any request thread run before the looper idles, so the absence of a
        // dialog shows that no request was started.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("검색어를 입력하세요.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noMatchSaysSo() throws Exception {
        search("초콜릿");

        assertEquals("검색 결과가 없습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.adapter.getCount());
    }

    @Test
    public void serverFaultAndEmptyAnswerAreReported() {
        // Messages are dispatched directly to the handler, which tests the reply handling without
        // any network.
        Message fault = activity.handler.obtainMessage();
        fault.obj = "{\"status\":\"fail\",\"msg\":\"db down\"}";
        activity.handler.dispatchMessage(fault);
        assertEquals("서버에서 응답이 없습니다. 잠시후 다시 시도해 주세요.", ShadowToast.getTextOfLatestToast());

        Message empty = activity.handler.obtainMessage();
        empty.obj = "";
        activity.handler.dispatchMessage(empty);
        assertEquals("ERROR", ShadowToast.getTextOfLatestToast());
    }
}
