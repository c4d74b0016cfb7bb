/*
 * Adds a pending state to the photo model. Each state constant carries the drawable resource shown
 * for it, one for pending photos and one for rejected photos.
 */
package com.galveto.sisfu.newui.models;

import com.galveto.sisfu.R;

/**
 * Model Of Photos Item
 */
public class NPendingPhoto extends com.galveto.sisfu.newui.models.NPhoto {


    public PendingType pendingType;


//===================================================================================== Enum
    public enum PendingType {

        PENDING(R.mipmap.ic_photo_pending), REJECT(R.mipmap.ic_photo_reject);

        int resID;

        PendingType(int resID) {
            this.resID = resID;
        }

        public int getResID() {
            return resID;
        }
    }
}
