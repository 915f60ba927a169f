/*
 * Shows a web page in a full-screen WebView, titled by the starting intent's "TITLE" extra and
 * loaded from its "URL" extra.
 */
package products.biglove.ref_request;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class Detail extends AppCompatActivity {
    WebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        web = new WebView(this);
        setContentView(web);

        setTitle(getIntent().getStringExtra("TITLE"));
        web.loadUrl(getIntent().getStringExtra("URL"));
    }
}
