/*
 * Callback queried with a log's type and subType; it returns a map of extra head values.
 */
package com.ximalaya.ting.android.xmlog.action;

import java.util.Map;

/**
 * Gives the common parameters that every log head carries (the "c=" part), per type and subType.
 */
public interface IExpendInquiry {
    Map<String, Object> logHeadExpend(String type, String subType);
}
