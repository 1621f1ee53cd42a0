/*
 * Turns taps on a navigation view into activity launches. setListener attaches a click handler to
 * each known item, and each handler logs an analytics event and calls Listen, except search, which
 * opens SearchActivity directly. Listen sorts the filter type into a mode or a category. It then
 * starts ListActivity with that type's text stored under KEY_MODE or KEY_CAT, which is the key and
 * value pair NewsFilter.getList reads back.
 */
package bd.quantum.quantapedia.filter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import bd.quantum.quantapedia.R;
import bd.quantum.quantapedia.activities.ListActivity;
import bd.quantum.quantapedia.activities.SearchActivity;
import bd.quantum.quantapedia.libs.Analytics;
import bd.quantum.quantapedia.libs.AnalyticsEvents;

public class FilterListener {
    /**
     * Intent extra key whose value is a category's text, such as "sports".
     */
    public static final String KEY_CAT="_key_cat";
    /**
     * Intent extra key whose value is a mode's text: all articles, favorite, history or featured.
     */
    public static final String KEY_MODE="_key_mode";
    private Context context;

    /**
     * Used for every startActivity call here. A context that is not an Activity would need
     * FLAG_ACTIVITY_NEW_TASK, which these intents do not set.
     */
    public FilterListener(Context context){
        this.context=context;
    }

    public void setListener(View view){
        // The four base controls are optional. When one is missing from the view, findViewById
        // returns null and the call on it throws, which is caught here so the category items still
        // get bound. Handlers attached before the missing control stay in place.
        try {
            TextView textViewAllArticles = (TextView)view.findViewById(R.id.cat_all_articles);
            textViewAllArticles.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Analytics.logEvent(AnalyticsEvents.EVENT_NAV_HOME);
                    Listen(NewsFilterType.ALL_ARTICLES);
                }
            });
            ImageButton imageButtonFavorite = (ImageButton)view.findViewById(R.id.navigation_favorite);
            imageButtonFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Analytics.logEvent(AnalyticsEvents.EVENT_NAV_FAV);
                    Listen(NewsFilterType.FAVORITE);
                }
            });
            ImageButton imageButtonHistory = (ImageButton)view.findViewById(R.id.navigation_history);
            imageButtonHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Analytics.logEvent(AnalyticsEvents.EVENT_NAV_HISTORY);
                    Listen(NewsFilterType.HISTORY);
                }
            });
            ImageButton imageButtonSearch = (ImageButton)view.findViewById(R.id.navigation_search);
            imageButtonSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Analytics.logEvent(AnalyticsEvents.EVENT_SEARCH_SHOWN);
                    LaunchSearch();
                }
            });

        }catch (Exception e){
            Log.d("FilterListener","Listening without base commands");
        }

        // The category items sit outside the try, so every one of these views must exist or
        // setListener throws.
        TextView textViewCatBangladesh = (TextView)view.findViewById(R.id.cat_bangladesh);
        textViewCatBangladesh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Category clicks pass the type's text as the analytics parameter, while the base
                // items log only the event name.
                Analytics.logEvent(AnalyticsEvents.EVENT_CATEGORY_CLICKED,NewsFilterType.BANGLADESH.toString());
                Listen(NewsFilterType.BANGLADESH);
            }
        });
        TextView textViewCatInternational = (TextView)view.findViewById(R.id.cat_international);
        textViewCatInternational.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logEvent(AnalyticsEvents.EVENT_CATEGORY_CLICKED,NewsFilterType.INTERNATIONAL.toString());
                Listen(NewsFilterType.INTERNATIONAL);
            }
        });
        TextView textViewCatFinancial = (TextView)view.findViewById(R.id.cat_financial);
        textViewCatFinancial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logEvent(AnalyticsEvents.EVENT_CATEGORY_CLICKED,NewsFilterType.FINANCIAL.toString());
                Listen(NewsFilterType.FINANCIAL);
            }
        });
        TextView textViewCatSports= (TextView)view.findViewById(R.id.cat_sports);
        textViewCatSports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logEvent(AnalyticsEvents.EVENT_CATEGORY_CLICKED,NewsFilterType.SPORTS.toString());
                Listen(NewsFilterType.SPORTS);
            }
        });
        TextView textViewCatSCNTech= (TextView)view.findViewById(R.id.cat_sci_n_tech);
        textViewCatSCNTech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logEvent(AnalyticsEvents.EVENT_CATEGORY_CLICKED,NewsFilterType.SCI_N_TECH.toString());
                Listen(NewsFilterType.SCI_N_TECH);
            }
        });
        TextView textViewCatLifeStyle= (TextView)view.findViewById(R.id.cat_life_style);
        textViewCatLifeStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logEvent(AnalyticsEvents.EVENT_CATEGORY_CLICKED,NewsFilterType.LIFE_STYLE.toString());
                Listen(NewsFilterType.LIFE_STYLE);
            }
        });
        TextView textViewCatOthers= (TextView)view.findViewById(R.id.cat_others);
        textViewCatOthers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logEvent(AnalyticsEvents.EVENT_CATEGORY_CLICKED,NewsFilterType.OTHERS.toString());
                Listen(NewsFilterType.OTHERS);
            }
        });
    }

    /**
     * Opens search with no extras.
     */
    public void LaunchSearch(){
        Intent intent=new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    /**
     * Every enum value is covered: the four modes go under KEY_MODE and the seven categories under
     * KEY_CAT. FEATURED has no button in setListener, but it is still launched when passed in.
     */
    public void Listen(NewsFilterType filterType){
        switch (filterType){
            case FEATURED:
            case FAVORITE:
            case HISTORY:
            case ALL_ARTICLES:
                LaunchActivityWithCategory(KEY_MODE,filterType);
                break;
            case BANGLADESH:
            case FINANCIAL:
            case INTERNATIONAL:
            case SCI_N_TECH:
            case SPORTS:
            case OTHERS:
            case LIFE_STYLE:
                LaunchActivityWithCategory(KEY_CAT,filterType);
                break;
        }
    }
    /**
     * Stores the type's text, not its enum name, so SPORTS puts "sports" under KEY_CAT and
     * SCI_N_TECH puts "science".
     */
    private void LaunchActivityWithCategory(String keyMode, NewsFilterType filterType){
        Intent intent=new Intent(context,ListActivity.class);
        intent.putExtra(keyMode,filterType.toString());
        context.startActivity(intent);
    }
}
