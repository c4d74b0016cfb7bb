/*
 * Lets the user edit search filters (gender, age range, distance, sort order, relationship kinds
 * and photo type) and hands them back to the caller as Intent extras. The starting values come
 * from the list option held by the NUserData singleton. onCreate wires the views, preselects
 * controls from that option and builds the relationship and photo rows through loadRelationship
 * and loadPhotoSections. Relationship rows flip the checked flag of their NRelation in place,
 * while photo rows change selectedPhotoType and rebuild themselves. Confirm runs
 * searchWithFilters, which reads those lists and the controls and finishes with RESULT_OK; cancel
 * finishes without setting a result.
 */
package com.galveto.sisfu.newui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galveto.sisfu.R;
import com.galveto.sisfu.newui.models.NPhoto;
import com.galveto.sisfu.newui.models.NRelation;
import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.newui.objects.RangeSeekBar;
import com.galveto.sisfu.newui.utility.SearchUtility;

import java.util.ArrayList;

public class NSearchActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView txtAgeRange;
    private TextView txtDistance;
    private RangeSeekBar seekBar;
    private SeekBar seekBarDistance;
    private RadioButton checkMale;
    private RadioButton checkFemale;
    private RadioButton checkBoth;
    private RadioButton mCheckSortByNew;
    private RadioButton mCheckSortByDistance;
    private RadioButton mCheckSortByRandom;

    /**
     * Rebuilt by loadPhotoSections; selectedPhotoType holds the id of the chosen NPhoto, 1 or 3,
     * and is what searchWithFilters sends as "photo".
     */
    private ArrayList<NPhoto> photoList;
    private int selectedPhotoType;
    /**
     * Rebuilt by loadRelationship; searchWithFilters reads each item's checked flag from here.
     */
    private ArrayList<NRelation> relationList;

    private NUserData.NListOption listOption;

    /**
     * The age slider spans 18 to 55, and the top value is labelled with a trailing plus, so 55
     * reads as "55+".
     */
    private final int minAgeAmount = 18;
    private final int maxAgeAmount = 55;
    /**
     * Upper bound of the distance slider, whose progress is shown and returned as kilometres.
     */
    private final int maxDistance = 5000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nsearch);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtHeader.setText(getString(R.string.menu_search));

        txtAgeRange = (TextView) findViewById(R.id.txtAgeRange);
        txtDistance = (TextView) findViewById(R.id.txtDistance);
        seekBar = (RangeSeekBar) findViewById(R.id.seekBar);
        seekBarDistance = (SeekBar) findViewById(R.id.seekBarDistance);
        checkMale = (RadioButton) findViewById(R.id.checkMale);
        checkFemale = (RadioButton) findViewById(R.id.checkFemale);
        checkBoth = (RadioButton) findViewById(R.id.checkBoth);

        mCheckSortByNew = (RadioButton) findViewById(R.id.checkSortByNew);
        mCheckSortByDistance = (RadioButton) findViewById(R.id.checkSortByDistance);
        mCheckSortByRandom = (RadioButton) findViewById(R.id.checkSortByRandom);

        // Kept in a field because loadRelationship reads its stored relation ids.
        listOption = NUserData.getInstance().getInfo().getListOption();
        selectedPhotoType = NUserData.getInstance().getInfo().getListOption().getPhoto();

        if (listOption != null) {
            // Gender codes are 1 male, 2 female and 3 both, the same codes searchWithFilters sends
            // back.
            checkMale.setChecked(listOption.getGender()==1);
            checkFemale.setChecked(listOption.getGender()==2);
            checkBoth.setChecked(listOption.getGender()==3);

            // With no stored sorter no sort button is checked, and searchWithFilters then falls back
            // to RANDOM.
            if (listOption.getSorter() != null) {
                mCheckSortByNew.setChecked(listOption.getSorter() == SearchUtility.SorterType.NEW);
                mCheckSortByDistance.setChecked(listOption.getSorter() == SearchUtility.SorterType.DISTANCE);
                mCheckSortByRandom.setChecked(listOption.getSorter() == SearchUtility.SorterType.RANDOM);
            }
        }
        // Both builders run after listOption and selectedPhotoType are assigned, since they seed
        // their check marks from them.
        loadRelationship();
        loadPhotoSections();

        // The 18 to 55 range is set before the stored ages are applied to the slider below.
        seekBar.setRangeValues(this.minAgeAmount, maxAgeAmount);
        seekBarDistance.setMax(this.maxDistance);

        seekBar.setSelectedMinValue(listOption.getMinAge());
        seekBar.setSelectedMaxValue(listOption.getMaxAge());
        // Example: stored ages 20 and 55 give "20-55+", while 20 and 40 give "20-40".
        txtAgeRange.setText(listOption.getMinAge() + "-" +  (listOption.getMaxAge() == maxAgeAmount? listOption.getMaxAge()+"+" : listOption.getMaxAge()));

        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Number minValue, Number maxValue) {
                txtAgeRange.setText(minValue + "-" + (maxValue.intValue()==maxAgeAmount? maxValue + "+": maxValue));
            }
        });

        // The label is filled once here because the change listener is attached only afterwards.
        seekBarDistance.setProgress(listOption.getDistance());
        txtDistance.setText(seekBarDistance.getProgress() + "km");
        seekBarDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 is pushed back to 1, so the smallest distance is 1 km; setProgress
                // calls this listener again with 1, which only rewrites the label.
                if(progress==0) {
                    progress = 1;
                    seekBarDistance.setProgress(progress);
                }
                txtDistance.setText(progress+"km");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Refreshes the age label while a thumb is dragged; returning false lets the seek bar
        // handle the touch itself.
        seekBar.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                int action = event.getAction();

                if(action == MotionEvent.ACTION_MOVE)
                {
                    txtAgeRange.setText(seekBar.getSelectedMinValue() + "-" + (seekBar.getSelectedMaxValue().intValue() == maxAgeAmount? seekBar.getSelectedMaxValue() + "+" : seekBar.getSelectedMaxValue()));
                }

               return false;
            }
        });


        findViewById(R.id.btnCancel).setOnClickListener(v -> finish());
        // searchWithFilters takes a View, so it fits as the click listener directly.
        findViewById(R.id.btnConfirm).setOnClickListener(this::searchWithFilters);
    }

    /**
     * Builds one row per relationship, with ids 2, 4, 3 and 5 in display order, each checked if
     * its id is in the stored relations. Tapping a row's icon toggles both the check mark and the
     * NRelation flag that searchWithFilters later reads.
     */
    private void loadRelationship() {
        final int[] relations = listOption.getRelations();

        relationList = new ArrayList<>();
        relationList.clear();
        relationList.add(new NRelation(2, R.mipmap.relation_2, getString(R.string.relationship_friend), isContainInSeries(relations, 2)));
        relationList.add(new NRelation(4, R.mipmap.relation_4, getString(R.string.relationship_short), isContainInSeries(relations, 4)));
        relationList.add(new NRelation(3, R.mipmap.relation_3, getString(R.string.relationship_long), isContainInSeries(relations, 3)));
        relationList.add(new NRelation(5, R.mipmap.relation_5, getString(R.string.relationship_marriage), isContainInSeries(relations, 5)));

        LinearLayout rootView = (LinearLayout) findViewById(R.id.layoutRelationship);
        // Cleared first so a repeated call replaces the rows instead of adding to them.
        rootView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < relationList.size(); i++) {
            View view = inflater.inflate(R.layout.row_item_user_detail_with_check, null);
            final NRelation relation = relationList.get(i);
            final ImageView imgCheck = (ImageView)view.findViewById(R.id.imgCheck);
            ImageView imgIcon = (ImageView)view.findViewById(R.id.imgIcon);
            TextView txtName = (TextView)view.findViewById(R.id.txtName);

            if (relation.isChecked()) imgCheck.setVisibility(View.VISIBLE);
            else imgCheck.setVisibility(View.GONE);
            imgIcon.setOnClickListener(v -> {
                if (relation.isChecked()) {
                    imgCheck.setVisibility(View.GONE);
                    relation.setChecked(false);
                } else {
                    imgCheck.setVisibility(View.VISIBLE);
                    relation.setChecked(true);
                }
            });

            txtName.setText(relation.getName());
            imgIcon.setImageResource(relation.getResID());
            rootView.addView(view);
        }
    }

    /**
     * Builds the two photo choices, ids 1 and 3, as a single choice. Tapping an unchecked icon
     * sets selectedPhotoType and calls this method again, so the whole list is rebuilt with the
     * check mark on the new choice; tapping the checked one does nothing.
     */
    private void loadPhotoSections() {
        photoList = new ArrayList<>();
        photoList.clear();
        photoList.add(new NPhoto(1, R.mipmap.ic_search_photo, getString(R.string.search_just_photo), selectedPhotoType == 1));
        photoList.add(new NPhoto(3, R.mipmap.ic_search_photo_all, getString(R.string.search_all_photo), selectedPhotoType == 3));

        LinearLayout rootView = (LinearLayout) findViewById(R.id.layoutPhotoSection);
        rootView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < photoList.size(); i++) {
            final int index = i;
            View view = inflater.inflate(R.layout.row_item_user_detail_with_check, null);
            final NPhoto photo = photoList.get(i);
            final ImageView imgCheck = (ImageView) view.findViewById(R.id.imgCheck);
            ImageView imgIcon = (ImageView)view.findViewById(R.id.imgIcon);
            TextView txtName = (TextView)view.findViewById(R.id.txtName);

            if (photo.isChecked()) imgCheck.setVisibility(View.VISIBLE);
            else imgCheck.setVisibility(View.GONE);
            imgIcon.setOnClickListener(v -> {
                if (!photo.isChecked()) {
                    // Row 0 is the id 1 choice and row 1 is the id 3 choice, matching the order
                    // they were added.
                    if (index==0) selectedPhotoType = 1;
                    else selectedPhotoType = 3;
                    loadPhotoSections();
                }
            });

            txtName.setText(photo.getName());
            imgIcon.setImageResource(photo.getResID());
            rootView.addView(view);
        }
    }

    /**
     * Linear scan that stops at the first match; an empty array gives false.
     */
    private boolean isContainInSeries(int[] series, int value) {
        boolean isContain = false;
        for (int i=0;  i<series.length; i++) {
            if (series[i]==value) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    /**
     * Collects the chosen filters into result extras. For example, with friend and marriage
     * checked, relation_type becomes "2,5", and with none checked it is an empty string.
     */
    public void searchWithFilters(View view) {
        String relation_types = "";
        for (NRelation r: relationList) {
            if (r.isChecked()) relation_types += r.getId()+",";
        }
        // Drops the trailing comma left by the loop.
        if (relation_types.length()>0)
            relation_types = relation_types.substring(0, relation_types.length()-1);

        SearchUtility.SorterType selectedSorter;
        if (mCheckSortByNew.isChecked()) {
            selectedSorter = SearchUtility.SorterType.NEW;
        } else if (mCheckSortByDistance.isChecked()) {
            selectedSorter = SearchUtility.SorterType.DISTANCE;
        } else {
             selectedSorter = SearchUtility.SorterType.RANDOM;
        }

        Intent intent = new Intent();
        intent.putExtra("minage", seekBar.getSelectedMinValue());
        intent.putExtra("maxage", seekBar.getSelectedMaxValue());
        intent.putExtra("photo", selectedPhotoType);
        // Falls to 3 (both) when neither male nor female is checked, including when no gender
        // button is checked at all.
        intent.putExtra("gender", checkMale.isChecked()? 1 : checkFemale.isChecked()? 2 : 3);
        intent.putExtra("sorter", selectedSorter.getKey());
        intent.putExtra("maxdistance", seekBarDistance.getProgress());
        intent.putExtra("relation_type", relation_types);

        finishWithResult(intent);
    }


    /**
     * The result is set before finish so the caller receives it with RESULT_OK.
     */
    private void finishWithResult(Intent intent){
        setResult(RESULT_OK,intent);
        finish();
    }
}
