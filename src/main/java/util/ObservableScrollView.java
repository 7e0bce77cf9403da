/*
 * A ScrollView that shifts a toolbar up or down as the content scrolls and moves an ad layout the
 * opposite way by the same amount. set must be called with both views before anything moves.
 */
package util;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {
    private FrameLayout adLayout;
    private int lastScrollY;
    private Toolbar toolbar;

    public ObservableScrollView(Context context) {
        super(context);
        this.lastScrollY = 0;
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.lastScrollY = 0;
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.lastScrollY = 0;
    }

    public void set(Toolbar toolbar, FrameLayout adLayout) {
        this.toolbar = toolbar;
        this.adLayout = adLayout;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Skips negative positions, such as overscroll, and repeated reports of the same position.
        if (this.lastScrollY != t && t >= 0 && oldt >= 0) {
            this.lastScrollY = t;
            move(t, oldt);
        }
    }

    // Slides the toolbar out of view while scrolling down and back in while scrolling up
    private void move(int t, int oldt) {
        if (this.toolbar != null && this.adLayout != null) {
            // Example with a 56-pixel toolbar at 0: scrolling down 20 gives h = max(-20, -56) =
            // -20, further scrolling clamps h at -56, and then scrolling up 30 gives min(-26, 0) =
            // -26. getY and setTranslationY need Honeycomb, so on older devices h stays 0 and
            // nothing moves.
            int dy = t - oldt;
            float h = 0.0f;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (dy > 0) {
                    h = Math.max(this.toolbar.getY() - dy, -this.toolbar.getHeight());
                } else {
                    h = Math.min(this.toolbar.getY() - dy, 0.0f);
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                this.toolbar.setTranslationY(h);
                this.adLayout.setTranslationY(-h);
            }
        }
    }
}
