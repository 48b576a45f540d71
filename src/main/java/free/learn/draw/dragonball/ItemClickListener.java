/*
 * Lets a gallery grid report a tap by the adapter position of the photo tapped.
 */
package free.learn.draw.dragonball;

/** Told which photo of a gallery grid was tapped. */
public interface ItemClickListener {
    void onPhotoSelected(int position);
}
