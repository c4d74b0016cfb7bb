/*
 * Callback contract whose Result maps one T value to another T.
 */
package com.galveto.sisfu.callback;

public interface CallBackWithResultArgument<T> {
    public T Result(T value);
}
