/*
 * Binds a list of Article items to recycler rows, in a layout with an image or one without.
 * getViewType returns 1 when the item has an image and 0 when it does not. OnCreateViewHolder
 * turns that number into an ArticleHolder built on the matching layout, and setData fills the row.
 * Only the image layout looks up an image view, so setData treats a null image field as the
 * text-only layout and loads a picture through the shared ImageLoader only when that field is set.
 */
package com.ixnolio.afaq.adapters;

import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.ixnolio.afaq.R;
import com.ixnolio.afaq.model.Article;
import com.ixnolio.afaq.views.ImageView2;
import com.ixnolio.afaq.views.TextView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.List;

public class ArticleAdapter extends RecyclerArrayAdapter<Article> {

    private List<Article> articles;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private androidx.fragment.app.FragmentActivity activity;

    public ArticleAdapter(androidx.fragment.app.FragmentActivity context, List<Article> objects) {
        super(context, objects);
        this.activity = context;
        this.articles = objects;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    // articles with an image use the layout that shows it
    @Override
    public int getViewType(int position) {
        // Only null counts as no image, so an empty image name still picks type 1.
        return getItem(position).getImage() == null ? 0 : 1;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // 1 is the value getViewType gives items with an image; any other value gets the text-only
        // layout.
        if (viewType == 1) {
            return new ArticleHolder(parent, true);
        } else {
            return new ArticleHolder(parent);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, so it shifts when items are inserted or removed ahead of
        // the row.
        return position;
    }

    private void loadImage(Article a, AppCompatImageView image) {
        // The image name is appended unchanged to a fixed upload path, and the loader fetches the
        // picture into the view.
        imageLoader.displayImage("https://media.example//static/uploads/articles/" + a.getImage(), image);
    }


    class ArticleHolder extends BaseViewHolder<Article> {
        ImageView2 image;
        TextView title, writer;

        ArticleHolder(ViewGroup parent) {
            super(parent, R.layout.articles_item2);
            title = $(R.id.item_text);
            writer = $(R.id.item_writer);
        }

        /**
         * The boolean is never read; calling this constructor is what selects the image layout.
         */
        ArticleHolder(ViewGroup parent, boolean a) {
            super(parent, R.layout.articles_item);
            image = $(R.id.item_image);
            title = $(R.id.item_text);
            writer = $(R.id.item_writer);
        }

        @Override
        public void setData(Article data) {
            super.setData(data);
            if (image != null) {
                loadImage(data, image);
            }

            // getAuthor must not return null here, or binding throws a NullPointerException.
            writer.setText(data.getAuthor().getName());
            title.setText(data.getTitle());
        }
    }
}
