/*
 * Keeps a disk cache directory under a byte budget by tracking cached file names in recency order,
 * most recent first, with a running byte total that also counts each file's ".map" companion. init
 * seeds the list and total from whatever is already on disk. add records a file and then calls
 * check. When the total goes over the budget, check walks the list from the newest entry, summing
 * on-disk sizes, and deletes the entry where the sum first reaches the budget along with every
 * older one.
 */
package com.dranelor.base.io.cache;

import java.io.File;
import java.util.LinkedList;

public class CacheManagingPolicyImpl implements CacheManagingPolicy<String> {
    /**
     * Holds bare file names, not paths, with the newest at index 0; ".map" files are never listed
     * on their own.
     */
    private LinkedList<String> fileNameList = new LinkedList<>();
    /**
     * Bytes currently on disk, data and ".map" files together; add increases it, and only
     * deletions through findAndEraseFile or emptyCache decrease it.
     */
    private long actualSize;
    private long maxSize;
    private String secondLevelCacheDir;
    private static final String MAP_SUFFIX = ".map";

    public CacheManagingPolicyImpl(String cacheDirectoryPath, long maxCacheSizeInBytes) {
        this.secondLevelCacheDir = cacheDirectoryPath;
        this.actualSize = 0L;
        this.maxSize = maxCacheSizeInBytes;
    }

    /**
     * The size has to be computed before check runs, because check only evicts when actualSize is
     * over maxSize.
     */
    public void init() {
        File source = new File(this.secondLevelCacheDir);
        this.actualSize = this.calculateCacheSize(source);
        this.initList(source);
        this.check();
    }

    /**
     * A name that is already listed moves to the front without its size being added again, so
     * re-adding the same name never inflates the total; only a single file larger than maxSize is
     * refused outright.
     */
    public boolean add(String file, long fileSize) {
        if (this.maxSize < fileSize) {
            return false;
        } else {
            if (this.fileNameList.contains(file)) {
                this.fileNameList.remove(file);
            } else {
                this.actualSize += fileSize;
            }

            this.fileNameList.addFirst(file);
            return this.check();
        }
    }

    /**
     * Deletes the entry at idx and every older entry from disk, then trims the same number of
     * names from the tail, since those names are exactly the tail of the list.
     */
    public void cleanCacheFrom(int idx) {
        int max = this.fileNameList.size();
        int nb = 0;

        for(int i = idx; i < max; ++i) {
            this.findAndEraseFile(new File(this.secondLevelCacheDir), this.fileNameList.get(i));
            ++nb;
        }

        // Names are removed only after the loop, because calling get(i) on a list that was already
        // shrinking would skip entries.
        while(nb > 0) {
            this.fileNameList.removeLast();
            --nb;
        }

    }

    /**
     * Returns false only when an entry cannot be found on disk, and in that case nothing is
     * deleted; a full cache whose entries all fit returns true after evicting.
     */
    public boolean check() {
        if (this.isCacheFull()) {
            int index = this.getFirstIndexToRemove();
            if (index < 0) {
                return false;
            }

            this.cleanCacheFrom(index);
        }

        return true;
    }

    public void emptyCache() {
        this.erase(new File(this.secondLevelCacheDir));
        this.actualSize = 0L;
        this.fileNameList.clear();
    }

    public boolean isEmpty() {
        return this.fileNameList.isEmpty();
    }

    // Index of the first entry (most recent first) at which the accumulated size reaches maxSize,
    // or -1 if an entry cannot be found on disk.
    public int getFirstIndexToRemove() {
        // Example with maxSize 100 and entry sizes 40, 50, 30: the sums are 40, 90, 120, so the
        // result is 2 and the cache keeps 90 bytes; if the newest entry alone is 100 or more the
        // result is 0 and every entry is cleared.
        int size = this.fileNameList.size();
        long accumulatedSize = 0L;
        File sourceFile = new File(this.secondLevelCacheDir);

        for(int i = 0; i < size; ++i) {
            long entrySize = this.findAndGetSizeFile(sourceFile, this.fileNameList.get(i));
            if (entrySize == -1L) {
                return -1;
            }

            accumulatedSize += entrySize;
            if (accumulatedSize >= this.maxSize) {
                return i;
            }
        }

        // Returning size makes cleanCacheFrom delete nothing.
        return size;
    }

    public long getActualSize() {
        return this.actualSize;
    }

    public String getCacheDirectoryPath() {
        return this.secondLevelCacheDir;
    }

    public LinkedList<String> getFileNameList() {
        return this.fileNameList;
    }

    public void setMaxCacheSize(long mSize) {
        this.maxSize = mSize;
    }

    public int size() {
        return this.fileNameList.size();
    }

    /**
     * Counts every regular file under source, including ".map" files and files in subdirectories.
     */
    private long calculateCacheSize(File source) {
        long size = 0L;
        if (source.isDirectory()) {
            File[] files = source.listFiles();
            int count = files.length;

            for(int i = 0; i < count; ++i) {
                File f = files[i];
                size += this.calculateCacheSize(f);
            }
        } else {
            size += source.length();
        }

        return size;
    }

    private void erase(File source) {
        if (source.isDirectory()) {
            File[] files = source.listFiles();
            int count = files.length;

            for(int i = 0; i < count; ++i) {
                File f = files[i];
                this.erase(f);
            }
        } else {
            source.delete();
        }

    }

    // Deletes the target file together with its ".map" companion and updates the cache size.
    private boolean findAndEraseFile(File source, String target) {
        if (source.isDirectory()) {
            File[] files = source.listFiles();
            int count = files.length;

            for(int i = 0; i < count; ++i) {
                File f = files[i];
                if (this.findAndEraseFile(f, target)) {
                    return true;
                }
            }
        } else {
            // Whichever of the pair is found first, the data file or its ".map", both are deleted
            // and both lengths are subtracted before deletion, so the recursion stops at the first
            // match.
            if (source.getName().equals(target)) {
                this.actualSize -= source.length();
                source.delete();
                File additionnalInfos = new File(source.getPath() + MAP_SUFFIX);
                this.actualSize -= additionnalInfos.length();
                additionnalInfos.delete();
                return true;
            }

            if (source.getName().equals(target + MAP_SUFFIX)) {
                this.actualSize -= source.length();
                source.delete();
                File dataFile = new File(source.getPath().substring(0, source.getPath().length() - MAP_SUFFIX.length()));
                this.actualSize -= dataFile.length();
                dataFile.delete();
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the data file's length plus its ".map" length if that file exists, or -1 when no
     * data file with that exact name exists anywhere under source.
     */
    private long findAndGetSizeFile(File source, String target) {
        long foundSize;
        if (source.isDirectory()) {
            File[] files = source.listFiles();
            int count = files.length;

            for(int i = 0; i < count; ++i) {
                File f = files[i];
                foundSize = this.findAndGetSizeFile(f, target);
                if (foundSize >= 0L) {
                    return foundSize;
                }
            }
        } else if (source.getName().equals(target)) {
            File mapFile = new File(source.getPath() + MAP_SUFFIX);
            long mapSize = 0L;
            if (mapFile.exists()) {
                mapSize = mapFile.length();
            }

            return mapSize + source.length();
        }

        return -1L;
    }

    private boolean isCacheFull() {
        // Strictly greater: a total exactly equal to maxSize is not full.
        return this.maxSize < this.actualSize;
    }

    /**
     * Order follows listFiles, which is unspecified, so after init the recency order of existing
     * files is arbitrary.
     */
    private void initList(File source) {
        if (source.isDirectory()) {
            File[] files = source.listFiles();
            int count = files.length;

            for(int i = 0; i < count; ++i) {
                File f = files[i];
                this.initList(f);
            }
        } else if (!source.getName().endsWith(MAP_SUFFIX)) {
            this.fileNameList.addLast(source.getName());
        }

    }
}
