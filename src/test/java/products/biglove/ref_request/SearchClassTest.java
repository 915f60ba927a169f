/*
 * Checks that SearchClass is the app's launcher activity and sets up its banner, search button and
 * list adapter. Also checks that tapping a list row starts Detail with that row's page address and
 * title, which ties the search list to the detail screen.
 */
package products.biglove.ref_request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchClassTest {

    @Test
    public void launcherStartsSearchScreenAndAsksForBanner() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher intent is limited to the app's own package, so only the manifest's launcher
        // entry can resolve it.
        assertEquals(SearchClass.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0).activityInfo.name);

        SearchClass activity = Robolectric.buildActivity(SearchClass.class, launcher).setup().get();

        // In the ads stub, request holds the last request passed to loadAd, so a non-null value
        // means the screen asked for a banner.
        assertNotNull(((AdView) activity.findViewById(R.id.adView_detail7)).request);
        assertEquals("검색", ((TextView) activity.findViewById(R.id.button_search)).getText().toString());
        assertEquals(activity.adapter, ((ListView) activity.findViewById(R.id.listView2)).getAdapter());
    }

    @Test
    public void tappingRowOpensDetailWithItsPageAndTitle() {
        SearchClass activity = Robolectric.buildActivity(SearchClass.class).setup().get();
        // The row is added straight to the adapter without contacting a server; the test expects
        // the first argument to become TITLE and the third to become URL.
        activity.adapter.add(new list_cell("김치 찌개", "http://app-server.example/img/3.jpg", "http://app-server.example/recipe/3", ""));

        ListView list = activity.findViewById(R.id.listView2);
        // Tapping position 0 without a row view is enough to fire the list's item click listener.
        list.performItemClick(null, 0, 0);

        // Robolectric records the intent passed to startActivity instead of launching Detail, so
        // the extras can be read from that intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Detail.class.getName(), started.getComponent().getClassName());
        assertEquals("http://app-server.example/recipe/3", started.getStringExtra("URL"));
        assertEquals("김치 찌개", started.getStringExtra("TITLE"));
    }
}
