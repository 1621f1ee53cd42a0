/*
 * Binds one XCollection to a list row: update() looks up the row's views, fills name and
 * description, and wires taps that post EventBus events. Image loading waits for the first
 * pre-draw, when the row's size is known, then runs a background task that reads the collection's
 * article ids and its first article through UserData and QuantaPediaCache. onPostExecute shows the
 * article count and asks ImageCache to display a blurred thumbnail sized to the row. The task
 * reads the holder's collection field at run time, not a copy taken when it was started.
 */
package bd.quantum.quantapedia.core;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import bd.quantum.quantapedia.R;
import bd.quantum.quantapedia.events.EventCollectionCommand;
import bd.quantum.quantapedia.events.EventCollectionSelected;

import org.greenrobot.eventbus.EventBus;

public class CollectionViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = "CViewHolder";
    private XCollection collection;
    private TextView textViewName;
    private TextView textViewDescription;
    private LinearLayout linearLayoutHolder;
    private RelativeLayout relativeLayoutParent;
    private ImageView imageViewMain;
    private TextView textViewCount;
    private ImageButton imageButtonOptions;

    public CollectionViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * View lookup must come first because bindCollection dereferences every view field.
     */
    public void update(XCollection collection) {
        this.collection = collection;
        bindViewHolder();
        bindCollection();
    }

    private void bindCollection() {
        textViewName.setText(collection.getName());
        textViewDescription.setText(collection.getDescription());

        // Tapping the row posts EventCollectionSelected carrying the bound collection.
        linearLayoutHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClicked();
            }
        });

        imageButtonOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on every tap of the options button.
                PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
                popupMenu.getMenuInflater().inflate(R.menu.menu_collection_options, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(onMenuItemClickListener);
                popupMenu.show();
            }
        });

        // Waits for the first pre-draw so the parent has been measured; before layout its width
        // and height would be 0.
        relativeLayoutParent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                initImage();
                // Removing itself keeps this to one image load per bind.
                relativeLayoutParent.getViewTreeObserver().removeOnPreDrawListener(this);
                // Returning false cancels the current draw so the new layout params take effect on
                // the next frame.
                return false;
            }
        });
    }

    private void initImage() {
        Log.d(TAG, "initImage()");

        // The image view is stretched to the parent's measured size, and the same numbers are
        // passed to the task for decoding.
        int viewHeight = relativeLayoutParent.getHeight();
        int viewWidth = relativeLayoutParent.getWidth();

        ViewGroup.LayoutParams layoutParams = imageViewMain.getLayoutParams();
        layoutParams.height = viewHeight;
        layoutParams.width = viewWidth;
        imageViewMain.setLayoutParams(layoutParams);

        BackgroundImageTask task = new BackgroundImageTask(imageViewMain.getContext());
        task.imageViewHeight = viewHeight;
        task.imageViewWidth = viewWidth;
        task.execute();
    }

    private class BackgroundImageTask extends AsyncTask<Void, Void, Void> {
        /**
         * Set by initImage before execute; they are read in onPostExecute.
         */
        public int imageViewHeight;
        public int imageViewWidth;

        private Context context;
        private UserData userData;
        private String[] newsIdArray;
        private ImageCache imageCache;
        private QuantaPediaCache quantaPediaCache;
        private String newsId = null;
        private Quantapedia quantaPedia;

        BackgroundImageTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            userData = new UserData(context);
            quantaPediaCache = QuantaPediaCache.getInstance(context);
            // A null id means no article lookup; onPostExecute then shows only the count and skips
            // the image.
            newsId = userData.getFirstNewsId(collection.getUid());
            imageCache = ImageCache.getInstance();

            if (newsId != null) {
                quantaPedia = quantaPediaCache.get(newsId);
            }

            // onPostExecute reads its length directly, so this call must return an array, not
            // null.
            newsIdArray = userData.getNewsIdArray(collection.getUid());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.d(TAG, "onPostExecute()");
            textViewCount.setText(String.valueOf(newsIdArray.length));

            if(newsId == null) {
                return;
            }

            initImageView();
        }

        /**
         * Relies on quantaPedia having been loaded whenever newsId is non-null.
         */
        private void initImageView() {
            Log.d(TAG, "initImageView()");
            Bundle bundle = new Bundle();
            bundle.putInt(ImageCache.KEY_VIEW_HEIGHT, imageViewHeight);
            bundle.putInt(ImageCache.KEY_VIEW_WIDTH, imageViewWidth);
            bundle.putString(ImageCache.KEY_URL, quantaPedia.getThumbImageURL());
            bundle.putString(ImageCache.KEY_IMAGE_TYPE, ImageCache.TYPE_250);
            bundle.putInt(ImageCache.KEY_BLUR_RADIUS, 10);
            imageCache.display(imageViewMain, bundle);
            Log.e(TAG, "Height: " + imageViewHeight + " Width: " + imageViewWidth);
        }
    }

    private void onClicked() {
        EventBus.getDefault().post(new EventCollectionSelected(collection));
    }

    private final PopupMenu.OnMenuItemClickListener onMenuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Only the edit item posts a command; other item ids do nothing, and false is returned
            // for every item.
            switch (item.getItemId()) {
                case R.id.action_edit:
                    EventBus.getDefault().post(new EventCollectionCommand(EventCollectionCommand.COMMAND_EDIT, collection));
                    break;
            }
            return false;
        }
    };

    /**
     * Runs on every update, repeating the findViewById lookups for the same itemView.
     */
    private void bindViewHolder() {
        textViewName = (TextView) itemView.findViewById(R.id.textView_name);
        textViewDescription = (TextView) itemView.findViewById(R.id.textView_description);
        linearLayoutHolder = (LinearLayout) itemView.findViewById(R.id.linearLayout_holder);
        imageViewMain = (ImageView) itemView.findViewById(R.id.imageView);
        relativeLayoutParent = (RelativeLayout) itemView.findViewById(R.id.relativeLayout_parent);
        textViewCount = (TextView) itemView.findViewById(R.id.textView_count);
        imageButtonOptions = (ImageButton) itemView.findViewById(R.id.imageButton_options);
    }
}
