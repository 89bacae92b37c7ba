package com.galnetra.utils.upload;

/**
 * Checked exception: callers must catch or declare it.
 */
public class HttpUploadException extends Exception {
    public HttpUploadException() {
        super();
    }

    public HttpUploadException(String msg) {
        super(msg);
    }
}
