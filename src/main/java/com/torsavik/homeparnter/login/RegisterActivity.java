/*
 * First registration step: takes a phone number and asks URL_SEND_MSG_CODE to send a verification
 * code. On success it opens RegisterNextActivity with the number as the "phone" extra. The
 * canClick flag keeps a second request from starting while one is pending, and both callbacks
 * clear it again.
 */
package com.torsavik.homeparnter.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.utils.ExitApplication;
import com.torsavik.homeparnter.utils.ServerPath;
import com.torsavik.homeparnter.utils.ServerRequest;
import com.torsavik.homeparnter.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends AppCompatActivity {
    private RequestQueue requestQueue;
    private EditText phoneView;
    /**
     * True when no code request is in flight. sendMsgCode sets it false before sending and each
     * callback sets it back to true, so taps during a request are ignored.
     */
    private boolean canClick = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_back);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        requestQueue = Volley.newRequestQueue(this);

        setTitle();
        bindView();
        bindClick();

        // Joins the ExitApplication list, on which RegisterNextActivity calls removeAllActivity
        // after a successful sign-up.
        ExitApplication.getInstance().addActivity(this);
    }


    private void setTitle() {
        ((TextView) findViewById(R.id.title_back)).setText(R.string.register);
        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegisterActivity.this.finish();
            }
        });
    }

    private void bindView() {
        phoneView = (EditText) findViewById(R.id.reg_phone_view);
    }

    private void bindClick() {
        findViewById(R.id.agreement_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegisterActivity.this, AgreementActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.reg_next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked here; any other problem with the number comes back as
                // errmsg from the request and is toasted.
                if (TextUtils.isEmpty(phoneView.getText())){
                    ToastUtils.toastShowShort(RegisterActivity.this, getString(R.string.error_no_phone));
                }else {
                    sendMsgCode();
                }
            }
        });
    }

    public void sendMsgCode(){
        if (canClick) {
            canClick = false;
            Map<String, String> map = new HashMap<>();
            // type and client are fixed at "1"; RegisterNextActivity sends the same three fields
            // when resending the code.
            map.put("type", "1");
            map.put("client", "1");
            map.put("phone", phoneView.getText().toString());
            ServerRequest.requestForMap(this, ServerPath.URL_SEND_MSG_CODE, map,
                    requestQueue,
                    new ServerRequest.RequestReturnMapSuccess() {
                        @Override
                        public void onResultSuccess(Map<String, String> resultMap) {
                            //发送成功，进入填写验证码页面
                            canClick = true;
                            // The phone is read from the field again when the response arrives.
                            // This screen stays underneath, so back from the next step returns
                            // here.
                            Intent intent = new Intent(RegisterActivity.this, RegisterNextActivity.class);
                            intent.putExtra("phone", phoneView.getText().toString());
                            startActivity(intent);
                        }
                    }, new ServerRequest.RequestReturnFail() {
                        @Override
                        public void onResultFail(String errcode, String errmsg) {
                            // Resetting the flag on failure too is what allows another attempt
                            // after an error.
                            canClick = true;
                            ToastUtils.toastShowShort(RegisterActivity.this, errmsg);
                        }
                    });
        }
    }
}
