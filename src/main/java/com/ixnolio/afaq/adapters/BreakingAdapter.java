/*
 * Shows breaking-news items in a single row layout and gives each row a share action and a copy
 * action. Each bind writes the date text, the title and the formatted timestamp, styles the time
 * by priority, and sets new click listeners that capture that row's item. A recycled row therefore
 * acts on the item it shows now. Sharing sends plain text with a fixed heading, the title and a
 * details link carrying the item's id, started through the activity given to the constructor.
 * Copying puts the heading and the title on the clipboard.
 */
package com.ixnolio.afaq.adapters;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixnolio.afaq.R;
import com.ixnolio.afaq.Utils.CommonUtils;
import com.ixnolio.afaq.model.BreakingNews;
import com.ixnolio.afaq.views.TextView;
import com.ixnolio.afaq.views.TextViewBold;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.List;

public class BreakingAdapter extends RecyclerArrayAdapter<BreakingNews> {


    /**
     * This activity starts the share chooser, so it must be the one hosting the list.
     */
    private androidx.fragment.app.FragmentActivity activity;


    public BreakingAdapter(androidx.fragment.app.FragmentActivity context, List<BreakingNews> objects) {
        super(context, objects);
        this.activity = context;


    }

    @Override
    public int getCount() {
        return super.getCount();
    }


    @Override
    public int getViewType(int position) {
        // Every item uses the same layout, so OnCreateViewHolder ignores viewType.
        return 0;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new BreakingHolder(parent);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, so it shifts when items ahead of the row are inserted or
        // removed.
        return position;
    }

    class BreakingHolder extends BaseViewHolder<BreakingNews> {
        TextView title, time;
        TextViewBold date;
        View shareButton, copyButton;

        BreakingHolder(ViewGroup parent) {
            super(parent, R.layout.breaking_item);
            title = $(R.id.item_text);
            // The date string goes into the view with id item_country, and the formatted timestamp
            // goes into item_date.
            date = $(R.id.item_country);
            time = $(R.id.item_date);
            shareButton = $(R.id.share);
            copyButton = $(R.id.copy);
        }

        @Override
        public void setData(final BreakingNews breakingNews) {
            super.setData(breakingNews);
            date.setText(breakingNews.getDate());
            title.setText(breakingNews.getTitle());
            time.setText(CommonUtils.formatDateTime(breakingNews.getTimestamp()));

            // items with a priority get a red, underlined time
            if(breakingNews.getPriority()>0) {
                time.setTextColor(Color.RED);
                time.setPaintFlags(time.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }else {
                // Both branches set color and flags because holders are reused. Without the else,
                // a recycled row would keep the red underline. Only the underline flag is cleared.
                time.setTextColor(Color.GRAY);
                time.setPaintFlags(time.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            }

            // Each bind sets a new listener and drops the old one, so the captured breakingNews is
            // the item the row shows now.
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    // The text is the fixed heading, a newline, the title, a newline, and a
                    // details address whose id parameter is the item's id.
                    share.putExtra(Intent.EXTRA_TEXT, "خبر عاجل من قناة المثال الفضائية\n" + breakingNews.getTitle() + "\nhttps://channel.example/breaking_news/view/details?id=" + breakingNews.getId());
                    share.setType("text/plain");
                    // createChooser makes the user pick a target app on every share instead of
                    // using a remembered default.
                    Intent shareIntent = Intent.createChooser(share, "مشاركة عبر");
                    activity.startActivity(shareIntent);
                }
            });

            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getSystemService can return null, so the copy and the toast happen only when
                    // a clipboard service exists.
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // The copied text leaves out the link that sharing adds; the label "breaking"
                    // only describes the clip.
                    ClipData clip = ClipData.newPlainText("breaking", "خبر عاجل من قناة المثال الفضائية\n" + breakingNews.getTitle());
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(getContext(), "تم نسخ الخبر", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
}
