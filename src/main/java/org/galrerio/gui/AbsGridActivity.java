/*
 * Shows a scrolling staggered grid of cards. A subclass supplies each card's title, detail, view
 * count, image url and click handling by position through the abstract methods. onCreate only
 * finds the RecyclerView; onResume builds a fresh adapter and layout manager each time and works
 * out the column count from the display width and getMaxItemWidth. GridAdapter asks
 * getGridItemCount for the size and has each GridViewHolder pull its fields by position, with
 * images loaded by Glide through renderImage. notifyDataSetChanged lets a subclass refresh the
 * grid after its data changes.
 */
package org.galrerio.gui;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public abstract class AbsGridActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private LayoutInflater inflater;
    public static final String TAG = "AbsGridActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abs_grid);
        inflater = LayoutInflater.from(this);
        recyclerView = (RecyclerView) findViewById(R.id.activityGridRecycleView);
    }

    private boolean isItemDecoratorAdded = false;

    /**
     * Runs on every resume, so the adapter and layout manager are replaced and the column count
     * follows the display width at that moment.
     */
    @Override
    protected void onResume() {
        super.onResume();
        GridAdapter adapter = new GridAdapter();

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // getMaxItemWidth is in dp and is converted to px with the current density before the
        // division.
        int col_width = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                getMaxItemWidth(),
                getResources().getDisplayMetrics()
        );

        // Worked example: 1080 px at density 3 with getMaxItemWidth 160 dp gives 480 px columns
        // and 2 columns. An item wider than the screen still gets one column, and getMaxItemWidth 0
        // divides by zero.
        int numberOfColumns = Math.max(1, width / col_width);

        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(numberOfColumns, StaggeredGridLayoutManager.VERTICAL);

        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();

        // The 4 is raw pixels on every side of each item, so neighbouring cards sit 8 px apart.
        GridItemDecoration decoration = new GridItemDecoration(
                4
        );

        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setItemAnimator(animator);
        recyclerView.setAdapter(adapter);
        // The flag lives across resumes. addItemDecoration adds another decoration on each call,
        // so without the flag the 4 px offsets would stack once per resume.
        if (!isItemDecoratorAdded) {
            recyclerView.addItemDecoration(decoration);
            isItemDecoratorAdded = true;
        }
    }

    /**
     * Before the first onResume there is no adapter, and the call does nothing.
     */
    public void notifyDataSetChanged() {
        if (recyclerView.getAdapter() != null)
            recyclerView.getAdapter().notifyDataSetChanged();
    }

    class GridItemDecoration extends RecyclerView.ItemDecoration {
        private final int space;

        GridItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.bottom = space;
            outRect.top = space;
            outRect.right = space;
        }
    }

    /**
     * Holds no data of its own; the count and contents are read from the activity's abstract
     * methods at bind time.
     */
    class GridAdapter extends RecyclerView.Adapter<GridViewHolder> {
        @Override
        public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GridViewHolder(inflater.inflate(R.layout.grid_item_view, null));
        }

        @Override
        public void onBindViewHolder(GridViewHolder holder, int position) {
            holder.update(position);
        }

        @Override
        public int getItemCount() {
            return getGridItemCount();
        }
    }

    class GridViewHolder extends RecyclerView.ViewHolder {

        private TextView textViewTitle;
        private TextView textViewDetail;
        private ImageView imageViewMain;
        private CardView cardViewMain;
        private LinearLayoutCompat linearLayoutCompatTotalView;
        private TextView textViewTotalView;

        public GridViewHolder(View itemView) {
            super(itemView);
            textViewTitle = (TextView) itemView.findViewById(R.id.gridItemTextViewTitle);
            textViewDetail = (TextView) itemView.findViewById(R.id.gridItemTextViewDetail);
            imageViewMain = (ImageView) itemView.findViewById(R.id.gridItemImageView);
            cardViewMain = (CardView) itemView.findViewById(R.id.gridItemCardView);
            linearLayoutCompatTotalView = (LinearLayoutCompat) itemView.findViewById(R.id.gridItemLinearLayoutTotalView);
            textViewTotalView = (TextView) itemView.findViewById(R.id.gridItemTextViewTotalView);
        }

        /**
         * Fills a possibly recycled holder for position. Every field is set on each bind, so
         * nothing from the card shown before stays, except a typeface when getTitleTypeface
         * returns null.
         */
        public void update(final int position) {
            textViewTitle.setText(getItemTitle(position));
            if (getTitleTypeface() != null) {
                textViewTitle.setTypeface(getTitleTypeface());
            }
            textViewDetail.setText(getItemDetail(position));
            textViewTotalView.setText(getViewCountString(position));
            renderImage(imageViewMain, getBaseImageUrl(position));
            // GONE hides the view count row and takes its space out of the card.
            linearLayoutCompatTotalView.setVisibility(enableViewCount(position) ? View.VISIBLE : View.GONE);
            // A new listener is set on each bind, so a tap reports the position last bound to this
            // card.
            cardViewMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClick(position);
                }
            });
        }
    }

    /**
     * Loads url into the view with Glide, showing the hourglass until the image arrives, cropping
     * it to fill the view and keeping the source data in Glide's disk cache. Both listener methods
     * return false, so Glide goes on with its default handling of errors and results.
     */
    public static void renderImage(ImageView imageViewTarget, String url) {
        Glide.with(imageViewTarget.getContext())
                .load(url)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                })
                .placeholder(R.drawable.ic_hourglass_empty_black_24dp)
                .centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageViewTarget);
    }

    /**
     * Read by the adapter as the number of cards.
     */
    public abstract int getGridItemCount();

    public abstract String getItemTitle(int position);

    /**
     * Null keeps the layout's typeface.
     */
    public abstract Typeface getTitleTypeface();

    public abstract String getBaseImageUrl(int position);

    public abstract String getItemDetail(int position);

    public abstract boolean enableViewCount(int position);

    public abstract String getViewCountString(int position);

    /**
     * Widest card in dp, used only for the column count in onResume.
     */
    public abstract int getMaxItemWidth();

    public abstract void onItemClick(int position);

    public abstract String constructItemImageUrl(int itemPosition, int width, int height);

}
