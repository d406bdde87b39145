/*
 * An IOException subtype that also exposes the affected File; only this package can construct it.
 */
package com.privivel.util;

import java.io.File;
import java.io.IOException;

public class FileException extends IOException {

    private static final long serialVersionUID = -6509209551326388193L;

    public File file;

    FileException (File file, String detailMessage) {
        super (detailMessage);
        this.file = file;
    }
}
