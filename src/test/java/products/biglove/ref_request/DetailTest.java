/*
 * Builds Detail from an intent that carries a page address and a title, then checks that the
 * WebView was asked to load that address and that the activity shows that title.
 */
package products.biglove.ref_request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    @Test
    public void showsPageAtUrlUnderTitle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Detail.class)
                .putExtra("URL", "http://app-server.example/recipe/3").putExtra("TITLE", "김치 찌개");

        Detail activity = Robolectric.buildActivity(Detail.class, intent).setup().get();

        // Robolectric's shadow WebView records the address passed to loadUrl and does not fetch
        // the page, so no network is needed.
        assertEquals("http://app-server.example/recipe/3", shadowOf(activity.web).getLastLoadedUrl());
        assertEquals("김치 찌개", activity.getTitle().toString());
    }
}
