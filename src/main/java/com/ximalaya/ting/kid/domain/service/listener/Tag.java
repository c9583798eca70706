/*
 * Empty marker interface with no members.
 */
package com.ximalaya.ting.kid.domain.service.listener;

public interface Tag {
}
