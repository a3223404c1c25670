/*
 * Second step of sign-up. It shows the phone number passed in the Intent and runs a countdown
 * before the "get code" button can be pressed. It forwards the entered verification code, along
 * with all incoming extras, to Regist3Activity. Pressing "get code" restarts the countdown and
 * sends the phone number to the SMS-code service. The reply in onListCompleted raises a toast only
 * for result codes "1" and "2".
 */
package com.velvivel.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.velvivel.R;
import com.velvivel.controller.WorkAPIHelper;
import com.velvivel.model.Money8ListWorker;
import com.velvivel.model.ResultWorker;
import com.velvivel.model.entry.ResultEntity;
import com.velvivel.request.Money8ListRequest;
import com.velvivel.utils.ProgressDialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * (function) : 注册2Activity
 *
 */
public class Regist2Activity extends ParentsActivity implements View.OnClickListener {

    private ImageButton btnLeft;
    private Button btnGetCode;
    private ImageButton btnNext;
    private EditText editCode;
    private TextView txtPhone; 
    /**
     * The extras from the incoming Intent. The "next" step adds "code" to them, so Regist3Activity
     * receives the earlier step's data plus the code.
     */
    Bundle extras;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist2);
        btnLeft                      = (ImageButton) findViewById(R.id.btn_left);
        btnGetCode                   = (Button) findViewById(R.id.btn_get_code);
        btnNext                      = (ImageButton) findViewById(R.id.btn_next);
        editCode                     = (EditText) findViewById(R.id.edit_code);
        txtPhone                     = (TextView) findViewById(R.id.txt_phone);
        btnLeft.setBackgroundResource(R.drawable.btn_back_selector);
        btnLeft.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        // Disabled from the start; only the countdown's onFinish enables it.
        btnGetCode.setEnabled(false);
        
        Intent intent = getIntent();
        extras = intent.getExtras();
        txtPhone.setText(intent.getStringExtra("phone"));
        
        setTitleText(this, "注册会员");
        // The text "60s" shows until the first tick, which the countdown delivers right after
        // start and which changes the label to 59.
        btnGetCode.setText("60s");
        countdown();
    }
    
    // 转圈倒数 
    int value = 60;
    
    /**
     * Counts value down from 60 on each tick of a 61-second timer. onFinish resets value to 60, so
     * the next countdown starts again from 60. The two callbacks are the only code that re-enables
     * the button and clears its label.
     */
    public void countdown(){    
        new CountDownTimer(61000,1000){
            
            @Override
            public void onFinish() {
                // 倒数完成
                value = 60;
                btnGetCode.setEnabled(true);
                btnGetCode.setBackgroundResource(R.drawable.btn_re_pass_selector);
                btnGetCode.setText("");
            }
            
            @Override
            public void onTick(long millisUntilFinished) {
                // 转圈过程中
                value --;
                btnGetCode.setText(value + "秒后重新发送");
            }
        
        }.start();
    }
    
    
    @Override
    public void onClick(View view){
        Intent i = null;
        switch(view.getId()){
        case R.id.btn_left:
            finish();
            break;
        case R.id.btn_get_code:
            // The button is disabled again and given its inactive background before the request,
            // so it cannot be pressed again until this countdown finishes.
            countdown();
            btnGetCode.setEnabled(false);
            btnGetCode.setBackgroundResource(R.drawable.btn_re_pass_no);
            requestGetCode();
            break;
        case R.id.btn_next:
            // Any non-empty input is accepted here; the code itself is not checked on this screen.
            if (!TextUtils.isEmpty(editCode.getText())) {
                extras.putString("code", editCode.getText().toString());
                i = new Intent(this, Regist3Activity.class);
                i.putExtras(extras);
                startActivity(i);
            } else {
                Toast sepToast = Toast.makeText(this, "验证码输入错误。", Toast.LENGTH_SHORT);
                sepToast.setGravity(Gravity.CENTER, 0, 0);
                sepToast.show();
            }
            break;
        default:
            break;
            
        }
    }
    
    private void requestGetCode(){
        StringBuilder url = new StringBuilder();
        String docurl = "http://service.example/WebService/SendMessageCode";
        url.append(docurl);
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("phone", txtPhone.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The spinner and header bar are shown only when requestSendCode returns true;
        // onListCompleted and onListFailed hide them.
        if(WorkAPIHelper.requestSendCode(url.toString(), jobj, null, this)){
            ProgressDialogHelper.show(this);
            proHeader.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onListCompleted(Money8ListWorker worker, Money8ListRequest request) {
        ProgressDialogHelper.dismiss();
        proHeader.setVisibility(View.GONE);
        if(worker != null && request != null) {
            // Only a ResultWorker reply is examined. Code "1" shows the send-failure toast and "2"
            // the already-registered toast; any other code shows nothing.
            if (worker instanceof ResultWorker) {
                ResultEntity result = (ResultEntity) request.getResult();
                if (result.getResult().equals("1")) {
                    Toast sepToast = Toast.makeText(this, "发送失败。", Toast.LENGTH_SHORT);
                    sepToast.setGravity(Gravity.CENTER, 0, 0);
                    sepToast.show();
                } else if (result.getResult().equals("2")){
                    Toast sepToast = Toast.makeText(this, "已登录的电话号码。", Toast.LENGTH_SHORT);
                    sepToast.setGravity(Gravity.CENTER, 0, 0);
                    sepToast.show();
                }
            }
        }
    }

    @Override
    public void onListFailed(Money8ListWorker worker) {
        // On failure only the progress UI is cleared, and the countdown keeps running.
        ProgressDialogHelper.dismiss();
        proHeader.setVisibility(View.GONE);
    }
}
