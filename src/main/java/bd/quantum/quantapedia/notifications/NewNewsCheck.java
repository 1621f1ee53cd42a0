/*
 * When the broadcast arrives, a background task checks the network, asks WebGateway for articles
 * newer than the stored ones, and drops any whose uid is already in the local database. Back on
 * the main thread, it posts a NewNewsNotification with the count that remains. The receiver's
 * context field and the task's list are shared between the two threads. Nothing is written to the
 * database here.
 */
package bd.quantum.quantapedia.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import bd.quantum.quantapedia.R;
import bd.quantum.quantapedia.core.DataManager;
import bd.quantum.quantapedia.core.Quantapedia;
import bd.quantum.quantapedia.libs.Common;
import bd.quantum.quantapedia.scripts.WebGateway;

import java.util.ArrayList;
import java.util.List;

public class NewNewsCheck extends BroadcastReceiver {

    private Context context;
    private static final String TAG = "NewNewsCheck";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept in a field because the inner task reads it on both the background thread and the
        // main thread.
        this.context=context;
        Algorithm algorithm = new Algorithm();
        algorithm.execute();
    }

    private class Algorithm extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            if (Common.isNetworkAvailable(context)){
                DataManager dataManager = new DataManager(context);
                dataManager.getNewestTime();

                WebGateway webGateway = new WebGateway(context);
                if (webGateway.retrieveContents()){
                    quantapediaList = webGateway.getNewArticles();
                } else {
                    // Result 0, returned here or when the network is down, makes onPostExecute
                    // post nothing.
                    return 0; // failed
                }

                // Removes articles that are already stored
                List<Quantapedia> quantapediaList_stored = new ArrayList<>();
                // Matches are gathered first and removed in a second loop, since removing from the
                // list inside the for-each would throw ConcurrentModificationException. For
                // example, 5 fetched articles with 3 already stored leave 2, shown as "2 new news
                // published!".
                if (quantapediaList !=null) {
                    SQLiteDatabase sqLiteDatabase = dataManager.getReadableDatabase();
                    for (Quantapedia quantapedia : quantapediaList){
                        if (dataManager.isExists(sqLiteDatabase,quantapedia.uid)) {
                            quantapediaList_stored.add(quantapedia);
                        }
                    }
                    sqLiteDatabase.close();
                    for (Quantapedia quantapedia : quantapediaList_stored){
                        quantapediaList.remove(quantapedia);
                    }
                }
                return 1;
            }
            return 0;
        }

        List<Quantapedia> quantapediaList;
        @Override
        protected void onPostExecute(Integer result) {
            if (result==1){
                Log.d(TAG, "Quantapedia List Size "+quantapediaList.size());
                if (quantapediaList.size()>0) {
                    NewNewsNotification.show_notification(context, R.drawable.article, NewNewsNotification.NOTIFICATION_TITLE, NewNewsNotification.NOTIFICATION_TEXT,quantapediaList.size());
                }
            }
            super.onPostExecute(result);
        }
    }
}
