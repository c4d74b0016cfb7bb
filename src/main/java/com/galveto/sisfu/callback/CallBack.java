/*
 * Callback contract with no argument and no result, run through Invoke.
 */
package com.galveto.sisfu.callback;

public interface CallBack {
    public void Invoke();
}
