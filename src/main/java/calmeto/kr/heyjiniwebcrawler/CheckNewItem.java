/*
 * Background service that, each time it is started, fetches a results page, takes the first listed
 * entry and posts a notification when that entry's link differs from the one stored on the
 * previous run. onStartCommand launches JsoupAsyncTask. Its doInBackground scrapes entries into
 * mapList off the main thread. Its onPostExecute, on the main thread, compares the first entry's
 * link with the link kept by SharedPreferenceCustom and then overwrites it. When the link has
 * changed, the title travels in a Message bundle under "data" to mHandler, which builds and shows
 * the notification.
 */
package calmeto.kr.heyjiniwebcrawler;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CheckNewItem extends Service {
    Notification Notifi ;
    NotificationManager Notifi_M;

    public CheckNewItem(){
        Log.d("Testing", "Service CheckNewItem got created" );
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so no client can bind; the service runs only through start requests such
        // as the alarm PendingIntent that PrefsFragment schedules.
        return null;
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
    }
    //Notification 관련 ui 쓰레드 할당
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            // Runs on the looper the Handler bound to when the service object was built. It reads
            // the title from key "data". Posting with the fixed id 1 replaces any earlier
            // notification from this service instead of adding another.
            NotificationManager notifyManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder notificationBuilder=new NotificationCompat.Builder(CheckNewItem.this);
            Bundle bundle=msg.getData();
            String notiTitle=bundle.getString("data");
            // The vibrate pattern {1000, 2000} waits 1000 ms and then vibrates for 2000 ms.
            // Auto-cancel removes the notification once it is tapped.
            notificationBuilder.setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle("알립니다")
                    .setContentText(notiTitle)
                    .setAutoCancel(true)
                    .setVibrate(new long[]{1000, 2000});
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // Tapping opens MainActivity. FLAG_UPDATE_CURRENT with request code 0 reuses one
            // PendingIntent and refreshes it on each notification.
            PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(),
                    0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            notificationBuilder.setContentIntent(pIntent);
            notifyManager.notify(1, notificationBuilder.build());
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("Testing", "Service onStartCommand got started" );

        // Constructing the fragment only runs its field initializers, which build webFirstUrl. The
        // fragment is never attached, so its onCreate fetch and progress dialog do not run here.
        OneFragment oneFragment = new OneFragment();
        String webUrl = oneFragment.webFirstUrl;

        // The network work runs in the AsyncTask, so onStartCommand returns at once.
        JsoupAsyncTask jsoupAsyncTask = new JsoupAsyncTask(webUrl);
        jsoupAsyncTask.execute();

        return super.onStartCommand(intent, flags, startId);
    } //onStartCommand



    private class JsoupAsyncTask extends AsyncTask<Void, Void, Void> {
        private String webUrlLocal;
        ArrayList<HashMap<String, String>> mapList = new ArrayList<HashMap<String, String>>();
        ProgressDialog asyncDialog = null;
        /**
         * firstTime starts at 0 and nothing in this class changes it, so the fetch branch in
         * doInBackground runs on every execution.
         */
        int firstTime = 0;


        public JsoupAsyncTask(String passedData) {
            webUrlLocal = passedData;
        }

        @Override
        protected void onPreExecute() {
            Log.d("entrv", "JsoupAsyncTask onPreExecute");
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Log.d("entrv", "lllllll >>> " + webUrlLocal);
                if (firstTime == 0 ) {
                    // This is a blocking fetch on the task's worker thread. On IOException the
                    // catch leaves mapList empty, and onPostExecute then stores nothing and
                    // notifies nothing.
                    Document doc = Jsoup.connect(webUrlLocal).userAgent("Opera/9.80 (Macintosh; Intel Mac OS X 10.6.8; U; fr) Presto/2.9.168 Version/11.52").get();
                    // Each element whose class starts with feed-item-container becomes one map of
                    // link, title, thumbnail and meta text, in page order, so index 0 is the
                    // topmost entry.
                    Elements links = doc.select("li[class^=feed-item-container]");
                    for (Element link : links) {
                        // abs:href resolves the href against the page URL, so the stored link is
                        // absolute and comparable across runs.
                        String alink = link.select("a[class*=yt-uix-tile-link]").attr("abs:href").toString();
                        String atitle = link.select("a[class*=yt-uix-tile-link]").attr("title").toString();
                        String thumbimage = link.select("span[class^=yt-thumb-clip]").select("img").attr("data-thumb").toString();

                        String atime = link.select("ul[class^=yt-lockup-meta-info]").text();

                        // Hashmap 이용하여  titles, links, images 값  넣기
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("link", alink);
                        map.put("title", atitle);
                        map.put("thumbimage", thumbimage);
                        map.put("time", atime);

                        mapList.add(map);

                    } //end for
                }

            } catch (IOException e) {
                Log.d("entrv", "IOException >>> ");
                e.printStackTrace();
            }

            return null;
        }



        @Override
        protected void onPostExecute(Void result) {

            //Shared Preference 객체 생성및 리턴
            SharedPreferenceCustom sharedPreference= new SharedPreferenceCustom();
            // This is read before the new link is stored below, so the comparison uses the
            // previous run's value.
            String lastUrl = sharedPreference.getLastUrl(getApplicationContext());


            // 가장 최근 항목 하나만 확인한다
            Iterator<HashMap<String, String>> iterator = mapList.iterator();
            // Only the first entry is checked. Example: the stored link is A and the first entry
            // is B, so B is stored and a notification with B's title is posted; a later run with B
            // still first stores B again and posts nothing.
            if (iterator.hasNext())
            {
                HashMap<String, String> hashMap = iterator.next();
                String alink = hashMap.get("link");
                String atitle = hashMap.get("title");

                sharedPreference.storeLastUrl(getApplicationContext(), alink);

                Log.d("Testing", "222222" + lastUrl);
                // 이전에 저장되있는 url 값과 같지 않을 경우
                if(!lastUrl.equals(alink))
                {
                    // obtainMessage takes a pooled Message; the bundle carries only the title.
                    Message msg = mHandler.obtainMessage();
                    Bundle bundle=new Bundle();
                    bundle.putString("data",atitle);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            }
        }

    }
}
