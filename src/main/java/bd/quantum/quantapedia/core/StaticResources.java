/*
 * Keeps one shared instance that loads a bundled font asset on the first getTypeFace call and
 * returns that same Typeface afterwards, ignoring later contexts.
 */
package bd.quantum.quantapedia.core;

import android.content.Context;
import android.graphics.Typeface;

public class StaticResources {
    public static StaticResources instance;
    Typeface typeface = null;

    public static StaticResources getInstance(){
        if(instance == null) instance = new StaticResources();
        return instance;
    }

    public Typeface getTypeFace(Context context){
        if(typeface == null){
            typeface = Typeface.createFromAsset(context.getAssets(), "sl.ttf");
        }
        return typeface;
    }

}
