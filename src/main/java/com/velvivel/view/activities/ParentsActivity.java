/*
 * Base activity for the app's screens. It tracks each live screen in ActivityStack: registered on
 * resume, removed on destroy. It provides shared title, progress-bar and slide-menu setup that a
 * subclass calls after setContentView. A static flag lets every screen finish itself as it
 * resumes. Static showPopup asks whichever activity is on top of the stack to show a dialog. The
 * menu's navigation listeners open the target screen and, except for the accounts button, finish
 * the current one. Offer-wall point changes are reported as differences against the shared
 * baiduPoint baseline.
 */
package com.velvivel.view.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobads.appoffers.OffersManager;
import com.baidu.mobads.appoffers.PointsChangeListener;
import com.velvivel.ActivityStack;
import com.velvivel.R;
import com.velvivel.listener.IAlertDialogListener;
import com.velvivel.listener.IMoney8ListListener;
import com.velvivel.model.Money8ListWorker;
import com.velvivel.request.Money8ListRequest;
import com.velvivel.service.CommonMethod;
import com.velvivel.utils.DebugLogger;
import com.velvivel.utils.DiskMemoryEnvironment;
import com.velvivel.utils.ToastHelper;
import com.velvivel.view.UpdateManager;
import com.velvivel.view.component.SliderMenuLayout;

/**
 * (function) :apk所有activity的父类
 */
public abstract class ParentsActivity extends Activity implements IMoney8ListListener{

    private static final String TAG = "ParentsActivity";

    /** It's no request**/
    public static final int REQUEST_NONE = 0;
    
    /** My Health List **/
    public static final int REQUEST_MY_HEALTH = 1004;
    
    /** The flag for the thumb is null **/
    public static final Object TAG_THUMB_NULL = null;
    
    /** The flag for the thumb is exists  **/
    public static final Object TAG_THUMB_EXIST = new Object();
    
    /** The message of popup **/
    public static String message = null;
    
    /** Show delay(200ms)**/
    protected static final int POP_UP_DELAYED = 200;
    
    /** Finish Application **/
    public static boolean bFinishApplication = false;
    
    /** The flag for insert SD card error  */
    public static final int ERROR_POPUP_TYPE_PLEASE_INSERT_SDCARD = 21;
    
    /** The flag for reuires loging error **/
    public static final String REQUIRED_LOGIN_ERROR = "ER310";
    
    /** It exit MyHealth **/
    protected static final int DIALOG_EXIT_MY_HEALTH = 32;
    
    /** It useing duplicate loging **/
    protected static final int DIALOG_DUPLICATE_LOGIN = 40; 
    
    /** network not connected popup **/
    public static final int DIALOG_NETWORK_NOT_CONNECT = 35;
    
    /** The flag for the Shortcut**/
    protected static final int DIALOG_SHORTCUT_INSTALL = 602;

    /**  The flag for the SDCARD error **/
    public static final int DIALOG_SDCARD_ERROR = 48;
    
    /** Track Image Width **/
    public static final int TRACK_IMAGE_WIDTH = 70;
    
    /** Track Image height **/
    public static final int TRACK_IMAGE_HEIGHT = 70;
    
    /** It's activity class **/
    private Class activityClass;
    
    /**
     * Reassigned to this in both onCreate and onResume.
     */
    private Context context;
    
    private static IAlertDialogListener alertDialogListener = null;
    
    /**
     * Created once in onCreate and set back to null by removeRunnable during onDestroy.
     */
    private Handler expireSessionLoginHandler;
    
    private Runnable expireSessionLoginRunnable;

    protected String loginId;
    
    /**
     * <Description####> dialog key Listener
     *
     */
    public static final DialogInterface.OnKeyListener dialogKeyListener = new DialogInterface.OnKeyListener() {
        // Returning true consumes the key, so menu and search presses do nothing while a dialog
        // using this listener is open; all other keys keep their normal handling.
        public boolean onKey(DialogInterface dialog,
        int keyCode,
        KeyEvent event) {
            
            // consume the menu and search keys
            if (keyCode == KeyEvent.KEYCODE_MENU ||
                    keyCode == KeyEvent.KEYCODE_SEARCH) {
               return true;
            }
            return false;
        }
    };

    /**
     * <Description####> onCreate
     *
     * @param savedInstanceState
     *
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The null check keeps one Handler per instance even if onCreate is called again on the
        // same object.
        if (expireSessionLoginHandler == null) {
            expireSessionLoginHandler = new Handler();
        }
    }

    /**
     * <Description####> onPause
     *
     */
    @Override
    protected void onPause() {
        DebugLogger.d(TAG, "onPause");
        super.onPause();
    }

    /**
     * <Description> onResume
     *
     */
    @Override
    protected void onResume() {
        super.onResume();
        context = this;
        // Once the static flag is set, every ParentsActivity finishes itself as it comes to the
        // foreground. This unwinds the whole task one screen at a time.
        if (bFinishApplication) {
            
            finish();
            if (this instanceof MainActivity) {
                // Only MainActivity ends the process, after calling finish.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        } else {
            
            // Registered on every resume, so ActivityStack.getTopActivity tracks the screen most
            // recently brought forward, which showPopup relies on.
            ActivityStack.putActivity(this);   
        }
    }

    /**
     * <Description####> onDestroy 
     *
     */
    @Override
    protected void onDestroy() {
        // Removes this screen from the stack before the superclass destroy, so a later showPopup
        // cannot target a destroyed activity.
        ActivityStack.removeActivity(this);
        removeRunnable();
        System.gc();
        super.onDestroy();
    }

    /**
     * Default callbacks do nothing. Screens that start WorkAPIHelper requests override both to
     * hide progress and read the result.
     */
    public void onListCompleted(Money8ListWorker worker,
            Money8ListRequest request) {
        
    }
    
    public void onListFailed(Money8ListWorker worker) {
        
    }

    /* 展示内容属性 */
    private TextView txtTitle;              // 顶部标题

    /**
     * Stays null until setTitleText runs, so a subclass must call that before touching it.
     */
    public ProgressBar proHeader;

    /* 侧滑屏属性 */
    private SliderMenuLayout layMain;
    /**
     * Toggles the slide menu between page 0 and page 1.
     */
    private ImageButton btnLeft;            // 侧滑栏 展示左滑按钮
    private ImageButton btnAdList;
    private ImageButton btnPoint;
    private ImageButton btnStore;
    private ImageButton btnInvite;
    private ImageButton btnAccounts;

    private boolean footer = false;
    
    /** 侧滑屏：显示顺序按钮 **/
    private ImageButton btnSystem;          //系统设置
    private ImageButton btnAppList;         //广告列表
    /**
     * Set by initLeftMenu; the navigation listeners use it as the Intent context.
     */
    Context mContext;
    /**
     * Used as a dialog button listener. It chains to the next queued popup, which only
     * MainActivity provides.
     */
    private DialogInterface.OnClickListener nextPopupListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showNextPopup();
            }
    };

    /**
     * Last known offer-wall point total. Each points-change callback reports the new total minus
     * this value, then replaces it.
     */
    int baiduPoint;

    /**
     * <Description####> showNextPopup
     *
     */
    private void showNextPopup() {
        // On any other subclass, the next-popup request is ignored.
        if (this instanceof MainActivity) {
            ((MainActivity) (this)).showPopupOfPopupList();
        }
    }

    /**
     * check the SDcard
     */
    protected void showInsertSdcardDialog() {
        // 路径确认
        boolean sdcardAvail = DiskMemoryEnvironment.externalMemoryAvailable();

        if (!sdcardAvail) {

            // The insert-card dialog (id 21) is posted after POP_UP_DELAYED, 200 ms, instead of
            // being shown at once.
            new Handler().postDelayed(new Runnable() {
                public void run() {

                    showDialog(ERROR_POPUP_TYPE_PLEASE_INSERT_SDCARD);
                }
            }, POP_UP_DELAYED);
        }
    }

    /**
     * <Description####> onActivityResult
     *
     * @param requestCode  requestCode
     * @param resultCode resultCode
     * @param data Intent
     *
     */
    @Override
    protected void onActivityResult(int requestCode,
    int resultCode,
    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result is ignored for every request code.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case REQUEST_MY_HEALTH:
                    // For REQUEST_MY_HEALTH, the stored activityClass is brought to the front once
                    // and then cleared, so a repeated result does not launch it again.
                    if (activityClass != null) {
                        Intent i = new Intent(this, activityClass);
                        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(i);
                        activityClass = null;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * show popup
     *
     * @param popupId Dialog Id
     */
    public static void showPopup(int popupId) {
        // Same as showPopup(popupId, msg) with a null message, which also clears any earlier
        // message.
        showPopup(popupId, null);
    }

    /**
     * show popup
     *
     * @param popupId Dialog Id
     */
    public static void showPopup(int popupId, String msg) {
        // The message is held in a static field shared by all screens, so a later call replaces it
        // before the dialog reads it.
        message = msg;

        Activity activity = ActivityStack.getTopActivity();
        // If no activity is registered, only the message is stored and no dialog is shown.
        if (activity != null) {
            activity.showDialog(popupId);
        }
        DebugLogger.i(TAG, "activity : " + activity);
    }

    /**
     * <Description####> SD card Inserted case
     *
     */
    public static void onMediaMounted() {
        ParentsActivity activity = (ParentsActivity) ActivityStack.getTopActivity();
    }

    /**
     * <Description####> cancel Toast
     *
     */
    private void clearResources() {
        ToastHelper.cancel();
    }

    /**
     * <Description####> 移除处理器中未执行的 Runnable。
     *
     */
    private void removeRunnable() {
        // Removes any pending runnable before dropping the handler, so nothing posted to it runs
        // after destroy.
        if (expireSessionLoginHandler != null) {
            if (expireSessionLoginRunnable != null) {
                expireSessionLoginHandler.removeCallbacks(expireSessionLoginRunnable);
                expireSessionLoginRunnable = null;
            }
            expireSessionLoginHandler = null;
        }
    }

    /**
     *
     * (function):设置主页面标题
     */
    public void setTitleText(Activity activity, String title) {
        //      标题设置
        txtTitle = (TextView) activity.findViewById(R.id.txt_title);
        // Requires the current layout to contain txt_title and pro_header.
        txtTitle.setText(title);
        
        // 进度条
        proHeader = (ProgressBar) activity.findViewById(R.id.pro_header);
    }
    /**
     * Call after setContentView. The layout must contain every button id used here plus lay_menu,
     * lay_right and lay_main, or the setup calls fail on null views.
     */
    public void initLeftMenu(Activity activity) {
        mContext = activity;
        //        侧滑屏写在所有Activity中
        btnLeft         = (ImageButton) activity.findViewById(R.id.btn_left);
        btnAdList       = (ImageButton) activity.findViewById(R.id.btn_ad_list);
        btnPoint        = (ImageButton) activity.findViewById(R.id.btn_point);
        btnStore        = (ImageButton) activity.findViewById(R.id.btn_store);
        btnInvite       = (ImageButton) activity.findViewById(R.id.btn_invite);
        btnAccounts     = (ImageButton) activity.findViewById(R.id.btn_accounts);
        btnSystem       = (ImageButton) activity.findViewById(R.id.btn_system);
        btnAppList      = (ImageButton) activity.findViewById(R.id.btn_app_list);
        
        LinearLayout layMenu            = (LinearLayout) ParentsActivity.this.findViewById(R.id.lay_menu);
        LinearLayout layRight           = (LinearLayout) ParentsActivity.this.findViewById(R.id.lay_right);
        layMain                         = (SliderMenuLayout) ParentsActivity.this.findViewById(R.id.lay_main);
        // Both side panels start hidden, and SliderMenuLayout receives them through
        // setBrotherLayout.
        layMenu.setVisibility(View.GONE);
        layRight.setVisibility(View.GONE);
        
        layMain.setBrotherLayout(layMenu, layRight);
        
        btnLeft.setOnClickListener(new btnLeftOnClickListener());
        btnAdList.setOnClickListener(new btnAdListOnClickListener());
        btnPoint.setOnClickListener(new btnPointOnClickListener());
        btnStore.setOnClickListener(new btnStoreOnClickListener());
        btnInvite.setOnClickListener(new btnInviteOnClickListener());
        btnAccounts.setOnClickListener(new btnAccountsOnClickListener());
        btnSystem.setOnClickListener(new btnSystemOnClickListener());
        btnAppList.setOnClickListener(new btnAppListOnClickListener()); 
        // Resets the offer-wall baseline on every menu setup, so only point changes after this
        // screen opened are reported.
        baiduPoint = OffersManager.getPoints(mContext);
    }
    /**
     * Each navigation listener starts its target and finishes the current screen, so the menu
     * replaces screens instead of stacking them.
     */
    private class btnStoreOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View arg0) {
            startActivity(new Intent(mContext, MallActivity.class));
            ParentsActivity.this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // When the slide menu is open, Back first returns to page 0. On screens that never called
        // initLeftMenu, layMain is null and Back behaves normally.
        if (layMain != null && layMain.getPage() != 0) {
            layMain.setPage(0);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * (function) :检查版本更新
     */
    public void checkUpdateVersion(final Activity activity, boolean isShowTost) {
        // UpdateManager performs the check; the flag is passed through unchanged.
        new UpdateManager(activity, isShowTost).checkUpdate();
    }
    
    private class btnAdListOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View arg0) {
            startActivity(new Intent(mContext, MainActivity.class));
            ParentsActivity.this.finish();
        }
    }
    
    private class btnInviteOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View arg0) {
            startActivity(new Intent(mContext, InviteActivity.class));
            ParentsActivity.this.finish();
        }
    }
    
    private class btnLeftOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View arg0) {
            // Any page other than 0 counts as open, so the button closes it to page 0.
            if (layMain.getPage() == 0) 
                layMain.setPage(1);
            else 
                layMain.setPage(0);
        }
    }

    private class btnPointOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View arg0) {
            startActivity(new Intent(mContext, MyMoneyActivity.class));
            ParentsActivity.this.finish();
        }
    }
    
    private class btnAccountsOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View arg0) {
            // The login screen is opened without finishing this one, so Back returns here.
            startActivity(new Intent(mContext, LoginActivity.class));
        }
    }
    
    private class btnSystemOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View arg0) {
            startActivity(new Intent(mContext, SystemSettingActivity.class));
            ParentsActivity.this.finish();
        }
    }
                
    private class btnAppListOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View arg0) {
            // Works the same way as the wallet's offer-wall button. The listener reports points
            // minus baiduPoint with type 1, then moves the baseline to the new total.
            OffersManager.showOffers(mContext);
            OffersManager.setPointsChangeListener(new PointsChangeListener() {  
                public void onPointsChanged(int points) { 
                    new CommonMethod().requestAddPointHistory(mContext, points - baiduPoint, 1);
                    baiduPoint = points;
                } 
            });
        }
    }
    
}
