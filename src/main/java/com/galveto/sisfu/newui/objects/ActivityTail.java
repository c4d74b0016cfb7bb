/*
 * Keeps one shared list of activities behind a single instance, so every activity added to it can
 * later be finished together.
 */
package com.galveto.sisfu.newui.objects;

import com.galveto.sisfu.newui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityTail {

    private static ActivityTail ourInstance = new ActivityTail();
    /**
     * The list is static and keeps each entry until removeFromTail is called. closeAllinTail only
     * calls finish and removes nothing, so the finished activities stay in the list until each is
     * removed.
     */
    private static List<BaseActivity> activityTail = new ArrayList<>();

    //*********************************************************************************
    public static ActivityTail getInstance() {
        return ourInstance;
    }

    //*********************************************************************************
    private ActivityTail() {
    }

    //*********************************************************************************
    public void addToTail(BaseActivity activity){
        activityTail.add(activity);
    }

    public void removeFromTail(BaseActivity activity){
        activityTail.remove(activity);
    }

    public void closeAllinTail(){

        for (BaseActivity b: activityTail){
            b.finish();
        }
    }
}
