/*
 * List adapter for the recent comments that the server sends as JSONObjects: each row shows the
 * comment, who wrote it and when, and the title of the story it belongs to.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvavia.wapp.R;

import org.json.JSONObject;

public class CommentArrayAdapter extends ArrayAdapter<JSONObject> {
    private LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    public CommentArrayAdapter(Context context) {
        super(context, R.layout.list_comment);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_comment, parent, false);
            holder = new ViewHolder();
            holder.commentView = convertView.findViewById(R.id.comment);
            holder.nameView = convertView.findViewById(R.id.preview);
            holder.titleView = convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        JSONObject json = getItem(position);
        // Same default name as the comment list of the story screen.
        String name = json.optString("name");
        if (TextUtils.isEmpty(name)) {
            name = "名無しさん";
        }
        holder.commentView.setText(json.optString("msg"));
        holder.nameView.setText(name + "：" + json.optString("created"));
        holder.titleView.setText(json.optString("title"));
        convertView.setBackgroundResource(R.drawable.list_bg);
        return convertView;
    }

    // Viewホルダ
    private static class ViewHolder {
        TextView commentView;
        TextView nameView;
        TextView titleView;
    }
}
