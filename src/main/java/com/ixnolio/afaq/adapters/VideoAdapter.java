/*
 * Binds Video2 items to info_item rows that each have a title, a thumbnail and a share button. The
 * base adapter creates a VideoViewHolder through OnCreateViewHolder and calls setData for each
 * row, which rebinds the share handler to the current item, sets the title and calls loadImage.
 * loadImage prefers an uploaded image under the videos uploads path, falls back to a YouTube
 * thumbnail built from the YouTube id, and otherwise leaves the gray logo. Sharing prefers the
 * YouTube watch link when an id exists, and otherwise links the uploaded video file.
 */
package com.ixnolio.afaq.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;

import com.ixnolio.afaq.R;
import com.ixnolio.afaq.Utils.CommonUtils;
import com.ixnolio.afaq.model.Video2;
import com.ixnolio.afaq.views.TextView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

public class VideoAdapter extends RecyclerArrayAdapter<Video2> {

    private int index = 0;

    private FragmentActivity activity;
    private LayoutInflater inflater;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    public VideoAdapter(FragmentActivity activity, List<Video2> items) {
        super(activity, items);
        this.activity = activity;
        this.inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // Uses the uploaded thumbnail if there is one, otherwise the YouTube thumbnail
    private void loadImage(Video2 item, AppCompatImageView target) {

        // Showing the placeholder first keeps a recycled row from displaying the previous video's
        // thumbnail while the new one loads.
        target.setImageResource(R.drawable.logo_afaq_gray);

        String url = null;
        // Only null is tested here, so any non-null image value takes this branch and wins over
        // the YouTube id. For example, an image of "x.jpg" gives a URL ending in videos/x.jpg.
        if(item.getImage() != null){
            url = "https://tvchannel.example//static/uploads/videos/" + item.getImage();
        }
        else if(item.getYoutubeId() != null && !item.getYoutubeId().isEmpty()){
            // This branch is reached only when there is no image and the YouTube id is non-empty,
            // and CommonUtils builds the thumbnail address from that id.
            url = CommonUtils.getYoutubeThumbnailUrl(item.getYoutubeId());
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
        return new VideoViewHolder(parent);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when items before a row are inserted or
        // removed.
        return position;
    }

    private class VideoViewHolder extends BaseViewHolder<Video2> {

        TextView titleText;
        AppCompatImageView shareButton;
        AppCompatImageView imageView;

        VideoViewHolder(ViewGroup parent) {
            super(parent, R.layout.info_item);
            this.titleText = $(R.id.item_text);
            this.shareButton = $(R.id.item_share);
            this.imageView = $(R.id.item_image);

        }

        @Override
        public void setData(final Video2 item) {
            super.setData(item);

            // The handler is set on each bind so the captured final item matches the row's current
            // data after recycling.
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);

                    // The YouTube id takes precedence, so an id of "abc" shares the title, a
                    // newline and a watch URL ending in v=abc.
                    if(item.getYoutubeId() != null  && !item.getYoutubeId().isEmpty()) {
                        sendIntent.putExtra(Intent.EXTRA_TEXT, item.getTitle() + "\nhttps://www.youtube.com/watch?v=" + item.getYoutubeId());
                    }
                    else if(item.getVideoFile() != null) {
                        // This runs only without a YouTube id. If both checks fail, the intent
                        // carries no EXTRA_TEXT at all.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, item.getTitle() + "\n" + "https://tvchannel.example//static/uploads/videos/" + item.getVideoFile());
                    }

                    sendIntent.setType("text/plain");

                    // The chooser lets the user pick the receiving app, and the activity held by
                    // the adapter starts it.
                    Intent chooser = Intent.createChooser(sendIntent, "مشاركة عبر");

                    activity.startActivity(chooser);
                }
            });


            titleText.setText(item.getTitle());

            loadImage(item, imageView);
        }

    }

}
