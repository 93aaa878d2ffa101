/*
 * Feeds a ListView the menu's visible items, asking the MenuBuilder for them again on every call
 * so the rows follow visibility changes. Each row is reused or inflated from itemLayoutRes and
 * filled from its MenuItem. forceShowIcon can be set after construction to show icons even when
 * showIcons is false.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Lists a menu's visible items, each as a row of itemLayoutRes with an icon and a title.
 */
public class MenuAdapter extends BaseAdapter {
    public final MenuBuilder menuBuilder;
    public final LayoutInflater inflater;
    public final boolean showIcons;
    public final int itemLayoutRes;
    public boolean forceShowIcon;

    public MenuAdapter(MenuBuilder menuBuilder, LayoutInflater inflater, boolean showIcons, int itemLayoutRes) {
        this.menuBuilder = menuBuilder;
        this.inflater = inflater;
        this.showIcons = showIcons;
        this.itemLayoutRes = itemLayoutRes;
    }

    @Override
    public int getCount() {
        // Builds a new list on each call; positions line up with getItem only while no item's
        // visibility changes in between.
        return menuBuilder.getVisibleItems().size();
    }

    @Override
    public MenuItem getItem(int position) {
        return menuBuilder.getVisibleItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when items show or hide.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // A disabled item is reported as not enabled, so the ListView does not let it be clicked.
        return getItem(position).isEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row layout must contain android.R.id.title and android.R.id.icon. Every field is set
        // again, so a reused row keeps nothing from its old item.
        View view = convertView != null ? convertView : inflater.inflate(itemLayoutRes, parent, false);
        MenuItem item = getItem(position);
        TextView title = view.findViewById(android.R.id.title);
        title.setText(item.getTitle());
        title.setEnabled(item.isEnabled());
        ImageView icon = view.findViewById(android.R.id.icon);
        Drawable drawable = item.getIcon();
        icon.setImageDrawable(drawable);
        // Example: showIcons false and forceShowIcon true with a drawable makes the icon VISIBLE.
        // A null drawable makes it GONE, so the row keeps no space for it.
        icon.setVisibility((showIcons || forceShowIcon) && drawable != null ? View.VISIBLE : View.GONE);
        return view;
    }
}
