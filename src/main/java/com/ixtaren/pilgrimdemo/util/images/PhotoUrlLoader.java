/*
 * Turns a Photo into the URL that Glide fetches, choosing the listed size nearest to the requested
 * width. The factory gives every loader it builds the same model cache, so URLs already computed
 * for a photo can be reused.
 */
package com.ixtaren.pilgrimdemo.util.images;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;
import com.ixtaren.api.types.Photo;

import java.io.InputStream;

public class PhotoUrlLoader extends BaseGlideUrlLoader<Photo> {

	public PhotoUrlLoader(Context context, ModelCache<Photo, GlideUrl> modelCache) {
		super(context, modelCache);
	}

	/**
	 * Returns the available size that is closest to the given desired size.
	 */
	private static int closestSize(int desiredSize, int[] sizes) {
		int closestSize = 0;
		int closestDiff = Integer.MAX_VALUE;

		for (int i = 0; sizes != null && i < sizes.length; ++i) {
			int size = sizes[i];
			int diff = Math.abs(desiredSize - size);
			// Strict less-than keeps the first of two equally close sizes: for 300 with sizes
			// {250, 350} the result is 250, and with {100, 250, 500} it is also 250.
			if (diff < closestDiff) {
				closestSize = size;
				closestDiff = diff;
			}
		}
		// With no sizes listed this is 0, so getUrl falls back to the full URL.
		return closestSize;
	}

	@Override
	protected String getUrl(Photo photo, int width, int height) {
		String url;
		// Only the width is matched against the sizes; the height is not used.
		int size = closestSize(width, photo.getSizes());
		if (size > 0) {
			// A non-empty name takes priority over the suffix, giving prefix + 250 + name for a
			// chosen size of 250.
			if (!TextUtils.isEmpty(photo.getName())) {
				url = photo.getPrefix() + size + photo.getName();
			} else {
				url = photo.getPrefix() + size + photo.getSuffix();
			}
		} else {
			url = photo.getUrl();
		}
		return url;
	}

	public static class PhotoUrlLoaderFactory implements ModelLoaderFactory<Photo, InputStream> {
		private final ModelCache<Photo, GlideUrl> cache = new ModelCache<>(200);

		@Override
		public ModelLoader<Photo, InputStream> build(Context context,
		  GenericLoaderFactory multiFactory) {
			return new PhotoUrlLoader(context, cache);
		}

		@Override
		public void teardown() {
		}
	}

}
