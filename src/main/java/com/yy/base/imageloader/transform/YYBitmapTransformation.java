package com.yy.base.imageloader.transform;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Base of the bitmap transformations ImageLoader applies.
 */
public abstract class YYBitmapTransformation extends BitmapTransformation {
}
