// Replacement for com.daimajia.swipe.interfaces.SwipeAdapterInterface (AndroidSwipeLayout).
package com.daimajia.swipe.interfaces;

public interface SwipeAdapterInterface {
    int getSwipeLayoutResourceId(int position);
}
