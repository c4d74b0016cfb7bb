/*
 * Wraps a value in Returned; T reads it from its argument, not this.
 */
package com.galveto.sisfu.callback;

public class CallBackResult<T> {
    public T  Returned;
    public Object T(CallBackResult<T> res){
        return  res.Returned;
    }
}
