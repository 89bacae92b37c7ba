package com.galnetra.utils.upload;

import java.io.File;

import org.apache.commons.fileupload.disk.DiskFileItem;

/**
 * multipart の1項目（フォーム項目またはファイル）。
 * しきい値までメモリに、それを超えると repository の一時ファイルに保持する。
 */
public class MimeFileElement extends DiskFileItem {

    public MimeFileElement(String fieldName, String fileName, boolean isFormField, String contentType,
            int sizeThreshold, File repository) {
        super(fieldName, contentType, isFormField, fileName, sizeThreshold, repository);
    }
}
