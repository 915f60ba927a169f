/*
 * Runs a keyword search screen: it posts the keyword and a page number to a server, turns the JSON
 * reply into list rows and opens a detail screen for a tapped row. The search button resets
 * paging, bumps search_cnt and calls Get_list, which builds the form body for Get_HttpPost.
 * Get_HttpPost posts on a background thread and hands the reply text to handler on the main
 * thread. handler drops replies from an older search, appends rows and sets can_load_more after a
 * full page, which lets the scroll listener fetch the next page.
 */
package products.biglove.ref_request;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchClass extends AppCompatActivity implements AdapterView.OnItemClickListener{
    ListView list;
    TextView loading;
    Button btn1, btn2, btn3, btn4,btnsearch;
    EditText et;

    /**
     * The adapter is built over arr_list itself, so adapter.add and arr_list.removeAll change the
     * same list that onItemClick reads by position.
     */
    AddaterMine adapter;
    ArrayList<list_cell> arr_list;
    private InputMethodManager imm;

    ProgressDialog progress;

    InterstitialAd mInterstitialAd;

    static final String url_for_search = "http://app-server.example/foods/2017-01-16/ref/get_search.php";
    String keyword = "";

    /**
     * A reply with exactly this many usable rows is taken to mean another page may exist.
     */
    final int LOAD_CNT = 20;
    /**
     * Set only after a full page or after a failed next-page fetch is rolled back, and cleared as
     * soon as the next page is requested, so the stream of onScroll calls sends one request per
     * page.
     */
    boolean can_load_more = false;
    int page = 1;
    /**
     * Incremented for each search; every request stamps its value so replies and error toasts from
     * an earlier search are ignored.
     */
    int search_cnt = 0;
    boolean adopend= false;

    /**
     * Every request in this class goes to this address, both for the first page and for later
     * pages.
     */
    String now_url = url_for_search;
    AdView mAdView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);

        mAdView = findViewById(R.id.adView_detail7);


        list = findViewById(R.id.listView2);
        list.setOnItemClickListener(this);
        arr_list = new ArrayList<list_cell>();
        adapter = new AddaterMine(this,R.layout.row ,arr_list);




        list.setAdapter(adapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {}
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible, e.g. first 12 plus 8 visible equals 20 total
                // after one full page; can_load_more is cleared first so later scroll callbacks
                // don't request page 3 before page 2 arrives.
                if((firstVisibleItem+visibleItemCount)==totalItemCount && can_load_more){
                    can_load_more = false;
                    page++;
                    Get_list(now_url,1);
                }
            }
        });
        et = findViewById(R.id.editText);
        imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

        page =1;
        arr_list.removeAll(arr_list);
        list.smoothScrollToPosition(0);
        adapter.notifyDataSetChanged();



        btnsearch = findViewById(R.id.button_search);
        btnsearch.setOnClickListener(new View.OnClickListener() {   // 검색시 보여지는 정보
            @Override
            public void onClick(View view) {
                keyword = et.getText().toString();
                // All spaces are removed, so "kim chi" is sent as "kimchi" and input made only of
                // spaces counts as empty.
                keyword = keyword.replace(" ","");

                if( keyword.length() == 0){
                    Toast.makeText(getApplicationContext(),"검색어를 입력하세요.", Toast.LENGTH_SHORT).show();
                }
                else {
                    //검색시 초기화해주는 것
                    page =1;
                    // Bumping the counter before the new request makes any reply still in flight
                    // for the old keyword fail the handler's check and get dropped.
                    search_cnt++;
                    arr_list.removeAll(arr_list);
                    list.smoothScrollToPosition(0);
                    adapter.notifyDataSetChanged();
                    //여기까지

                    imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                    Get_list(now_url, 1);
                }
            }
        });


    }

    //페이지 리스트 불러오기
    private void Get_list(String url , int tag){
        // Form body, e.g. page 2 with keyword "abc" gives "page=2&search=abc"; encoding keeps
        // non-ASCII text and characters such as & from breaking the body, with the raw keyword as
        // the fallback.
        String sendMsg;
        try {
            sendMsg = "page="+page+"&search="+URLEncoder.encode(keyword, "utf-8");
        } catch (UnsupportedEncodingException e) {
            sendMsg = "page="+page+"&search="+keyword;
        }
        Get_HttpPost(sendMsg,url,tag);
    }

    public void Get_HttpPost(final String sendMsg, final String url, final int tag) { // php문의 데이터를 읽어 오기
        // Captured when the request starts, so the reply and any error can later be matched
        // against the search that is current by then.
        final int search_no = search_cnt;

        class JsonThread extends Thread {
            @Override
            public void run() {
                try {

                    // Dialogs must be shown on the UI thread; an older dialog is dismissed first
                    // so progress tracks only one, and cancelling it closes only the dialog, not
                    // the request.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (progress != null)
                                progress.dismiss();
                            progress = ProgressDialog.show(SearchClass.this, "", "Loading...", true, true
                                    , new DialogInterface.OnCancelListener(){
                                        @Override
                                        public void onCancel(DialogInterface dialog){
                                            if (progress != null)
                                                progress.dismiss();

                                        }
                                    });

                        }
                    });

                    URL realUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    // Only the connect time is limited here; no read timeout is set.
                    conn.setConnectTimeout(10000);
                    conn.setRequestProperty("content-type", "application/x-www-form-urlencoded;");

                    OutputStream os = conn.getOutputStream();

                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "utf-8"));
                    writer.write(sendMsg);
                    writer.flush();
                    writer.close();
                    os.close();
                    conn.connect();

                    StringBuilder buffer = new StringBuilder();
                    // On any status other than 200 the buffer stays empty, so the handler receives
                    // "" and shows the ERROR toast.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                        while (true) {
                            String line = reader.readLine();
                            if (line == null)
                                break;
                            buffer.append(line + "\n");
                        }
                        reader.close();
                    }
                    conn.disconnect();
                    try {
                        String recieveMsg = buffer.toString();
                        // trim() only strips characters up to U+0020, so non-breaking spaces are
                        // removed here before the text is parsed as JSON.
                        recieveMsg = recieveMsg.replace("\u00a0", "");

                        // arg1 carries the tag and arg2 the search number that handleMessage
                        // compares with search_cnt.
                        Message h = handler.obtainMessage();
                        h.obj = recieveMsg.trim();
                        h.arg1 = tag;
                        h.arg2 = search_no;
                        handler.sendMessage(h);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    // Runs after the message is queued, so the dialog may close before or after
                    // the rows appear.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                if (progress != null) {
                                    progress.dismiss();
                                    progress = null;
                                }
                            } catch (Exception e) {
                                if (progress != null)
                                    progress.dismiss();

                            }

                        }
                    });

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    // The toast is shown only for the current search; for a failed next page the
                    // page number is rolled back and paging reopened, so scrolling to the end
                    // retries the same page.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (search_no != search_cnt)
                                return;
                            if (progress != null)
                                progress.dismiss();
                            Toast.makeText(getApplicationContext(), "서버에서 응답이 없습니다. 잠시후 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
                            if (page > 1) { page--; can_load_more = true; }
                        }
                    });
                }
            }
        }

        JsonThread oThread = new JsonThread();
        oThread.start();

    }

   //php답변 받아오기
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // A reply stamped with an older search number is dropped, so rows for an old keyword
            // never mix into a new result list.
            if (msg.arg2 != search_cnt)
                return true;
            String data = msg.obj.toString();

            if(data.length()>0){
                try {
                    JSONObject json = new JSONObject(data);

                    // Expected reply: {"status":"success","data":[[title, image, url], ...]}; on
                    // any other status the msg field tells "no data" apart from other failures.
                    if (json.get("status").equals("success")) {
                        JSONArray json_arr = json.getJSONArray("data");

                        int result = 0;
                        for (int i = 0; i < json_arr.length(); i++) {
                            JSONArray json_arr2 = json_arr.getJSONArray(i);

                            // Rows with fewer than three entries are skipped and not counted; the
                            // third entry is passed as both url and date.
                            if(json_arr2.length()>2){
                                adapter.add(new list_cell(
                                        json_arr2.get(0).toString(),
                                        json_arr2.get(1).toString(),
                                        json_arr2.get(2).toString(),
                                        json_arr2.get(2).toString()
                                ));
                                result++;
                            }

                        }

                        // E.g. 20 usable rows reopen paging; 19 leave it closed, ending paging for
                        // this keyword.
                        if(result==LOAD_CNT){can_load_more = true;}
                    }
                    else{
                        if (json.get("msg").equals("no data")){
                            Toast.makeText(getApplicationContext(), "검색 결과가 없습니다.", Toast.LENGTH_SHORT).show();
                        }
                        else{
                            Toast.makeText(getApplicationContext(), "서버에서 응답이 없습니다. 잠시후 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    // Reached on malformed JSON or a missing key, since JSONObject.get throws when
                    // the key is absent.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "서버에서 응답이 없습니다. 잠시후 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
                }
                // Rows added before a parse error still show, because the refresh runs after the
                // catch.
                adapter.notifyDataSetChanged();
            }
            else{
                // An empty reply means a non-200 status or an empty body.
                Toast.makeText(getApplicationContext(), "ERROR", Toast.LENGTH_LONG).show();
            }
            return true;
        }
    });

    /**
     * Fills each row with the cell's title and its image loaded from imgSrc, showing
     * R.drawable.loading until the image arrives.
     */
    public class AddaterMine extends ArrayAdapter<list_cell> {
        LayoutInflater layinf;
        private ArrayList<list_cell> item;

        public AddaterMine(Context context, int Resource, ArrayList<list_cell> obj) {
            super(context, Resource, obj);

            this.layinf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.item = obj;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused; a row is inflated only when none is offered.
            if(convertView == null){
                convertView = layinf.inflate(R.layout.row, null);
            }
            list_cell p = item.get(position);

            if(p!=null){
                TextView tTitle = convertView.findViewById(R.id.textView);
                ImageView mainImage = convertView.findViewById(R.id.imageView);

                UrlImageViewHelper.setUrlDrawable(mainImage, p.getImgSrc(),R.drawable.loading);
                tTitle.setText(p.getTitle());

            }
            return convertView;

        }

    }


    public void onItemClick(AdapterView<?> parent, View v, int position, long id) { // 리스트 클릭시 상세 화면의 액티비티 문을 열기
        Intent intent = new Intent(getApplicationContext(), Detail.class);

        // position indexes arr_list, the same list the adapter shows, so it matches the tapped
        // row.
        list_cell data = arr_list.get(position);
        intent.putExtra("URL", data.getUrl());
        intent.putExtra("TITLE", data.getTitle());

        startActivity(intent);
    }

    public void load_ad(){
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);
    }

    @Override
    protected void onResume() {



        // Runs on every resume, so coming back from Detail requests a new banner.
        load_ad();

        super.onResume();
    }
}
