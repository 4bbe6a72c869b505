/*
 * Caches files by URL in two levels: an in-memory map from URL to File, and copies stored under
 * "<dir>/fileCache" named by the hex of the URL's hashCode. Each copy has a ".map" file beside it
 * holding a serialized string map of attached infos. put writes both files and registers the hex
 * name with a CacheManagingPolicy, which may evict older files or refuse the new one. get falls
 * back from memory to disk and loads disk hits into memory. Size and emptiness come from the
 * policy, while key and value views come from the memory map only.
 */
package com.dranelor.base.io.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FileCache extends AbstractFileCache<File> {
    /**
     * Holds only entries seen in this run through put or a disk hit; files left from earlier runs
     * enter it lazily.
     */
    private Map<String, File> cache;
    private String secondLevelCacheDir;
    private CacheManagingPolicy cachePolicy;

    public FileCache(String cacheDirectoryPath, int initialCapacity, int concurrencyLevel) {
        this(cacheDirectoryPath, initialCapacity, concurrencyLevel, 20);
    }

    public FileCache(String cacheDirectoryPath, int initialCapacity, int concurrencyLevel, int maxCacheSizeInMo) {
        this.cache = new HashMap<>();
        this.secondLevelCacheDir = cacheDirectoryPath + "/fileCache";
        new File(this.secondLevelCacheDir).mkdirs();
        // Converts megabytes to bytes; for example, the default 20 gives 20971520.
        this.cachePolicy = new CacheManagingPolicyImpl(this.secondLevelCacheDir, maxCacheSizeInMo * 1024 * 1024);
        this.cachePolicy.init();
    }

    public synchronized File get(Object key) {
        String fileUrl = (String)key;
        File file = this.cache.get(fileUrl);
        if (file == null) {
            file = this.checkDiskCache(fileUrl);
        }

        return file;
    }

    /**
     * A file found on disk is added to the memory map so later lookups skip the disk.
     */
    private File checkDiskCache(String fileUrl) {
        File file = this.getFile(fileUrl);
        if (file.exists()) {
            file.length();
            this.cache.put(fileUrl, file);
        } else {
            file = null;
        }

        return file;
    }

    public File put(String fileUrl, File file) {
        return this.put(fileUrl, file, new HashMap<String, String>());
    }

    /**
     * Returns null, caching nothing, when the source cannot be copied.
     */
    public synchronized File put(String fileUrl, File file, HashMap<String, String> infos) {
        // Copies the source into the hashed cache file, writes infos to the ".map" file, then
        // registers the combined size with the policy; a refusal from the policy undoes all three
        // steps and returns null.
        File newFile = this.getFile(fileUrl);

        try {
            newFile.createNewFile();
            try (FileOutputStream ostream = new FileOutputStream(newFile);
                    FileInputStream istream = new FileInputStream(file)) {
                this.copy(istream, ostream);
            }
        } catch (IOException e) {
            e.printStackTrace();
            newFile.delete();
            return null;
        }

        this.saveInfo(newFile.getAbsolutePath() + ".map", infos);
        this.cache.put(fileUrl, newFile);
        // Must match the name that getFile uses, since the policy looks files up on disk by this
        // name.
        String encodedFileName = Integer.toHexString(fileUrl.hashCode());
        File infosFile = new File(newFile.getAbsolutePath() + ".map");
        if (!this.cachePolicy.add(encodedFileName, newFile.length() + infosFile.length())) {
            infosFile.delete();
            newFile.delete();
            this.cache.remove(fileUrl);
            newFile = null;
        }

        return newFile;
    }

    /**
     * Returns null when the URL is neither in memory nor on disk; otherwise returns the stored
     * infos, or an empty map if the ".map" file cannot be read.
     */
    public synchronized HashMap<String, String> getAttachedInfos(String fileUrl) {
        File file = this.cache.get(fileUrl);
        if (file == null && this.checkDiskCache(fileUrl) == null) {
            return null;
        } else {
            File targetFile = this.getFile(fileUrl);
            return this.loadInfo(targetFile.getAbsolutePath() + ".map");
        }
    }

    public void putAll(Map<? extends String, ? extends File> map) {
        throw new UnsupportedOperationException();
    }

    public boolean containsKey(Object key) {
        return this.cache.containsKey(key);
    }

    public boolean containsValue(Object value) {
        return this.cache.containsValue(value);
    }

    public synchronized File remove(Object key) {
        return this.cache.remove(key);
    }

    public Set<String> keySet() {
        return this.cache.keySet();
    }

    public Set<Map.Entry<String, File>> entrySet() {
        return this.cache.entrySet();
    }

    /**
     * Counts entries tracked by the policy on disk, which can differ from the number of keys in
     * the memory map.
     */
    public int size() {
        return this.cachePolicy.size();
    }

    public boolean isEmpty() {
        return this.cachePolicy.isEmpty();
    }

    public synchronized void clear() {
        this.cache.clear();
        this.cachePolicy.emptyCache();
    }

    public Collection<File> values() {
        Collection<File> toReturn = new ArrayList<>();

        for(File f : this.cache.values()) {
            toReturn.add(f);
        }

        return toReturn;
    }

    /**
     * Drops only the memory level; files on disk and the policy's list stay, so get can reload
     * them.
     */
    public synchronized void clearMemory() {
        this.cache.clear();
    }

    /**
     * Clears the disk and the policy's list but leaves the memory map as it is.
     */
    public void eraseDiskCache() {
        this.cachePolicy.emptyCache();
    }

    public long getDiskCacheSize() {
        return this.cachePolicy.getActualSize();
    }

    /**
     * Also switches the directory used by getFile to the new policy's directory; the memory map is
     * kept.
     */
    public void setCachePolicy(CacheManagingPolicy cachePolicy) {
        this.cachePolicy = cachePolicy;
        this.secondLevelCacheDir = cachePolicy.getCacheDirectoryPath();
    }

    /**
     * URLs with equal hashCode values resolve to the same cache file.
     */
    private File getFile(String fileUrl) {
        String fileName = Integer.toHexString(fileUrl.hashCode());
        return new File(this.secondLevelCacheDir + "/" + fileName);
    }

    private void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];

        int read;
        while((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }

    }

    /**
     * Write errors are ignored, so the ".map" file may be missing or partial.
     */
    private void saveInfo(String targetFileName, HashMap<String, String> infos) {
        try (FileOutputStream fos = new FileOutputStream(targetFileName);
                ObjectOutputStream out = new ObjectOutputStream(fos)) {
            out.writeObject(infos);
        } catch (IOException e) {
        }

    }

    /**
     * Any failure, including a missing file or a wrong type, yields an empty map rather than null.
     */
    private HashMap<String, String> loadInfo(String targetFileName) {
        try (FileInputStream fis = new FileInputStream(targetFileName);
                ObjectInputStream in = new ObjectInputStream(fis)) {
            HashMap<String, String> infos = (HashMap)in.readObject();
            return infos;
        } catch (Exception e) {
            return new HashMap<>();
        }
    }
}
