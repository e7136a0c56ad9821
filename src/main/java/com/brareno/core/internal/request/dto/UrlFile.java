/*
 * Pairs a downloaded temporary file with its source url. getFileName recomputes the name from the
 * url on each call, so two UrlFile objects with the same url give the same name.
 */
package com.brareno.core.internal.request.dto;

import com.brareno.core.internal.util.Cache;

import java.io.File;

/**
 * A file downloaded from url. getFileName is the cache key of the url, so the file can be saved
 * and later found under Cache.getCacheFileName(url).
 */
public class UrlFile {
	private final File tempFile;
	private final String url;

	public UrlFile(File tempFile, String url) {
		this.tempFile = tempFile;
		this.url = url;
	}

	public File getTempFile() {
		return tempFile;
	}

	public String getFileName() {
		return Cache.getCacheFileName(url);
	}
}
