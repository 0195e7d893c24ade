/*
 * Decodes images from app assets or content URIs into bitmaps shrunk toward a requested size. Each
 * loader opens its source twice. The first stream is read only for the image dimensions,
 * computeSampleSize turns those into a power-of-two sampling factor, and the second stream is
 * decoded with that factor.
 */
package poke.pekashupattern.lockscreen;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

public final class BitmapLoader {

	public static String buildTimestamp = "2016-09-20T09:27:37Z";

	public static Bitmap[] bitmapCache = new Bitmap[9];

	/**
	 * Both streams are closed in finally, even after a failure, and any exception makes this
	 * return null.
	 */
	public static Bitmap loadAsset(Context context, String name, int width, int height) {
		Bitmap img = null;
		InputStream source1 = null;
		InputStream source2 = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			AssetManager mgr = context.getAssets();
			source1 = mgr.open(name);
			// A second stream is opened because the bounds-only pass reads through the first one.
			source2 = mgr.open(name);
			// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
			// are allocated.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(source1, null, options);
			options.inSampleSize = computeSampleSize(options, width, height);
			options.inJustDecodeBounds = false;
			img = BitmapFactory.decodeStream(source2, null, options);
		} catch (Exception e) {
			// Ignore!!!
		} finally {
			if (source1 != null) {
				try {
					source1.close();
				} catch (Exception e) {
					// Ignore!!!
				}
			}
			if (source2 != null) {
				try {
					source2.close();
				} catch (Exception e) {
					// Ignore!!!
				}
			}
		}
		return img;
	}

	/**
	 * Example: a 4000x3000 image with 800x600 requested gives a ratio of 3000/600 = 5. Then
	 * 12,000,000/25 = 480,000 is not above 960,000, so the loop stops and 5 rounds down to 4.
	 */
	private static int computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;

		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			// Ratio of the shorter side to its requested size
			final int heightRatio;
			if (width > height) {
				// The integer division already floors, so Math.round leaves the quotient
				// unchanged.
				heightRatio = Math.round(height / reqHeight);
			} else {
				heightRatio = Math.round(width / reqWidth);
			}

			// A ratio of 0 means the shorter side is below its request, so 1 is kept.
			inSampleSize = heightRatio == 0 ? inSampleSize : heightRatio;

			// An image with a strange aspect ratio (a panorama, for example)
			// may still have too many pixels, so sample it down further.

			final int totalPixels = width * height;

			// Anything more than 2x the requested pixels we'll sample down
			// further.
			final int totalReqestPixelsSize = reqWidth * reqHeight * 2;

			while (totalPixels / (inSampleSize * inSampleSize) > totalReqestPixelsSize) {
				inSampleSize++;
			}
		}

		// Round down to a power of two, at most 32
		for (int n = 5; n > 0; n--) {
			double d = Math.pow(2, n);
			// Tries 32, 16, 8, 4 and 2 in that order. Values below 2 match none and stay 1, and
			// values above 32 become 32.
			if (d <= inSampleSize) {
				inSampleSize = (int) d;
				break;
			}
		}

		return inSampleSize;
	}

	/**
	 * Uses the same two-pass decode as loadAsset, but both streams come from the content resolver.
	 */
	public static Bitmap loadUri(Context context, Uri imageUri, int width,
			int height) {
		Bitmap img = null;
		InputStream source1 = null;
		InputStream source2 = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();

			source1 = context.getContentResolver().openInputStream(imageUri);
			source2 = context.getContentResolver().openInputStream(imageUri);
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(source1, null, options);
			options.inSampleSize = computeSampleSize(options, width, height);
			options.inJustDecodeBounds = false;
			img = BitmapFactory.decodeStream(source2, null, options);
		} catch (Exception e) {
			// Ignore!!!
		} finally {
			if (source1 != null) {
				try {
					source1.close();
				} catch (Exception e) {
					// Ignore!!!
				}
			}
			if (source2 != null) {
				try {
					source2.close();
				} catch (Exception e) {
					// Ignore!!!
				}
			}
		}
		return img;
	}
}
