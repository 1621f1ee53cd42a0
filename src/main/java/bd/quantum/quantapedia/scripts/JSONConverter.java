/*
 * Maps one server JSON record onto a Quantapedia.
 */
package bd.quantum.quantapedia.scripts;

import bd.quantum.quantapedia.core.Quantapedia;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONConverter {
    public Quantapedia getPedia(JSONObject o){
        Quantapedia quantapedia = new Quantapedia();
        // Every field is required: a missing key throws, and the method returns null instead of a
        // partly filled object.
        try {
            quantapedia.uid=o.getString("nod_node_id");
            quantapedia.title=o.getString("nod_title");
            quantapedia.content=o.getString("nod_description");
            quantapedia.coverImageName=o.getString("nod_image");
            quantapedia.humanReadableDate=o.getString("nod_published_date");
            quantapedia.category=o.getString("nod_category");
            quantapedia.tag=o.getString("nod_tags");
            return quantapedia;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
