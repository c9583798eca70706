/*
 * Plain data with no behavior; UploadEvent carries a list of them as ubtSource.
 */
package com.ximalaya.ting.android.xmtrace.model;

import java.util.Map;

/** The event that led to a page: its track point and the configured attributes. */
public class UbtSourceModel {
    public int metaId;
    public Map<String, String> props;
}
