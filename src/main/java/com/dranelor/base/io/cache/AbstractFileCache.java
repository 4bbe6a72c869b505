package com.dranelor.base.io.cache;

import java.util.Map;

/**
 * Base of the file caches: a map from a URL to the cached value.
 */
public abstract class AbstractFileCache<V> implements Map<String, V> {
}
