/*
 * Binds one article to a list card. updateView finds the card's child views and fills in the
 * HTML-stripped title, the date, the category and a short description hint, using the shared
 * typeface. It loads the thumbnail once the image view has been measured and opens ArticleActivity
 * on a tap. getViewAndUpdate inflates a fresh card and binds the held article, and
 * QuantaPediaViewHolder calls updateView to rebind a recycled card.
 */
package bd.quantum.quantapedia.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import bd.quantum.quantapedia.R;
import bd.quantum.quantapedia.activities.ArticleActivity;
import bd.quantum.quantapedia.libs.Analytics;
import bd.quantum.quantapedia.libs.AnalyticsEvents;

public class QuantaPediaView {

    public Quantapedia getQuantaPedia() {
        return quantaPedia;
    }

    public void setQuantaPedia(Quantapedia quantaPedia) {
        this.quantaPedia = quantaPedia;
    }

    private Quantapedia quantaPedia;

    private TextView textViewTitle;
    private ImageView imageViewMain;
    private TextView textViewCategory;
    private TextView textViewDate;
    private TextView textViewDescriptionHint;
    private ImageCache imageCache;

    public QuantaPediaView(Quantapedia quantaPedia) {
        this.quantaPedia = quantaPedia;
        Construct();

    }

    public QuantaPediaView(){
        Construct();
    }

    /**
     * Both constructors fetch the shared ImageCache, so every card uses one memory cache.
     */
    private void Construct(){
        imageCache = ImageCache.getInstance();
    }

    /**
     * The article field is replaced first; both listeners read the field when they fire, so they
     * use the article bound last.
     */
    public void updateView(Quantapedia quantaPedia,final View view) {
        this.quantaPedia = quantaPedia;



        textViewTitle = (TextView) view.findViewById(R.id.article_view_for_list_textView_title);
        textViewDate = (TextView) view.findViewById(R.id.article_view_for_list_textView_date);
        textViewCategory = (TextView) view.findViewById(R.id.article_view_for_list_textView_cat);
        textViewDescriptionHint = (TextView) view.findViewById(R.id.textView_description);

        // Html.fromHtml turns tags and entities in the title into plain text.
        String formattedTitle = Html.fromHtml(quantaPedia.title).toString();

        textViewTitle.setText(formattedTitle);

        textViewDate.setText(quantaPedia.getDate(true));
        textViewCategory.setText(quantaPedia.getCategoryName());
        textViewDescriptionHint.setText(quantaPedia.getDescriptionHint());

        textViewTitle.setTypeface(StaticResources.getInstance().getTypeFace(view.getContext()));
        textViewDescriptionHint.setTypeface(StaticResources.getInstance().getTypeFace(view.getContext()));

        imageViewMain = (ImageView) view.findViewById(R.id.article_view_for_list_imageView_main);

        // The measured size is known only just before the first draw, so the thumbnail request
        // waits for it to get the right crop size and cache key.
        imageViewMain.getViewTreeObserver()
                            .addOnPreDrawListener(
                                    new ViewTreeObserver.OnPreDrawListener() {
                                        @Override
                                        public boolean onPreDraw() {
                                            int height = imageViewMain.getMeasuredHeight();
                                            int width = imageViewMain.getMeasuredWidth();

                                            Bundle bundle = new Bundle();
                                            bundle.putInt(ImageCache.KEY_VIEW_HEIGHT, height);
                                            bundle.putInt(ImageCache.KEY_VIEW_WIDTH, width);
                                            bundle.putString(ImageCache.KEY_URL, QuantaPediaView.this.quantaPedia.getThumbImageURL());
                                            // TYPE_250 puts the prefix on the disk file name for
                                            // list thumbnails.
                                            bundle.putString(ImageCache.KEY_IMAGE_TYPE,ImageCache.TYPE_250);

                                            imageCache.display(imageViewMain, bundle);

                                            Log.e("hilength", "Height: "
                                                    + height + " Width: " + width);

                                            // The listener removes itself so the image is
                                            // requested once per bind; returning true lets the
                                            // draw go on.
                                            imageViewMain
                                                    .getViewTreeObserver()
                                                    .removeOnPreDrawListener(this);
                                            return true;
                                        }
                                    });

        // A tap logs the uid to analytics, then starts ArticleActivity with the uid in the
        // "SERVER_ID" extra.
        view.findViewById(R.id.article_view_for_list_cardView_main).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Analytics.logEvent(AnalyticsEvents.EVENT_ARTICLE_CLICK, QuantaPediaView.this.quantaPedia.uid);

                        Intent intent = new Intent(view.getContext(), ArticleActivity.class);
                        intent.putExtra("SERVER_ID", QuantaPediaView.this.quantaPedia.uid);
                        view.getContext().startActivity(intent);
                    }
                }
        );
    }


    public View createNewView(LayoutInflater inflater){
        // Inflated with no parent; the caller attaches the view.
        return inflater.inflate(R.layout.news_view_for_list,null);
    }

    /**
     * Needs an article set through the constructor or setQuantaPedia, because updateView reads its
     * title.
     */
    public View getViewAndUpdate(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = createNewView(inflater);

        updateView(quantaPedia,view);
        return view;
    }

}
