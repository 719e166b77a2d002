/*
 * Shows programs as rows with a title and a picture, all in one layout. loadImage picks the
 * picture in order: the program's uploaded image under a fixed path, then a thumbnail address that
 * CommonUtils builds from the video URL, then a bundled logo set directly on the view.
 */
package com.ixnolio.afaq.adapters;

import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.ixnolio.afaq.R;
import com.ixnolio.afaq.Utils.CommonUtils;
import com.ixnolio.afaq.model.Program;
import com.ixnolio.afaq.views.TextView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.List;

public class ProgramAdapter extends RecyclerArrayAdapter<Program> {

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private androidx.fragment.app.FragmentActivity activity;

    public ProgramAdapter(androidx.fragment.app.FragmentActivity context, List<Program> objects) {
        super(context, objects);
        this.activity = context;

    }


    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProgramHolder(parent);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, so it shifts when items ahead of the row are inserted or
        // removed.
        return position;
    }


    // uses the uploaded image, else the video thumbnail, else the placeholder logo
    private void loadImage(Program a, AppCompatImageView image) {
         String url = null;
         // Only null skips the upload path, so an empty image name still builds an address; the
         // video URL must be both non-null and non-empty.
         if(a.getImage()!=null) {
             url = "https://media.example//static/uploads/programs/" + a.getImage();
         }else if(a.getVideoUrl()!=null && !a.getVideoUrl().isEmpty()) {
             // The helper's result is used as is; if it is null, the logo branch below runs.
             url = CommonUtils.getYoutubeThumbnailUrl(a.getVideoUrl());
         }
        if(url!=null){
          imageLoader.displayImage(url,image);
        }else {

           // The logo is set on every bind that has no address, so a recycled row never keeps the
           // previous program's picture.
           image.setImageResource(R.drawable.logo_afaq_gray);
        }
    }

    class ProgramHolder extends BaseViewHolder<Program> {
        AppCompatImageView image;
        TextView title;

        ProgramHolder(ViewGroup parent) {
            super(parent, R.layout.media_item);
            title = $(R.id.item_text);
            image = $(R.id.item_image);
        }

        @Override
        public void setData(Program data) {
            super.setData(data);

            title.setText(data.getTitle());
            loadImage(data, image);
        }
    }
}
