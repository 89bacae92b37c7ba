package com.galnetra.utils.upload;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * multipart/form-data の解析。MIME の解析は commons-fileupload に任せ、
 * 各項目はサブクラスのファクトリが作る MimeFileElement で受け取る。
 */
public abstract class UploadBase {

    private String headerEncoding = null;
    private long sizeMax = -1;

    public abstract MimeFileElementFactory getFileItemFactory();

    /**
     * 項目ヘッダ（ファイル名など）の文字コード。null ならリクエストの文字コード。
     */
    public void setHeaderEncoding(String headerEncoding) {
        this.headerEncoding = headerEncoding;
    }

    /**
     * 要求全体の最大サイズ(byte)。-1 は無制限。
     */
    public void setSizeMax(long sizeMax) {
        this.sizeMax = sizeMax;
    }

    /**
     * 要求を解析して MimeFileElement の List を返す。
     */
    public List parseRequest(HttpServletRequest req) throws HttpUploadException {
        final MimeFileElementFactory factory = getFileItemFactory();
        ServletFileUpload upload = new ServletFileUpload(new FileItemFactory() {
            public FileItem createItem(String fieldName, String contentType, boolean isFormField, String fileName) {
                return factory.createItem(fieldName, fileName, isFormField, contentType);
            }
        });
        upload.setHeaderEncoding(headerEncoding);
        upload.setSizeMax(sizeMax);
        try {
            return upload.parseRequest(req);
        } catch (FileUploadException e) {
            throw new HttpUploadException(e.getMessage());
        }
    }
}
