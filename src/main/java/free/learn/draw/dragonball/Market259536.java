/*
 * Opens the app's listing in a store, building the link from the Market259536_sublink string and
 * choosing the store through DeviceFlags checks.
 */
package free.learn.draw.dragonball;

import android.content.Context;
import android.widget.Toast;

public class Market259536 {

    /**
     * Starts an intent to view app in store
     *
     * @param activityContext current context
     */
    public void runIntent(Context activityContext) {
        String sublink = activityContext.getApplicationContext().getResources().
                getString(R.string.Market259536_sublink);

        if (DeviceFlags.isAmazon()) {
            sublink = DeviceFlags.toAmazonId(sublink);
            // An empty converted id cannot form a link, so the user gets a toast.
            if (sublink.length() > 0) {
                DeviceFlags.openLink(activityContext,
                        "amzn://apps/" + sublink,
                        "http://www.amazon.com/gp/mas/dl/" + sublink);
            } else {
                Toast.makeText(activityContext, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }

        } else if (DeviceFlags.isAlternateStore()) {
            final String storeLink = DeviceFlags.resolveStore(activityContext, sublink);
            // A null or empty store link is skipped silently.
            if (storeLink != null && !storeLink.equals("")) {
                DeviceFlags.openLink(activityContext, storeLink, storeLink);
            }
        } else {
            StringBuilder baseUrlBuilder = new StringBuilder();
            if (sublink.startsWith("details?") || sublink.startsWith("developer?")) {
                baseUrlBuilder.append("http://play.google.com/store/apps/");
                baseUrlBuilder.append(sublink);
            } else if (sublink.startsWith("dev?")) {
                // dev? sublinks use https under the apps path.
                baseUrlBuilder.append("https://play.google.com/store/apps/");
                baseUrlBuilder.append(sublink);
            } else {
                // Any other sublink is appended directly under /store/.
                baseUrlBuilder.append("http://play.google.com/store/");
                baseUrlBuilder.append(sublink);
            }
            DeviceFlags.openLink(activityContext, "market://" + sublink, baseUrlBuilder.toString());
        }
    }
}
