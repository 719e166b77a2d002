package com.ixnolio.afaq.adapters;

import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import c.b.a.b.d_2;

import com.ixnolio.afaq.R;
import com.ixnolio.afaq.model.Article;
import com.ixnolio.afaq.views.ImageView2;
import com.ixnolio.afaq.views.TextView;
import com.jude.easyrecyclerview.f.a_2;
import com.jude.easyrecyclerview.f.e_2;

import java.util.List;

/**
 * Article list with two row layouts, picked by whether the article has an image name.
 */
public class ArticleAdapter extends e_2<Article> {

    private List<Article> articles;
    private d_2 imageLoader = d_2.f();
    private androidx.fragment.app.e_2 activity;

    public ArticleAdapter(androidx.fragment.app.e_2 context, List<Article> objects) {
        super(context, objects);
        this.activity = context;
        this.articles = objects;
    }

    @Override
    public int G() {
        return super.G();
    }

    // articles with an image use the layout that shows it
    @Override
    public int L(int position) {
        return K(position).getImage() == null ? 0 : 1;
    }

    @Override
    public a_2 A(ViewGroup parent, int viewType) {
        // viewType 1 builds the holder with an image view. Any other value uses articles_item2,
        // where image stays null.
        if (viewType == 1) {
            return new ArticleHolder(parent, true);
        } else {
            return new ArticleHolder(parent);
        }
    }

    @Override
    public long f(int position) {
        return position;
    }

    private void loadImage(Article a, AppCompatImageView image) {
        // The image name is appended to a fixed uploads path. Rows without an image never get
        // here, because their holder's image view is null.
        imageLoader.c("https://media.example//static/uploads/articles/" + a.getImage(), image);
    }


    class ArticleHolder extends a_2<Article> {
        ImageView2 image;
        TextView title, writer;

        ArticleHolder(ViewGroup parent) {
            super(parent, R.layout.articles_item2);
            title = O(R.id.item_text);
            writer = O(R.id.item_writer);
        }

        /**
         * The boolean only selects this constructor; its value is ignored.
         */
        ArticleHolder(ViewGroup parent, boolean a) {
            super(parent, R.layout.articles_item);
            image = O(R.id.item_image);
            title = O(R.id.item_text);
            writer = O(R.id.item_writer);
        }

        @Override
        public void Q(Article data) {
            super.Q(data);
            if (image != null) {
                loadImage(data, image);
            }

            // The author must be non-null; a null author throws NullPointerException here.
            writer.setText(data.getAuthor().getName());
            title.setText(data.getTitle());
        }
    }
}
