package com.galnetra.utils.upload;

public class Upload extends UploadBase {

    private MimeFileElementFactory fileItemFactory;

    /**
     * Leaves the factory null until setFileItemFactory supplies one.
     */
    public Upload() {
        super();
    }

    /**
     * Stored without a null check.
     */
    public Upload(MimeFileElementFactory fileItemFactory) {
        this.fileItemFactory = fileItemFactory;
    }

    public MimeFileElementFactory getFileItemFactory() {
        return fileItemFactory;
    }

    public void setFileItemFactory(MimeFileElementFactory fileItemFactory) {
        this.fileItemFactory = fileItemFactory;
    }
}
