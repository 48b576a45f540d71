/*
 * Names banner slots as string constants, so that screens and AdBannerLoader compare the same
 * value.
 */
package free.learn.draw.dragonball.ads;

/** The banner places that screens ask AdBannerLoader to fill. */
public final class AdSlots {
    /** The banner under a photo viewer. */
    public static final String CONTENT = "content";

    private AdSlots() {
    }
}
