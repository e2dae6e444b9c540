package com.torberel.sc.analysis.cache.naming;

/**
 * Maps a resource URI to a file name used for caching.
 */
public interface FileNameGenerator {

	/** Generates a file name for resource by its {@code imageUri}. */
	String generate(String imageUri);

}
