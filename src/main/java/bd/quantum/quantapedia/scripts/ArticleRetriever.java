/*
 * Fetches articles through WebGateway on a background thread and stores them in the database if
 * the fetch succeeded. It then calls the subclass's onCompleted on the main thread. Progress and
 * failure text go to an optional TextView.
 */
package bd.quantum.quantapedia.scripts;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

public abstract class ArticleRetriever {

    private WebGateway webGateway;
    private Context context;
    private TextView textView_log;

    public ArticleRetriever(Context context){
        this.context= context;
    }

    public void execute(){
        webGateway = new WebGateway(context);
        Script script = new Script();
        script.execute();
    }

    private class Script extends AsyncTask<Void,Void,Void>{
        private String msg="Working...";

        /**
         * Called from the background thread; the message is kept in a field and applied to the
         * TextView in onProgressUpdate, which runs on the main thread.
         */
        private void setProgressMsg(String msg){
            this.msg = msg;
            publishProgress();
        }

        @Override
        protected Void doInBackground(Void... params) {
            setProgressMsg("Retrieving Articles...");
            can_finish= webGateway.retrieveContents();

            setProgressMsg("Getting Ready...");
            // updateDB reads the parser that only a successful retrieveContents sets up.
            if (can_finish){
                webGateway.updateDB();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            if (textView_log!=null) {
                textView_log.setText(msg);
            }
            super.onProgressUpdate(values);
        }

        boolean can_finish;
        @Override
        protected void onPostExecute(Void aVoid) {
            if (can_finish) {
                onCompleted();
            } else if (textView_log!=null) {
                textView_log.setText("Your database is out of date, and servers are not available right now, please check back later.");
            }
            super.onPostExecute(aVoid);
        }
    }

    public abstract void onCompleted();

    public void setOutputView(TextView v){
        this.textView_log=v;
    }
}
