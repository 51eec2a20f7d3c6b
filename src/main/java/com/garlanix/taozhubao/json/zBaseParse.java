/*
 * Contract for turning a JSON string into an object of type T.
 */
package com.garlanix.taozhubao.json;

public interface zBaseParse<T> {
    T parseJson(String jsonStr);
}
