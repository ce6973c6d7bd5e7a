/*
 * Flood-fills a bitmap on a new thread. It copies the pixels into an array, fills them row by row
 * from a queue, writes the result back with a single setPixels call, and then posts onDone to the
 * main looper.
 */
package com.selvoro.inapp.kidspaint;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;

/**
 * Flood fill on a worker thread: every pixel of the target colour connected to the point takes
 * the replacement colour. onDone runs on the UI thread when the bitmap is filled.
 */
class Fill {
	private final Handler handler = new Handler(Looper.getMainLooper());

	void floodFill(final Bitmap bitmap, final Point point, final int targetColor, final int replacementColor, final Runnable onDone) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Equal colours are skipped because filled pixels would still match the target and
				// keep being queued forever.
				if (targetColor != replacementColor) fill(bitmap, point, targetColor, replacementColor);
				handler.post(onDone);
			}
		}).start();
	}

	private static void fill(Bitmap bitmap, Point point, int targetColor, int replacementColor) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		ArrayDeque<Integer> queue = new ArrayDeque<Integer>();
		// The point must lie inside the bitmap. For example, with width 10 the point (3,2) becomes
		// index 2*10+3 = 23.
		queue.add(point.y * width + point.x);
		while (!queue.isEmpty()) {
			int index = queue.poll();
			// The same index can be queued more than once; a copy polled after its pixel was
			// filled no longer matches, so it is dropped.
			if (pixels[index] != targetColor) continue;
			int x = index % width;
			int left = index;
			while (x > 0 && pixels[left - 1] == targetColor) { left--; x--; }
			int y = index / width;
			// Fills rightward from the start of the row's run until a non-target pixel or the
			// row's end, queuing each matching pixel directly above and below.
			for (int i = left; i < (y + 1) * width && pixels[i] == targetColor; i++) {
				pixels[i] = replacementColor;
				if (y > 0 && pixels[i - width] == targetColor) queue.add(i - width);
				if (y < height - 1 && pixels[i + width] == targetColor) queue.add(i + width);
			}
		}
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
	}
}
