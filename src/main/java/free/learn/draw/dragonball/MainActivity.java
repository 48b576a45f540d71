/*
 * Fills the home list with the labels in TITLES. Its first entries pair by index with GALLERIES,
 * and its one extra last entry is the store page. A tap inside the gallery range opens that
 * gallery through Navigator, so it passes through the interstitial helper, and any later row runs
 * Market259536's intent directly.
 */
package free.learn.draw.dragonball;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** The app's home: the seven galleries, then the store page. */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * The order must match the first entries of TITLES, because a list row's position indexes both
     * arrays.
     */
    static final Class<?>[] GALLERIES = {Gallery154781.class, Gallery154784.class, Gallery154785.class,
            Gallery154786.class, Gallery154787.class, Gallery154789.class, Gallery154791.class};
    /**
     * This has one entry more than GALLERIES, and only the last one, the store, has no gallery
     * class.
     */
    private static final int[] TITLES = {R.string.Gallery154781_activity_title,
            R.string.Gallery154784_activity_title, R.string.Gallery154785_activity_title,
            R.string.Gallery154786_activity_title, R.string.Gallery154787_activity_title,
            R.string.Gallery154789_activity_title, R.string.Gallery154791_activity_title,
            R.string.Market259536_activity_title};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        String[] labels = new String[TITLES.length];
        for (int i = 0; i < TITLES.length; i++) {
            labels[i] = getString(TITLES[i]);
        }
        ListView pages = (ListView) findViewById(R.id.pages);
        pages.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
        pages.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With seven galleries, positions 0 to 6 open a gallery, and position 7, the eighth row,
        // falls to the store.
        if (position < GALLERIES.length) {
            Navigator.start(this, new Intent(this, GALLERIES[position]));
        } else {
            // The store page is started directly, not through Navigator, so no interstitial is
            // shown before it.
            new Market259536().runIntent(this);
        }
    }
}
