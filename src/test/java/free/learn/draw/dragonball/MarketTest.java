/*
 * Exercises Market259536, the store entry, which opens a store page with ACTION_VIEW. canView
 * decides which URIs resolve, ShadowBuild sets the manufacturer, runWith swaps the sublink
 * resource, and opened() reads back the next started intent. Without a resolver for a market:
 * link, a sublink falls back to its web page. One manufacturer gets its own store scheme or web
 * page, or a toast. Another gets its own store link only when that link resolves, and otherwise
 * nothing starts.
 */
package free.learn.draw.dragonball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final MainActivity home = Robolectric.setupActivity(MainActivity.class);

    /**
     * Registers a minimal resolve entry so the package manager reports an activity for a VIEW
     * intent on exactly this URI. The shadow needs a non-null ActivityInfo with its
     * ApplicationInfo.
     */
    private static void canView(Application app, String uri) {
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.View";
        store.activityInfo.applicationInfo = new ApplicationInfo();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), store);
    }

    /**
     * Fails on a null pointer if nothing was started, since the intent is used without a check.
     */
    private Uri opened() {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }

    @Test
    public void storeEntryOfTheHomeListOpensThePlayPage() {
        ListView pages = home.findViewById(R.id.pages);
        // Position 7 is the last home entry, the store one. Its default sublink must give a
        // market: details link for this package.
        shadowOf(pages).performItemClick(7);
        assertEquals(Uri.parse("market://details?id=free.learn.draw.dragonball"),
                shadowOf(home).getNextStartedActivity().getData());
    }

    @Test
    public void playSublinksFallBackToTheirWebPagesWithoutAStoreApp() {
        shadowOf(app).checkActivities(true);
        canView(app, "http://play.google.com/store/apps/details?id=a.b");
        canView(app, "http://play.google.com/store/apps/developer?id=Dev");
        canView(app, "https://play.google.com/store/apps/dev?id=42");
        canView(app, "http://play.google.com/store/search?q=dragon");
        // Each pair is a sublink and the web page expected for it. The dev? entry is expected as
        // https, while the others stay http.
        for (String[] link : new String[][] {
                {"details?id=a.b", "http://play.google.com/store/apps/details?id=a.b"},
                {"developer?id=Dev", "http://play.google.com/store/apps/developer?id=Dev"},
                {"dev?id=42", "https://play.google.com/store/apps/dev?id=42"},
                {"search?q=dragon", "http://play.google.com/store/search?q=dragon"}}) {
            runWith(link[0]);
            assertEquals(Uri.parse(link[1]), opened());
        }
        // Once a market: details URI resolves, the same sublink must open it instead of the web
        // page.
        canView(app, "market://details?id=a.b");
        runWith("details?id=a.b");
        assertEquals(Uri.parse("market://details?id=a.b"), opened());
    }

    @Test
    public void amazonDevicesOpenAmazonsPageOrSayTheyCannot() {
        // Activity checks are still off on this first run, so the store scheme URI starts without
        // any resolver.
        ShadowBuild.setManufacturer("Amazon");
        new Market259536().runIntent(home);
        assertEquals(Uri.parse("amzn://apps/android?p=free.learn.draw.dragonball"), opened());

        // With checks on and only the web page registered, the entry must fall back to that page.
        shadowOf(app).checkActivities(true);
        canView(app, "http://www.amazon.com/gp/mas/dl/android?p=free.learn.draw.dragonball");
        new Market259536().runIntent(home);
        assertEquals(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=free.learn.draw.dragonball"), opened());

        // On this manufacturer a developer sublink must start nothing and show the
        // unable_to_open_market_link toast instead.
        runWith("developer?id=Dev");
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(app.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alternateStoreDevicesOpenTheirStoreOnlyWhenItHasALink() {
        ShadowBuild.setManufacturer("HUAWEI");
        new Market259536().runIntent(home);
        // Activity checks are off here, yet nothing starts, so the entry must decide by itself
        // that its store link does not resolve.
        assertNull(shadowOf(home).getNextStartedActivity());

        canView(app, "appmarket://details?id=free.learn.draw.dragonball");
        new Market259536().runIntent(home);
        assertEquals(Uri.parse("appmarket://details?id=free.learn.draw.dragonball"), opened());
        // The developer sublink starts nothing on this manufacturer even after its store link
        // became resolvable.
        runWith("developer?id=Dev");
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** Runs the store entry as if the app's sublink were the given one. */
    private void runWith(String sublink) {
        // The copy shares the app's assets, metrics and configuration. It answers
        // Market259536_sublink with the given text and every other id normally.
        Resources resources = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
                app.getResources().getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.Market259536_sublink ? sublink : super.getString(id);
            }
        };
        new Market259536().runIntent(new ContextWrapper(home) {
            @Override
            public Context getApplicationContext() {
                // Returning the wrapper keeps the swapped resources in effect even when the entry
                // reads them through the application context.
                return this;
            }

            @Override
            public Resources getResources() {
                return resources;
            }
        });
    }
}
