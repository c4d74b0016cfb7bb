/*
 * Callback contract whose Invoke receives one value of type T.
 */
package com.galveto.sisfu.callback;

public interface CallBackWithArgument<T> {
    public void Invoke(T arg);
}
