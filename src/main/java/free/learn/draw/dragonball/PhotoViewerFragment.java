/*
 * Keeps the photo's path, title, caption and caption visibility in the arguments Bundle, which
 * survives recreation, but passes the ImageLoader only as a field, which falls back to the shared
 * loader when lost. onCreateView fills the texts, applies the saved visibility without a fade,
 * registers the photo for the activity's context menu, and tags the photo with its path before
 * asking the loader. A cache hit is shown at once, and a miss arrives through ImageLoadCallback.
 * captions is set only between onCreateView and onDestroyView, and showCaptions does nothing
 * outside that span.
 */
package free.learn.draw.dragonball;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a photo viewer: the photo, with its title and caption over it. Long-pressing the photo
 * opens the viewer's context menu.
 */
public class PhotoViewerFragment extends Fragment {

    /**
     * Keys for the arguments Bundle, shared by newInstance and the readers below.
     */
    private static final String ASSET_PATH = "asset_path";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_VISIBLE = "captions_visible";

    private ImageLoader imageLoader;
    private View captions;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionsVisible, ImageLoader imageLoader) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        // Not put in the Bundle, so a fragment that the system rebuilds has null here.
        fragment.imageLoader = imageLoader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(CAPTION));
        captions = view.findViewById(R.id.captions);
        // No fade on first display, since the page should appear already in its saved state.
        showCaptions(args.getBoolean(CAPTIONS_VISIBLE), false);

        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        // The menu is registered with the activity, so the activity's own context-menu callbacks
        // handle the long-press.
        getActivity().registerForContextMenu(photo);
        if (imageLoader == null) {
            // A page that the pager restored after a recreate was not made by newInstance.
            imageLoader = ImageLoader.getInstance(getActivity());
        }
        String assetPath = args.getString(ASSET_PATH);
        // The tag must be set before load, because ImageLoadCallback compares it with the path
        // when the decode finishes.
        photo.setTag(assetPath);
        BitmapDrawable drawable = imageLoader.load(assetPath, new ImageLoadCallback(photo, assetPath));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            // This clears the tag as the callback does, so both the cache and decode paths end
            // with a null tag.
            photo.setTag(null);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference to the destroyed view, so a later setCaptionsVisible only updates
        // the arguments.
        captions = null;
    }

    /** Shows or hides the title and caption; animate fades them, as a tap on the menu does. */
    public void setCaptionsVisible(boolean visible, boolean animate) {
        // The arguments are saved with the page, so a page rebuilt later keeps the choice.
        getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
        showCaptions(visible, animate);
    }

    private void showCaptions(boolean visible, boolean animate) {
        // The early return also stops a fade from replaying. For example, asking for visible
        // captions that are already VISIBLE does nothing. INVISIBLE counts as hidden here.
        if (captions == null || (captions.getVisibility() == View.VISIBLE) == visible) {
            return;
        }
        if (animate) {
            AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            // The length is the platform's short animation time.
            fade.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            captions.startAnimation(fade);
        }
        captions.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
