package free.learn.draw.dragonball;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.d.a;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements a {
  @Override
  public final void a(GlideBuilder builder) {
    // Decodes images as ARGB_8888, keeping full 8-bit alpha and color channels.
    builder.g = DecodeFormat.PREFER_ARGB_8888;
  }
}
