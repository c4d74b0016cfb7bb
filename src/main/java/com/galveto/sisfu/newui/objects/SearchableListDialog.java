/*
 * DialogFragment whose state comes from the static factory and setters before it is shown. That
 * state is kept in plain fields on the instance, not in the arguments Bundle. onCreateDialog
 * builds a search field and a ListView over a copy of the items. It filters that copy as the user
 * types and maps a tapped item back to its index in the caller's list.
 */
package com.galveto.sisfu.newui.objects;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog listing items by their toString text, with a search field that filters the list. A tap
 * hands the item and its index in the given list to the listener and closes the dialog.
 */
public class SearchableListDialog extends DialogFragment {

    public interface SearchableItem {
        void onSearchableItemClicked(Object item, int position);
    }

    /**
     * Raw list of any objects, each shown by toString. It must be set through newInstance before
     * onCreateDialog copies it; a null list fails at the copy.
     */
    private List items;
    private String title;
    private String positiveButton;
    /**
     * Optional; without it a tap only closes the dialog.
     */
    private SearchableItem onSearchableItemClickListener;

    public static SearchableListDialog newInstance(List items) {
        SearchableListDialog dialog = new SearchableListDialog();
        dialog.items = items;
        return dialog;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveButton(String positiveButton) {
        this.positiveButton = positiveButton;
    }

    public void setOnSearchableItemClickListener(SearchableItem onSearchableItemClickListener) {
        this.onSearchableItemClickListener = onSearchableItemClickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        EditText editSearch = new EditText(context);
        editSearch.setSingleLine(true);
        editSearch.setHint(android.R.string.search_go);
        layout.addView(editSearch);

        ListView listView = new ListView(context);
        final ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(context, android.R.layout.simple_list_item_1,
                new ArrayList<Object>(items));
        listView.setAdapter(adapter);
        layout.addView(listView);

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ArrayAdapter's filter matches, ignoring case, items whose toString text or one
                // of its words starts with the typed text. After that, adapter positions refer to
                // the filtered rows.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // position counts filtered rows, so the item is taken from the adapter rather than
            // from items.
            Object item = adapter.getItem(position);
            if (onSearchableItemClickListener != null)
                onSearchableItemClickListener.onSearchableItemClicked(item, items.indexOf(item));
            // Closes after every tap, with or without a listener.
            dismiss();
        });

        // The positive button has no handler of its own; tapping it just closes the dialog.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(layout)
                .setPositiveButton(positiveButton, null)
                .create();
    }
}
