/*
 * Lets subclasses build rows from the position and recycled view alone, dropping the parent
 * argument, and uses each row's position as its id.
 */
package jp.ralvovik.v2.ui.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter whose rows are built from the position and the recycled view alone.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    protected final Context mContext;

    public BaseListAdapter(Context context) {
        mContext = context;
    }

    public abstract View getView(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever it shifts position.
        return position;
    }
}
