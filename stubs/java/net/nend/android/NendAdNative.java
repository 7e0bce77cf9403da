/*
 * Stand-in for a native ad of the nend SDK (the SDK is not served here): a placeholder ad that
 * fills a row's title and PR views and takes the row's clicks, so that an ad row opens nothing.
 */
package net.nend.android;

import android.view.View;

public class NendAdNative {

    public enum AdvertisingExplicitly {
        PR("PR"), SPONSORED("Sponsored"), AD("広告"), PROMOTION("プロモーション");

        final String text;

        AdvertisingExplicitly(String text) {
            this.text = text;
        }
    }

    public void intoView(NendAdNativeViewHolder holder) {
        holder.titleView.setText("広告");
        holder.prView.setText(holder.explicitly.text);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
