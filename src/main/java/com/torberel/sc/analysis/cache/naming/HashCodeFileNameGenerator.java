/*
 * Names a cache file by the decimal String.hashCode of its URL; negative hashes keep their minus
 * sign.
 */
package com.torberel.sc.analysis.cache.naming;

public class HashCodeFileNameGenerator implements FileNameGenerator {
    
	public HashCodeFileNameGenerator() {
		
	}

	@Override
	public String generate(String url) {
		return String.valueOf(url.hashCode());
	}

}
