/*
 * Caches the app's settings in static fields loaded once from one private shared-preferences file,
 * and writes changes back through a FIFO queue that a low-priority background thread drains.
 * getInstance fills the fields on first call; persisting setters compare the new value with the
 * cached one, queue an add request, then update memory, while other setters only change memory and
 * are lost when the process ends. addSharedpreference, setSharedpreference and
 * removeSharedpreference each queue a request and start a worker if none is alive. The worker
 * applies requests in order until the queue is empty, then clears its own reference under the
 * queue's lock.
 */
package com.velvivel.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.velvivel.Money8Application;
import com.velvivel.constants.ServiceAPIConstants;
import com.velvivel.utils.DebugLogger;

import java.util.ArrayList;

/**
 * Keeps the application settings in memory and persists changes to shared
 * preferences on a background thread.
 */
public final class PreferenceHelper implements ServiceAPIConstants {
    private static final String TAG = "PreferenceHelper";
    /** Single instance of this helper */
    private static PreferenceHelper instance = null;

    /**
     * User-type codes 1 and 2; setUserType stores whatever int it receives without checking it
     * against them.
     */
    public static int USER_TYPE_DOCTOR = 1;
    public static int USER_TYPE_PATIENT = 2;

    /**
     * Loaded with a default of true when the key is absent, unlike the other booleans here, which
     * default to false.
     */
    private static boolean isAutoLogin;
    private static String loginId;

    /**
     * deviceID and myDeviceId are both loaded from "settings.device.id", and both of their setters
     * write that key, but each setter updates only its own field, so the two can differ in memory
     * until the next load.
     */
    private static String deviceID;
    private static int userType;
    private static boolean isRegist;// 已註冊
    private static String sendCode;
    private static String age;
    private static int sex;
    /**
     * The "0" initial values are replaced at load: an absent key yields "" because string reads
     * default to "", so a fresh install reports "" rather than "0" for all three point fields.
     */
    private static String totalPoint = "0";
    private static String balancePoint = "0";
    private static String enablePoint = "0";
    private static String currentPrice;
    private static String currentLinkUrl;
    private static String currentTitle;
    private static String currentImageName;
    private static String currentShareImage;
    private static String currentShareMsg;
    private static int currentAdvertID;
    private static int currentPKID;
    /**
     * Loaded with a default of -1 when "day.count" is absent.
     */
    private static int dayCount;
    private static int currentType;
    /**
     * isClickedApp, and also jid, nickname, currFriendJID, currChatType, roomJid, registCode,
     * wxType, mBirthDay and isShowUpdate, live only in memory and return to their initial values
     * at each process start.
     */
    private static boolean isClickedApp;
    private static boolean isWatchAd;
    private static boolean isFrist;
    private static boolean isUpdCity;
    private static String jid;
    private static String username;
    private static String nickname;
    private static String currFriendJID;
    /**
     * Default chat type until setChatType changes it; never persisted.
     */
    private static String currChatType = "groupchat";
    private static String roomJid = null;
    private static boolean isLogedIn;
    private static boolean isDeletedId;
    /**
     * Starts as "," and only grows: each setRegistCode call appends a comma and the code.
     */
    private static String registCode = ",";
    private static String wxType = "";
    private static String mBirthDay;
    private static boolean isMediaEjected;
    private static boolean isShortcutInstalled;
    private static boolean isDetailGuideConfirmed;
    private static boolean isAllow3gNetwork;
    private static String updateVersion;
    private static String appUpdateLink;
    private static String myDeviceId;
    private static boolean isShowUpdate = true;

    private static String userIcon;

    /**
     * Instance field rather than static, but because only one instance is created it behaves like
     * the others; it is not persisted.
     */
    private boolean isChecked;

    /**
     * FIFO queue of pending write requests and also the lock object shared by enqueue, dequeue and
     * startAsyncTask; it is created by the first enqueue.
     */
    private ArrayList<PreferencesRequest> requests;

    /**
     * The current or last worker. The worker clears it when it finds the queue empty, so the next
     * request starts a new one.
     */
    private AsyncPreferences asyncTask;

    /**
     * Default Constructor
     */
    private PreferenceHelper() {
        // do nothing
    }

    /**
     * Returns the single instance of PreferenceHelper, loading the stored
     * settings on first use.
     * 
     * @return instance of PreferenceHelper
     */
    public static PreferenceHelper getInstance() {
        // Loads every persisted setting into static fields once. After this, getters read only
        // memory, and setters update memory and queue the disk write.
        if (instance == null) {
            SharedPreferences settings = Money8Application.getInstance().getSharedPreferences("sds.myhealth.settings", Context.MODE_PRIVATE);
            instance = new PreferenceHelper();
            /** Check the current auto login status */
            isAutoLogin = settings.getBoolean("settings.login.autologin", true);
            // The helper supplies the defaults used throughout this load: false for booleans, -1
            // for ints and "" for strings when a key is absent.
            loginId = (String) getSharedpreference("settings.login.loginid", 'S');
            deviceID = (String) getSharedpreference("settings.device.id", 'S');
            isRegist = (Boolean) getSharedpreference("settings.regist", 'B');
            isAllow3gNetwork = (Boolean) getSharedpreference("settings.allow.3gNetwork", 'B');
            updateVersion = (String) getSharedpreference("settings.version.update", 'S');

            // An absent key gives -1, which matches neither USER_TYPE_DOCTOR nor
            // USER_TYPE_PATIENT.
            userType = (Integer) getSharedpreference("settings.login.usertype", 'I');
            userIcon = (String) getSharedpreference("settings.login.usericon", 'S');
            isMediaEjected = (Boolean) getSharedpreference("settings.media.ejected", 'B');
            isShortcutInstalled = (Boolean) getSharedpreference("settings.shortcut.installed", 'B');
            isDetailGuideConfirmed = (Boolean) getSharedpreference("settings.detail.guide.confirmed", 'B');

            isLogedIn = (Boolean) getSharedpreference("settings.login.islogedin", 'B');
            DebugLogger.d(TAG, "isLogedIn : " + isLogedIn);
            isDeletedId = (Boolean) getSharedpreference("settings.login.isdeletedid", 'B');
            username = (String) getSharedpreference("settings.login.username", 'S');

            // Reads the same key as deviceID above, so both start with the same value.
            myDeviceId = (String) getSharedpreference("settings.device.id", 'S');
            sendCode = (String) getSharedpreference("settings.regist.code", 'S');

            currentType = (Integer) getSharedpreference("settings.advert.type", 'I');
            currentPrice = (String) getSharedpreference("settings.advert.price", 'S');
            currentLinkUrl = (String) getSharedpreference("settings.advert.linkurl", 'S');
            currentAdvertID = (Integer) getSharedpreference("settings.advert.id", 'I');
            currentPKID = (Integer) getSharedpreference("settings.advert.pkid", 'I');
            currentTitle = (String) getSharedpreference("settings.advert.title", 'S');
            currentImageName = (String) getSharedpreference("settings.advert.image", 'S');
            currentShareImage = (String) getSharedpreference("settings.advert.shareimage", 'S');
            currentShareMsg = (String) getSharedpreference("settings.advert.sharemsg", 'S');

            isWatchAd = (Boolean) getSharedpreference("settings.Advert.isWatchAdvert", 'B');
            isFrist = (Boolean) getSharedpreference("settings.isFrist", 'B');
            isUpdCity = (Boolean) getSharedpreference("settings.City.isUpdatedCity2", 'B');

            age = (String) getSharedpreference("settings.user.age", 'S');
            sex = (Integer) getSharedpreference("settings.user.sex", 'I');

            totalPoint = (String) getSharedpreference("settings.user.totalpoint", 'S');
            // The key is spelled "blancepoint"; setBalancePoint writes the same spelling, so the
            // two must be changed together.
            balancePoint = (String) getSharedpreference("settings.user.blancepoint", 'S');
            enablePoint = (String) getSharedpreference("settings.user.enablepoint", 'S');

            // This key lacks the "settings." prefix that the other keys share; setDayCount writes
            // the same name.
            dayCount = (Integer) getSharedpreference("day.count", 'I');

            appUpdateLink = (String) getSharedpreference("settings.app.update.link", 'S');
            DebugLogger.i("---------------------------------------",appUpdateLink);
        }
        return instance;
    }

    /**
     * Return true if application is set to auto-logged in
     * 
     * @return true if application is set to auto-logged in
     */
    public boolean isAutoLogin() {
        return isAutoLogin;
    }

    /**
     * Change the status of whether application shall auto-logged in
     */
    public void setAutoLogin(boolean isAuto) {
        // Persisting setters follow one pattern: if the value differs, queue the disk write with
        // the new value, then update the cached field. Equal values cause no write.
        if (isAutoLogin != isAuto) {
            addSharedpreference("settings.login.autologin", isAuto, 'B', "sds.myhealth.settings");
            isAutoLogin = isAuto;
        }
    }

    /**
     * Set the current login Id.
     * 
     * @param id
     */
    public void setLoginId(String id) {
        // String setters also write whenever the cached value is empty. For example, with loginId
        // "" a call with "" still queues a write. With loginId "abc" a call with null queues null,
        // which the 'S' branch of add passes to putString as null.
        if (TextUtils.isEmpty(loginId) || !loginId.equals(id)) {
            addSharedpreference("settings.login.loginid", id, 'S', "sds.myhealth.settings");
            loginId = id;
        }
    }

    public void setSendCode(String code) {
        if (TextUtils.isEmpty(sendCode) || !sendCode.equals(code)) {
            addSharedpreference("settings.regist.code", code, 'S', "sds.myhealth.settings");
            sendCode = code;
        }
    }

    public void setAge(String a) {
        if (TextUtils.isEmpty(age) || !age.equals(a)) {
            addSharedpreference("settings.user.age", a, 'S', "sds.myhealth.settings");
            age = a;
        }
    }

    public void setSex(int s) {
        // Primitive setters compare with != only, so an unchanged value never reaches the queue.
        if (sex != s) {
            addSharedpreference("settings.user.sex", s, 'I', "sds.myhealth.settings");
            sex = s;
        }
    }

    public void setTotalPoint(String tPoint) {
        if (TextUtils.isEmpty(totalPoint) || !totalPoint.equals(tPoint)) {
            addSharedpreference("settings.user.totalpoint", tPoint, 'S', "sds.myhealth.settings");
            totalPoint = tPoint;
        }
    }

    public void setBalancePoint(String bPoint) {
        if (TextUtils.isEmpty(balancePoint) || !balancePoint.equals(bPoint)) {
            addSharedpreference("settings.user.blancepoint", bPoint, 'S', "sds.myhealth.settings");
            balancePoint = bPoint;
        }
    }

    public void setEnablePoint(String ePoint) {
        if (TextUtils.isEmpty(enablePoint) || !enablePoint.equals(ePoint)) {
            addSharedpreference("settings.user.enablepoint", ePoint, 'S', "sds.myhealth.settings");
            enablePoint = ePoint;
        }
    }

    public void setCurrentType(int cType) {
        if (currentType != cType) {
            addSharedpreference("settings.advert.type", cType, 'I', "sds.myhealth.settings");
            currentType = cType;
        }
    }

    public void setCurrentPrice(String cPrice) {
        if (TextUtils.isEmpty(currentPrice) || !currentPrice.equals(cPrice)) {
            addSharedpreference("settings.advert.price", cPrice, 'S', "sds.myhealth.settings");
            currentPrice = cPrice;
        }
    }

    public void setCurrentLinkUrl(String lUrl) {
        if (TextUtils.isEmpty(currentLinkUrl) || !currentLinkUrl.equals(lUrl)) {
            addSharedpreference("settings.advert.linkurl", lUrl, 'S', "sds.myhealth.settings");
            currentLinkUrl = lUrl;
        }
    }

    public void setCurrentAdvertID(int id) {
        if (currentAdvertID != id) {
            addSharedpreference("settings.advert.id", id, 'I', "sds.myhealth.settings");
            currentAdvertID = id;
        }
    }

    public void setCurrentPKID(int id) {
        if (currentPKID != id) {
            addSharedpreference("settings.advert.pkid", id, 'I', "sds.myhealth.settings");
            currentPKID = id;
        }
    }

    public void setCurrentTitle(String title) {
        if (TextUtils.isEmpty(currentTitle) || !currentTitle.equals(title)) {
            addSharedpreference("settings.advert.title", title, 'S', "sds.myhealth.settings");
            currentTitle = title;
        }
    }

    public void setCurrentImageName(String imgName) {
        if (TextUtils.isEmpty(currentImageName) || !currentImageName.equals(imgName)) {
            addSharedpreference("settings.advert.image", imgName, 'S', "sds.myhealth.settings");
            currentImageName = imgName;
        }
    }

    public void setCurrentShareImage(String image) {
        if (TextUtils.isEmpty(currentShareImage) || !currentShareImage.equals(image)) {
            addSharedpreference("settings.advert.shareimage", image, 'S', "sds.myhealth.settings");
            currentShareImage = image;
        }
    }

    public void setCurrentShareMsg(String msg) {
        if (TextUtils.isEmpty(currentShareMsg) || !currentShareMsg.equals(msg)) {
            addSharedpreference("settings.advert.sharemsg", msg, 'S', "sds.myhealth.settings");
            currentShareMsg = msg;
        }
    }

    public void setDeviceID(String dId) {
        // Writes "settings.device.id", the same key as setMyDeviceId, but leaves myDeviceId
        // unchanged in memory.
        if (TextUtils.isEmpty(deviceID) || !deviceID.equals(dId)) {
            addSharedpreference("settings.device.id", dId, 'S', "sds.myhealth.settings");
            deviceID = dId;
        }
    }

    public void setIsRegist(boolean isRe) {
        if (isRegist != isRe) {
            addSharedpreference("settings.regist", isRe, 'B', "sds.myhealth.settings");
            isRegist = isRe;
        }
    }

    public void setIsWatchAdvert(boolean isWatch) {
        if (isWatchAd != isWatch) {
            addSharedpreference("settings.Advert.isWatchAdvert", isWatch, 'B', "sds.myhealth.settings");
            isWatchAd = isWatch;
        }
    }

    public void setIsFrist(boolean isFri) {
        if (isFrist != isFri) {
            addSharedpreference("settings.isFrist", isFri, 'B', "sds.myhealth.settings");
            isFrist = isFri;
        }
    }

    public void setIsUpdatedCity(boolean isUCity) {
        if (isUpdCity != isUCity) {
            addSharedpreference("settings.City.isUpdatedCity2", isUCity, 'B', "sds.myhealth.settings");
            isUpdCity = isUCity;
        }
    }

    public void setDayCount(int dCount) {
        // Always writes, with no equality check, and stores one more than the argument. For
        // example, setDayCount(3) persists 4 and sets dayCount to 4. On first run getDayCount() is
        // -1, so setDayCount(getDayCount()) gives 0.
        addSharedpreference("day.count", dCount + 1, 'I', "sds.myhealth.settings");
        dayCount = ++dCount;
    }

    public void setRegistCode(String code) {
        // Memory only. Starting from ",", setRegistCode("A") gives ",,A", and a later
        // setRegistCode("B") gives ",,A,B".
        registCode += ("," + code);
    }

    public void setIsClickedApp() {
        // Only ever set to true; the flag returns to false only when the process restarts.
        isClickedApp = true;
    }

    public void setWXType(String type) {
        wxType = type;
    }

    public void setIsShowUpdate(boolean isShow) {
        isShowUpdate = isShow;
    }

    public String getLoginId() {
        return loginId;
    }

    public boolean isLogedIn() {
        return isLogedIn;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String icon) {
        if (TextUtils.isEmpty(userIcon) || !userIcon.equals(icon)) {
            addSharedpreference("settings.login.usericon", icon, 'S', "sds.myhealth.settings");
            userIcon = icon;
        }
    }

    public void setLogedIn(boolean bLogedIn) {
        if (isLogedIn != bLogedIn) {
            addSharedpreference("settings.login.islogedin", bLogedIn, 'B', "sds.myhealth.settings");
            isLogedIn = bLogedIn;
        }

    }

    public void setJID(String in_jid) {
        // Not persisted, unlike username, which setName writes to "settings.login.username".
        jid = in_jid;
    }

    public String getJID() {
        return jid;
    }

    public void setName(String name) {

        // Same empty-or-different rule as the other string setters, written under
        // "settings.login.username".
        if (TextUtils.isEmpty(username) || !username.equals(name)) {
            addSharedpreference("settings.login.username", name, 'S', "sds.myhealth.settings");
            username = name;
        }
    }

    public String getName() {
        return username;
    }

    public void setNickname(String name) {
        nickname = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setFriendJID(String jid) {
        currFriendJID = jid;
    }

    public String getFriendJID() {
        return currFriendJID;
    }

    public void setChatType(String ctype) {
        currChatType = ctype;
    }

    public String getChatType() {
        return currChatType;
    }

    public void setRoomJID(String jid) {
        roomJid = jid;
    }

    public String getRoomJID() {
        return roomJid;
    }

    public void setDeletedId(boolean bDeletedId) {
        if (isDeletedId != bDeletedId) {
            addSharedpreference("settings.login.isdeletedid", bDeletedId, 'B', "sds.myhealth.settings");
            isDeletedId = bDeletedId;
        }
    }

    public boolean isDeletedId() {
        return isDeletedId;
    }

    public void setUserType(int type) {
        if (userType != type) {
            addSharedpreference("settings.login.usertype", type, 'I', "sds.myhealth.settings");
            userType = type;
        }
    }

    public int getUserType() {
        return userType;
    }

    public void setIsChecked(boolean isChk) {
        isChecked = isChk;
    }

    public boolean getIsChecked() {
        return isChecked;
    }

    public String getSendCode() {
        return sendCode;
    }

    public String getAge() {
        return age;
    }

    public int getSex() {
        return sex;
    }

    public String getTotalPoint() {
        return totalPoint;
    }

    public String getBalancePoint() {
        return balancePoint;
    }

    public String getEnablePoint() {
        return enablePoint;
    }

    public int getCurrentType() {
        return currentType;
    }

    public String getCurrentPrice() {
        return currentPrice;
    }

    public String getCurrentLinkUrl() {
        return currentLinkUrl;
    }

    public int getCurrentAdvertID() {
        return currentAdvertID;
    }

    public int getCurrentPKID() {
        return currentPKID;
    }

    public String getCurrentTitle() {
        return currentTitle;
    }

    public String getCurrentImageName() {
        return currentImageName;
    }

    public String getCurrentShareImage() {
        return currentShareImage;
    }

    public String getCurrentShareMsg() {
        return currentShareMsg;
    }

    public boolean isWatchAdvert() {
        return isWatchAd;
    }

    public boolean isFrist() {
        return isFrist;
    }

    public boolean isUpdatedCity() {
        return isUpdCity;
    }

    public int getDayCount() {
        return dayCount;
    }

    public String getRegistCode() {
        return registCode;
    }

    public boolean getIsClickedApp() {
        return isClickedApp;
    }

    public String getWXType() {
        return wxType;
    }

    public boolean isShowUpdate() {
        return isShowUpdate;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public boolean isRegist() {
        return isRegist;
    }

    public void setBirthDay(String mBirthDay) {
        // Memory only; the birthday is never written to preferences.
        PreferenceHelper.mBirthDay = mBirthDay;
    }

    public String getBirthDay() {
        return mBirthDay;
    }

    public boolean isMediaEjected() {
        return isMediaEjected;
    }

    public void setMediaEjected(boolean ejected) {
        if (isMediaEjected != ejected) {
            addSharedpreference("settings.media.ejected", ejected, 'B', "sds.myhealth.settings");
            isMediaEjected = ejected;
        }
    }

    public boolean isShortcutInstalled() {
        return isShortcutInstalled;
    }

    public void setShortcutInstalled(boolean installed) {
        if (isShortcutInstalled != installed) {
            addSharedpreference("settings.shortcut.installed", installed, 'B', "sds.myhealth.settings");
            isShortcutInstalled = installed;
        }
    }
    
    public boolean isDetailGuideConfirmed() {
        return isDetailGuideConfirmed;
    }

    public void setDetailGuideConfirmed(boolean confirmed) {
        if (isDetailGuideConfirmed != confirmed) {
            addSharedpreference("settings.detail.guide.confirmed", confirmed, 'B', "sds.myhealth.settings");
            isDetailGuideConfirmed = confirmed;
        }
    }
    
    public boolean isAllow3gNetwork() {
        return isAllow3gNetwork;
    }

    public void setAllow3gNetwork(boolean allows3gNetwork) {
        if (isAllow3gNetwork != allows3gNetwork) {
            addSharedpreference("settings.allow.3gNetwork", allows3gNetwork, 'B', "sds.myhealth.settings");
            isAllow3gNetwork = allows3gNetwork;
        }
    }

    public String getUpdateVersion() {
        return updateVersion;
    }

    public String getUpdateLink() {
        return appUpdateLink;
    }

    public void setUpdateVersion(String version) {
        if (TextUtils.isEmpty(updateVersion) || !updateVersion.equals(version)) {
            addSharedpreference("settings.version.update", version, 'S', "sds.myhealth.settings");
            updateVersion = version;
        }
    }

    public void setMyDeviceId(String deviceId) {
        // Shares its key with setDeviceID; whichever of the two runs last decides what the next
        // load puts into both fields.
        if (TextUtils.isEmpty(myDeviceId) || !myDeviceId.equals(deviceId)) {
            addSharedpreference("settings.device.id", deviceId, 'S', "sds.myhealth.settings");
            myDeviceId = deviceId;
        }
    }

    public String getMyDeviceId() {
        return myDeviceId;
    }

    public void setAppUpdateLink(String updateLink) {
        // Null is ignored. Any non-null link is written even when it matches the cached one,
        // because no equality check is made.
        if (updateLink != null) {
            addSharedpreference("settings.app.update.link", updateLink, 'S', "sds.myhealth.settings");
            appUpdateLink = updateLink;
        }
    }



    /**
     * Sets the shared preference value in asynchronous manner.
     * 
     * @param property
     *            key to store the value in shared preferences
     * @param value
     *            value of the property
     * @param datatype
     *            char indicating the type of value (e.g. B, S, I)
     * @param prefName
     *            name of shared preference file to use
     */
    public void addSharedpreference(String property, Object value, char datatype, String prefName) {
        // An add request carries the file name, key, value and type code; the worker passes them
        // to add unchanged.
        PreferencesRequest request = new PreferencesRequest();
        request.property = property;
        request.value = value;
        request.datatype = datatype;
        request.prefName = prefName;
        request.mode = PreferencesRequest.MODE_ADD;
        // Queuing before starting matters: enqueue creates the list that startAsyncTask locks on,
        // and a freshly started worker must find this request or it would stop at once.
        enqueue(request);
        startAsyncTask();
    }

    /**
     * Sets the shared preference value in a asynchronous manner.
     * 
     * @param prefInterface
     *            interface that will be executed asynchronously
     */
    public void setSharedpreference(PreferencesInterface prefInterface) {
        PreferencesRequest request = new PreferencesRequest();
        // The callback runs on the worker thread, after every request queued before it, so it sees
        // those writes already committed.
        request.prefInterface = prefInterface;
        request.mode = PreferencesRequest.MODE_INTERFACE;
        enqueue(request);
        startAsyncTask();
    }

    /**
     * Removes the specified key form shared preferences in asynchronous manner.
     * 
     * @param property
     *            key to remove from shared preferences
     * @param prefName
     *            name of shared preference file to use
     */
    public void removeSharedpreference(String property, String prefName) {
        PreferencesRequest request = new PreferencesRequest();
        request.property = property;
        request.prefName = prefName;
        request.mode = PreferencesRequest.MODE_REMOVE;
        enqueue(request);
        startAsyncTask();
    }

    /**
     * Starts a worker only when none exists or the last one has finished. A running worker will
     * pick up the request that was just queued, because it keeps dequeuing until the queue is
     * empty. The check holds the queue's lock, as the worker does when it finds the queue empty
     * and clears asyncTask.
     */
    private void startAsyncTask() {
        try {
            synchronized (requests) {
                if (asyncTask == null || !asyncTask.isAlive()) {
                    asyncTask = new AsyncPreferences();
                    asyncTask.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean add(String prefName, String property, Object value, char datatype) {
        boolean ret;

        try {
            SharedPreferences settings = Money8Application.getInstance().getSharedPreferences(prefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            // The type code chooses the editor call. For example, ('I', 5) calls putInt, ('B',
            // "TRUE") calls putBoolean true, and an unknown code such as 'X' with 7 stores the
            // string "7".
            switch (datatype) {
            case 'I':
                editor.putInt(property, (Integer) value);
                break;
            case 'B':
                // Parsing the value's text accepts either a Boolean or a String such as "true"
                // (case-insensitive). A null value throws, which is caught, and the method returns
                // false.
                editor.putBoolean(property, Boolean.parseBoolean(value.toString()));
                break;
            case 'L':
                // The value must be a Long; an Integer fails the cast, which is caught, and the
                // method returns false.
                editor.putLong(property, (Long) value);
                break;
            case 'S':
                // Null is kept as null here, unlike the default branch.
                editor.putString(property, value == null ? null : String.valueOf(value));
                break;
            default:
                // String.valueOf turns a null value into the text "null".
                editor.putString(property, String.valueOf(value));
            }

            // commit writes synchronously and reports success; this is acceptable because add runs
            // on the worker thread. The worker ignores the result, so a failed write is only
            // visible in the printed stack trace.
            ret = editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }

    private static boolean remove(String prefName, String property) {
        boolean ret;

        try {
            SharedPreferences settings = Money8Application.getInstance().getSharedPreferences(prefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            editor.remove(property);

            // Same synchronous commit as add; a failure prints and returns false, and the worker
            // ignores the result.
            ret = editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }

    private static Object getSharedpreference(String property, char datatype) {
        Object o;

        try {
            // Always reads "sds.myhealth.settings", so this loader serves only that file, even
            // though add and remove accept any file name.
            SharedPreferences settings = Money8Application.getInstance().getSharedPreferences("sds.myhealth.settings", Context.MODE_PRIVATE);
            switch (datatype) {
            case 'B':
                o = settings.getBoolean(property, false);
                break;
            case 'I':
                o = settings.getInt(property, -1);
                break;
            case 'S':
                o = settings.getString(property, "");
                break;
            default:
                // Unknown type codes read a string with a null default.
                o = settings.getString(property, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure to read returns null instead of a default value.
            o = null;
        }

        return o;
    }

    public void enqueue(PreferencesRequest request) {
        // The list is created lazily outside any lock, on the first request.
        if (requests == null) {
            requests = new ArrayList<PreferencesRequest>();
        }

        synchronized (requests) {
            requests.add(request);
        }
    }

    private PreferencesRequest dequeue() {
        synchronized (requests) {
            // Clearing asyncTask under the same lock that startAsyncTask holds means a request
            // queued after this point always sees either a live worker or null, so it is never
            // left waiting.
            if (requests.size() == 0) {
                asyncTask = null;
                return null;
            }

            // Removing from index 0 keeps the order of calls, so two writes to one key finish with
            // the later value.
            return requests.remove(0);
        }
    }

    /**
     * mode decides which fields are read: add uses prefName, property, value and datatype; remove
     * uses prefName and property; interface uses only prefInterface.
     */
    private static class PreferencesRequest {

        static final int MODE_ADD = 0;
        static final int MODE_REMOVE = 1;
        static final int MODE_INTERFACE = 2;

        String prefName;

        String property;

        Object value;

        public PreferencesInterface prefInterface;

        char datatype;

        int mode;
    }

    /**
     * Callback for custom work queued with setSharedpreference. It runs on the background worker,
     * in queue order with the other requests.
     */
    public interface PreferencesInterface {

        void execute();
    }

    private class AsyncPreferences extends Thread {

        @Override
        public void run() {
            // Lowers both the Linux thread priority and the Java thread priority so that writes
            // yield to the UI and other work.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
            setPriority(MIN_PRIORITY);

            PreferencesRequest request;
            // The loop ends when dequeue finds the queue empty and returns null; at that moment
            // asyncTask is already null.
            while ((request = dequeue()) != null) {
                // execute shared preferences manipulation
                if (request.mode == PreferencesRequest.MODE_ADD) {
                    PreferenceHelper.add(request.prefName, request.property, request.value, request.datatype);
                } else if (request.mode == PreferencesRequest.MODE_REMOVE) {
                    PreferenceHelper.remove(request.prefName, request.property);
                } else if (request.prefInterface != null) {
                    request.prefInterface.execute();
                }
            }
        }
    }

}
