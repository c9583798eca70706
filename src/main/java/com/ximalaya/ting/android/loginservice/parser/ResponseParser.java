/*
 * Single-method parser from a JSON body to T; any exception it throws goes to its caller.
 */
package com.ximalaya.ting.android.loginservice.parser;

/**
 * Turns a response body with ret 0 into the request's result.
 */
public interface ResponseParser<T> {
    T parse(String json) throws Exception;
}
