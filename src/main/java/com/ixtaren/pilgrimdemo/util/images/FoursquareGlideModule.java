/*
 * Configures Glide's caches and lets Glide load Photo models directly. When Glide applies this
 * module, applyOptions sizes the memory cache and the bitmap pool from what MemorySizeCalculator
 * suggests for the device, and puts the disk cache in the app's internal cache directory.
 * registerComponents then maps Photo to InputStream through PhotoUrlLoader's factory, so a Photo
 * can be passed to Glide as the load model.
 */
package com.ixtaren.pilgrimdemo.util.images;

import android.content.Context;

import androidx.annotation.Keep;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;
import com.ixtaren.api.types.Photo;
import com.ixtaren.internal.util.FsLog;

import java.io.InputStream;

import kotlin.jvm.internal.Intrinsics;

@Keep
public final class FoursquareGlideModule implements GlideModule {

	public static final Companion Companion = new Companion();
	private static final String TAG = FoursquareGlideModule.class.getSimpleName();

	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		MemorySizeCalculator calculator = new MemorySizeCalculator(context);
		int memoryCacheSize = calculator.getMemoryCacheSize();
		int bitmapPoolSize = calculator.getBitmapPoolSize();

		FsLog.d(TAG, "Applying Glide options");
		FsLog.d(TAG, Intrinsics.stringPlus("Memory cache size: ", Integer.valueOf(memoryCacheSize)));
		FsLog.d(TAG, Intrinsics.stringPlus("Bitmap pool size: ", Integer.valueOf(bitmapPoolSize)));

		// Built from the application context so the factory does not keep a reference to a
		// shorter-lived context that was passed in.
		builder.setDiskCache(new InternalCacheDiskCacheFactory(context.getApplicationContext()));
		// Use a third of the calculated sizes for the memory cache and the bitmap pool.
		builder.setMemoryCache(new LruResourceCache(memoryCacheSize / 3));
		// Integer division truncates, so a suggested size of 10,000,001 bytes becomes 3,333,333.
		builder.setBitmapPool(new LruBitmapPool(bitmapPoolSize / 3));
	}

	@Override
	public void registerComponents(Context context, Glide glide) {
		FsLog.d(TAG, "Registering Glide components");
		glide.register(Photo.class, InputStream.class, new PhotoUrlLoader.PhotoUrlLoaderFactory());
	}

	public static final class Companion {
		private Companion() {
		}
	}
}
