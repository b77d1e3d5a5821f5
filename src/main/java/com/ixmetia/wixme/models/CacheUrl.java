/*
 * An immutable request key made of url, method and body. Equality and hashing treat the method
 * without regard to case, so the key fits hash maps and sets.
 */
package com.ixmetia.wixme.models;

/**
 * A url to cache, with the method and body it is requested with.
 */
public class CacheUrl {

	private final String url;
	private final String method;
	private final String body;

	public CacheUrl(String url) {
		// Plain GET with an empty body; isJsonBody is then false.
		this(url, "GET", "");
	}

	public CacheUrl(String url, String method, String body) {
		this.url = url;
		this.method = method;
		this.body = body;
	}

	public String getUrl() {
		return url;
	}

	public String getMethod() {
		return method;
	}

	public String getBody() {
		return body;
	}

	/**
	 * Leading whitespace is ignored: a body "  [1]" counts as JSON, while "a=1" or an empty body
	 * does not.
	 */
	public boolean isJsonBody() {
		String b = body.trim();
		return b.startsWith("{") || b.startsWith("[");
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CacheUrl))
			return false;
		CacheUrl other = (CacheUrl) obj;
		// "get" and "GET" compare equal, while url and body must match exactly.
		return url.equals(other.url) && method.equalsIgnoreCase(other.method) && body.equals(other.body);
	}

	@Override
	public int hashCode() {
		// The method is upper-cased here to match the case-blind equals, so "get" and "GET" give
		// the same hash.
		return (url.hashCode() * 31 + method.toUpperCase().hashCode()) * 31 + body.hashCode();
	}
}
