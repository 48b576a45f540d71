/*
 * Wraps a single URL string so it can travel in a Parcel. writeToParcel writes only that string
 * and CREATOR reads it back in the same slot, so the two must change together.
 */
package free.learn.draw.dragonball;

import android.os.Parcel;
import android.os.Parcelable;

/** The track that the audio service reports with its state. */
public class AudioItem implements Parcelable {

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in.readString());
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    private final String url;

    public AudioItem(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(url);
    }
}
