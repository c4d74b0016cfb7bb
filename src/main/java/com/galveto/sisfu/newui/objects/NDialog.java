/*
 * Shows a full-width, non-cancelable dialog built from R.layout.dialog, with a message, an
 * optional icon and one or two buttons, and turns server error JSON into such a dialog. Button
 * captions come from the DialogTypeMultiOptions constants, which are shared mutable singletons, so
 * the five-argument show rewrites their captions before reading them. The shorter show overloads
 * all forward to that one, using BaseActivity.instance as the context and null as the icon where
 * these are omitted.
 */
package com.galveto.sisfu.newui.objects;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBack;
import com.galveto.sisfu.newui.BaseActivity;
import com.galveto.sisfu.newui.NPurchaseActivity;
import com.galveto.sisfu.newui.utility.AppUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class NDialog {

    /**
     * Diolog için Yes - Cancel, Not Now - Okey gibi buton grupları
     */
    public enum DialogTypeMultiOptions {

        YesCancel(BaseActivity.instance.getString(R.string.cancel), BaseActivity.instance.getString(R.string.input_yes)),
        ConfirmCancel(BaseActivity.instance.getString(R.string.cancel), BaseActivity.instance.getString(R.string.confirm)),
        OkeyCancel(BaseActivity.instance.getString(R.string.cancel), BaseActivity.instance.getString(R.string.okey)),
        OkeyNotNow(BaseActivity.instance.getString(R.string.not_now), BaseActivity.instance.getString(R.string.okey)),
        SettingsCancel(BaseActivity.instance.getString(R.string.cancel), BaseActivity.instance.getString(R.string.setting)),
        OK("", BaseActivity.instance.getString(R.string.okey));

        private String negative, positive;

        DialogTypeMultiOptions(String negative, String positive) {
            this.negative = negative;
            this.positive = positive;
        }

        public String getNegative() {
            return negative;
        }

        public String getPositive() {
            return positive;
        }

        /**
         * Overwrites the captions on the shared constant, so every later user of that constant
         * sees the new text until something sets it again.
         */
        public void setDialogText(String negative, String positive) {
            this.negative = negative;
            this.positive = positive;
        }

    }

    /**
     * Bu sınıf belli amaçlar için icon gösteren dialogların icon id sini tutar.
     */
    public enum DialogIcon {

        BIG_BANG_BEFORE(R.mipmap.ic_bigbang_before),
        BIG_BANG_AFTER(R.mipmap.ic_bigbang_after),
        FLASH(R.mipmap.ic_flash),
        COIN(R.mipmap.ic_jeton);

        private int res;

        DialogIcon(int i) {
            this.res = i;
        }

        public int getRes() {
            return res;
        }

        public void setRes(int res) {
            this.res = res;
        }
    }

    public static void show(String aMessage, DialogTypeMultiOptions aDialogType, CallBack aCallBack) {
        show(BaseActivity.instance, aMessage, aDialogType, null, aCallBack);
    }

    public static void show(String aMessage, DialogTypeMultiOptions aDialogType, DialogIcon aDialogIcon, CallBack aCallBack) {
        show(BaseActivity.instance, aMessage, aDialogType, aDialogIcon, aCallBack);
    }

    public static void show(final Context aContext, String aMessage, final DialogTypeMultiOptions aDialogType, final CallBack aCallBack) {
        show(aContext, aMessage, aDialogType, null, aCallBack);
    }

    /**
     * Builds a new Dialog on every call and caches nothing, so two calls stack two dialogs.
     */
    public static void show(final Context aContext, String aMessage, final DialogTypeMultiOptions aDialogType, final DialogIcon aIvIcon, final CallBack aCallBack) {
        final Dialog mOnDialog = new Dialog(aContext);
        mOnDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mOnDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mOnDialog.setContentView(R.layout.dialog);
        // Not cancelable, so back press and outside touches do not close it; only the two buttons
        // do.
        mOnDialog.setCancelable(false);
        // Copies the current window attributes and changes only the width, so the dialog spans the
        // screen width while height and the other attributes stay as they were.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mOnDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        mOnDialog.getWindow().setAttributes(lp);
        TextView mTxtMessage = (TextView) mOnDialog.findViewById(R.id.txtMessage);
        Button mBtnConfirm = (Button) mOnDialog.findViewById(R.id.btnConfirm);
        Button mBtnCancel = (Button) mOnDialog.findViewById(R.id.btnCancel);
        ImageView mIvIcon = (ImageView) mOnDialog.findViewById(R.id.imgIcon);
        mTxtMessage.setText(aMessage);
        if (aIvIcon != null) {
            mIvIcon.setVisibility(View.VISIBLE);
            mIvIcon.setImageResource(aIvIcon.getRes());
        } else {
            mIvIcon.setVisibility(View.GONE);
        }
        // Before the captions are read, these constants get their default strings set again from
        // BaseActivity.instance, which undoes any earlier setDialogText on them; SettingsCancel is
        // not in this chain and keeps whatever captions it currently holds.
        if (aDialogType == DialogTypeMultiOptions.YesCancel)
            aDialogType.setDialogText(BaseActivity.instance.getString(R.string.cancel), BaseActivity.instance.getString(R.string.input_yes));
        else if (aDialogType == DialogTypeMultiOptions.ConfirmCancel)
            aDialogType.setDialogText(BaseActivity.instance.getString(R.string.cancel), BaseActivity.instance.getString(R.string.confirm));
        else if (aDialogType == DialogTypeMultiOptions.OkeyCancel)
            aDialogType.setDialogText(BaseActivity.instance.getString(R.string.cancel), BaseActivity.instance.getString(R.string.okey));
        else if (aDialogType == DialogTypeMultiOptions.OkeyNotNow)
            aDialogType.setDialogText(BaseActivity.instance.getString(R.string.not_now), BaseActivity.instance.getString(R.string.okey));
        else if (aDialogType == DialogTypeMultiOptions.OK)
            aDialogType.setDialogText("", BaseActivity.instance.getString(R.string.okey));
        // StringUtils.isEmpty is true for null or an empty string, so OK hides the cancel button,
        // which still receives the empty text two lines below.
        if (StringUtils.isEmpty(aDialogType.getNegative())) mBtnCancel.setVisibility(View.GONE);
        mBtnConfirm.setText(aDialogType.getPositive());
        mBtnCancel.setText(aDialogType.getNegative());
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before invoking the callback; with a null callback the button only
                // closes the dialog.
                mOnDialog.dismiss();
                if (aCallBack != null) aCallBack.Invoke();
            }
        });
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnDialog.dismiss();
            }
        });
        mOnDialog.show();
    }

    /**
     * Expects errorcode, errormsg and erroraction string fields, and getString throws if any is
     * missing, which jumps to the catch, logs the error and shows no dialog. The errorcode value
     * is read only so that the field is required.
     */
    public static void parsingError(JSONObject aObject) {
        try {
            aObject.getString("errorcode");
            String mErrorMsg = aObject.getString("errormsg");
            String mErrorAction = aObject.getString("erroraction");
            // Exact, case-sensitive match: erroraction "purchase" shows Not Now and Okey, where
            // Okey opens NPurchaseActivity, and any other action shows a lone Okey that only
            // closes.
            if (mErrorAction.equals("purchase"))
                NDialog.show(mErrorMsg, DialogTypeMultiOptions.OkeyNotNow, () -> BaseActivity.instance.startActivity(NPurchaseActivity.class));
            else NDialog.show(mErrorMsg, DialogTypeMultiOptions.OK, null, null);
        } catch (Exception e) {
            AppUtil.printError(e);
        }
    }

}
