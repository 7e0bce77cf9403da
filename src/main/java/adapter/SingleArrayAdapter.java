/*
 * One-line list adapter for ContentValues rows, used by SearchActivity for its history words. Each
 * row shows 'text' if it is not empty, otherwise 'title', on a background chosen by favorite or
 * read state with the same rule as MyArrayAdapter's normal rows.
 */
package adapter;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvavia.wapp.R;

/**
 * 1行アダプタ
 */
public class SingleArrayAdapter extends ArrayAdapter<ContentValues> {
    private LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    public SingleArrayAdapter(Context context) {
        super(context, R.layout.list_single);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // There is only one view type, so any recycled view came from list_single and already
        // carries a holder in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_single, parent, false);
            holder = new ViewHolder();
            holder.titleView = convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ContentValues cv = getItem(position);
        String title = cv.getAsString("title");
        String text = cv.getAsString("text");
        String favoriteDate = cv.getAsString("favoriteDate");
        // 'text' takes priority over 'title' when it is not empty; the history rows built in
        // SearchActivity set only 'title'.
        if(!TextUtils.isEmpty(text)) {
            holder.titleView.setText(text);
        } else {
            holder.titleView.setText(title);
        }
        int resID = R.drawable.list_bg;
        // お気に入り
        if (!TextUtils.isEmpty(favoriteDate)) {
            resID = R.drawable.list_bg_favorite;
            // 既読
        } else if (cv.containsKey("readDate") && cv.getAsString("readDate") != null) {
            resID = R.drawable.list_bg_read;
        }
        convertView.setBackgroundResource(resID);
        return convertView;
    }

    // Viewホルダ
    private static class ViewHolder {
        TextView titleView;
    }
}
