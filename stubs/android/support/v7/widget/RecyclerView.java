// Replacement for android.support.v7.widget.RecyclerView (Android Support Library): the
// framework's own copy, com.android.internal.widget.RecyclerView, whose nested ViewHolder,
// LayoutManager and ItemAnimator are used as they are. Adapter and OnScrollListener add the
// callbacks that take this RecyclerView type.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class RecyclerView extends com.android.internal.widget.RecyclerView {

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract static class Adapter<VH extends ViewHolder> extends com.android.internal.widget.RecyclerView.Adapter<VH> {

        @Override
        public void onAttachedToRecyclerView(com.android.internal.widget.RecyclerView recyclerView) {
            // Only onAttachedToRecyclerView gets an overload taking this RecyclerView type; the
            // other Adapter callbacks keep the framework copy's parameter types.
            if (recyclerView instanceof RecyclerView)
                onAttachedToRecyclerView((RecyclerView) recyclerView);
        }

        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }
    }

    public abstract static class OnScrollListener extends com.android.internal.widget.RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(com.android.internal.widget.RecyclerView recyclerView, int newState) {
            if (recyclerView instanceof RecyclerView)
                onScrollStateChanged((RecyclerView) recyclerView, newState);
        }

        @Override
        public void onScrolled(com.android.internal.widget.RecyclerView recyclerView, int dx, int dy) {
            if (recyclerView instanceof RecyclerView)
                onScrolled((RecyclerView) recyclerView, dx, dy);
        }

        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
