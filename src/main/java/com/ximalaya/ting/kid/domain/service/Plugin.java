/*
 * Empty marker interface; ServiceRegistry takes and stores one instance of it.
 */
package com.ximalaya.ting.kid.domain.service;

public interface Plugin {

}
