/*
 * An IOException subtype for external storage failures, carrying only a message.
 */
package com.privivel.util;

import java.io.IOException;

public class ExternalStorageException extends IOException {

    private static final long serialVersionUID = 6053094129247349288L;

    public ExternalStorageException(String detailMessage) {
        super(detailMessage);
    }

}
