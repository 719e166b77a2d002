/*
 * Binds a list of Video items to rows built from the media_item layout, each showing the item's
 * title and a thumbnail. The base adapter calls OnCreateViewHolder to build a MediaViewHolder,
 * then calls its setData for each row, which sets the title and hands the image view to loadImage.
 * loadImage picks the image source for each item: first a path under the uploads reports folder
 * built from the category field when that field is non-empty, then a YouTube thumbnail derived
 * from the description, and finally the gray logo placeholder.
 */
package com.ixnolio.afaq.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;

import com.ixnolio.afaq.R;
import com.ixnolio.afaq.Utils.CommonUtils;
import com.ixnolio.afaq.model.Video;
import com.ixnolio.afaq.views.TextView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

public class MediaAdapter extends RecyclerArrayAdapter<Video> {

    private FragmentActivity activity;
    private LayoutInflater inflater;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    public MediaAdapter(FragmentActivity activity, List<Video> items) {
        super(activity, items);
        this.activity = activity;
        this.inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // Uses the uploaded thumbnail if there is one, otherwise the YouTube thumbnail
    private void loadImage(Video item, AppCompatImageView target) {

        // Showing the placeholder first means a recycled row stops showing the previous item's
        // thumbnail while the new one loads.
        target.setImageResource(R.drawable.logo_afaq_gray);

        String url = null;

        // Here the category field carries the uploaded file name, so a category of "a.jpg" gives a
        // URL ending in reports/a.jpg.
        if(item.getCategory() != null && !item.getCategory().isEmpty()){
            url = "https://tvchannel.example//static/uploads/reports/" + item.getCategory();
        }
        else if(item.getDescription() != null && !item.getDescription().isEmpty()){
            // This branch runs only when the category is null or empty, and the description string
            // is what CommonUtils.getYoutubeThumbnailUrl builds the address from.
            url = CommonUtils.getYoutubeThumbnailUrl(item.getDescription());
        }

        if(url !=  null) {
            imageLoader.displayImage(url, target);
        }
        else{
            target.setImageResource(R.drawable.logo_afaq_gray);
        }
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new MediaViewHolder(parent);
    }

    private class MediaViewHolder extends BaseViewHolder<Video> {

        TextView titleText;
        AppCompatImageView imageView;

        MediaViewHolder(ViewGroup parent) {
            super(parent, R.layout.media_item);
            this.titleText = $(R.id.item_text);
            this.imageView = $(R.id.item_image);

        }

        @Override
        public void setData(Video item) {
            super.setData(item);

            titleText.setText(item.getTitle());

            // The title is set before the image load starts, so the text appears at once whatever
            // the loader does.
            loadImage(item, imageView);
        }

    }
}
