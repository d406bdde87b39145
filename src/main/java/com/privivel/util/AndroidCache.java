/*
 * String-keyed byte cache: each key maps to a hashed file name inside a folder under the app cache
 * directory. put writes the bytes to that file and get reads them back. enableDiskCache must
 * succeed first; until then get returns null and put does nothing. get and put are synchronized on
 * the instance, so one of them touches the files at a time.
 */
package com.privivel.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * File cache in a folder of the app's cache directory, one file per key. An entry older than
 * the expiration reads as absent.
 */
public class AndroidCache {
	private static final String TAG = "AndroidCache";

	private Context context;
	private File diskCacheDir;
	/**
	 * 0, the default, means entries never expire.
	 */
	private long expirationMillis;

	public AndroidCache(Context context) {
		this.context = context;
	}

	public void enableDiskCache(String folder) {
		try {
			// A failure to create the folder is only logged, leaving diskCacheDir null and the
			// cache disabled.
			diskCacheDir = makeDir(new File(context.getCacheDir(), folder));
		} catch (FileException e) {
			Utils.Log(TAG, e.getMessage());
		}
	}

	public void setExpirationInMinutes(int minutes) {
		// Long arithmetic avoids int overflow; 30 minutes gives 1,800,000 ms.
		expirationMillis = minutes * 60L * 1000L;
	}

	public synchronized byte[] get(String key) {
		if (diskCacheDir == null) {
			return null;
		}
		File file = new File(diskCacheDir, fileName(key));
		if (!file.isFile()) {
			return null;
		}
		// Age is measured from the file's modification time, so each put renews the entry. An
		// expired file is deleted at read time.
		if (expirationMillis > 0 && System.currentTimeMillis() - file.lastModified() > expirationMillis) {
			file.delete();
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			Utils.Log(TAG, e.toString());
			return null;
		} finally {
			close(in);
		}
	}

	public synchronized void put(String key, byte[] value) {
		if (diskCacheDir == null) {
			return;
		}
		File file = new File(diskCacheDir, fileName(key));
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(value);
		} catch (IOException e) {
			Utils.Log(TAG, e.toString());
			// A partly written file is removed so a later get cannot return truncated bytes.
			file.delete();
		} finally {
			close(out);
		}
	}

	private static File makeDir(File dir) throws FileException {
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new FileException(dir, "cannot create " + dir);
		}
		return dir;
	}

	/**
	 * Turns a key into 32 hex characters from the MD5 of its UTF-8 bytes. If the digest fails, the
	 * key's decimal hashCode is used instead, and two keys can then share a file.
	 */
	private static String fileName(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(key.hashCode());
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
