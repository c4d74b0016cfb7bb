/*
 * Shows one page of the gift slider as a grid built from the list and callback passed to
 * setFragment. setFragment must be called before the view is created, since onCreateView reads
 * both fields. When the list is present, a NGiftAdapter fills the grid. Tapping a cell looks up
 * that gift through the adapter and hands it to the callback. With a null list the grid stays
 * empty and has no click handling.
 */
package com.galveto.sisfu.newui.fragments.slider;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.adapters.NGiftAdapter;
import com.galveto.sisfu.newui.db.DBModel;
import com.galveto.sisfu.newui.utility.AppUtil;

import java.util.List;

/**
 * هدیه ها
 */
public class GiftPartPageFragment extends Fragment{

    private CallBackWithArgument<DBModel.Gift> onSelectedGiftCallBack;
    private List<DBModel.Gift> giftList;
    private NGiftAdapter adapter;

//===================================================================================== Method

    public void setFragment(List<DBModel.Gift> _giftList, CallBackWithArgument<DBModel.Gift> OnSelectedGiftCallBack) {
        giftList = _giftList;
        onSelectedGiftCallBack = OnSelectedGiftCallBack;
    }


    //===================================================================================== Fragment Part
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_gift_slide_page, container, false);

        GridView gridView = ((GridView) rootView.findViewById(R.id.gridView));

        // A null list leaves the grid with no adapter and no listener, so taps on it do nothing.
        if(giftList != null){
            adapter = new NGiftAdapter(getContext(), R.layout.row_gift_slider_item, giftList);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    try {
                        // The gift is read from the adapter by position, not from giftList. Any
                        // failure, such as a callback that was never set, is only logged, so a tap
                        // never crashes the page.
                        DBModel.Gift gift = (DBModel.Gift) parent.getAdapter().getItem(position);
                        onSelectedGiftCallBack.Invoke(gift);
                    } catch (Exception error) {
                        AppUtil.printError(error);
                    }
                }
            });
        }


        return rootView;
    }
}
