/*
 * Builds the ordered list of item holders for the homepage: a top view, rows of article cards from
 * the first ids in the stored list, a Browse All button, an empty label and an About Us button.
 * The article ids are read once in the constructor, so later changes to the database show only in
 * a new HomeDev. Articles are looked up through the shared QuantaPediaCache and laid out one or
 * two to a row by getCompositeArticles.
 */
package bd.quantum.quantapedia.scripts;

import android.content.Context;

import bd.quantum.quantapedia.composites.CompositeEventType;
import bd.quantum.quantapedia.composites.CompositeObjectHolder;
import bd.quantum.quantapedia.composites.CompositeObjectType;
import bd.quantum.quantapedia.composites.ObjectButton;
import bd.quantum.quantapedia.composites.ObjectDualArticle;
import bd.quantum.quantapedia.composites.ObjectLabel;
import bd.quantum.quantapedia.composites.ObjectSingleQuantaPedia;
import bd.quantum.quantapedia.composites.ObjectTopView;
import bd.quantum.quantapedia.core.DataManager;
import bd.quantum.quantapedia.core.QuantaPediaCache;
import bd.quantum.quantapedia.core.Quantapedia;
import bd.quantum.quantapedia.filter.NewsFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Gathers data from database and returns homepage data objects**/
public class HomeDev {
    private Context context;
    private DataManager dataManager;
    private String[] data;
    private QuantaPediaCache quantaPediaCache;

    public HomeDev(Context context){
        this.context= context;
        dataManager = new DataManager(context);
        data = dataManager.getAllArticles();
        quantaPediaCache = QuantaPediaCache.getInstance(context);
    }

    public List<CompositeObjectHolder> getObjects(){
        List<CompositeObjectHolder> objects = new ArrayList<>();

        {
            // The top view is always the first holder in the list.
            CompositeObjectHolder objectHolder = new CompositeObjectHolder();
            objectHolder.setObjectType(CompositeObjectType.TYPE_TOP_VIEW);
            objectHolder.setObject(new ObjectTopView());
            objects.add(objectHolder);
        }

        List<Quantapedia> newest_list = new ArrayList<>();
        // Takes the 20 newest ids, or all of them when data holds fewer.
        for (String id : Arrays.copyOfRange(data, 0, Math.min(data.length, 20))) {
            newest_list.add(quantaPediaCache.get(id));
        }
        objects.addAll(getCompositeArticles(newest_list));

        {
            CompositeObjectHolder o = ObjectButton.getHolder("Browse All", CompositeEventType.SHOW_ALL_ARTICLES);
            objects.add(o);

        }
        {
            CompositeObjectHolder o = ObjectLabel.getHolder("");
            objects.add(o);
        }
        {
            CompositeObjectHolder o = ObjectButton.getHolder("About Us", CompositeEventType.ABOUT_US);
            objects.add(o);
        }
        return objects;
    }

    /**
     * An odd count puts the first article alone in a single-card row so the rest split evenly into
     * pairs. With 7 articles that gives a single row for item 0 and dual rows for (1,2), (3,4) and
     * (5,6); with 20 it gives ten dual rows. An empty list gives no rows.
     */
    private List<CompositeObjectHolder> getCompositeArticles(List<Quantapedia> quantapediaList){
        int quantapedia_size = quantapediaList.size();
        List<CompositeObjectHolder> compositeObjectHolders = new ArrayList<>();
        int index=0;
        if (quantapedia_size % 2 ==1 ){
            compositeObjectHolders.add(getSingleArticleHolder(quantapediaList.get(0)));
            index=1;
        }
        // Starting at index 0 or 1 as set above leaves an even number of items, so i + 1 is always
        // in range.
        for (int i=index; i < quantapediaList.size(); i+=2) {
            compositeObjectHolders.add(getDualArticleHolder(quantapediaList.get(i), quantapediaList.get(i + 1)));
        }
        return compositeObjectHolders;
    }

    private CompositeObjectHolder getSingleArticleHolder(Quantapedia quantapedia){
        CompositeObjectHolder objectHolder = new CompositeObjectHolder();
        objectHolder.setObjectType(CompositeObjectType.TYPE_ARTICLE_SINGLE);
        ObjectSingleQuantaPedia objectSingleQuantaPedia = new ObjectSingleQuantaPedia();
        objectSingleQuantaPedia.setQuantaPedia(quantapedia);
        objectHolder.setObject(objectSingleQuantaPedia);
        return objectHolder;
    }

    private CompositeObjectHolder getDualArticleHolder(Quantapedia quantapedia1, Quantapedia quantapedia2){
        CompositeObjectHolder holder = new CompositeObjectHolder();
        holder.setObjectType(CompositeObjectType.TYPE_ARTICLE_DUAL);
        ObjectDualArticle objectDualArticle = new ObjectDualArticle();
        objectDualArticle.setArticles(quantapedia1,quantapedia2);
        holder.setObject(objectDualArticle);
        return holder;
    }

    /**
     * Picks featured ids from NewsFilter, resolves each through the cache, shuffles them and
     * returns the first seven of the shuffled list.
     */
    private List<Quantapedia> get_featured() {
        NewsFilter newsFilter = new NewsFilter(context);
        List<Quantapedia> featured = new ArrayList<>();
        String[] ids = newsFilter.getFeatured();
        for (String id : ids){
            Quantapedia quantapedia = quantaPediaCache.get(id);
            featured.add(quantapedia);
        }
        Collections.shuffle(featured);
        return featured.subList(0,7);
    }
}
