/*
 * Keeps the last restored state on the pager so that the viewer can read it when it selects a
 * page.
 */
package free.learn.draw.dragonball;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The photo viewer's pager. It keeps the state it was restored with until the viewer selects a page. */
public class PhotoViewPager extends ViewPager {

    /**
     * Package-visible so that the viewer can read it and clear it. It stays set until the viewer
     * does.
     */
    Parcelable pendingState;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        pendingState = state;
        super.onRestoreInstanceState(state);
    }
}
