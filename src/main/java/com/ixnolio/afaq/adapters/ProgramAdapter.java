package com.ixnolio.afaq.adapters;

import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import c.b.a.b.d_2;

import com.ixnolio.afaq.R;
import com.ixnolio.afaq.Utils.CommonUtils;
import com.ixnolio.afaq.model.Program;
import com.ixnolio.afaq.views.TextView;
import com.jude.easyrecyclerview.f.a_2;
import com.jude.easyrecyclerview.f.e_2;

import java.util.List;

/**
 * Program list; every row uses the media_item layout with a title and a picture.
 */
public class ProgramAdapter extends e_2<Program> {

    private d_2 imageLoader = d_2.f();
    private androidx.fragment.app.e_2 activity;

    public ProgramAdapter(androidx.fragment.app.e_2 context, List<Program> objects) {
        super(context, objects);
        this.activity = context;

    }


    @Override
    public a_2 A(ViewGroup parent, int viewType) {
        return new ProgramHolder(parent);
    }

    @Override
    public long f(int position) {
        return position;
    }


    // uses the uploaded image, else the video thumbnail, else the placeholder logo
    private void loadImage(Program a, AppCompatImageView image) {
         String url = null;
         // Any non-null image name, even an empty one, wins over the video URL. Only a null image
         // falls through.
         if(a.getImage()!=null) {
             url = "https://media.example//static/uploads/programs/" + a.getImage();
         }else if(a.getVideoUrl()!=null && !a.getVideoUrl().isEmpty()) {
             url = CommonUtils.getYoutubeThumbnailUrl(a.getVideoUrl());
         }
        if(url!=null){
          imageLoader.c(url,image);
        }else {

           // The placeholder is set explicitly so a reused view does not keep the previous
           // program's picture.
           image.setImageResource(R.drawable.logo_afaq_gray);
        }
    }

    class ProgramHolder extends a_2<Program> {
        AppCompatImageView image;
        TextView title;

        ProgramHolder(ViewGroup parent) {
            super(parent, R.layout.media_item);
            title = O(R.id.item_text);
            image = O(R.id.item_image);
        }

        @Override
        public void Q(Program data) {
            super.Q(data);

            title.setText(data.getTitle());
            loadImage(data, image);
        }
    }
}
