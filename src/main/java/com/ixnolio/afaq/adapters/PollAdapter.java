/*
 * Lists Playlist entries as poll rows from the poll_item layout, each showing the entry's name, a
 * formatted start date, and share and copy buttons. The base adapter builds a PollViewHolder
 * through OnCreateViewHolder and then calls setData, which fills the texts and installs click
 * handlers tied to that row's item. Both buttons produce the same text: a fixed Arabic heading,
 * the poll name and a link to the voting list. Share sends this text through the system chooser
 * started by the activity, and copy puts it on the clipboard and shows a toast.
 */
package com.ixnolio.afaq.adapters;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.ixnolio.afaq.R;
import com.ixnolio.afaq.Utils.CommonUtils;
import com.ixnolio.afaq.model.Playlist;
import com.ixnolio.afaq.views.TextView;
import com.ixnolio.afaq.views.TextViewBold;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.List;

public class PollAdapter extends RecyclerArrayAdapter<Playlist> {

    private FragmentActivity activity;

    public PollAdapter(FragmentActivity activity, List<Playlist> items) {
        super(activity, items);
        this.activity = activity;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new PollViewHolder(parent);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes whenever items before it are added or
        // removed.
        return position;
    }

    @Override
    public int getViewType(int position) {
        // Every row uses the same poll layout, so a single view type is enough.
        return 0;
    }

    class PollViewHolder extends BaseViewHolder<Playlist> {

        TextView titleText;
        TextView dateText;
        TextViewBold countryText;
        View shareButton;
        View copyButton;

        PollViewHolder(ViewGroup parent) {
            super(parent, R.layout.poll_item);
            this.titleText = (TextView) $(R.id.item_text);
            this.dateText = (TextView) $(R.id.item_date);
            this.countryText = (TextViewBold) $(R.id.item_country);
            this.shareButton = (View) $(R.id.share);
            this.copyButton = (View) $(R.id.copy);

        }

        @Override
        public void setData(final Playlist item) {
            super.setData(item);

            titleText.setText(item.getName());
            // The start value is formatted by CommonUtils.formatDate, so how the date looks is
            // decided there.
            dateText.setText(CommonUtils.formatDate(item.getStart()));

            // The listeners are replaced on every bind, so a recycled row's buttons always act on
            // the item bound last. The item parameter is final so the anonymous classes can
            // capture it.
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "استفتاء من قناة المثال الفضائية\n"+item.getName()+"\nhttps://tvchannel.example//voting/view/list");
                    sendIntent.setType("text/plain");

                    // Wrapping the intent in a chooser lets the user pick the receiving app each
                    // time, and starting it needs the activity held by the adapter.
                    Intent chooser = Intent.createChooser(sendIntent, "مشاركة عبر");

                    activity.startActivity(chooser);
                }
            });

            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clip label is a fixed string, and only the clip text carries the poll
                    // details.
                    ClipData clipData = ClipData.newPlainText("breaking", "استفتاء من قناة المثال الفضائية\n"+item.getName()+"\nhttps://tvchannel.example//voting/view/list");

                    // getSystemService can return null, so the clip is set and the toast shown
                    // only when a clipboard manager exists; otherwise the tap does nothing.
                    if (cm != null) {
                        cm.setPrimaryClip(clipData);
                        Toast.makeText(getContext(), "تم نسخ عنوان الاستفتاء", Toast.LENGTH_LONG).show();
                    }
                }
            });


        }
    }
}
