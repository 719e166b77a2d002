/*
 * Binds Program2 items to program_item rows that show a title and an image. The base adapter
 * creates a ProgramViewHolder through OnCreateViewHolder and calls setData for each row, which
 * sets the title and passes the image view to loadImage. Unlike the other adapters here, the image
 * field goes to the loader exactly as stored, with no base path or placeholder added.
 */
package com.ixnolio.afaq.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;

import com.ixnolio.afaq.R;
import com.ixnolio.afaq.model.Program2;
import com.ixnolio.afaq.views.TextView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ProgramAdapter2 extends RecyclerArrayAdapter<Program2> {


    private FragmentActivity activity;
    private LayoutInflater inflater;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    public ProgramAdapter2(FragmentActivity activity, List<Program2> items) {
        super(activity, items);
        this.activity = activity;
        this.inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void loadImage(Program2 item, AppCompatImageView target) {


        // The image value is used as the complete URI, so it must already be a full address. What
        // appears for a null or failing value depends on the ImageLoader's default display
        // options.
        imageLoader.displayImage(item.getImage(), target);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProgramViewHolder(parent);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across inserts or removals.
        return position;
    }

    class ProgramViewHolder extends BaseViewHolder<Program2> {

        TextView titleText;
        AppCompatImageView imageView;

        ProgramViewHolder(ViewGroup parent) {
            super(parent, R.layout.program_item);
            this.titleText = (TextView) $(R.id.item_text);
            this.imageView = (AppCompatImageView) $(R.id.item_image);

        }

        @Override
        public void setData(Program2 item) {
            super.setData(item);

            titleText.setText(item.getTitle());

            // The image load is started on every bind, so a recycled row requests the new item's
            // image rather than keeping the old one.
            loadImage(item, imageView);

        }
    }
}
