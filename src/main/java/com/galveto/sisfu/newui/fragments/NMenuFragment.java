/*
 * Menu screen for the current user, filled from the NUserData singleton: name, credit, revenue,
 * photo, four status switches and six notification switches. Every switch has both a touch and a
 * checked-change listener. onTouch sets isTouched, and only while it is set does a checked change
 * send the new value to the server through NotificationProcess, whose JSON reply is loaded back
 * into NUserData. updateViews clears the flag. Other rows open activities, confirm logout, or pick
 * a language that changes the locale, is saved in preferences and is then passed on to
 * AppUtil.onChangeLang.
 */
package com.galveto.sisfu.newui.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBack;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.BaseActivity;
import com.galveto.sisfu.newui.NGeneralWebViewActivity;
import com.galveto.sisfu.newui.NHelpActivity;
import com.galveto.sisfu.newui.NPackageInfo;
import com.galveto.sisfu.newui.NProfileActivity;
import com.galveto.sisfu.newui.NPurchaseActivity;
import com.galveto.sisfu.newui.NRecordsActivity;
import com.galveto.sisfu.newui.NSearchActivity;
import com.galveto.sisfu.newui.NUpdatePasswordActivity;
import com.galveto.sisfu.newui.NUpdateProfileActivity;
import com.galveto.sisfu.newui.objects.NDialog;
import com.galveto.sisfu.newui.objects.NDialogBottom;
import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.newui.services.NewServiceList;
import com.galveto.sisfu.newui.services.NotificationProcess;
import com.galveto.sisfu.newui.utility.AppUtil;
import com.galveto.sisfu.newui.utility.MyLocale;
import com.galveto.sisfu.newui.utility.MyPreference;
import com.galveto.sisfu.newui.utility.ServiceOperator;

import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang3.EnumUtils;
import org.json.JSONObject;

public class NMenuFragment extends BaseFragment implements View.OnClickListener, Switch.OnCheckedChangeListener, View.OnTouchListener {
    /**
     * Request code for the password screen, which is started from this fragment, so its result
     * returns to the fragment rather than to the activity.
     */
    private static final int PASSWORD_UPDATE_REQUEST_CODE = 0;
    private View layoutUpdatePassword, layoutProfileUpdate, layoutSisfuSub, layoutExit;
    private LinearLayout layoutHelp, layoutRecords, layoutPurchase, layoutSearch, layoutRevenue, layoutLanguage;
    private TextView txtName, txtCredit, txtDiamond, txtGem, txtGift, txtRevenue, txtSisfuBuyPackage, txtSisfuSubTitle, txtCurrentLanguage;
    private static final int PURCHASE_REQUEST_CODE = 1;
    private ImageView btnProfileUpdate, btnQuestionMark, imgSisfuPack, imgProfile;
    /**
     * The notify fields are this fragment's copy of the notification settings: read from NUserData
     * once in onCreateView, changed by the switches, and written back onto the switches by
     * updateSwitchs. isTouched becomes true once the user touches any switch after the last
     * updateViews.
     */
    private boolean notifyAll, isTouched, notifyLike, notifyQuestionLike, notifyMissedCall, notifyMessage, notifyGift, notifyHoroscope;
    private Switch swListing, swCamera, swVoice, swMesage, swNotifyAll, swNotifyLike, swNotifyQuestionLike, swNotifyMissedCall, swNotifyMessage, swNotifyHoroscope;
    private NUserData nUser;
    private NDialogBottom nDialog;
    /**
     * Label of the language shown in the language row, computed in onCreateView.
     */
    private String currLang;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        //init variables
        swListing = (Switch) view.findViewById(R.id.swListing);
        // A view's touch listener runs before the view handles the touch itself, so isTouched is
        // already true when the toggle's onCheckedChanged arrives.
        swListing.setOnCheckedChangeListener(this);
        swListing.setOnTouchListener(this);

        swCamera = (Switch) view.findViewById(R.id.swCamera);
        swCamera.setOnCheckedChangeListener(this);
        swCamera.setOnTouchListener(this);

        swVoice = (Switch) view.findViewById(R.id.swVoice);
        swVoice.setOnCheckedChangeListener(this);
        swVoice.setOnTouchListener(this);

        swMesage = (Switch) view.findViewById(R.id.swMesage);
        swMesage.setOnCheckedChangeListener(this);
        swMesage.setOnTouchListener(this);

        nUser = NUserData.getInstance();

        txtCurrentLanguage = (TextView) view.findViewById(R.id.txtCurrentLanguage);


        txtSisfuBuyPackage = (TextView) view.findViewById(R.id.txtSisfuBuyPackage);
        // Subscribers are offered coins and everyone else a subscription; the subtitle and the
        // icon below depend on the same flag.
        txtSisfuBuyPackage.setText(nUser.getFinance().isSubscription() ? getString(R.string.purchase_title_get_coint) : getString(R.string.purchase_title_subscription));

        txtSisfuSubTitle = (TextView) view.findViewById(R.id.txtSisfuSubTitle);
        txtSisfuSubTitle.setVisibility(nUser.getFinance().isSubscription() ? View.GONE : View.VISIBLE);

        layoutHelp = (LinearLayout) view.findViewById(R.id.layoutHelp);
        layoutHelp.setOnClickListener(this);

        layoutSisfuSub = view.findViewById(R.id.layoutSisfuSub);
        layoutSisfuSub.setOnClickListener(this);

        layoutRecords = (LinearLayout) view.findViewById(R.id.layoutRecords);
        layoutRecords.setOnClickListener(this);

        layoutPurchase = (LinearLayout) view.findViewById(R.id.layoutPurchase);
        layoutPurchase.setOnClickListener(this);

        layoutLanguage = (LinearLayout) view.findViewById(R.id.layoutLanguage);
        layoutLanguage.setOnClickListener(this);

        layoutSearch = (LinearLayout) view.findViewById(R.id.layoutSearch);
        layoutSearch.setOnClickListener(this);

        layoutRevenue = (LinearLayout) view.findViewById(R.id.layoutRevenue);
        // The revenue row is hidden here whatever NUserData says, though updateViews still fills
        // its texts.
        layoutRevenue.setVisibility(View.GONE);

        layoutProfileUpdate = view.findViewById(R.id.layoutProfileUpdate);
        layoutProfileUpdate.setOnClickListener(this);

        layoutUpdatePassword = view.findViewById(R.id.layoutUpdatePassword);
        layoutUpdatePassword.setOnClickListener(this);

        layoutExit = view.findViewById(R.id.layoutExit);
        layoutExit.setOnClickListener(this);

        txtName = (TextView) view.findViewById(R.id.txtName);
        txtCredit = (TextView) view.findViewById(R.id.txtCredit);
        txtDiamond = (TextView) view.findViewById(R.id.txtDiamond);
        txtGem = (TextView) view.findViewById(R.id.txtGem);
        txtGift = (TextView) view.findViewById(R.id.txtGift);
        txtRevenue = (TextView) view.findViewById(R.id.txtRevenue);

        imgSisfuPack = (ImageView) view.findViewById(R.id.imgSisfuPack);
        imgSisfuPack.setImageResource(nUser.getFinance().isSubscription() ? R.mipmap.ic_menu_sisfu_jeton : R.mipmap.ic_menu_sisfu_plus);


        imgProfile = (ImageView) view.findViewById(R.id.imgProfile);
        imgProfile.setOnClickListener(this);

        btnProfileUpdate = (ImageView) view.findViewById(R.id.btnProfileUpdate);
        btnProfileUpdate.setOnClickListener(this);

        btnQuestionMark = (ImageView) view.findViewById(R.id.btnQuestionMark);
        btnQuestionMark.setOnClickListener(this);

        swNotifyAll = (Switch) view.findViewById(R.id.swNotifyAll);
        swNotifyAll.setOnCheckedChangeListener(this);
        swNotifyAll.setOnTouchListener(this);

        swNotifyLike = (Switch) view.findViewById(R.id.swNotifyLike);
        swNotifyLike.setOnCheckedChangeListener(this);
        swNotifyLike.setOnTouchListener(this);

        swNotifyMissedCall = (Switch) view.findViewById(R.id.swNotifyMissedCall);
        swNotifyMissedCall.setOnCheckedChangeListener(this);
        swNotifyMissedCall.setOnTouchListener(this);

        swNotifyMessage = (Switch) view.findViewById(R.id.swNotifyMessage);
        swNotifyMessage.setOnCheckedChangeListener(this);
        swNotifyMessage.setOnTouchListener(this);

        swNotifyQuestionLike = (Switch) view.findViewById(R.id.swNotifyQuestionLike);
        swNotifyQuestionLike.setOnCheckedChangeListener(this);
        swNotifyQuestionLike.setOnTouchListener(this);

        swNotifyHoroscope = (Switch) view.findViewById(R.id.swNotifyHoroscope);
        swNotifyHoroscope.setOnCheckedChangeListener(this);
        swNotifyHoroscope.setOnTouchListener(this);

        // Cleared before reloadPage, so the setChecked calls it makes fire onCheckedChanged
        // without sending requests.
        isTouched = false;
        nUser = NUserData.getInstance();
        // Notification flags are copied only here; onResume and reloadPage re-apply these copies
        // to the switches instead of re-reading NUserData.
        notifyAll = nUser.getNotify().isAll();
        notifyLike = nUser.getNotify().isLike();
        notifyQuestionLike = nUser.getNotify().isQuestionLike();
        notifyGift = nUser.getNotify().isGift();
        notifyMissedCall = nUser.getNotify().isMissedCall();
        notifyMessage = nUser.getNotify().isMessage();
        notifyHoroscope = nUser.getNotify().isHoroscope();

        if (!NUserData.getInstance().getAuth().isPasswordUpdateability()) {
            layoutUpdatePassword.setVisibility(View.GONE);
        }

        reloadPage();

        // A default language code that is not one of MyLocale's constants shows English's label.
        currLang= EnumUtils.getEnum(MyLocale.class, Locale.getDefault().getLanguage(), MyLocale.en).getLanguage();
        txtCurrentLanguage.setText(currLang);

        return view;
    }


    @Override
    public void onClick(View v) {
        if (v == btnProfileUpdate) {
            startActivity(NUpdateProfileActivity.class);
        } else if (v == layoutHelp) {
            startActivity(NHelpActivity.class);
        } else if (v == layoutRecords) {
            startActivity(NRecordsActivity.class);
        } else if (v == layoutSisfuSub) {
            startActivity(NPackageInfo.class);
        } else if (v == layoutPurchase) {
            // Purchase and search are started on the activity, so their results go to
            // BaseActivity's onActivityResult with its request codes, not to this fragment.
            BaseActivity.instance.startActivityForResult(new Intent(BaseActivity.instance, NPurchaseActivity.class), BaseActivity.TURN_USER_LIST_REQUEST_CODE);
        } else if (v == layoutSearch) {
            BaseActivity.instance.startActivityForResult(new Intent(BaseActivity.instance, NSearchActivity.class),  BaseActivity.TURN_USER_LIST_SEARCH_CODE);
        } else if (v == btnQuestionMark) {
            // The web view gets the bonus page URL with the service parameters as its query
            // string, under the extra key url.
            String parameters = ServiceOperator.ParameterString(null);
            String url = NewServiceList.bonusPop + "?" + parameters;
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            BaseActivity.instance.startActivity(NGeneralWebViewActivity.class, bundle);
        } else if (v == imgProfile) {
            Intent i = new Intent(BaseActivity.instance, NProfileActivity.class);
            // Opens the profile screen with the current user's own id as the userID extra.
            i.putExtra("userID", nUser.getInfo().getId());
            startActivity(i);
        } else if (v == layoutProfileUpdate) {
            startActivity(NUpdateProfileActivity.class);
        } else if (v == layoutUpdatePassword) {
            startActivityForResult(new Intent(BaseActivity.instance, NUpdatePasswordActivity.class), PASSWORD_UPDATE_REQUEST_CODE);
        } else if (v == layoutExit) {
            // Logging out is left to the dialog's callback, not done on the click itself.
            NDialog.show(getString(R.string.app_exit), NDialog.DialogTypeMultiOptions.YesCancel, new CallBack() {
                @Override
                public void Invoke() {
                    AppUtil.logOut(BaseActivity.instance);
                }
            });
        } else if (v == layoutLanguage) {

            openLangDialog();
        }
    }

    @Override
    public void reloadPage() {
        updateViews();
    }

    /**
     * Refreshes every view from NUserData except the notification switches, whose checked states
     * come from the notify fields through updateSwitchs.
     */
    private void updateViews() {
        updateSwitchs();
        // Cleared here so the status setChecked calls below fire onCheckedChanged without
        // contacting the server; a later touch sets it again.
        isTouched = false;
        txtName.setText(nUser.getInfo().getUserName());
        txtCredit.setText(nUser.getFinance().getCredit());

        swListing.setChecked(nUser.getStatus().isListed());
        swCamera.setChecked(nUser.getStatus().isStatusVideo());
        swVoice.setChecked(nUser.getStatus().isStatusVoice());
        swMesage.setChecked(nUser.getStatus().isStatusMessage());

        // Revenue values are written only when NUserData marks revenue as shown; otherwise the
        // texts keep whatever they held.
        if (nUser.getRevenue().isShowRevenue()) {
            txtDiamond.setText(nUser.getRevenue().getVideo());
            txtGem.setText(nUser.getRevenue().getVoice());
            txtGift.setText(nUser.getRevenue().getGift());
            txtRevenue.setText(getString(R.string.menu_revenue) + ": " + nUser.getRevenue().getTotal());
        }

        // Glide.with the activity ties the photo load to the activity's lifecycle rather than this
        // fragment's.
        Glide.with(BaseActivity.instance).load(nUser.getInfo().getPhoto()).into(imgProfile);

    }

    /**
     * Sends a status switch's new state, with type as the constant's toString and action as 1 when
     * checked and 0 otherwise; for example, turning swCamera on sends
     * UserStatusType.mobile_video's string with action 1. Nothing is sent unless isTouched is set,
     * and the reply JSON is loaded into NUserData.
     */
    private void makeRequestApplyToChanged(NewServiceList.UserStatusType type, Switch sw) {
        if (isTouched) {
            HashMap<String, String> params = new HashMap<>();
            params.put("type", type.toString());
            params.put("action", sw.isChecked() ? "1" : "0");
            NotificationProcess.applyToChangingSetting(params, new CallBackWithArgument<JSONObject>() {
                @Override
                public void Invoke(JSONObject arg) {
                    NUserData.getInstance().loadUserInfo(arg);
                }
            });
        }
    }

    /**
     * Status switches keep no local copy and only send requests. Notification switches first store
     * their new state in the matching notify field, because updateSwitchs at the end rewrites
     * every notification switch from those fields.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == swListing) {
            makeRequestApplyToChanged(NewServiceList.UserStatusType.is_listed, swListing);
        } else if (buttonView == swCamera) {
            makeRequestApplyToChanged(NewServiceList.UserStatusType.mobile_video, swCamera);
        } else if (buttonView == swVoice) {
            makeRequestApplyToChanged(NewServiceList.UserStatusType.mobile_voice, swVoice);
        } else if (buttonView == swMesage) {
            makeRequestApplyToChanged(NewServiceList.UserStatusType.message, swMesage);
        } else if (buttonView == swNotifyAll) {
            notifyAll = isChecked;
            makeRequestApplyToChanged(NewServiceList.NotificationType.notification_all, swNotifyAll);
        } else if (buttonView == swNotifyLike) {
            notifyLike = isChecked;
            makeRequestApplyToChanged(NewServiceList.NotificationType.notification_like, swNotifyLike);
        } else if (buttonView == swNotifyQuestionLike) {
            notifyQuestionLike = isChecked;
            makeRequestApplyToChanged(NewServiceList.NotificationType.notification_qlike, swNotifyQuestionLike);
        } else if (buttonView == swNotifyMissedCall) {
            notifyMissedCall = isChecked;
            makeRequestApplyToChanged(NewServiceList.NotificationType.notification_missedcall, swNotifyMissedCall);
        } else if (buttonView == swNotifyMessage) {
            notifyMessage = isChecked;
            makeRequestApplyToChanged(NewServiceList.NotificationType.notification_message, swNotifyMessage);
        } else if (buttonView == swNotifyHoroscope) {
            notifyHoroscope = isChecked;
            makeRequestApplyToChanged(NewServiceList.NotificationType.notification_horoscope, swNotifyHoroscope);
        }
        // For example, turning swNotifyAll off sets notifyAll to false, and updateSwitchs then
        // disables the five other notification switches while leaving their checked states as
        // stored.
        updateSwitchs();
    }

    private void updateSwitchs() {
        // The other notification switches can be used only while notifyAll is true.
        if (notifyAll) {
            swNotifyLike.setEnabled(true);
            swNotifyQuestionLike.setEnabled(true);
            swNotifyMessage.setEnabled(true);
            swNotifyMissedCall.setEnabled(true);
            swNotifyHoroscope.setEnabled(true);
        } else {
            swNotifyLike.setEnabled(false);
            swNotifyQuestionLike.setEnabled(false);
            swNotifyMessage.setEnabled(false);
            swNotifyMissedCall.setEnabled(false);
            swNotifyHoroscope.setEnabled(false);
        }

        // setChecked fires onCheckedChanged only when the state actually changes, so re-applying a
        // field that onCheckedChanged has just updated does not call it again.
        swNotifyAll.setChecked(notifyAll);
        swNotifyLike.setChecked(notifyLike);
        swNotifyQuestionLike.setChecked(notifyQuestionLike);
        swNotifyMessage.setChecked(notifyMessage);
        swNotifyMissedCall.setChecked(notifyMissedCall);
        swNotifyHoroscope.setChecked(notifyHoroscope);
    }

    /**
     * Same request as the status overload, for notification switches: the NotificationType's
     * string as type and 1 or 0 as action, sent only after a touch.
     */
    private void makeRequestApplyToChanged(NewServiceList.NotificationType type, Switch sw) {
        if (isTouched) {
            HashMap<String, String> params = new HashMap<>();
            params.put("type", type.toString());
            params.put("action", sw.isChecked() ? "1" : "0");
            NotificationProcess.applyToChangingSetting(params, arg -> NUserData.getInstance().loadUserInfo(arg));
        }
    }

    /**
     * Fills the NDialogBottom instance with ten MyLocale labels followed by a give-up entry, then
     * shows it on BaseActivity.instance.
     */
    private void openLangDialog() {
        nDialog = NDialogBottom.getInstance();
        nDialog.addList(new String[]{MyLocale.tr.getLanguage(), MyLocale.en.getLanguage(), MyLocale.es.getLanguage(), MyLocale.fr.getLanguage(), MyLocale.ru.getLanguage(), MyLocale.it.getLanguage(), MyLocale.ar.getLanguage(), MyLocale.uk.getLanguage(), MyLocale.pt.getLanguage(), MyLocale.de.getLanguage(), getString(R.string.give_up)});

        nDialog.addOnClickItemListener((parent, view, position, id) -> {

            // Branches on the item id, which must follow the array order above: id 0 is tr,
            // through to id 9 for de. The give-up entry at index 10 matches no branch, so picking
            // it changes nothing here.
            if (id == 0) {
                updateResources(MyLocale.tr.toString());
            } else if (id == 1) {
                updateResources(MyLocale.en.toString());
            } else if (id == 2) {
                updateResources(MyLocale.es.toString());
            } else if (id == 3) {
                updateResources(MyLocale.fr.toString());
            } else if (id == 4) {
                updateResources(MyLocale.ru.toString());
            } else if (id == 5) {
                updateResources(MyLocale.it.toString());
            } else if (id == 6) {
                updateResources(MyLocale.ar.toString());
            } else if (id == 7) {
                updateResources(MyLocale.uk.toString());
            } else if (id == 8) {
                updateResources(MyLocale.pt.toString());
            } else if (id == 9) {
                updateResources(MyLocale.de.toString());
            }
        });
        nDialog.show(BaseActivity.instance);
    }


    /**
     * Nothing happens when lang equals the default locale's language code; otherwise the change
     * runs only from the confirmation dialog's callback.
     */
    private void updateResources(String lang) {
        // This local shadows the currLang field and holds a language code, not the row's label.
        final String currLang = Locale.getDefault().getLanguage();
        if (!currLang.equals(lang)) {
            NDialog.show(getString(R.string.settings_change_lang), NDialog.DialogTypeMultiOptions.YesCancel, () -> {
                // Sets both the default locale and this fragment's resources configuration, so
                // later Locale.getDefault checks and string lookups use the new language;
                // getResources needs the fragment to be still attached when the callback runs.
                Locale locale = new Locale(lang);
                Locale.setDefault(locale);
                Resources resources = getResources();
                Configuration config = resources.getConfiguration();
                config.locale = locale;
                resources.updateConfiguration(config, resources.getDisplayMetrics());
                // The code is stored under current_lang before the activity is handed to
                // AppUtil.onChangeLang.
                MyPreference.getInstance().setString(BaseActivity.instance, "current_lang", lang);
                AppUtil.onChangeLang(BaseActivity.instance);
            });
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event to the switch, so it still toggles; the flag stays set
        // until the next updateViews.
        isTouched = true;
        return false;
    }

    @Override
    public void onResume() {
        // Runs before super.onResume, which sets BaseFragment.instance, so NUserData changes made
        // while another screen was in front show on return; the notification switches still come
        // from the fields.
        updateViews();
        super.onResume();
    }
}
