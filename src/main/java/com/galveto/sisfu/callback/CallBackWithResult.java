/*
 * Callback contract whose Result produces a value of type T on demand.
 */
package com.galveto.sisfu.callback;

public interface CallBackWithResult<T> {
    public T Result();
}
