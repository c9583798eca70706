/*
 * Service that returns a token string for a requested type name.
 */
package com.ximalaya.ting.kid.domain.service;

public interface TokenProvider extends ServiceBase {


    /**
     * 获取token值
     * @return token
     */
    String resolve(String type);

}
