/*
 * Serializable type with no fields or methods besides its serialVersionUID.
 */
package com.ximalaya.ting.kid.domain.model.upload;

import java.io.Serializable;

/**
 * The ticket the server hands out for an uploaded file.
 */
public class UploadTicket implements Serializable {

    private static final long serialVersionUID = 1L;
}
