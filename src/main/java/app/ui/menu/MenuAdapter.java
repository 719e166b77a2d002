/*
 * Feeds a RecyclerView with one row per MenuItem. onCreateViewHolder inflates a row layout and
 * wraps it in a MenuViewHolder that caches the root and its text view, and onBindViewHolder fills
 * that holder from the item at the given position. The adapter keeps the caller's list by
 * reference, so the row count is whatever its size is when getItemCount is called. The context is
 * used only to load icon drawables.
 */
package app.ui.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pierfrancescosoffritti.androidyoutubeplayer.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.menu.MenuItem;

import androidx.core.content.ContextCompat;

import java.util.List;

public final class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {


    private final Context context;


    private final List<MenuItem> menuItems;

    public MenuAdapter(Context context, List<MenuItem> menuItems) {
        this.context = context;
        this.menuItems = menuItems;
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView adds the row to the parent itself; parent
        // is still passed so the row's layout params come from it.
        View view = inflater.inflate(R.layout.ayp_menu_item, parent, false);
        return new MenuViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        // Holders are recycled across positions, so the click listener, text and icon are all set
        // again on every bind.
        View itemView = holder.getRootView();
        itemView.setOnClickListener(menuItems.get(position).getOnClickListener());
        TextView titleView = holder.getTitleView();
        titleView.setText(menuItems.get(position).getText());
        Number icon = menuItems.get(position).getIcon();
        // A null icon clears the drawables; without this, a recycled row would keep the icon of
        // the item it showed before.
        if(icon!=null)
        {
        int iconId = icon.intValue();

        holder.getTitleView().setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, iconId), null, null, null);}
        else titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }


    /**
     * Looks up the text view once per inflated row, so binding does not search the view tree each
     * time.
     */
    public final class MenuViewHolder extends RecyclerView.ViewHolder {
        final View rootView;

        final TextView titleView;

        public MenuViewHolder(View root) {
            super(root);

            rootView = root;
            // The row layout must contain a TextView with id text, or titleView is null and
            // binding fails.
            titleView = root.findViewById(R.id.text);
        }

        public final View getRootView() {
            return rootView;
        }

        public final TextView getTitleView() {
            return titleView;
        }
    }
}
