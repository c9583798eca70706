/*
 * Empty service type that inherits ServiceBase's nested Flag and Callback types.
 */
package com.ximalaya.ting.kid.domain.service;

public interface Provider extends ServiceBase{

}
