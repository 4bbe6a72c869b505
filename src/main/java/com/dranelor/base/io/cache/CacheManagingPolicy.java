package com.dranelor.base.io.cache;

import java.util.LinkedList;

/**
 * Size policy of a disk cache directory: tracks the entries (T names a file), their total size,
 * and evicts the oldest once the maximum size is exceeded.
 */
public interface CacheManagingPolicy<T> {

	/**
	 * Reads the directory: its current size and entries.
	 */
	public void init();

	/**
	 * Records an entry of the given size in bytes. False when it cannot be kept.
	 */
	public boolean add(T file, long fileSize);

	/**
	 * Erases the entries from index idx to the end.
	 */
	public void cleanCacheFrom(int idx);

	/**
	 * Evicts entries while the cache is over its maximum size.
	 */
	public boolean check();

	public void emptyCache();

	public boolean isEmpty();

	public int getFirstIndexToRemove();

	/**
	 * Size on disk, in bytes.
	 */
	public long getActualSize();

	public String getCacheDirectoryPath();

	public LinkedList<T> getFileNameList();

	public void setMaxCacheSize(long mSize);

	public int size();
}
