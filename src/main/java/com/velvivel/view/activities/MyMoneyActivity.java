/*
 * Shows the user's wallet: the total and balance amounts, an invite button, an exchange button, an
 * offer-wall button and an interstitial-ad button. onCreate first shows the amounts last saved in
 * PreferenceHelper. It then calls requestPoint to ask the server for the user record by device ID.
 * When the reply reaches onListCompleted, the amounts are redrawn and saved again. baiduPoint, a
 * field inherited from ParentsActivity, holds the last known offer-wall point count, so each
 * points-change callback can report only the difference.
 */
package com.velvivel.view.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.baidu.mobads.appoffers.OffersManager;
import com.baidu.mobads.appoffers.PointsChangeListener;
import com.velvivel.R;
import com.velvivel.controller.PreferenceHelper;
import com.velvivel.controller.WorkAPIHelper;
import com.velvivel.model.Money8ListWorker;
import com.velvivel.model.UserWorker;
import com.velvivel.model.entry.UserEntity;
import com.velvivel.request.Money8ListRequest;
import com.velvivel.service.CommonMethod;
import com.velvivel.utils.ProgressDialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMoneyActivity extends ParentsActivity implements View.OnClickListener{

    private TextView txtTotalPoint;
    private TextView txtBalancePoint;
    private ImageButton btnInvite;
    private ImageButton btnExchange;
    private ImageButton btn_baidu_point;
    private ImageButton btn_right_point;
    /**
     * Loaded in onCreate and loaded again after every dismissal, so the right-hand button usually
     * has an ad ready to show.
     */
    InterstitialAd interAd;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_money);
        // false is passed as isShowTost to UpdateManager, so this automatic check runs on every
        // open of the wallet screen.
        checkUpdateVersion(this, false);
        txtTotalPoint                = (TextView) findViewById(R.id.txt_total_point);
        txtBalancePoint              = (TextView) findViewById(R.id.txt_balance_point);
        btnInvite                    = (ImageButton) findViewById(R.id.btn_invite_friend);
        btnExchange                  = (ImageButton) findViewById(R.id.btn_apply);
        btn_baidu_point              = (ImageButton) findViewById(R.id.btn_baidu_point);
        btn_right_point              = (ImageButton) findViewById(R.id.btn_right_point);
        // Sets the starting baseline for the offer-wall points. The click listener subtracts this
        // from the new total before reporting, then moves the baseline forward.
        baiduPoint                   = OffersManager.getPoints(this);
        // The banner listener only writes events to the log and does not change screen state.
        AdView adView = (AdView) findViewById(R.id.adView);
        adView.setListener(new AdViewListener() {
            @Override
            public void onAdSwitch() {
                Log.e("", "onAdSwitch");
            }
            @Override
            public void onAdShow( JSONObject info ) {
                Log.e("", "onAdShow " + info.toString());
            }
            @Override
            public void onAdReady( AdView adView ) {
                Log.e("", "onAdReady " + adView);
            }
            @Override
            public void onAdFailed( String reason ) {
                Log.e("", "onAdFailed " + reason);
            }
            @Override
            public void onAdClick( JSONObject info ) {
                Log.e("", "onAdClick " + info.toString());
            }
            @Override
            public void onVideoStart() {
                Log.e("", "onVideoStart");
            }
            @Override
            public void onVideoFinish() {
                Log.e("", "onVideoFinish");
            }
            @Override
            public void onVideoClickAd() {
                Log.e("", "onVideoFinish");
            }
            @Override
            public void onVideoClickClose() {
                Log.e("", "onVideoFinish");
            }
            @Override
            public void onVideoClickReplay() {
                Log.e("", "onVideoFinish");
            }
            @Override
            public void onVideoError() {
                Log.e("", "onVideoFinish");
            }
        });
        
        interAd = new InterstitialAd(this);
        interAd.setListener( new InterstitialAdListener() {
            @Override
            public void onAdClick( InterstitialAd arg0 ) {
                Log.i( "InterstitialAd", "onAdClick" );
            }
            @Override
            public void onAdDismissed() {
                Log.i( "InterstitialAd", "onAdDismissed" );
                // Reloads as soon as the ad closes, so the next tap on btn_right_point can show an
                // ad instead of falling through to loadAd.
                interAd.loadAd();
            }
            @Override
            public void onAdFailed(String arg0) {
                Log.i( "InterstitialAd", "onAdFailed" );
            }
            @Override
            public void onAdPresent() {
                Log.i( "InterstitialAd", "onAdPresent" );
            }
            @Override
            public void onAdReady() {
                // The right-hand button is made visible only once an interstitial has finished
                // loading.
                btn_right_point.setVisibility(View.VISIBLE);
                Log.i( "InterstitialAd", "onAdReady" );
            }
        } );
        interAd.loadAd();
        // Must run before requestPoint, because setTitleText is what assigns proHeader, and
        // requestPoint sets its visibility.
        setTitleText(this, "我的钱包");
        initLeftMenu(this);
        requestPoint();
        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears any notification posted under id 2 whenever the wallet screen is created.
        nm.cancel(2);
        btn_baidu_point.setVisibility(View.VISIBLE);
        // The offer-wall button stays on the red background until the user has clicked it once;
        // the onClick case then saves the flag and switches the background.
        if (!PreferenceHelper.getInstance().getIsClickedApp()) {
            btn_baidu_point.setBackgroundResource(R.drawable.btn_recommend_red);
        } else {
            btn_baidu_point.setBackgroundResource(R.drawable.btn_recommend);
        }
        
        btnInvite.setOnClickListener(this);
        btnExchange.setOnClickListener(this);
        btn_baidu_point.setOnClickListener(this);
        btn_right_point.setOnClickListener(this);
        // These are the cached values from the last successful reply. onListCompleted overwrites
        // them with server values.
        txtBalancePoint.setText(PreferenceHelper.getInstance().getBalancePoint() + "元");
        txtTotalPoint.setText(PreferenceHelper.getInstance().getTotalPoint() + "元");
    }
    
    /**
     * Sends the device ID as {"deviceID": ...} to the user lookup service; this activity is the
     * listener that receives the reply.
     */
    private void requestPoint(){
        StringBuilder url = new StringBuilder();
        String docurl = "http://service.example/WebService/GetUserByDeviceID";
        url.append(docurl);
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("deviceID", PreferenceHelper.getInstance().getDeviceID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The spinner and header progress bar are shown only when requestUser returns true.
        // Otherwise nothing is shown, and nothing needs dismissing.
        if(WorkAPIHelper.requestUser(url.toString(), jobj, null, this)){
            ProgressDialogHelper.show(this);
            proHeader.setVisibility(View.VISIBLE);
        }
    }
    
    public void onClick(View view){
        switch(view.getId()){
        case R.id.btn_invite_friend:
            Intent i = new Intent(this, InviteActivity.class);
            startActivity(i);
            // This activity is finished after opening the invite screen, so Back from there does
            // not return to the wallet.
            finish();
            break;
        case R.id.btn_right_point:
            // If no ad is ready yet, the tap starts a load; onAdReady will then keep the button
            // visible for a later tap.
            if ( interAd.isAdReady() ) {
                interAd.showAd( this );
            } else {
                interAd.loadAd();
            }
            break;
        case R.id.btn_apply:
            // Unlike invite, the exchange screen is opened without finishing this activity, so
            // Back returns here.
            i = new Intent(this, ExchangeActivity.class);
            startActivity(i);
            break;
        case R.id.btn_baidu_point:
            OffersManager.showOffers(this);
            // The listener reports the difference from baiduPoint with type 1, then stores the new
            // total. For example, with a baseline of 120 and a callback of 150, 30 is reported and
            // the baseline becomes 150.
            OffersManager.setPointsChangeListener(new PointsChangeListener() {
                public void onPointsChanged(int points) {
                    new CommonMethod().requestAddPointHistory(MyMoneyActivity.this,
                            points - baiduPoint, 1);
                    baiduPoint = points;
                }
            });
            // Saves that the offer wall was opened, so later onCreate calls pick the normal
            // background.
            PreferenceHelper.getInstance().setIsClickedApp();
            btn_baidu_point.setBackgroundResource(R.drawable.btn_recommend);
            break;
        }
        
    }
    
    
    @Override
    public void onListCompleted(Money8ListWorker worker, Money8ListRequest request) {
        // Progress is dismissed on every completion, before any check, so a null worker or request
        // still clears the spinner.
        ProgressDialogHelper.dismiss();
        proHeader.setVisibility(View.GONE);
        if(worker != null && request != null) {
            // Only a UserWorker reply updates the amounts; completions from other workers are
            // ignored apart from hiding progress.
            if (worker instanceof UserWorker) {
                UserEntity entity = (UserEntity) request.getResult();
                txtBalancePoint.setText(entity.getBalancePoint() + "元");
                txtTotalPoint.setText(entity.getTotalPoint() + "元");

                // The values are stored as strings; onCreate reads them back and appends "元" for
                // display.
                PreferenceHelper.getInstance().setTotalPoint(String.valueOf(entity.getTotalPoint()));
                PreferenceHelper.getInstance().setBalancePoint(String.valueOf(entity.getBalancePoint()));
                PreferenceHelper.getInstance().setEnablePoint(String.valueOf(entity.getEnablePoint()));
            }
        }
        
    }

    @Override
    public void onListFailed(Money8ListWorker worker) {
        // On failure only the progress UI is cleared, and the cached amounts set in onCreate stay
        // on screen.
        ProgressDialogHelper.dismiss();
        proHeader.setVisibility(View.GONE);
    }
}
