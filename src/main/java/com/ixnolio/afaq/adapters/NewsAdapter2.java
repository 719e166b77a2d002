/*
 * Shows related News items in a plain RecyclerView, one related_news_item row per item with a
 * formatted date, the title and a rounded thumbnail, and reports taps through the Listener.
 * onCreateViewHolder inflates the row, and NewsViewHolder attaches its click handler once.
 * onBindViewHolder then fills the views and stores the bound item on the holder, and the click
 * handler reads that item to call openRelatedPost with its id. All thumbnails use one
 * DisplayImageOptions built in the constructor, which shows the gray logo while loading, for an
 * empty URI and on failure, and caches neither in memory nor on disk.
 */
package com.ixnolio.afaq.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnolio.afaq.R;
import com.ixnolio.afaq.Utils.CommonUtils;
import com.ixnolio.afaq.model.Listener;
import com.ixnolio.afaq.model.News;
import com.ixnolio.afaq.views.TextView;

import java.util.List;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class NewsAdapter2 extends RecyclerView.Adapter<NewsAdapter2.NewsViewHolder> {

    /**
     * The list is held by reference, and every bind, count and id lookup indexes it by position.
     */
    private List<News> items;
    private FragmentActivity activity;
    private LayoutInflater inflater;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private DisplayImageOptions displayOptions;

    private Listener listener;

    public NewsAdapter2(FragmentActivity activity, List<News> items, Listener listener) {
        this.activity = activity;
        this.items = items;
        this.inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Screen density converts 5 dp to pixels for RoundedBitmapDisplayer, e.g. density 2.0 gives 10 and 1.5 gives
        // 7 after truncation.
        final float scale = this.activity.getResources().getDisplayMetrics().density;

        this.listener = listener;

        // resetViewBeforeLoading clears the target before each load, so together with the loading
        // placeholder a recycled row never briefly shows the previous item's picture.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.logo_afaq_gray)
                .showImageForEmptyUri(R.drawable.logo_afaq_gray)
                .showImageOnFail(R.drawable.logo_afaq_gray)
                .resetViewBeforeLoading(true)
                .delayBeforeLoading(0)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(false)
                .displayer(new RoundedBitmapDisplayer((int) (5 * scale)))
                .build();
    }

    private void loadImage(News item, AppCompatImageView target) {
        // Only category values longer than 4 characters are used. For null or shorter values the
        // view shows the placeholder, not the image a recycled row showed.
        if(item.getCategory() != null && item.getCategory().length() > 4) {
            // The category is appended to the uploads path, so a category of "photo.jpg" passes
            // the length check and becomes the URL's tail.
            String url = "https://tvchannel.example//static/uploads/" + item.getCategory();

            imageLoader.displayImage(url, target, displayOptions);
        }
        else imageLoader.displayImage(null, target, displayOptions);
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        News item = items.get(position);

        holder.dateText.setText(CommonUtils.formatTimestamp(1, item.getTime()));
        holder.titleText.setText(item.getTitle());

        loadImage(item, holder.imageView);

        // The item is stored on the holder so the row's click handler uses it; without this step a
        // tap would act on the previous binding, or on null before the first bind.
        holder.setItem(item);
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View sectionView = this.inflater.inflate(R.layout.related_news_item, parent, false);

        return new NewsViewHolder(sectionView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns the item's own id, which RecyclerView uses for stable identity only when stable
        // ids are enabled.
        return items.get(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one layout, so a single view type is enough.
        return 0;
    }

    class NewsViewHolder extends RecyclerView.ViewHolder  {
        TextView titleText;
        TextView dateText;
        News item;
        AppCompatImageView imageView;

        NewsViewHolder(View itemView) {
            super(itemView);

            // The handler is attached once per holder and reads the item field at tap time, so it
            // follows the latest bind rather than the item present when the holder was created.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    listener.openRelatedPost(item.getId());
                }
            });

            titleText = (TextView) itemView.findViewById(R.id.item_text);
            dateText = (TextView) itemView.findViewById(R.id.item_date);
            imageView = (AppCompatImageView) itemView.findViewById(R.id.item_image);
        }

        public void setItem(News item){
            this.item = item;
        }
    }

}
