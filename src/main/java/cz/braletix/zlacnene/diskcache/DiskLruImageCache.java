/*
 * Stores bitmaps on disk in a DiskLruCache under the app's cache directory and reads them back.
 * put compresses a bitmap, with the format and quality given to the constructor, into stream 0 of
 * the entry whose key comes from key(url); getBitmap decodes that same stream. Both methods catch
 * IOException and print it, and getBitmap then returns null, just as it does on a miss.
 */
package cz.braletix.zlacnene.diskcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Bitmaps kept on disk in the app's cache folder, keyed by their URL.
 */
public class DiskLruImageCache {
	private static final int APP_VERSION = 1;
	private static final int VALUE_COUNT = 1;

	private final DiskLruCache mDiskCache;
	private final Bitmap.CompressFormat mCompressFormat;
	private final int mCompressQuality;

	public DiskLruImageCache(Context context, String uniqueName, int diskCacheSize,
			Bitmap.CompressFormat compressFormat, int quality) throws IOException {
		// VALUE_COUNT of 1 gives each entry a single stream, which is why put and getBitmap both
		// use index 0.
		mDiskCache = DiskLruCache.open(new File(context.getCacheDir(), uniqueName), APP_VERSION, VALUE_COUNT, diskCacheSize);
		mCompressFormat = compressFormat;
		mCompressQuality = quality;
	}

	public void put(String url, Bitmap data) {
		try {
			DiskLruCache.Editor editor = mDiskCache.edit(key(url));
			// edit gives null while another edit of the same key is open, and then the bitmap is
			// simply not stored.
			if (editor == null) return;
			OutputStream out = editor.newOutputStream(0);
			boolean written = data.compress(mCompressFormat, mCompressQuality, out);
			out.close();
			// Only a successful compress is committed; abort drops the half-written entry so a
			// later get cannot decode a broken file.
			if (written) {
				editor.commit();
				mDiskCache.flush();
			} else {
				editor.abort();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Bitmap getBitmap(String url) {
		try {
			DiskLruCache.Snapshot snapshot = mDiskCache.get(key(url));
			if (snapshot == null) return null;
			InputStream in = snapshot.getInputStream(0);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			// The snapshot is closed only after decoding, because the stream it handed out stays
			// readable only while it is open.
			snapshot.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** DiskLruCache keys allow only [a-z0-9_-], so the URL's MD5 in hex is used. */
	private static String key(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			// The digest is read as a positive number and padded to 32 hex digits, so a digest
			// that starts with byte 0x0a still gives a key starting with "0a".
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			return Integer.toHexString(url.hashCode());
		}
	}
}
