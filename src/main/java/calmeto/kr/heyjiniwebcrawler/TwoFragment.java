package calmeto.kr.heyjiniwebcrawler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class TwoFragment extends Fragment{

    ListView listview;
    ListViewAdapter adapter;
    Activity activity;
    JSONArray listViewItems = new JSONArray();



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        Log.d("entrv", "twofragment oncreate!!!");
    }


    @Override
    public void onStart() {
        super.onStart();

        SharedPreferenceCustom sharedPreference = new SharedPreferenceCustom();
        // The stored list is read again each time the fragment becomes visible, replacing whatever
        // this field held before.
        listViewItems = sharedPreference.readListInSharedPrefrences(activity); // list that was saved earlier


        try {
            // The fragment lifecycle runs onCreateView before onStart, so the adapter already
            // exists when this loop fills it. It is emptied first, so each start shows the stored
            // list once.
            adapter.clearData();
            for (int j = 0; j < listViewItems.length(); j++) {
                // Each record is parsed on its own. A record missing any of the four keys is
                // skipped, and the rest still load.
                try {
                    JSONObject jsonObject = listViewItems.getJSONObject(j);
                    String alink = jsonObject.getString("linkstr");
                    String atitle = jsonObject.getString("titlestr");
                    String thumbimage = jsonObject.getString("iconstr");
                    String atime = jsonObject.getString("descstr");
                    // The argument order is thumbnail, title, description, link, so the "descstr"
                    // value fills the third slot.
                    adapter.addItem(thumbimage, atitle, atime, alink);

                    Log.d("entrv", "twofragment add!!!" + atitle);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The list is redrawn once, after the whole batch is added.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {e.printStackTrace();}

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adapter = new ListViewAdapter();
        Log.d("entrv", "twofragment onCreateView!!!");


        // Inflate the layout for this fragment
        // R.layout.fragment_two 라는 리소스를 실제 메모리에 객체화
        View rootView = inflater.inflate(R.layout.fragment_two, container, false);

        // xml에 리스트 뷰 참조
        listview = (ListView) rootView.findViewById(R.id.listview2);

        // 리스트뷰에 아답터 연결
        listview.setAdapter(adapter);


        // Views have setNestedScrollingEnabled only from API 21, so older devices skip this call.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            listview.setNestedScrollingEnabled(true);
        }

        /* 리스트뷰에 아이템 클릭 시 리스너: 클릭한 아이템의 링크를 연다 */
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override // 클릭한 아이템을 가져오는 메소드
            public void onItemClick(AdapterView parent, View v, int position, long id) {

                // 클릭한 아이템을 가져온다.
                ListViewItem item = (ListViewItem) parent.getItemAtPosition(position);

                String linkstr = item.getLinkStr();

                Log.d("entrv", "555555" + linkstr);


                // ACTION_VIEW lets the system choose an app that can open the item's link URI.
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(item.getLinkStr()));
                startActivity(intent);
            }
        });

        return rootView;
    }
}
