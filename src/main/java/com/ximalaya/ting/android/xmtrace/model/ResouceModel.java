/*
 * Plain data filled by ConfigDataModel.update and stored in gResoucesMap under its metaId.
 */
package com.ximalaya.ting.android.xmtrace.model;

import java.util.List;

/** A track point whose events are kept as sources of the next pages, with the attributes kept. */
public class ResouceModel {
    public int metaId;
    public List<String> attrs;
}
