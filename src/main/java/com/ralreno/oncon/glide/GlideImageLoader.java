package com.ralreno.oncon.glide;

/**
 * The image loader (ImageLoader) under the name some views use.
 */
public class GlideImageLoader extends ImageLoader {
}
