/*
 * Downloads article data from the content server, parses it, and turns it into Quantapedia objects
 * or writes it into the local database through DataManager. retrieveContents must succeed before
 * any get...Articles call or updateDB, because only it creates the JsonParser they read. Each
 * later call reads that same parsed response.
 */
package bd.quantum.quantapedia.scripts;

import android.content.Context;
import android.util.Log;

import bd.quantum.quantapedia.core.DataManager;
import bd.quantum.quantapedia.core.Quantapedia;
import bd.quantum.quantapedia.core.TagType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WebGateway {

    private DataManager dataManager;
    public static String URL_STR = "https://content-server.example/api";

    private Context context;
    private JsonParser jsonParser;
    private JSONConverter jsonConverter;

    private static final String TAG = "API";

    public WebGateway(Context context){
        this.context=context;
        this.dataManager=new DataManager(context);
        this.jsonConverter= new JSONConverter();
    }

    private String online_data;

    /**
     * Returns the whole response body with line breaks dropped, or null on a malformed URL or any
     * read error. The try-with-resources closes the stream either way.
     */
    private String getOnlineData(String in_url){
        URL url= null;
        try {
            url = new URL(in_url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        try (BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()))) {
            String line=null;
            StringBuilder stringBuilder = new StringBuilder();
            while ((line= br.readLine())!=null ) {
                stringBuilder.append(line);
            }
            return stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Asks only for articles updated after the newest stored time when there is one, and otherwise
     * for one page of size 10000. With a stored time T the request ends in
     * "?update_gt=T&language=bn"; with none, it ends in "?page_size=10000&language=bn". Both
     * branches start with '?', so the language parameter can always be joined with '&'.
     */
    public boolean retrieveContents() {
        String last_time = dataManager.getNewestTime();
        String parameter="";
        if (last_time!=null && !last_time.equals("")) {
            parameter = "?update_gt="+last_time;
        } else {
            parameter="?page_size=10000";
        }

        online_data = getOnlineData(URL_STR + parameter+"&language=bn");
        Log.d(TAG,"last_time="+last_time);
        // A null or empty body counts as failure and leaves jsonParser as it was.
        if (online_data==null) {
            return false;
        }
        if (online_data.equals("")) {
            return false;
        }
        jsonParser = new JsonParser(online_data);
        return true;
    }

    /**
     * Entries that fail conversion appear as null in the list.
     */
    public List<Quantapedia> getNewArticles(){
        List<JSONObject> all_objects=jsonParser.getResultObjects();
        List<Quantapedia> quantapedias = new ArrayList<>();
        for (JSONObject j : all_objects) {
            quantapedias.add(jsonConverter.getPedia(j));
        }
        return quantapedias;
    }

    public List<Quantapedia> getPopularArticles(){
        List<JSONObject> all_objects=jsonParser.getPopularObjects();
        List<Quantapedia> quantapedias = new ArrayList<>();
        for (JSONObject j : all_objects) {
            quantapedias.add(jsonConverter.getPedia(j));
        }
        return quantapedias;
    }

    public List<Quantapedia> getStickyArticles(){
        List<JSONObject> all_objects=jsonParser.getStickyObjects();
        List<Quantapedia> quantapedias = new ArrayList<>();
        for (JSONObject j : all_objects) {
            quantapedias.add(jsonConverter.getPedia(j));
        }
        return quantapedias;
    }

    public List<Quantapedia> getFeaturedArticles(){
        List<JSONObject> all_objects=jsonParser.getFeaturedObjects();
        List<Quantapedia> quantapedias = new ArrayList<>();
        for (JSONObject j : all_objects) {
            quantapedias.add(jsonConverter.getPedia(j));
        }
        return quantapedias;
    }

    /**
     * New articles are added first. Then each tag is cleared and set again from the matching list
     * in this response, in the order featured, popular, sticky.
     */
    public void updateDB(){
        List<Quantapedia> quantapediaList = getNewArticles();
        dataManager.addAll(quantapediaList);
        dataManager.clearTag(TagType.FAETURED);
        dataManager.tagArticles(getFeaturedArticles(), TagType.FAETURED);
        dataManager.clearTag(TagType.POPULAR);
        dataManager.tagArticles(getPopularArticles(), TagType.POPULAR);
        dataManager.clearTag(TagType.STICKY);
        dataManager.tagArticles(getStickyArticles(), TagType.STICKY);
    }
}
