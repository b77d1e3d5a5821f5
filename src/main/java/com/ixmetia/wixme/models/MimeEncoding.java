package com.ixmetia.wixme.models;

/**
 * Pairs a MIME type with a character encoding; the type can be replaced later, while the encoding
 * is fixed at construction.
 */
public class MimeEncoding {

	private String mimeType;
	private String encoding;

	public MimeEncoding(String mimeType, String encoding) {
		this.mimeType = mimeType;
		this.encoding = encoding;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getEncoding() {
		return encoding;
	}
}
