/*
 * List adapter for ContentValues rows that mixes native ads into the data: every fifth row added
 * through add() is followed by a placeholder row marked ad=true. getView draws normal rows as a
 * title plus preview (or category), with a background chosen by favorite or read state. Ad rows
 * are filled through NendAdNativeClient, and each loaded ad is cached by list position. The row
 * counter and both ad caches belong to the adapter and are reset together by clear().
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.nend.android.NendAdNative;
import net.nend.android.NendAdNativeClient;
import net.nend.android.NendAdNativeViewBinder;
import net.nend.android.NendAdNativeViewHolder;

public class MyArrayAdapter extends ArrayAdapter<ContentValues> {
    private NendAdNativeClient nativeClient;
    /**
     * Positions whose ad loaded successfully, kept so that a failed load can borrow one of them at
     * random.
     */
    private List<Integer> mPositionList = new ArrayList<>();
    /**
     * Loaded ad for each list position, so that an ad row can be drawn again from the cache
     * instead of loading a new ad.
     */
    private HashMap<Integer, NendAdNative> mLoadedAd = new HashMap<>();
    private NendAdNativeViewBinder nativeBinder;

    private static final int NORMAL = 0;
    private static final int AD = 1;

    private static final int AD_INTERVAL = 5;
    /**
     * Counts rows passed to add() since the last clear(); ad rows are not counted. For example,
     * adding 12 rows gives 14 items, with ad rows at positions 5 and 11.
     */
    private int normalCount = 0;

    /**
     * Field initializers run after the ArrayAdapter constructor, so getContext() already returns
     * the context here.
     */
    private LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    public MyArrayAdapter(Context context) {
        super(context, R.layout.list_normal);

        // Binds the ad's title and PR label to the same title and preview views as the normal row
        // layout, so ad rows also inflate list_normal.
        nativeBinder = new NendAdNativeViewBinder.Builder()
                .titleId(R.id.title)
                .prId(R.id.preview, NendAdNative.AdvertisingExplicitly.AD)
                .build();

        // The client's two identifiers are read from an integer resource and a string resource.
        nativeClient = new NendAdNativeClient(context, context.getResources().getInteger(R.integer.nend_native), context.getString(R.string.nend_native));
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the ListView recycle normal rows and ad rows separately, so a
        // convertView passed to getView comes from a row of the same type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        ContentValues cv = getItem(position);
        // A row without the 'ad' key, or with it set to false, is a normal row.
        if (cv.containsKey("ad") && cv.getAsBoolean("ad")) {
            return AD;
        }
        return NORMAL;
    }

    @Override
    public void add(ContentValues object) {
        super.add(object);

        // 広告挟み込み
        normalCount ++;
        if (normalCount % AD_INTERVAL == 0) {
            ContentValues ad = new ContentValues();
            ad.put("ad", true);
            super.add(ad);
        }
    }

    /**
     * The rows added through add(), without the ad rows: the offset of the next page.
     */
    public int getNormalCount() {
        return normalCount;
    }

    @Override
    public void clear() {
        // The ad counter and ad caches are reset along with the items, so the next add() counts
        // from zero and cached ads are not attached to positions in the new list.
        super.clear();

        mPositionList.clear();
        mLoadedAd.clear();
        normalCount = 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch(type) {
            case NORMAL: {
                ContentValues cv = getItem(position);
                final ViewHolder holder;
                // A recycled view is reused only when its tag is this adapter's holder; otherwise
                // a new normal row is inflated.
                if (convertView != null && (convertView.getTag() instanceof ViewHolder)) {
                    holder = (ViewHolder) convertView.getTag();
                }
                else {
                    convertView = inflater.inflate(R.layout.list_normal, parent, false);
                    holder = new ViewHolder();
                    holder.titleView = convertView.findViewById(R.id.title);
                    holder.previewView = convertView.findViewById(R.id.preview);
                    convertView.setTag(holder);
                }
                // A row's 'text', such as a ranking's numbered title, is shown in place of 'title'.
                String title = cv.containsKey("text") ? cv.getAsString("text") : cv.getAsString("title");
                String category = cv.getAsString("category");
                String preview = cv.getAsString("preview");
                String favoriteDate = cv.getAsString("favoriteDate");
                holder.titleView.setText(title);
                // When preview is empty, the category is shown in its place.
                if (!TextUtils.isEmpty(preview)) {
                    holder.previewView.setText(preview);
                } else {
                    holder.previewView.setText(category);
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
                }break;

            case AD: {

                // 既に広告を読み込んでいれば、ローディングさせずリロード
                if (mLoadedAd.containsKey(position)) {
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_normal, parent, false);
                        convertView.setTag(nativeBinder.createViewHolder(convertView));
                    }
                    NendAdNativeViewHolder adHolder = (NendAdNativeViewHolder) convertView.getTag();
                    mLoadedAd.get(position).intoView(adHolder);
                    break;
                }

                // A fresh view is inflated for each new load, and the callback captures its holder
                // so the ad is drawn into this view when it arrives.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_normal, parent, false);
                final NendAdNativeViewHolder adHolder = nativeBinder.createViewHolder(convertView);
                convertView.setTag(adHolder);

                nativeClient.loadAd(new NendAdNativeClient.Callback() {
                    @Override
                    public void onSuccess(NendAdNative nendAdNative) {
                        // 広告読み込み成功時に、広告リストへ格納し、そのIndexを記憶
                        mLoadedAd.put(position, nendAdNative);
                        mPositionList.add(position);
                        mLoadedAd.get(position).intoView(adHolder);
                    }

                    @Override
                    public void onFailure(NendAdNativeClient.NendError nendError) {
                        // 広告読み込みに失敗したときに、記憶したIndexから表示できる広告に再読み込み
                        if (!mLoadedAd.isEmpty()) {
                            Collections.shuffle(mPositionList);
                            mLoadedAd.get(mPositionList.get(0)).intoView(adHolder);
                        }
                    }
                });

                }break;
        }
        return convertView;
    }

    // Viewホルダ
    private static class ViewHolder {
        TextView titleView;
        TextView previewView;
    }
}
