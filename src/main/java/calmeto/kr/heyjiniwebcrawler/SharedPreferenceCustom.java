/*
 * Helpers over one private preferences file, PREFS_NAME, which holds three independent values.
 * These are the last seen link (LASTURL), a Gson-serialized favorites list (FAVORITES), and a JSON
 * array of tapped items under key "list". Each method opens the file from the given Context and
 * writes with commit, which saves synchronously before returning. Favorites go through a load,
 * change and store cycle, while the "list" helpers parse and rewrite the whole array string.
 */
package calmeto.kr.heyjiniwebcrawler;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SharedPreferenceCustom {
    public static final String PREFS_NAME = "LIMETUBE_APP_1";
    public static final String FAVORITES = "Favorite";
    public static final String LASTURL = "LastUrl";

    //마지막 등록한 리스트의 url을 sharpreference에 등록한다
    public void storeLastUrl(Context context, String url) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        editor = settings.edit();

        // Because commit is synchronous, a getLastUrl right after this sees the new value.
        editor.putString(LASTURL, url);
        editor.commit();    // commit changes
    }

    //마지막 등록한 리스트 url을 sharpreference로 부터 얻는다
    public String getLastUrl(Context context) {
        SharedPreferences settings;
        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        // Falls back to the default when nothing has been stored yet, as on the service's first
        // run.
        return settings.getString(LASTURL, "");

    }

    public void storeFavorites(Context context, List<ListViewItem> favorites) {
        SharedPreferences settings;

        SharedPreferences.Editor editor;
        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();

        Log.d("entrv", "k6k6k6 >>>" + favorites);

        try {
            Gson gson = new Gson();
            // The whole list becomes one JSON string that replaces the previous value. If
            // serialization overflows the stack, the error is caught and nothing is committed.
            editor.putString(FAVORITES, gson.toJson(favorites));
            editor.commit();
        } catch(StackOverflowError e) {
            e.printStackTrace();
        }
    }

    public ArrayList<ListViewItem> loadFavorites(Context context) {
        // used for retrieving arraylist from json formatted string
        SharedPreferences settings;
        List<ListViewItem> favorites = null;

        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns null when the key was never written, so callers must check for null.
        if (settings.contains(FAVORITES))
        {
            String jsonFavorites = settings.getString(FAVORITES, null);
            Gson gson = new Gson();
            ListViewItem[] favoriteItems = gson.fromJson(jsonFavorites, ListViewItem[].class);

            favorites = Arrays.asList(favoriteItems);
            // Arrays.asList is fixed-size, so the items are copied into an ArrayList that
            // addFavorite and removeFavorite can change.
            favorites = new ArrayList<ListViewItem>(favorites);
        }
        return (ArrayList<ListViewItem>) favorites;
    }

    //체크한 리스트를 추가한다
    public void addFavorite(Context context, ListViewItem item) {
        List<ListViewItem> favorites = loadFavorites(context);
        if (favorites == null)
            favorites = new ArrayList<ListViewItem>();
        favorites.add(item);
        storeFavorites(context, favorites);
    }

    //체크한 리스트를 삭제한다
    public void removeFavorite(Context context, ListViewItem item) {
        ArrayList<ListViewItem> favorites = loadFavorites(context);
        if (favorites != null) {
            // remove drops the first element equal to item under ListViewItem's equals. When none
            // matches, the list is rewritten unchanged.
            favorites.remove(item);
            storeFavorites(context, favorites);
        }
    }

    //저장된 sharedpreference list를 읽어온다
    public JSONArray readListInSharedPrefrences(Context context){

        SharedPreferences prefs =context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // When the key is missing or the text does not parse, the exception is caught and null is
        // returned. The loop below only logs each record.
        String storedString=prefs.getString("list", null);
        JSONArray jsonArray = null;
        try{
            jsonArray = new JSONArray(storedString);
            for(int index = 0; index < jsonArray.length();index++){
                JSONObject jsonObject = jsonArray.getJSONObject(index);
                Log.d("entrv", "remove >>>" + jsonObject);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return jsonArray;

    }

    //체크한 리스트를 추가한다
    public void addListInSharedPrefrences(Context context, ListViewItem item){
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // Builds a record with the four fields. linkstr is the only field used to detect
        // duplicates.
        JSONObject jsonObject=new JSONObject();
        try{
            jsonObject.put("descstr", item.getDesc());
            jsonObject.put("iconstr", item.getIconStr());
            jsonObject.put("linkstr", item.getLinkStr());
            jsonObject.put("titlestr", item.getTitle());
        }catch(Exception e){
            e.printStackTrace();
        }

        if(sharedPrefs.contains("list")){
            String storedList = sharedPrefs.getString("list", null);
            try {
                JSONArray jsonArray = new JSONArray(storedList);
                // ithasitem marks a stored record with the same linkstr. Example: with [A, B]
                // stored, an item whose link is B leaves the array unchanged, and an item whose
                // link is C gives [A, B, C].
                int ithasitem = 0;
                for(int index = 0; index < jsonArray.length();index++){
                    JSONObject jsonObject2 = jsonArray.getJSONObject(index);

                    if (item.getLinkStr().equals(jsonObject2.getString("linkstr"))) {
                        Log.d("entrv", "remove >>>" + jsonObject2);

                        ithasitem = 1;
                    }

                }

                if (ithasitem == 0) {
                    jsonArray.put(jsonObject);
                    editor.putString("list", jsonArray.toString());
                    editor.commit();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            // First record: a new one-element array is created because no "list" key exists yet.
            JSONArray jsonArrays = new JSONArray();
            jsonArrays.put(jsonObject);
            editor.putString("list", jsonArrays.toString());
            editor.commit();
        }


        Log.d("entrv", "getApplicationContext() Saved: "+sharedPrefs.getString("list", null));
    }

    //저장된 sharedpreference list를 초기화 한다
    public void completlyRemove(Context context){
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // Only the "list" key is removed; the favorites and the last link stay.
        editor.remove("list");
        editor.commit();
    }

}
