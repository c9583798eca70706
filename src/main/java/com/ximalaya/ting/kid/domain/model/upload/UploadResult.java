/*
 * Serializable type with no fields or methods besides its serialVersionUID.
 */
package com.ximalaya.ting.kid.domain.model.upload;

import java.io.Serializable;

/**
 * The result of an upload: where the uploaded file can be reached.
 */
public class UploadResult implements Serializable {

    private static final long serialVersionUID = 1L;
}
