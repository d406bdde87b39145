/*
 * Shows a picture that a SmartImage loads away from the UI thread. setImage records the request
 * and shows an optional resource at once, runs getBitmap on a shared pool of three threads, and
 * posts any non-null result back to the main looper.
 */
package com.privivel.view;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SmartImageView extends ImageView {
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	// 最近一次请求的图片，复用的行只显示最后设置的那张
	private SmartImage current;

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(SmartImage image, Integer fallbackResource, int unused) {
		setImage(image, fallbackResource);
	}

	public void setImage(final SmartImage image, Integer fallbackResource) {
		current = image;
		if (fallbackResource != null) {
			setImageResource(fallbackResource);
		}
		if (image == null) {
			return;
		}
		final Context context = getContext();
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = image.getBitmap(context);
				if (bitmap == null) {
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Only the most recent setImage call wins: a slower, older load that
						// finishes later is dropped, so a reused row never shows a stale picture.
						if (current == image) {
							setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
