/*
 * Shows news items in one row layout with title, read count, time and cover, and lets callers
 * change the read count of a shown row without rebinding it. Each bind records its holder in a
 * SparseArray keyed by news id, which lets updateReadCount find the live row for an item. The
 * constructor fixes startOfDay once, and the time format for each row is chosen against it. The
 * cover comes from the category field, else from the subtitle field, else the loader is given a
 * null address.
 */
package com.ixnolio.afaq.adapters;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.ixnolio.afaq.R;
import com.ixnolio.afaq.Utils.CommonUtils;
import com.ixnolio.afaq.model.News;
import com.ixnolio.afaq.views.TextView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.Calendar;
import java.util.List;

public class NewsAdapter extends RecyclerArrayAdapter<News> {

    private List<News> news;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private androidx.fragment.app.FragmentActivity activity;
    /**
     * Seconds since the epoch at local midnight on the day the adapter was built. It is never
     * refreshed, so after midnight, yesterday's items still count as today until a new adapter is
     * made.
     */
    private long startOfDay;
    private int selectedPosition = 0;
    /**
     * Maps a news id to the holder now showing it; setData keeps each holder under one id at most.
     */
    private SparseArray<NewsHolder> holders = new SparseArray<>();

    public NewsAdapter(androidx.fragment.app.FragmentActivity context, List<News> objects) {
        super(context, objects);
        this.activity = context;
        this.news = objects;
        // start of today in seconds, used to pick the time format
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        // Dividing by 1000 gives the seconds that getTime values use; the integer division drops
        // the milliseconds that were not cleared.
        startOfDay = now.getTimeInMillis() / 1000;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new NewsHolder(parent);

    }

    /**
     * An id that no shown row holds (never bound, or its row recycled) is skipped; its row reads
     * the item's count when it is bound.
     */
    public void updateReadCount(News n, Integer readCount) {
        if (holders.get(n.getId()) == null) return;
        // Only the label changes; the News object keeps its old viewCount, so a later rebind shows
        // the old number unless the caller also updates the item.
        holders.get(n.getId()).setReadCount(readCount);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's own news id rather than its position, so it stays with the item
        // when the list shifts.
        return getItem(position).getId();
    }

    private void loadCover(News a, AppCompatImageView image) {
        // A name of four characters or fewer counts as absent, the same as null; for example, ""
        // or "abc" falls through to the subtitle.
        if (a.getCategory() != null && a.getCategory().length() > 4) {
            imageLoader.displayImage("https://media.example//static/uploads/contents/" + a.getCategory(), image);
            return;
        }
        // The same length test is applied to the subtitle, which is loaded from the video upload
        // path.
        if (a.getSubtitle() != null && a.getSubtitle().length() > 4) {
            imageLoader.displayImage("https://media.example//static/uploads/contentVideo/" + a.getSubtitle(), image);
        }
        // Neither: the empty address shows the placeholder instead of a recycled row's cover.
        else imageLoader.displayImage(null, image);


    }

    @Override
    public void OnBindViewHolder(BaseViewHolder holder, int position) {
        super.OnBindViewHolder(holder, position);
    }

    private class NewsHolder extends BaseViewHolder<News> {
        AppCompatImageView image, shareButton;
        TextView title;
        android.widget.TextView time, readCount;
        View root;

        NewsHolder(ViewGroup parent) {
            super(parent, R.layout.main_news_item);
            // root holds the parent list passed in, not the row's own view.
            this.root = parent;
            title = $(R.id.item_text);
            time = $(R.id.item_time);
            readCount = $(R.id.item_read_count);
            image = $(R.id.item_image);
            shareButton = $(R.id.share);
        }

        @Override
        public void setData(final News data) {
            // Registers this holder under the item's id; the latest bind for an id replaces the
            // earlier one. The id this row showed before is dropped.
            int shown = holders.indexOfValue(this);
            if (shown >= 0) holders.removeAt(shown);
            holders.put(data.getId(), this);
            title.setText(data.getTitle());
            readCount.setText(String.valueOf(data.getViewCount()));
            // Items later than today's midnight get format 2 and older ones format 1. For example,
            // with startOfDay 1000, a time of 1500 picks 2 and a time of 900 picks 1; a time equal
            // to 1000 also picks 1.
            time.setText(CommonUtils.formatTimestamp(data.getTime() > startOfDay ? 2 : 1, data.getTime()));
            loadCover(data, image);

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the title is shared.
                    CommonUtils.shareText(getContext(), data.getTitle());
                }
            });

        }

        /**
         * updateReadCount calls this to change the label in place without rebinding.
         */
        public void setReadCount(int readCount) {
            this.readCount.setText(String.valueOf(readCount));
        }
    }
}
