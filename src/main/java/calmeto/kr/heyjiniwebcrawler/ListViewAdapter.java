/*
 * Holds an in-memory list of ListViewItem rows and turns each into a listview_item row: an image
 * that Picasso loads from the item's icon address, a title and a description. Rows are added one
 * at a time with addItem and dropped all at once with clearData. Neither method redraws the list,
 * so callers call notifyDataSetChanged afterwards, as MainActivity does after clearing.
 */
package calmeto.kr.heyjiniwebcrawler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ListViewAdapter extends BaseAdapter {
    // Adapter에 추가된 데이터를 저장하기 위한 ArrayList
    private ArrayList<ListViewItem> listViewItemList = new ArrayList<ListViewItem>();

    @Override
    public int getCount() {
        return listViewItemList.size();
    }

    // position에 위치한 데이터를 화면에 출력하는데 사용될 View를 리턴
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        // A recycled row view handed back by the list is reused, so only a fresh row is inflated;
        // false keeps it unattached while parent still supplies its layout parameters.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_item, parent, false);
        }
        ImageView iconImageView = (ImageView) convertView.findViewById(R.id.imageView1);
        TextView titleTextView = (TextView) convertView.findViewById(R.id.textView1);
        TextView descTextView = (TextView) convertView.findViewById(R.id.textView2);

        ListViewItem listViewItem = listViewItemList.get(position);
        // An empty address loads nothing and leaves the image empty.
        String iconStr = listViewItem.getIconStr();
        Picasso.with(context).load(iconStr == null || iconStr.isEmpty() ? null : iconStr).into(iconImageView);
        titleTextView.setText(listViewItem.getTitle());
        descTextView.setText(listViewItem.getDesc());

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a row's id changes when rows are cleared and added
        // again.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return listViewItemList.get(position);
    }

    // 아이템 데이터 추가를 위한 함수
    public void addItem(String icon, String title, String desc, String link) {
        ListViewItem item = new ListViewItem();
        item.setIconStr(icon);
        item.setTitle(title);
        item.setDesc(desc);
        // The link is kept on the item but never shown by getView; it is the only field
        // ListViewItem equality compares.
        item.setLinkStr(link);
        listViewItemList.add(item);
    }

    public void clearData() {
        listViewItemList.clear();
    }
}
