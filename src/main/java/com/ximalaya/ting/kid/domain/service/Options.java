/*
 * Empty marker interface; ServiceRegistry stores one instance of it.
 */
package com.ximalaya.ting.kid.domain.service;

public interface Options {

}
