/*
 * Builds every screen in a fixed order inside onCreate. It lays the detail style over the theme
 * before the superclass creates the window, and only then sets the status-bar colour, the content
 * view and the toolbar. Last, it posts the ad load to the main looper. Subclasses fill each step
 * through the abstract hooks. The Up button's visibility and the Up action both depend on
 * isParentReachable, and Up always targets the first class name the subclass lists.
 */
package free.learn.draw.dragonball;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;

/**
 * Base of every gallery screen. It builds the screen through the hooks below: the theme overrides of
 * detail screens, the content view, the toolbar with its title and Up button, the delayed ad load, and
 * the screen name it reports when the screen is shown.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Handler on the main looper; posting delayedAdLoad through it runs the ad load on a later
     * pass of the message loop, after onCreate and the subclass's own onCreate have returned.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable delayedAdLoad = new Runnable() {
        @Override
        public void run() {
            onDelayedAdLoad();
        }
    };

    /**
     * Tells whether this screen can go Up to its parent in the given navigation style. Only the
     * "material" style has an Up button, and only a parent that this app declares, other than the
     * screen itself, can be reached.
     */
    public static class NavigationChecker {
        public boolean isReachable(Activity activity, String navigationStyle) {
            // Any other style, or an activity outside this hierarchy, has no parent to check.
            if (!"material".equals(navigationStyle) || !(activity instanceof AndromoActivity)) {
                return false;
            }
            Intent parent = ((AndromoActivity) activity).getParentIntent();
            // setClassName in getParentIntent sets the component, so getComponent is not null
            // here; resolveActivity gives null when no activity of this app matches that class
            // name.
            return parent != null
                    && !parent.getComponent().getClassName().equals(activity.getClass().getName())
                    && parent.resolveActivity(activity.getPackageManager()) != null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The style is applied before super.onCreate so the window it creates already carries the
        // overrides.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        if (getHandleCustomWindowColor()) {
            TypedValue color = new TypedValue();
            // The colour is set only when the theme defines colorPrimaryDark; otherwise the status
            // bar keeps its default.
            if (getTheme().resolveAttribute(R.attr.colorPrimaryDark, color, true)) {
                getWindow().setStatusBarColor(color.data);
            }
        }
        setContentView();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                // Up is shown only when the parent resolves; a disabled toolbar is hidden and
                // skips that check.
                actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
            } else {
                actionBar.hide();
            }
        }
        // Removed again in onDestroy, so a screen closed before the message runs never loads its
        // ad.
        handler.post(delayedAdLoad);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("Analytics", getActivityTypeForAnalytics() + ": " + getActivityTitleForAnalytics());
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(delayedAdLoad);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            Intent parent = getParentIntent();
            // CLEAR_TOP brings back an existing parent instance by removing the screens above it
            // instead of stacking a new copy; finish then closes this one.
            parent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(parent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The first of getParentClassNamesArray as an intent of this app, or null when there is none. */
    Intent getParentIntent() {
        String[] parents = getParentClassNamesArray();
        if (parents == null || parents.length == 0) {
            return null;
        }
        // Only the first listed parent is used, and its class name is resolved within this app's
        // package.
        return new Intent().setClassName(this, parents[0]);
    }

    protected void setToolbarTitle(int resId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(resId);
        } else {
            setTitle(resId);
        }
    }

    /** The style laid over the theme of detail screens. */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /** Runs once the screen is created, after the content view; screens load their banners here. */
    public void onDelayedAdLoad() {
        Log.d("Ads", "delayed ad load for " + getActivityTitleForAnalytics());
    }

    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    public abstract String[] getParentClassNamesArray();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();
}
