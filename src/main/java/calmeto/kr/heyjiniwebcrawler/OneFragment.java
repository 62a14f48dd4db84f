/*
 * Fragment that scrapes a search-results page into a ListView and pages through the results on
 * demand. webUrl acts as a shared cursor: onCreate, refreshData and searchData set it and start a
 * JsoupAsyncTask, each successful doInBackground replaces it with the page's next-page link, and
 * the load-more buttons fetch whatever it holds at that moment. Tasks parse entries off the main
 * thread, and onPostExecute appends them to the adapter, so refresh and search clear the adapter
 * first while load-more keeps the existing rows. Tapping a row records it through
 * SharedPreferenceCustom and opens its link. onPause dismisses the dialog and cancels the running
 * task.
 */
package calmeto.kr.heyjiniwebcrawler;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class OneFragment extends Fragment {
    Activity activity;
    ListView listview;
    ListViewAdapter adapter;
    View footerView;
    LinearLayout l_layout;
    Button btnLoadMore;

    /**
     * Set to 0 by refresh and search and to 1 by load-more. In this file the task only logs it.
     */
    public int firstTime = 0;

    /**
     * The site's address, read from the system property site.url; the two URLs below and the
     * next-page link build on it.
     */
    String siteUrl = System.getProperty("site.url", "https://www.youtube.com");

    /**
     * Both start URLs carry the same query. webFirstSearchUrl is the prefix that searchData adds
     * its text to.
     */
    String webFirstUrl = siteUrl + "/results?search_query=%EC%97%90%EC%9D%B4%ED%8B%B4";
    String webFirstSearchUrl = siteUrl + "/results?search_query=%EC%97%90%EC%9D%B4%ED%8B%B4";
    /**
     * Starts at the first page. Each successful doInBackground overwrites it with the next-page
     * link.
     */
    String webUrl = webFirstUrl;

    /**
     * Passed as the footer's data and compared with the clicked row's id, so the item listener
     * ignores clicks on the footer.
     */
    private final long MORE_CODE = -1;

    JsoupAsyncTask jsoupAsyncTask = null;
    /**
     * One dialog is shared by every task. onPause dismisses and drops it, after which new tasks
     * receive null and show no spinner.
     */
    ProgressDialog asyncDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();

        adapter = new ListViewAdapter();

        //Jsoup를 이용하여 데이터 로딩하기
        asyncDialog = new ProgressDialog(getActivity());
        asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        asyncDialog.setMessage("로딩중입니다..");
        asyncDialog.setIndeterminate(false); //게이지를 보여주도록 false.
        asyncDialog.setCancelable(false);
        // The first fetch starts before the view exists. Its rows go into adapter, which
        // onCreateView later attaches to the list.
        jsoupAsyncTask = new JsoupAsyncTask(webUrl, asyncDialog);
        jsoupAsyncTask.execute();

    }


    //refresh 동작 정의 함수
    public void refreshData(){
        Log.d("entrv", "refreshData");
        // Resetting webUrl drops the paging position. Clearing the adapter is needed because
        // onPostExecute only appends.
        firstTime = 0;
        webUrl = webFirstUrl;
        Log.d("entrv", "refreshData-2");
        if (adapter != null) {
            adapter.clearData();
            adapter.notifyDataSetChanged();
        }
        Log.d("entrv", "refreshData-3");
        jsoupAsyncTask = new JsoupAsyncTask(webUrl, asyncDialog);
        jsoupAsyncTask.execute();
    }


    //검색어로 목록을 다시 불러오는 동작
    public void searchData(String searchtext){
        firstTime = 0;
        // searchtext is concatenated onto the query prefix exactly as passed.
        webUrl = webFirstSearchUrl + searchtext;
        if (adapter != null) {
            adapter.clearData();
            adapter.notifyDataSetChanged();

        }

        jsoupAsyncTask = new JsoupAsyncTask(webUrl, asyncDialog);
        jsoupAsyncTask.execute();
    }


    public OneFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
        Log.d("entrv", "one fragment onAttach");
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("entrv", "onefragment onCreateView!!!");
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_one, container, false);
        listview = (ListView) rootView.findViewById(R.id.listview1);
        footerView = inflater.inflate(R.layout.item_more, null);
        Button btnmore = (Button) footerView.findViewById(R.id.loadMore);
        // Load-more fetches webUrl, the next-page link left by the last completed fetch. The
        // adapter is not cleared, so new rows are appended after the old ones.
        btnmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                firstTime = 1;
                jsoupAsyncTask = new JsoupAsyncTask(webUrl, asyncDialog);
                jsoupAsyncTask.execute();

            }
        });

        // Registered as selectable with MORE_CODE as its data, so the footer row sits after all
        // items.
        listview.addFooterView(footerView, MORE_CODE, true);

        l_layout = new LinearLayout(container.getContext());
        l_layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,   AbsListView.LayoutParams.WRAP_CONTENT));
        l_layout.setGravity(Gravity.CENTER_HORIZONTAL);

        AbsListView.LayoutParams  params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,   AbsListView.LayoutParams.MATCH_PARENT);
        // A second load-more button with the same behaviour as the footer button, held inside
        // l_layout.
        btnLoadMore = new Button(container.getContext());
        btnLoadMore.setText("Load More");
        btnLoadMore.setLayoutParams(params);
        l_layout.addView(btnLoadMore);
        btnLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                firstTime = 1;
                jsoupAsyncTask = new JsoupAsyncTask(webUrl, asyncDialog);
                jsoupAsyncTask.execute();

            }
        });

        //리스트뷰에 어댑터 연결
        listview.setAdapter(adapter);




        // 리스트뷰 아이템을 터치 했을 때 이벤트 발생
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                if (id == MORE_CODE) return; // the footer row holds no item
                // getItemAtPosition goes through the list's adapter, so for every non-footer row
                // the result is a ListViewItem.
                ListViewItem item = (ListViewItem) parent.getItemAtPosition(position);
                // The item is first added to the stored list, which is skipped when its link is
                // already there. Its link then opens in whatever app handles ACTION_VIEW.
                String linkstr = item.getLinkStr();
                Log.d("entrv", "555555" + linkstr);

                //Shared Preference 객체 생성및 리턴
                SharedPreferenceCustom sharedPreference= new SharedPreferenceCustom();

                //갖고있던 SharedPreference에 현재 리스트 저장한다
                sharedPreference.addListInSharedPrefrences(activity, item);

                //화면 전환

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLinkStr())));

            }
        });

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        // A cancelled task runs onCancelled instead of onPostExecute, so the entries it parsed are
        // never added. cancel(true) may also interrupt the worker during the fetch.
        if (asyncDialog != null &&  asyncDialog.isShowing()) {
            asyncDialog.dismiss();
            asyncDialog = null;
        }

        if (jsoupAsyncTask != null && !jsoupAsyncTask.isCancelled())
                jsoupAsyncTask.cancel(true);

        super.onPause();
    }


    private class JsoupAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * The task's own reference to the shared dialog. Setting it to null after dismissal clears
         * only this task's copy.
         */
        private ProgressDialog pd = null;
        private String webUrlLocal;
        ArrayList<HashMap<String, String>> mapList = new ArrayList<HashMap<String, String>>();

        public JsoupAsyncTask(String passedData, ProgressDialog pd) {
            webUrlLocal = passedData;
            this.pd = pd;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("entrv", "JsoupAsyncTask onPreExecute");

            if(pd != null) {
                // Runs on the main thread before doInBackground starts, so the spinner covers the
                // whole fetch.
                pd.show();
            }

            Log.d("entrv", "JsoupAsyncTask onPreExecute finish");
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Log.d("entrv", "lllllll >>> " + firstTime + ">>>" + webUrlLocal);
                // On IOException parsing is skipped, leaving mapList empty and webUrl unchanged.
                // onPostExecute then shows the no-results toast.
                Document doc = Jsoup.connect(webUrlLocal).userAgent("Opera/9.80 (Macintosh; Intel Mac OS X 10.6.8; U; fr) Presto/2.9.168 Version/11.52").get();
                // Each li under an ol whose class starts with item-section is a candidate entry.
                // Rows without a title are dropped below.
                Elements links = doc.select("ol[class^=item-section] li");
                // The last link in the page box becomes the next page for load-more. When there is
                // no such link, attr gives "" and webUrl becomes just siteUrl.
                webUrl = siteUrl + doc.select("div[class*=branded-page-box]").select("a:last-child").attr("href").toString();
                Log.d("entrv", "webUrl >>" + webUrl);

                for (Element link : links) {
                    String alink = link.select("a[class*=yt-uix-tile-link]").attr("abs:href").toString();
                    String atitle = link.select("a[class*=yt-uix-tile-link]").attr("title").toString();
                    // src is tried first. When it holds no "http" text, the data-thumb attribute
                    // is used instead.
                    String thumbimage = link.select("span[class^=yt-thumb-simple]").select("img").attr("src").toString();
                    if ( !thumbimage.contains("http")) {
                        thumbimage = link.select("span[class^=yt-thumb-simple]").select("img").attr("data-thumb").toString();
                    }

                    // atime is the combined text of the meta-info list, such as age and view
                    // count.
                    String atime = link.select("ul[class^=yt-lockup-meta-info]").text();

                    //title이 없는 부분은 pass
                    if (!atitle.equals("")){
                        // Hashmap 이용하여  titles, links, images 값  넣기
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("link", alink);
                        map.put("title", atitle);
                        map.put("thumbimage", thumbimage);
                        map.put("time", atime);

                        mapList.add(map);
                    }

                } //end for

            } catch (IOException e) {
                Log.d("entrv", "IOException >>> ");
                e.printStackTrace();
            }

            return null;
        }



        //실제 리스트뷰의 apdater에 list 등록하기
        @Override
        protected void onPostExecute(Void result) {
            // The dialog is dismissed before rows are added, so the spinner ends once parsing has
            // finished.
            if(pd != null && pd.isShowing()) {
                pd.dismiss();
                pd = null;
            }
            // haslist counts the entries from this fetch only. A page with no titled entries, or a
            // failed fetch, leaves it at 0.
            int haslist = 0;
            for (HashMap<String, String> hashMap : mapList)
            {
                String alink = hashMap.get("link");
                String atitle = hashMap.get("title");
                String thumbimage = hashMap.get("thumbimage");
                String atime = hashMap.get("time");

                if (adapter != null) {
                    adapter.addItem(thumbimage, atitle, atime, alink);
                }
                Log.d("entrv", "222222" + atitle);
                haslist++;
            } //end for

            if (adapter != null) {
                // One refresh after all additions redraws the list a single time.
                adapter.notifyDataSetChanged();
            }

            if (haslist == 0) {
                // Posted to the main looper with zero delay, so the toast runs after this callback
                // returns, using getActivity() as it is at that moment.
                Handler mHandler = new	Handler(Looper.getMainLooper());

                mHandler.postDelayed(new Runnable()	{
                    public void run() {
                        Toast.makeText(getActivity(),"결과가 없거나 마지막 입니다.", Toast.LENGTH_SHORT).show();
                    }
                }, 0);
            }
        }

        @Override
        protected void onCancelled() {
            // Runs in place of onPostExecute after cancel, so only the dialog is cleaned up and
            // mapList is discarded.
            Log.d("entrv", "onCancel");
            if(pd != null && pd.isShowing()) {
                pd.dismiss();
                pd = null;
            }
            super.onCancelled();
        }

    }

}
