package com.SellaTia.Offline;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a {
  @Override
  public final void a(GlideBuilder builder) {
    // Images are decoded at full 32-bit colour, four bytes per pixel, rather than a lower-depth
    // format.
    builder.g = DecodeFormat.PREFER_ARGB_8888;
  }
}
