/*
 * Runs the identity-card verification screen. On start it asks the server for the user's
 * verification status and any stored card images, then sets the status text and which controls
 * show. The front and back pickers share one flow: open the gallery, compress the chosen photo,
 * preview it, upload it, and keep the image name the server returns. Upload results reach the UI
 * as handler messages, and the submit button is enabled only once both image names are non-empty.
 * Submitting sends both names with the user id and then either resumes the pending action or
 * returns to the main screen.
 */
package com.torsavik.homeparnter.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.main.MainActivity;
import com.torsavik.homeparnter.utils.Constants;
import com.torsavik.homeparnter.utils.ExitApplication;
import com.torsavik.homeparnter.utils.ImageUtils;
import com.torsavik.homeparnter.utils.LocalInfo;
import com.torsavik.homeparnter.utils.LoginCarrier;
import com.torsavik.homeparnter.utils.LoginInterceptor;
import com.torsavik.homeparnter.utils.ServerPath;
import com.torsavik.homeparnter.utils.ServerRequest;
import com.torsavik.homeparnter.utils.StringUtils;
import com.torsavik.homeparnter.utils.ToastUtils;
import com.torsavik.homeparnter.utils.UploadUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;
import me.panpf.sketch.SketchImageView;
import me.panpf.sketch.request.DisplayOptions;
import me.panpf.sketch.request.ShapeSize;
import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnCompressListener;

import org.json.JSONObject;

public class RealAuthActivity extends AppCompatActivity {

    /**
     * 上下文
     */
    private Context context;

    /**
     * Shows the verification state ("认证成功", "认证失败：reason" or "认证中"); requestData and a successful
     * save set it.
     */
    private TextView statusView;

    /**
     * Submit button; it starts with no click listener, and only handler message 0 attaches
     * saveReal to it.
     */
    private TextView submitView;

    /**
     * Tap target that opens the gallery for the front photo; hidden while verification is pending
     * or has succeeded.
     */
    private ImageView idcard1PhotoView;

    /**
     * Tap target for the back photo; shown and hidden together with the front one.
     */
    private ImageView idcard2PhotoView;

    /**
     * 身份证照片
     */
    private SketchImageView idcard1View;

    /**
     * 身份证照片
     */
    private SketchImageView idcard2View;

    /**
     * 身份证照片上传后返回的标识
     */
    private String idcardImage1 = "";

    /**
     * 身份证照片上传后返回的标识
     */
    private String idcardImage2 = "";

    /*图库选择图片标识请求码*/
    private int REQUEST_IMAGE_FRONT = 1;
    /**
     * Request codes are passed to the gallery and compared in onActivityResult, so they must stay
     * distinct.
     */
    private int REQUEST_IMAGE_BACK = 2;

    /**
     * Visible from the time a front photo is picked until message 3 (upload answered) or message 2
     * (failure) hides it.
     */
    private ProgressBar idcard1progressBar;

    /**
     * Back-side counterpart, hidden by message 4 or message 2.
     */
    private ProgressBar idcard2progressBar;

    /**
     * One Volley queue per activity, shared by the status lookup and the save request.
     */
    private RequestQueue requestQueue;

    /**
     * Read once in onCreate and sent with every upload and request; it is the empty string when
     * nothing was stored.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: bindView must run before bindClick and requestData, which use the
        // view fields, and requestQueue and userId must be set before requestData sends its
        // request.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.real_auth);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_back);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        context = this;
        requestQueue = Volley.newRequestQueue(this);
        SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // Comes from the preferences file named after the package, written elsewhere when the user
        // logs in.
        userId = sp.getString(LocalInfo.USER_ID, "");
        setTitle();
        bindView();
        initView();
        bindClick();
        requestData();
        // Registers this screen so that removeAllActivity, called after a successful save, also
        // closes it.
        ExitApplication.getInstance().addActivity(this);
    }

    /**
     * 设置标题
     */
    private void setTitle(){
        TextView titleView = (TextView)findViewById(R.id.title_back);
        titleView.setText(R.string.real_name_auth);
        View titleBackView = findViewById(R.id.title_layout);
        // The whole title layout works as the back button and closes only this screen.
        titleBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 绑定控件值
     */
    private void bindView(){
        statusView = (TextView)findViewById(R.id.idcard_status);
        idcard1View = (SketchImageView)findViewById(R.id.idcard_front_imageview);
        idcard2View = (SketchImageView)findViewById(R.id.idcard_back_imageview);
        idcard1PhotoView = (ImageView)findViewById(R.id.idcard_front_photo_imageview);
        idcard2PhotoView = (ImageView)findViewById(R.id.idcard_back_photo_imageview);
        submitView = (TextView)findViewById(R.id.publish);
        idcard1progressBar = (ProgressBar)findViewById(R.id.idcard_front_progressbar);
        idcard2progressBar = (ProgressBar)findViewById(R.id.idcard_back_progressbar);
    }

    /**
     * 初始化控件
     */
    private void initView(){

    }

    /**
     * 绑定监听事件
     */
    private void bindClick(){
        // Single-selection mode returns exactly one path under "select_result";
        // REQUEST_IMAGE_FRONT tells onActivityResult which side to update.
        idcard1PhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 启动图库
                MultiImageSelector.create()
                        .single()
                        .start(RealAuthActivity.this, REQUEST_IMAGE_FRONT);
            }
        });

        // Same gallery call; REQUEST_IMAGE_BACK sends the result to the back-side branch.
        idcard2PhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 启动图库
                MultiImageSelector.create()
                        .single()
                        .start(RealAuthActivity.this, REQUEST_IMAGE_BACK);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with RESULT_OK are handled, so a cancelled pick leaves the previous image
        // and name untouched.
        super.onActivityResult(requestCode, resultCode, data);
        // Front-side flow: pick, then compress on a callback, preview, upload, and finally a
        // handler message; the back branch mirrors it with its own fields and message numbers.
        if (requestCode == REQUEST_IMAGE_FRONT) {
            if (resultCode == RESULT_OK) {
                // Shown before compression starts, because compression and upload finish later in
                // callbacks.
                idcard1progressBar.setVisibility(View.VISIBLE);
                List<String> resultList = data.getStringArrayListExtra("select_result");
                try {
                    // Single mode gives a one-element list; an empty or missing list throws here
                    // and is only logged by the catch below.
                    String filepath = resultList.get(0);
                    File dirFile = new File(Constants.LOCAL_FILE_PATH);
                    // mkdir creates only the last directory level, so the parent of
                    // LOCAL_FILE_PATH must already exist.
                    if (!dirFile.exists()) {
                        dirFile.mkdir();
                    }
                    //压缩后返回的图片
                    Luban luban = Luban.compress(new File(filepath), dirFile);
                    // Compresses into dirFile with the library's third gear, capped by setMaxSize;
                    // the result arrives in onSuccess or onError.
                    luban.putGear(Luban.THIRD_GEAR);

                    // Set max size
                    luban.setMaxSize(1000);

                    // Kick off compress
                    luban.launch(new OnCompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(final File newFile) {
                            //2.显示本地大图
                            idcard1View.setImageBitmap(ImageUtils.url2Bitmap(newFile.getAbsolutePath()));
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("userId", userId);
                            String fileKey = "pic";
                            UploadUtil uploadUtil = UploadUtil.getInstance();
                            // The upload starts here, and the listener registered on the next line
                            // receives its result.
                            uploadUtil.uploadFile(newFile, fileKey, ServerPath.URL_UPLOAD_IDCARD_IMAGE, params);
                            uploadUtil.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
                                @Override
                                public void initUpload(int fileSize) {
                                }

                                @Override
                                public void onUploadProcess(int uploadSize) {

                                }

                                @Override
                                public void onUploadDone(int responseCode, String message) {
                                    //返回结果
                                    handler.sendEmptyMessage(3);
                                    try {
                                        // The code treats responseCode 1 as a completed transfer
                                        // and then expects a JSON body with a boolean "success".
                                        if (responseCode == 1) {
                                            JSONObject jsonObject = new JSONObject(message);
                                            if (jsonObject.getBoolean("success")) {
                                                //传回ID
                                                idcardImage1 = jsonObject.getString("imagename");
                                                // The compressed copy is deleted only on success;
                                                // after a failure it stays in LOCAL_FILE_PATH.
                                                newFile.delete();
                                                // This check works whichever side finishes last, for
                                                // example when the back name was already filled by
                                                // requestData; the front upload then enables submit
                                                // by itself.
                                                if (!StringUtils.isEmpty(idcardImage1) && !StringUtils.isEmpty(idcardImage2)) {
                                                    //发送
                                                    handler.sendEmptyMessage(0);
                                                }
                                            } else {
                                                // Message 2 carries the side label, and the handler
                                                // compares that label with "身份证正面" to pick which
                                                // preview to reset.
                                                Message msg = new Message();
                                                msg.obj = "身份证正面";
                                                msg.what = 2;
                                                handler.sendMessage(msg);
                                            }
                                        } else {
                                            Message msg = new Message();
                                            msg.obj = "身份证正面";
                                            msg.what = 2;
                                            handler.sendMessage(msg);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A compression failure uses the same message 2, which resets the
                            // preview and hides the progress bar.
                            Message msg = new Message();
                            msg.obj = "身份证正面";
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    });
                    // Called right after launch, without waiting for the compression callbacks.
                    luban.clearCache();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (requestCode == REQUEST_IMAGE_BACK) {
            // Back-side flow, the same as the front one except that it stores idcardImage2, sends
            // message 4 and uses the label "身份证反面".
            if (resultCode == RESULT_OK) {
                idcard2progressBar.setVisibility(View.VISIBLE);
                List<String> resultList = data.getStringArrayListExtra("select_result");
                try {
                    String filepath = resultList.get(0);
                    File dirFile = new File(Constants.LOCAL_FILE_PATH);
                    if (!dirFile.exists()) {
                        dirFile.mkdir();
                    }
                    //压缩后返回的图片
                    Luban luban = Luban.compress(new File(filepath), dirFile);
                    luban.putGear(Luban.THIRD_GEAR);

                    // Set max size
                    luban.setMaxSize(1000);

                    // Kick off compress
                    luban.launch(new OnCompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(final File newFile) {
                            //2.显示本地大图
                            idcard2View.setImageBitmap(ImageUtils.url2Bitmap(newFile.getAbsolutePath()));
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("userId", userId);
                            String fileKey = "pic";
                            UploadUtil uploadUtil = UploadUtil.getInstance();
                            uploadUtil.uploadFile(newFile, fileKey, ServerPath.URL_UPLOAD_IDCARD_IMAGE, params);
                            uploadUtil.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
                                @Override
                                public void initUpload(int fileSize) {
                                }

                                @Override
                                public void onUploadProcess(int uploadSize) {

                                }

                                @Override
                                public void onUploadDone(int responseCode, String message) {
                                    //返回结果
                                    handler.sendEmptyMessage(4);
                                    try {
                                        if (responseCode == 1) {
                                            JSONObject jsonObject = new JSONObject(message);
                                            if (jsonObject.getBoolean("success")) {
                                                //传回ID
                                                idcardImage2 = jsonObject.getString("imagename");
                                                newFile.delete();
                                                // The same both-names check as the front side;
                                                // whichever upload completes second sends message 0.
                                                if (!StringUtils.isEmpty(idcardImage1) && !StringUtils.isEmpty(idcardImage2)) {
                                                    //发送
                                                    handler.sendEmptyMessage(0);
                                                }
                                            } else {
                                                Message msg = new Message();
                                                msg.obj = "身份证反面";
                                                msg.what = 2;
                                                handler.sendMessage(msg);
                                            }
                                        } else {
                                            Message msg = new Message();
                                            msg.obj = "身份证反面";
                                            msg.what = 2;
                                            handler.sendMessage(msg);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable e) {
                            Message msg = new Message();
                            // Uses the back label, which makes handler case 2 reset the back
                            // preview.
                            msg.obj = "身份证反面";
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    });
                    luban.clearCache();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 保存实名认证
     */
    private void saveReal(){
        // The front is checked first, so when both names are missing only the front warning
        // appears.
        Map<String, String> map = new HashMap<>();
        if(TextUtils.isEmpty(idcardImage1)){
            ToastUtils.toastShowShort(context, "请拍摄身份证正面");
        }else if(TextUtils.isEmpty(idcardImage2)){
            ToastUtils.toastShowShort(context, "请拍摄身份证反面");
        }else {
            map.put("photo1", idcardImage1);
            map.put("photo2", idcardImage2);
            map.put("userId", userId);
            // Sends both server image names and the user id; any error message from the server is
            // shown as a toast.
            ServerRequest.requestForMap(context, ServerPath.URL_SAVE_AUTH, map, requestQueue, new ServerRequest.RequestReturnMapSuccess() {
                @Override
                public void onResultSuccess(Map<String, String> resultMap) {
                    // Switches the screen to the pending state, the same one requestData shows for
                    // a status other than "1" or "2".
                    submitView.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText("认证中");
                    idcard1PhotoView.setVisibility(View.GONE);
                    idcard2PhotoView.setVisibility(View.GONE);
                    ToastUtils.toastShowShort(context, "上传成功，等待认证");
                    // The invoker and the car-auth flag come from whatever screen redirected here;
                    // both are optional extras.
                    LoginCarrier invoker = getIntent().getParcelableExtra(LoginInterceptor.mINVOKER);
                    boolean needCarAuth = getIntent().getBooleanExtra(LoginInterceptor.NEED_CAR_AUTH, false);
                    // When car verification is still required, control goes on to that step with
                    // the invoker's target action, and this screen closes.
                    if(needCarAuth){
                        Bundle bun = new Bundle();
                        LoginInterceptor.interceptorCarAuth(context, invoker.mTargetAction, bun, getIntent());
                        finish();
                    }else {
                        // The invoker is resumed only when it exists and LoginInterceptor reports
                        // real-name status as passed; otherwise every registered screen is closed
                        // and the main screen opens.
                        if (invoker != null && LoginInterceptor.getRealAuth(context)) {
                            finish();
                            invoker.invoke(RealAuthActivity.this);
                        } else {
                            ExitApplication.getInstance().removeAllActivity();
                            Intent intent = new Intent(context, MainActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            }, new ServerRequest.RequestReturnFail() {
                @Override
                public void onResultFail(String errcode, String errmsg) {
                    ToastUtils.toastShowShort(context, errmsg);
                }
            });
        }
    }

    /**
     * 加载信息
     */
    private void requestData(){
        // Both bars spin until the status lookup answers; each callback below hides them.
        idcard1progressBar.setVisibility(View.VISIBLE);
        idcard2progressBar.setVisibility(View.VISIBLE);
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        ServerRequest.requestForMap(context, ServerPath.URL_FIND_IDCARD_IMAGE, map, requestQueue, new ServerRequest.RequestReturnMapSuccess() {
            @Override
            public void onResultSuccess(Map<String, String> resultMap) {
                idcard1progressBar.setVisibility(View.GONE);
                idcard2progressBar.setVisibility(View.GONE);
                statusView.setVisibility(View.VISIBLE);
                // uiStatus "1" means verified and locks the screen, "2" means rejected (reason
                // shown, pickers and submit visible), and any other value, including a missing
                // one, is treated as pending.
                if("1".equals(resultMap.get("uiStatus"))){
                    submitView.setVisibility(View.GONE);
                    idcard1PhotoView.setVisibility(View.GONE);
                    idcard2PhotoView.setVisibility(View.GONE);
                    statusView.setText("认证成功");
                }else if("2".equals(resultMap.get("uiStatus"))){
                    submitView.setVisibility(View.VISIBLE);
                    idcard1PhotoView.setVisibility(View.VISIBLE);
                    idcard2PhotoView.setVisibility(View.VISIBLE);
                    statusView.setText("认证失败："+resultMap.get("uiReason"));
                }else{
                    submitView.setVisibility(View.GONE);
                    statusView.setText("认证中");
                }
                // Existing images are shown whatever the status, with the card placeholder used
                // while loading and on error.
                String imageUrl1 = resultMap.get("uiPic1");
                if (!TextUtils.isEmpty(imageUrl1)) {
                    DisplayOptions displayOptions = new DisplayOptions();
                    displayOptions.setLoadingImage(R.mipmap.idcard_front);
                    displayOptions.setErrorImage(R.mipmap.idcard_front);
                    displayOptions.setShapeSize(ShapeSize.byViewFixedSize());
                    idcard1View.setOptions(displayOptions);
                    idcard1View.displayImage(imageUrl1);
                    // Keeps only the text after the last slash as the image name: "img/2/abc.jpg"
                    // gives "abc.jpg", and a value with no slash gives lastIndexOf -1, so the
                    // whole string is kept.
                    int loca = imageUrl1.lastIndexOf("/");
                    // Filling the name here lets a later single re-upload of the other side pass
                    // the both-names check.
                    idcardImage1 = imageUrl1.substring(loca + 1);
                }
                String imageUrl2 = resultMap.get("uiPic2");
                if (!TextUtils.isEmpty(imageUrl2)) {
                    DisplayOptions displayOptions = new DisplayOptions();
                    displayOptions.setLoadingImage(R.mipmap.idcard_back);
                    displayOptions.setErrorImage(R.mipmap.idcard_back);
                    displayOptions.setShapeSize(ShapeSize.byViewFixedSize());
                    idcard2View.setOptions(displayOptions);
                    idcard2View.displayImage(imageUrl2);
                    int loca = imageUrl2.lastIndexOf("/");
                    idcardImage2 = imageUrl2.substring(loca + 1);
                }
            }
        }, new ServerRequest.RequestReturnFail() {
            @Override
            public void onResultFail(String errcode, String errmsg) {
                idcard1progressBar.setVisibility(View.GONE);
                idcard2progressBar.setVisibility(View.GONE);
                // Only errcode "0003" opens the upload controls and hides the status; any other
                // failure just stops the progress bars.
                if("0003".equals(errcode)) {
                    submitView.setVisibility(View.VISIBLE);
                    idcard1PhotoView.setVisibility(View.VISIBLE);
                    idcard2PhotoView.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Built on the thread that creates the activity, so posting to it moves every view change out
     * of the compression and upload callbacks onto that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    // Message 0 means both names are set: it gives the button the theme color and
                    // makes a tap call saveReal.
                    submitView.setBackgroundColor(getResources().getColor(R.color.THEME_COLOR));
                    submitView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            saveReal();
                        }
                    });
                    break;
                case 1:
                    // Message 1 greys the button and removes its listener, which turns submit off
                    // again.
                    submitView.setBackgroundColor(getResources().getColor(R.color.COLOR_cccccc));
                    submitView.setOnClickListener(null);
                    break;
                case 2:
                    // The label in msg.obj is joined into the toast text, and any label other than
                    // the front one resets the back side.
                    ToastUtils.toastShowShort(context, msg.obj+"上传失败，请重新上传");
                    if("身份证正面".equals(msg.obj.toString())){
                        idcard1View.setImageResource(R.mipmap.idcard_front);
                        idcard1progressBar.setVisibility(View.GONE);
                    }else{
                        idcard2View.setImageResource(R.mipmap.idcard_back);
                        idcard2progressBar.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    // Messages 3 and 4 only hide a progress bar; a result that fails after them is
                    // handled by message 2.
                    idcard1progressBar.setVisibility(View.GONE);
                    break;
                case 4:
                    idcard2progressBar.setVisibility(View.GONE);
                    break;
            }
        }
    };
}
