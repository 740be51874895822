package com.gartevan.wecare.headportrait;

import java.io.File;

/**
 * A file to upload as one part of a multipart form (see SocketHttpRequester).
 */
public class FormFile {
	final String fileName;
	final File file;
	final String paramName;
	final String contentType;

	public FormFile(String fileName, File file, String paramName, String contentType) {
		this.fileName = fileName;
		this.file = file;
		this.paramName = paramName;
		this.contentType = contentType;
	}
}
