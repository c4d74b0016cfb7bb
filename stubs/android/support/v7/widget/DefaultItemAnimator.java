// Replacement for android.support.v7.widget.DefaultItemAnimator (Android Support Library): the
// framework's own copy, com.android.internal.widget.DefaultItemAnimator.
package android.support.v7.widget;

public class DefaultItemAnimator extends com.android.internal.widget.DefaultItemAnimator {
}
