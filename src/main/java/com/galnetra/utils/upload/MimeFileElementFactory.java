package com.galnetra.utils.upload;

public interface MimeFileElementFactory {
    /**
     * Single-method interface, so a lambda can serve as the factory.
     */
    MimeFileElement createItem(String fieldName, String fileName, boolean isFormField, String contentType);
}
