/*
 * Checked exception with no members of its own; its code is -1 and its message is null.
 */
package com.ximalaya.ting.kid.domain.exception;

public class HigherVersionNeeded extends BaseException {
}
