/*
 * Tests FileCache in a temporary folder. The first test covers storing a copy under "fileCache",
 * named by the hex of the key's hashCode, with optional attached infos. It also checks lookup in
 * memory and on disk, recovery after reopening, and clear removing the files. The second test
 * installs a CacheManagingPolicyImpl whose limit is written in data bytes plus m. m is the size of
 * a serialized empty HashMap, as written for an entry stored without infos. It then follows the
 * total size and which entries survive each put.
 */
package com.dranelor.base.io.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileCacheTest {

	private static final String A = "http://media.portal.example/image/a.png";
	private static final String B = "http://media.portal.example/image/b.png";

	/**
	 * Gives each test a new folder, which is deleted afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A put file is copied under fileCache with its infos, found again in memory, on disk and after a reopen; a missing source caches nothing. */
	@Test
	public void putGetAndAttachedInfos() throws Exception {
		String path = folder.getRoot().getPath();
		FileCache cache = new FileCache(path, 16, 1);
		HashMap<String, String> infos = new HashMap<String, String>();
		infos.put("etag", "\"v1\"");
		File stored = cache.put(A, source("abc"), infos);
		// The stored copy is named by the hex of A.hashCode() inside "fileCache".
		assertEquals(new File(path + "/fileCache/" + Integer.toHexString(A.hashCode())).getPath(), stored.getPath());
		assertEquals("abc", new String(Files.readAllBytes(cache.get(A).toPath()), "UTF-8"));
		assertEquals(infos, cache.getAttachedInfos(A));
		cache.put(B, source("de"));
		// A put without infos gives an empty map, not null.
		assertEquals(new HashMap<String, String>(), cache.getAttachedInfos(B));
		String missing = "http://media.portal.example/image/missing.png";
		// A source that does not exist makes put return null, and nothing is cached, so the size
		// stays 2.
		assertNull(cache.put(missing, new File(path, "missing.png")));
		assertNull(cache.get(missing));
		assertEquals(2, cache.size());
		long onDisk = 0;
		for (File f : new File(path, "fileCache").listFiles()) {
			onDisk += f.length();
		}
		// The disk size equals the sum of every file in the folder, the infos files included.
		assertEquals(onDisk, cache.getDiskCacheSize());
		assertNull(cache.get("http://media.portal.example/image/none.png"));
		assertNull(cache.getAttachedInfos("http://media.portal.example/image/none.png"));
		cache.clearMemory();
		// clearMemory forgets the entries in memory; the following get finds A on disk and puts it
		// back.
		assertFalse(cache.containsKey(A));
		assertEquals(stored, cache.get(A));
		assertTrue(cache.containsKey(A));
		// A new instance over the same folder gets the entries, infos and sizes back from disk.
		FileCache reopened = new FileCache(path, 16, 1);
		assertEquals(infos, reopened.getAttachedInfos(A));
		assertEquals(2, reopened.size());
		assertEquals(onDisk, reopened.getDiskCacheSize());
		reopened.clear();
		assertTrue(reopened.isEmpty());
		assertNull(reopened.get(A));
		assertEquals(0, new File(path, "fileCache").listFiles().length);
	}

	/**
	 * Sizes count the data and its ".map": a file over the whole limit is refused, a re-added name is
	 * not counted twice and moves to the front, a cache exactly at the limit is kept, and eviction
	 * starts at the newest-first entry whose running sum reaches the limit.
	 */
	@Test
	public void sizeBoundedEviction() throws Exception {
		ByteArrayOutputStream empty = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(empty);
		out.writeObject(new HashMap<String, String>());
		out.close();
		// m is the byte size of a serialized empty HashMap.
		int m = empty.size();
		String dir = folder.getRoot().getPath() + "/fileCache";
		FileCache cache = new FileCache(folder.getRoot().getPath(), 16, 1);
		// The limit 2m+90 is exactly A (40+m) plus B (50+m).
		cache.setCachePolicy(new CacheManagingPolicyImpl(dir, 2 * m + 90));
		cache.put(A, source(40));
		cache.put(B, source(50));
		// A cache exactly at the limit keeps both entries.
		assertEquals(2 * m + 90, cache.getDiskCacheSize());
		// m+91 bytes of data plus its m-byte map make 2m+91, more than the whole limit, so the put
		// is refused and nothing is written.
		assertNull(cache.put("http://media.portal.example/image/big.png", source(m + 91)));
		assertFalse(new File(dir, Integer.toHexString("http://media.portal.example/image/big.png".hashCode())).exists());
		assertEquals(2, cache.size());
		// Re-adding A with the same 40 bytes leaves the total at 2m+90, so the old copy is not
		// counted twice.
		cache.put(A, source(40));
		assertEquals(2 * m + 90, cache.getDiskCacheSize());
		assertEquals(2, cache.size());
		String c = "http://media.portal.example/image/c.png";
		// c costs m+40. Keeping A, B and c would need 3m+130, so B goes, leaving A and c at 2m+80.
		cache.put(c, source(40));
		assertEquals(2, cache.size());
		// get still returns a File for the evicted B, but nothing is on disk.
		assertFalse(cache.get(B).exists());
		assertTrue(cache.get(A).exists());
		assertEquals(2 * m + 80, cache.getDiskCacheSize());
		String d = "http://media.portal.example/image/d.png";
		// d costs m+50; the test expects d alone to remain at m+50, its data and its map being the
		// two files left.
		cache.put(d, source(50));
		assertEquals(1, cache.size());
		assertFalse(cache.get(A).exists());
		assertFalse(cache.get(c).exists());
		assertEquals(m + 50, cache.getDiskCacheSize());
		assertEquals(2, new File(dir).listFiles().length);
	}

	private File source(int size) throws IOException {
		return source(new String(new char[size]).replace('\0', 'x'));
	}

	private File source(String text) throws IOException {
		File file = folder.newFile();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return file;
	}
}
