/*
 * Abstract class with no members, so only subclasses can be instantiated.
 */
package com.ximalaya.ting.kid.domain.service;

public abstract class Repository {

}
