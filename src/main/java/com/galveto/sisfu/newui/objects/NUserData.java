/*
 * Holds the signed-in user's profile as one process-wide object built from a server JSON reply.
 * loadUserInfo walks the "user" object section by section and builds a fresh holder for each:
 * auth, info with its list options, status, finance, counts, notification settings, required
 * fields, revenue and big bang. It swaps each holder into a static field, and callers then read
 * the sections through the getters. Some setters also copy values into shared app state
 * (AppControl.Token, AppParameters.defaultCountryCode) and into Crashlytics. resetData swaps most
 * sections back to empty holders.
 */
package com.galveto.sisfu.newui.objects;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.galveto.sisfu.R;
import com.galveto.sisfu.newui.BaseActivity;
import com.galveto.sisfu.newui.NGeneralWebViewActivity;
import com.galveto.sisfu.newui.NMainActivity;
import com.galveto.sisfu.newui.fragments.NPagingInterestFragment;
import com.galveto.sisfu.newui.fragments.NPagingUsernameFragment;
import com.galveto.sisfu.newui.models.NPhoto;
import com.galveto.sisfu.newui.utility.AppControl;
import com.galveto.sisfu.newui.utility.AppParameters;
import com.galveto.sisfu.newui.utility.AppUtil;
import com.galveto.sisfu.newui.utility.SearchUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The section types below are inner (non-static) classes, so each instance is tied to an
 * NUserData; code inside this class creates them directly, and code outside would need
 * getInstance() to create one.
 */
public class NUserData {
    /**
     * Created eagerly when the class is first loaded, so getInstance() never returns null and
     * every caller shares this one object.
     */
    private static NUserData ourInstance = new NUserData();
    /**
     * The section holders are static fields, so they are shared state: whichever instance or
     * thread writes them last wins, and the getters simply return the current reference.
     */
    private static NAuth _auth;
    private static NInfo _info;
    private static NStatus _status;
    private static NFinance _finance;
    private static NCount _count;
    private static NNotification _notify;
    private static NRevenue _revenue;
    private static NOtherField _otherField;
    private static NRequired _required;
    private static NBigBang _bigBang;

    public static NUserData getInstance() {
        return ourInstance;
    }

    /**
     * Fills every section with an empty holder, so each getter returns a non-null object before
     * any server data has arrived. For example, getFinance().isSubscription() is then false.
     */
    private NUserData() {
        _auth = new NAuth();
        _info = new NInfo();
        _status = new NStatus();
        _finance = new NFinance();
        _count = new NCount();
        _notify = new NNotification();
        _revenue = new NRevenue();
        _otherField = new NOtherField();
        _required = new NRequired();
        _bigBang = new NBigBang();
    }


    //User Info

    public void loadUserInfo(JSONObject jsonResult) {
        // Does nothing unless the reply has a "user" key. Each section is fully built before it
        // replaces the old one, so a JSONException partway through leaves earlier sections updated
        // and later ones with their previous values; the error is only logged.
        try {
            if (jsonResult.has("user")) {
                // _otherField is replaced only when the reply carries "noDataMessage"; otherwise
                // the previous message object stays.
                if (jsonResult.has("noDataMessage")) {
                    NUserData.NOtherField nOtherField = new NUserData.NOtherField();
                    nOtherField.setNoDataMessage(jsonResult.getString("noDataMessage"));
                    _otherField = nOtherField;
                }
                JSONObject userObject = jsonResult.getJSONObject("user");

                //auth
                JSONObject authObject = userObject.getJSONObject("auth");
                // getString/getBoolean/getInt throw JSONException when a key is missing, so
                // "token", "complete" and "password_updateability" are all required for the auth
                // section and for everything parsed after it.
                NAuth nAuth = new NAuth();
                nAuth.setToken(authObject.getString("token"));
                nAuth.setProfileComplete(authObject.getBoolean("complete"));
                // The flag is true only for the exact string "1"; "0", "" or "true" all give
                // false. The same rule is used for the status and notification flags below.
                nAuth.setPasswordUpdateability(authObject.getString("password_updateability").equals("1"));
                // setToken has already written AppControl.Token; this writes it again from
                // getToken(), so the shared token ends up as getToken()'s value.
                AppControl.Token = nAuth.getToken();
                _auth = nAuth;

                //info
                JSONObject infoObject = userObject.getJSONObject("info");
                NInfo nInfo = new NInfo();
                nInfo.setId(infoObject.getString("id"));
                nInfo.setUserName(infoObject.getString("user_name"));
                nInfo.setPhoto(infoObject.getString("photo"));
                // Keys checked with has() are optional and leave the field null when absent; the
                // getters for email and content turn that into "".
                if (infoObject.has("location"))
                    nInfo.setLocation(infoObject.getString("location"));
                nInfo.setCountryId(infoObject.getInt("country_id"));
                nInfo.setBirthDate(infoObject.getString("birthdate"));
                // The int is narrowed to a byte, so values outside -128..127 wrap: 300 becomes 44.
                nInfo.setGender((byte) infoObject.getInt("gender"));
                nInfo.setGenderPref((byte) infoObject.getInt("gender_pref"));
                nInfo.setPhotoCount(infoObject.getInt("photo_count"));
                if (infoObject.has("email"))
                    nInfo.setEmail(infoObject.getString("email"));
                nInfo.setPhone(infoObject.getString("phone"));
                if (infoObject.has("content"))
                    nInfo.setContent(infoObject.getString("content"));
                // Copies the JSON array into a plain int[] in order; an empty array gives a
                // zero-length array, while a missing key leaves relations null.
                if (infoObject.has("relation_type")) {
                    JSONArray relationsArray = infoObject.getJSONArray("relation_type");
                    int[] temp = new int[relationsArray.length()];
                    for (int i = 0; i < relationsArray.length(); i++) {
                        temp[i] = relationsArray.getInt(i);
                    }
                    nInfo.setRelations(temp);
                }

                // Unlike the has()-checked keys, "album" must be present. Each entry becomes an
                // NPhoto with its id and url, and an empty array yields an empty list.
                JSONArray albumList = infoObject.getJSONArray("album");
                List<NPhoto> albumResult = new ArrayList<>();
                for (int i = 0; i < albumList.length(); i++) {
                    JSONObject photoObject = albumList.getJSONObject(i);
                    NPhoto nPhoto = new NPhoto();
                    nPhoto.id = photoObject.getString("id");
                    nPhoto.url = photoObject.getString("url");
                    albumResult.add(nPhoto);
                }
                nInfo.setAlbumList(albumResult);
                // _info is published here, before the list options are parsed; if parsing
                // "listOption" fails, _info keeps this new object without a list option.
                _info = nInfo;

                JSONObject listOptionObject = infoObject.getJSONObject("listOption");
                NListOption nListOption = new NUserData.NListOption();
                nListOption.setGender(listOptionObject.getInt("gender"));
                nListOption.setCountryID(listOptionObject.getString("country_id"));
                // The max age is stored as sent, but getMaxAge caps what callers read.
                nListOption.setMinAge(listOptionObject.getInt("minage"));
                nListOption.setMaxAge(listOptionObject.getInt("maxage"));
                nListOption.setPhoto(listOptionObject.getInt("photo"));
                nListOption.setDistance(listOptionObject.getInt("maxdistance"));
                // The server's sorter string is mapped to a SearchUtility.SorterType by
                // convertToSorterKey.
                nListOption.setSorter(SearchUtility.SorterType.convertToSorterKey(listOptionObject.getString("sorter")));
                JSONArray relationsOptionArray = listOptionObject.getJSONArray("relation_type");
                int[] relationInt = new int[relationsOptionArray.length()];
                for (int i = 0; i < relationsOptionArray.length(); i++) {
                    relationInt[i] = relationsOptionArray.getInt(i);
                }
                nListOption.setRelations(relationInt);
                nInfo.setListOption(nListOption);

                // Stores the same NInfo again, now carrying its list option.
                _info = nInfo;

                //status
                JSONObject statusObject = userObject.getJSONObject("status");
                NStatus nStatus = new NStatus();
                // The four status flags use the same "1" test as the auth flag.
                nStatus.setStatusVideo(statusObject.getString("mobile_video").equals("1"));
                nStatus.setStatusVoice(statusObject.getString("mobile_voice").equals("1"));
                nStatus.setStatusMessage(statusObject.getString("message").equals("1"));
                nStatus.setListed(statusObject.getString("is_listed").equals("1"));
                _status = nStatus;

                //finance
                JSONObject financeObject = userObject.getJSONObject("finance");
                NFinance nFinance = new NFinance();
                nFinance.setCredit(financeObject.getString("credit"));
                nFinance.setCurrency(financeObject.getString("currency"));
                nFinance.setSubscription(financeObject.getBoolean("subscription"));
                nFinance.setRestore(financeObject.getBoolean("restore"));
                _finance = nFinance;

                //Count
                JSONObject countObject = userObject.getJSONObject("counts");
                NCount nCount = new NCount();
                nCount.setFriend(countObject.getInt("friend"));
                nCount.setMessage(countObject.getInt("message"));
                nCount.setNotification(countObject.getInt("notification"));
                _count = nCount;

                //Notification
                JSONObject notifyObject = userObject.getJSONObject("notification");
                NNotification nNotify = new NNotification();
                nNotify.setAll(notifyObject.getString("notification_all").equals("1"));
                nNotify.setGift(notifyObject.getString("notification_gift").equals("1"));
                nNotify.setLike(notifyObject.getString("notification_like").equals("1"));
                nNotify.setQuestionLike(notifyObject.getString("notification_qlike").equals("1"));
                nNotify.setMissedCall(notifyObject.getString("notification_missedcall").equals("1"));
                nNotify.setMessage(notifyObject.getString("notification_message").equals("1"));
                nNotify.setHoroscope(notifyObject.getString("notification_horoscope").equals("1"));
                _notify = nNotify;

                // "required" is optional; when absent, the previous NRequired stays. Here the
                // flags are read as ints and compared with 1.
                if (userObject.has("required")) {
                    JSONObject requiredObject = userObject.getJSONObject("required");
                    NRequired nRequired = new NRequired();
                    nRequired.setUserName(requiredObject.getInt("user_name") == 1);
                    nRequired.setPhoto(requiredObject.getInt("photo") == 1);
                    nRequired.setGender(requiredObject.getInt("gender") == 1);
                    nRequired.setLocation(requiredObject.getInt("location") == 1);

                    _required = nRequired;
                }

                // The revenue section follows three cases. When present, it replaces the old
                // holder. When absent and _revenue is null, a holder with showRevenue false is
                // created. When absent and a holder exists, the old one is kept with its values.
                if (userObject.has("revenue")) {
                    JSONObject revenueObject = userObject.getJSONObject("revenue");
                    NRevenue nRevenue = new NRevenue();
                    nRevenue.setVideo(revenueObject.getString("video"));
                    nRevenue.setVoice(revenueObject.getString("voice"));
                    nRevenue.setGift(revenueObject.getString("gift"));
                    nRevenue.setTotal(revenueObject.getString("total"));
                    nRevenue.setShowRevenue(revenueObject.getBoolean("showRevenue"));
                    _revenue = nRevenue;
                } else if (_revenue == null) {
                    NRevenue nRevenue = new NRevenue();
                    nRevenue.setShowRevenue(false);
                    _revenue = nRevenue;
                }

                //big bang
                NBigBang nBigBang = new NBigBang();
                // "is_bigbang" must equal 1 to count as active. "bigbang_duration" is stored as
                // the remaining seconds.
                nBigBang.setBigBang(userObject.getInt("is_bigbang") == 1);
                nBigBang.setRemainingSecond(userObject.getInt("bigbang_duration"));
                _bigBang = nBigBang;

                // An absent "urlx" leaves the url as "", which skips the web view below.
                String url = "";
                if (userObject.has("urlx")) {
                    url = userObject.getString("urlx");
                }

                // Opens the web view with the url only when the current activity is the main
                // screen, so a reply parsed elsewhere never launches it.
                if (!StringUtils.isEmpty(url) && BaseActivity.instance instanceof NMainActivity) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    BaseActivity.instance.startActivity(NGeneralWebViewActivity.class, bundle);
                }

                // Runs after all sections are stored, so the toolbar redraws from the new counts
                // and finance data.
                if (BaseActivity.instance instanceof NMainActivity)
                    ((NMainActivity) BaseActivity.instance).updateToolbarViews();
            }
        } catch (JSONException e) {
            // Only JSON errors are caught; the sections parsed before the failure stay in place.
            AppUtil.printError(e);
            Log.e("SisfuLogs", "Could not parse user info");
        }
    }

    public NAuth getAuth() {
        return _auth;
    }

    public NInfo getInfo() {
        return _info;
    }

    public NStatus getStatus() {
        return _status;
    }

    public NFinance getFinance() {
        return _finance;
    }

    public NCount getCount() {
        return _count;
    }

    public NNotification getNotify() {
        return _notify;
    }

    public NRevenue getRevenue() {
        return _revenue;
    }

    public NOtherField getOtherField() {
        return _otherField;
    }

    public NRequired getRequired() {
        return _required;
    }

    public NBigBang getBigBang() {
        return _bigBang;
    }

    /**
     * Replaces eight sections with empty holders; _required and _bigBang keep their current
     * objects. setToken is not called here, so AppControl.Token is left as it was.
     */
    public void resetData() {
        _auth = new NAuth();
        _info = new NInfo();
        _status = new NStatus();
        _finance = new NFinance();
        _count = new NCount();
        _notify = new NNotification();
        _revenue = new NRevenue();
        _otherField = new NOtherField();
    }


    public class NBigBang {
        private boolean isBigBang;
        private int remainingSecond;

        public boolean isBigBang() {
            return isBigBang;
        }

        public void setBigBang(boolean bigBang) {
            isBigBang = bigBang;
        }

        public int getRemainingSecond() {
            return remainingSecond;
        }

        public void setRemainingSecond(int remainingSecond) {
            this.remainingSecond = remainingSecond;
        }
    }

    /**
     * Search filter values from the "listOption" object. The package-private setters are called
     * from loadUserInfo.
     */
    public class NListOption {
        private int gender;
        private String countryID;
        private int minAge, maxAge;
        private int photo;
        private int maxdistance;
        private SearchUtility.SorterType sorter;
        private int[] relations;

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public String getCountryID() {
            return countryID;
        }

        void setCountryID(String countryID) {
            this.countryID = countryID;
        }

        public int getMinAge() {
            return minAge;
        }

        void setMinAge(int minAge) {
            this.minAge = minAge;
        }

        public int getMaxAge() {
            // Caps the value callers see at 55 while keeping the stored value: a stored 70 reads
            // as 55, and a stored 30 reads as 30.
            return maxAge <= 55 ? maxAge : 55;
        }

        void setMaxAge(int maxAge) {
            this.maxAge = maxAge;
        }

        public int getPhoto() {
            return photo;
        }

        public void setPhoto(int photo) {
            this.photo = photo;
        }

        public int getDistance() {
            return maxdistance;
        }

        void setDistance(int maxdistance) {
            this.maxdistance = maxdistance;
        }

        public SearchUtility.SorterType getSorter() {
            return sorter;
        }

        public void setSorter(SearchUtility.SorterType sorter) {
            this.sorter = sorter;
        }

        public int[] getRelations() {
            return relations;
        }

        public void setRelations(int[] relations) {
            this.relations = relations;
        }
    }

    /**
     * Marks which profile fields the server says the user still has to fill in.
     */
    public class NRequired {
        private boolean userName;
        private boolean photo;
        private boolean gender;
        private boolean location;

        public boolean isUserName() {
            return userName;
        }

        public void setUserName(boolean userName) {
            this.userName = userName;
        }

        public boolean isPhoto() {
            return photo;
        }

        public void setPhoto(boolean photo) {
            this.photo = photo;
        }

        public boolean isGender() {
            return gender;
        }

        public void setGender(boolean gender) {
            this.gender = gender;
        }

        public boolean isLocation() {
            return location;
        }

        public void setLocation(boolean location) {
            this.location = location;
        }

        /**
         * Only the user name and gender flags count; photo or location alone never make this true.
         */
        public boolean isNeedToUpdate() {
            return isUserName() || isGender();
        }

        /**
         * Builds a fresh list of fragments in a fixed order: the username page first, then the
         * interest page. It is empty when neither flag is set, and the flags match isNeedToUpdate.
         */
        public List<Fragment> getFragmentList() {
            List<Fragment> fragmentList = new ArrayList<>();
            if (isUserName())
                fragmentList.add(new NPagingUsernameFragment());
            if (isGender())
                fragmentList.add(new NPagingInterestFragment());
            return fragmentList;
        }
    }

    public class NOtherField {
        private String noDataMessage;

        public String getNoDataMessage() {
            // A null or empty message falls back to the result_not_found string resource, read
            // through the current activity.
            return StringUtils.isEmpty(noDataMessage) ? BaseActivity.instance.getString(R.string.result_not_found) : noDataMessage;
        }

        public void setNoDataMessage(String noDataMessage) {
            this.noDataMessage = noDataMessage;
        }
    }

    public class NRevenue {
        private String gift;
        private String video;
        private String voice;
        private String total;
        private boolean isShowRevenue;

        public String getVideo() {
            return video;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        public String getVoice() {
            return voice;
        }

        public void setVoice(String voice) {
            this.voice = voice;
        }

        public String getGift() {
            return gift;
        }

        public void setGift(String gift) {
            this.gift = gift;
        }

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public boolean isShowRevenue() {
            return isShowRevenue;
        }

        public void setShowRevenue(boolean showRevenue) {
            isShowRevenue = showRevenue;
        }
    }

    public class NNotification {
        private boolean all;
        private boolean like;
        private boolean questionLike;
        private boolean missedCall;
        private boolean message;
        private boolean gift;
        private boolean horoscope;

        public boolean isAll() {
            return all;
        }

        public void setAll(boolean all) {
            this.all = all;
        }

        public boolean isLike() {
            return like;
        }

        public void setLike(boolean like) {
            this.like = like;
        }

        public boolean isQuestionLike() {
            return questionLike;
        }

        public void setQuestionLike(boolean qLike) {
            this.questionLike = qLike;
        }

        public boolean isMissedCall() {
            return missedCall;
        }

        public void setMissedCall(boolean missedCall) {
            this.missedCall = missedCall;
        }

        public boolean isMessage() {
            return message;
        }

        public void setMessage(boolean message) {
            this.message = message;
        }

        public boolean isGift() {
            return gift;
        }

        public void setGift(boolean gift) {
            this.gift = gift;
        }

        public boolean isHoroscope() {
            return horoscope;
        }

        public void setHoroscope(boolean horoscope) {
            this.horoscope = horoscope;
        }
    }

    public class NCount {
        private int friend;
        private int message;
        private int notification;

        public int getFriend() {
            return friend;
        }

        public void setFriend(int friend) {
            this.friend = friend;
        }

        public int getMessage() {
            return message;
        }

        public void setMessage(int message) {
            this.message = message;
        }

        public int getNotification() {
            return notification;
        }

        public void setNotification(int notification) {
            this.notification = notification;
        }
    }

    public class NFinance {
        private String credit;
        private String currency;
        private boolean subscription;
        private boolean restore;

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getCredit() {
            // Turns a null credit into "", so callers can use the result without a null check. The
            // other string getters in this file that use isEmpty follow the same rule.
            return StringUtils.isEmpty(credit) ? "" : credit;
        }

        public void setCredit(String credit) {
            this.credit = credit;
        }

        public boolean isSubscription() {
            return subscription;
        }

        public void setSubscription(boolean subscription) {
            this.subscription = subscription;
        }

        public boolean isRestore() {
            return restore;
        }

        public void setRestore(boolean restore) {
            this.restore = restore;
        }
    }

    public class NStatus {
        private boolean statusVideo;
        private boolean statusVoice;
        private boolean statusMessage;
        private boolean isListed;

        public boolean isStatusVideo() {
            return statusVideo;
        }

        public void setStatusVideo(boolean statusVideo) {
            this.statusVideo = statusVideo;
        }

        public boolean isStatusVoice() {
            return statusVoice;
        }

        public void setStatusVoice(boolean statusVoice) {
            this.statusVoice = statusVoice;
        }

        public boolean isStatusMessage() {
            return statusMessage;
        }

        public void setStatusMessage(boolean statusMessage) {
            this.statusMessage = statusMessage;
        }

        public boolean isListed() {
            return isListed;
        }

        public void setListed(boolean listed) {
            isListed = listed;
        }
    }

    /**
     * Profile fields. Several setters also push their value into Crashlytics or app-wide
     * parameters, so calling them has effects beyond this object.
     */
    public class NInfo {
        private String id;
        private String userName;
        private String birthDate;
        private byte gender;
        private byte genderPref;
        private String photo;
        private int photoCount;
        private String phone;
        private String email;
        private String location;
        private String content;
        private int countryId;
        private int[] relations;
        private List<NPhoto> albumList;
        private NListOption listOption;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
            // Sets the crash reporter's user identifier along with the field.
            Crashlytics.setUserIdentifier(id);
        }

        public String getUserName() {
            return StringUtils.isEmpty(userName) ? "" : userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
            Crashlytics.setUserName(userName);
        }

        public String getBirthDate() {
            return StringUtils.isEmpty(birthDate) ? "" : birthDate;
        }

        public void setBirthDate(String birthDate) {
            this.birthDate = birthDate;
        }

        public byte getGender() {
            return gender;
        }

        public void setGender(byte gender) {
            this.gender = gender;
        }

        public byte getGenderPref() {
            return genderPref;
        }

        public void setGenderPref(byte genderPref) {
            this.genderPref = genderPref;
        }

        public String getPhoto() {
            return StringUtils.isEmpty(photo) ? "" : photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public int getPhotoCount() {
            return photoCount;
        }

        public void setPhotoCount(int photoCount) {
            this.photoCount = photoCount;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
            Crashlytics.setString("phone", phone);
        }

        public String getEmail() {
            return StringUtils.isEmpty(email) ? "" : email;
        }

        public void setEmail(String email) {
            Crashlytics.setUserEmail(email);
            this.email = email;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getContent() {
            return StringUtils.isEmpty(content) ? "" : content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getCountryId() {
            return countryId;
        }

        public void setCountryId(int countryId) {
            this.countryId = countryId;
            // Also updates the app-wide default country code as a decimal string, e.g. 5 becomes
            // "5".
            AppParameters.defaultCountryCode = String.valueOf(countryId);
        }

        public List<NPhoto> getAlbumList() {
            // Returns a new empty list when no album is stored, so items added to that list are
            // not kept.
            return albumList != null ? albumList : new ArrayList<NPhoto>();
        }

        public void setAlbumList(List<NPhoto> albumList) {
            this.albumList = albumList;
        }

        public int[] getRelations() {
            return relations;
        }

        public void setRelations(int[] relations) {
            this.relations = relations;
        }

        public NListOption getListOption() {
            return listOption;
        }

        public void setListOption(NListOption listOption) {
            this.listOption = listOption;
        }
    }

    public class NAuth {
        private String token;
        private boolean isProfileComplete;
        private boolean isPasswordUpdateability;

        public boolean isProfileComplete() {
            return isProfileComplete;
        }

        public void setProfileComplete(boolean profileComplete) {
            isProfileComplete = profileComplete;
        }

        public String getToken() {
            return StringUtils.isEmpty(token) ? "" : token;
        }

        public void setToken(String token) {
            // Writes the shared AppControl.Token before the field, so the token for later requests
            // always follows the latest setToken call.
            AppControl.Token = token;
            this.token = token;
        }

        public boolean isPasswordUpdateability() {
            return isPasswordUpdateability;
        }

        public void setPasswordUpdateability(boolean passwordUpdateability) {
            isPasswordUpdateability = passwordUpdateability;
        }
    }
}
