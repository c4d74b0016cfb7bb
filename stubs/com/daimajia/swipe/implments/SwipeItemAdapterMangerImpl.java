// Replacement for com.daimajia.swipe.implments.SwipeItemAdapterMangerImpl (AndroidSwipeLayout):
// keeps which rows of an adapter are open; in Single mode opening a row closes the others.
package com.daimajia.swipe.implments;

import android.view.View;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.interfaces.SwipeAdapterInterface;
import com.daimajia.swipe.interfaces.SwipeItemMangerInterface;
import com.daimajia.swipe.util.Attributes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SwipeItemAdapterMangerImpl implements SwipeItemMangerInterface {
    private final SwipeAdapterInterface adapter;
    private Attributes.Mode mode = Attributes.Mode.Single;
    private final Set<Integer> openPositions = new LinkedHashSet<>();
    private final Map<SwipeLayout, Integer> shownLayouts = new LinkedHashMap<>();

    public SwipeItemAdapterMangerImpl(BaseAdapter adapter) {
        if (!(adapter instanceof SwipeAdapterInterface))
            throw new IllegalArgumentException("adapter should implement the SwipeAdapterInterface");
        this.adapter = (SwipeAdapterInterface) adapter;
    }

    /** Ties the swipe layout of a newly made row to its position. */
    public void initialize(View target, int position) {
        final SwipeLayout layout = (SwipeLayout) target.findViewById(adapter.getSwipeLayoutResourceId(position));
        if (layout == null)
            throw new IllegalStateException("can not find SwipeLayout in target view");
        shownLayouts.put(layout, position);
        layout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout l) {
                if (mode == Attributes.Mode.Single)
                    closeAllExcept(l);
            }

            @Override
            public void onOpen(SwipeLayout l) {
                if (mode == Attributes.Mode.Single)
                    openPositions.clear();
                openPositions.add(shownLayouts.get(l));
            }

            @Override
            public void onStartClose(SwipeLayout l) {
            }

            @Override
            public void onClose(SwipeLayout l) {
                openPositions.remove(shownLayouts.get(l));
            }

            @Override
            public void onUpdate(SwipeLayout l, int leftOffset, int topOffset) {
            }

            @Override
            public void onHandRelease(SwipeLayout l, float xvel, float yvel) {
            }
        });
        if (isOpen(position))
            layout.open();
    }

    /** Ties the swipe layout of a recycled row to the position it shows now. */
    public void updateConvertView(View target, int position) {
        final SwipeLayout layout = (SwipeLayout) target.findViewById(adapter.getSwipeLayoutResourceId(position));
        if (layout == null)
            throw new IllegalStateException("can not find SwipeLayout in target view");
        shownLayouts.put(layout, position);
        if (isOpen(position))
            layout.open();
    }

    @Override
    public void openItem(int position) {
        // Unlike the library, which only records the position and calls the adapter's
        // notifyDataSetChanged, this opens each shown layout mapped to the position directly and
        // never notifies the adapter.
        for (Map.Entry<SwipeLayout, Integer> e : new ArrayList<>(shownLayouts.entrySet())) {
            if (e.getValue() == position)
                e.getKey().open();
        }
        if (mode == Attributes.Mode.Single)
            openPositions.clear();
        openPositions.add(position);
    }

    @Override
    public void closeItem(int position) {
        openPositions.remove(position);
        // Closes the mapped layouts directly as well, where the library instead asks the adapter
        // to redraw.
        for (Map.Entry<SwipeLayout, Integer> e : new ArrayList<>(shownLayouts.entrySet())) {
            if (e.getValue() == position)
                e.getKey().close();
        }
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        for (SwipeLayout s : new ArrayList<>(shownLayouts.keySet())) {
            if (s != layout)
                s.close();
        }
    }

    @Override
    public void closeAllItems() {
        openPositions.clear();
        for (SwipeLayout s : new ArrayList<>(shownLayouts.keySet()))
            s.close();
    }

    @Override
    public List<Integer> getOpenItems() {
        return new ArrayList<>(openPositions);
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        List<SwipeLayout> open = new ArrayList<>();
        for (SwipeLayout s : shownLayouts.keySet()) {
            if (s.getOpenStatus() == SwipeLayout.Status.Open)
                open.add(s);
        }
        return open;
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        shownLayouts.remove(layout);
    }

    @Override
    public boolean isOpen(int position) {
        return openPositions.contains(position);
    }

    @Override
    public Attributes.Mode getMode() {
        return mode;
    }

    @Override
    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
        openPositions.clear();
    }
}
