package com.galnetra.utils.upload;

import java.io.File;

import org.apache.commons.fileupload.disk.DiskFileItemFactory;

/**
 * 一時ファイルを使うアップロード。ファクトリはこのインスタンスの
 * しきい値・一時フォルダで MimeFileElement を作る。
 */
public class HdUpload extends Upload {

    private int sizeThreshold = DiskFileItemFactory.DEFAULT_SIZE_THRESHOLD;
    private File repository = null;

    public HdUpload() {
        super();
        setFileItemFactory((fieldName, fileName, isFormField, contentType) ->
                new MimeFileElement(fieldName, fileName, isFormField, contentType, sizeThreshold, repository));
    }

    /**
     * 一時ファイルに書き出す前にメモリに置ける大きさ(byte)。
     */
    public void setSizeThreshold(int sizeThreshold) {
        this.sizeThreshold = sizeThreshold;
    }

    /**
     * 一時ファイルを置くフォルダ。null ならシステムの一時フォルダ。
     */
    public void setRepositoryPath(String repositoryPath) {
        this.repository = (repositoryPath == null) ? null : new File(repositoryPath);
    }
}
