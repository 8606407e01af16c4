/*
 * Runs the driver verification screen, where the stored user ID submits two document photos and a
 * car choice for review. onCreate binds the views and then calls requestData, which loads any
 * existing record and sets the status, previews and stored image names. Each picked photo is
 * compressed with Luban, shown at once, and uploaded with UploadUtil. The file name returned by
 * the server goes into idcardImage1 or idcardImage2. Upload results pass through the shared
 * handler, whose message 0 turns the submit button on once both names and carInfo are set.
 * saveDriverAuth then posts them and locks the screen into the pending state.
 */
package com.torsavik.homeparnter.driver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.utils.Constants;
import com.torsavik.homeparnter.utils.ExitApplication;
import com.torsavik.homeparnter.utils.ImageUtils;
import com.torsavik.homeparnter.utils.LocalInfo;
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

/**
 * 司机认证
 */
public class DriverAuthActivity extends AppCompatActivity {
    /**
     * Holds this activity so the anonymous listeners can start screens and show toasts without
     * qualifying the outer class.
     */
    private Context context;

    private TextView submitView, statusView, carInfoView;
    private LinearLayout carInfoLayout;
    private ImageView carInfoRightImageView, idcard1PhotoView, idcard2PhotoView;
    private SketchImageView idcard1View, idcard2View;
    private ProgressBar idcard1progressBar, idcard2progressBar;

    /**
     * Shared by the ServerRequest calls in requestData and saveDriverAuth.
     */
    private RequestQueue requestQueue;

    /**
     * Read once in onCreate and falls back to an empty string if nothing is stored. It is sent
     * with both uploads, with the lookup in requestData and with the final submit.
     */
    private String userId;

    /**
     * These start empty so that the submit checks fail until each value is filled, either by an
     * upload reply, by requestData or by the car screen. idcardImage1 pairs with the "js" upload
     * and the udiJscer key, and idcardImage2 pairs with "xs" and udiXscer.
     */
    private String idcardImage1 = "", idcardImage2 = "", carInfo = "";

    /**
     * The three codes must stay distinct, because onActivityResult picks its branch by comparing
     * against each one in turn.
     */
    private int REQUEST_IMAGE_FRONT = 1;
    private int REQUEST_IMAGE_BACK = 2;
    private int REQUEST_CAR = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.driver_auth);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_back);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.context = this;

        this.requestQueue = Volley.newRequestQueue(this);

        // The preferences file is named after the package, so this must match wherever USER_ID is
        // written.
        SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        userId = sp.getString(LocalInfo.USER_ID, "");
        // bindView must run before bindClick and requestData, because both use the view fields it
        // fills; if the order were swapped, those fields would still be null.
        setTitle();
        bindView();
        initView();
        bindClick();
        // Runs on every creation, so reopening the screen restores the server-side status and
        // previews.
        requestData();
        ExitApplication.getInstance().addActivity(this);
    }

    private void setTitle() {
        TextView title = (TextView) findViewById(R.id.title_back);
        title.setText(R.string.driver_auth);
        // Tapping the custom title bar closes the screen.
        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void bindView() {
        carInfoView = (TextView) findViewById(R.id.auth_car_info_view);
        carInfoLayout = (LinearLayout) findViewById(R.id.auth_car_info_layout);
        carInfoRightImageView = (ImageView) findViewById(R.id.car_info_right);

        statusView = (TextView) findViewById(R.id.idcard_status);

        idcard1View = (SketchImageView) findViewById(R.id.idcard_front_imageview);
        idcard2View = (SketchImageView) findViewById(R.id.idcard_back_imageview);
        idcard1PhotoView = (ImageView) findViewById(R.id.idcard_front_photo_imageview);
        idcard2PhotoView = (ImageView) findViewById(R.id.idcard_back_photo_imageview);

        submitView = (TextView) findViewById(R.id.publish);

        idcard1progressBar = (ProgressBar) findViewById(R.id.idcard_front_progressbar);
        idcard2progressBar = (ProgressBar) findViewById(R.id.idcard_back_progressbar);
    }

    private void initView() {
    }

    private void bindClick() {

        // Opens the car picker. Its result comes back through the REQUEST_CAR branch of
        // onActivityResult. This listener is removed whenever the screen is locked.
        carInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CarInfoActivity.class);
                startActivityForResult(intent, REQUEST_CAR);
            }
        });

        idcard1PhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single-selection picker; the chosen path comes back as the first entry of the
                // "select_result" list.
                MultiImageSelector.create().single()
                        .start(DriverAuthActivity.this, REQUEST_IMAGE_FRONT);
            }
        });

        idcard2PhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiImageSelector.create().single()
                        .start(DriverAuthActivity.this, REQUEST_IMAGE_BACK);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both image branches do the same work with different tags: show a spinner, compress,
        // preview, upload, then report through the handler. Front uses "js", message 3 and
        // idcardImage1; back uses "xs", message 4 and idcardImage2.
        if (requestCode == REQUEST_IMAGE_FRONT) {
            if (resultCode == Activity.RESULT_OK) {
                // This spinner stays visible until message 3 (upload finished) or message 2
                // (failure) hides it.
                idcard1progressBar.setVisibility(View.VISIBLE);
                List<String> path = data.getStringArrayListExtra("select_result");
                try {
                    String filepath = path.get(0);
                    // The compressed copy is written under Constants.LOCAL_FILE_PATH. mkdir
                    // creates only the last directory level.
                    File dirFile = new File(Constants.LOCAL_FILE_PATH);
                    if (!dirFile.exists()) {
                        dirFile.mkdir();
                    }
                    Luban luban = Luban.compress(new File(filepath), dirFile);
                    luban.putGear(Luban.THIRD_GEAR);
                    luban.setMaxSize(1000);

                    luban.launch(new OnCompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(final File newFile) {
                            // The preview is shown from the compressed file before the upload
                            // finishes. On failure, message 2 replaces it with the placeholder.
                            idcard1View.setImageBitmap(ImageUtils.url2Bitmap(newFile.getAbsolutePath()));
                            Map<String, String> params = new HashMap<>();
                            params.put("userId", userId);
                            // typeShort tells the server which document this is ("js" here, "xs"
                            // in the back branch); "pic" is the multipart field name.
                            params.put("typeShort", "js");
                            String fileKey = "pic";
                            UploadUtil uploadUtil = UploadUtil.getInstance();
                            uploadUtil.uploadFile(newFile, fileKey, ServerPath.URL_UPLOAD_DRIVER_IDCARD_IMAGE, params);
                            // The reply is forwarded to the handler for all view changes; only the
                            // stored image name is written here.
                            uploadUtil.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {

                                @Override
                                public void onUploadDone(int responseCode, String message) {
                                    // Sent before the reply is examined, so the spinner hides
                                    // whatever the outcome.
                                    handler.sendEmptyMessage(3);
                                    try {
                                        // A responseCode of 1 and a JSON success flag of true both
                                        // have to hold. For example, the reply
                                        // {"success":true,"imagename":"a.jpg"} sets idcardImage1
                                        // to "a.jpg", deletes the local copy and sends message 0
                                        // to recheck the submit button.
                                        if (responseCode == 1) {
                                            JSONObject jsonObject = new JSONObject(message);
                                            if (jsonObject.getBoolean("success")) {
                                                idcardImage1 = jsonObject.getString("imagename");
                                                newFile.delete();
                                                handler.sendEmptyMessage(0);
                                            } else {
                                                // The label in msg.obj is what the handler's case 2
                                                // compares to decide which preview and spinner to
                                                // reset.
                                                Message msg = new Message();
                                                msg.obj = "驾驶证";
                                                msg.what = 2;
                                                handler.sendMessage(msg);
                                            }
                                        } else {
                                            Message msg = new Message();
                                            msg.obj = "驾驶证";
                                            msg.what = 2;
                                            handler.sendMessage(msg);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onUploadProcess(int uploadSize) {
                                }

                                @Override
                                public void initUpload(int fileSize) {
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable e) {
                            Message msg = new Message();
                            msg.obj = "驾驶证";
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    });
                    luban.clearCache();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == REQUEST_IMAGE_BACK) {
            if (resultCode == Activity.RESULT_OK) {
                // Mirrors the front branch, using the back spinner, preview, "xs" tag and
                // idcardImage2.
                idcard2progressBar.setVisibility(View.VISIBLE);
                List<String> path = data.getStringArrayListExtra("select_result");
                try {
                    String filepath = path.get(0);
                    File dirFile = new File(Constants.LOCAL_FILE_PATH);
                    if (!dirFile.exists()) {
                        dirFile.mkdir();
                    }
                    Luban luban = Luban.compress(new File(filepath), dirFile);
                    luban.putGear(Luban.THIRD_GEAR);
                    luban.setMaxSize(1000);

                    luban.launch(new OnCompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(final File newFile) {
                            Log.e("压缩后", newFile.getAbsolutePath());
                            idcard2View.setImageBitmap(ImageUtils.url2Bitmap(newFile.getAbsolutePath()));
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("userId", userId);
                            params.put("typeShort", "xs");
                            String fileKey = "pic";
                            UploadUtil uploadUtil = UploadUtil.getInstance();
                            uploadUtil.uploadFile(newFile, fileKey, ServerPath.URL_UPLOAD_DRIVER_IDCARD_IMAGE, params);
                            uploadUtil.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {

                                @Override
                                public void onUploadDone(int responseCode, String message) {
                                    // Message 4 hides only the back spinner.
                                    handler.sendEmptyMessage(4);
                                    try {
                                        if (responseCode == 1) {
                                            JSONObject jsonObject = new JSONObject(message);
                                            if (jsonObject.getBoolean("success")) {
                                                idcardImage2 = jsonObject.getString("imagename");
                                                newFile.delete();
                                                handler.sendEmptyMessage(0);
                                            } else {
                                                Message msg = new Message();
                                                msg.obj = "行驶证";
                                                msg.what = 2;
                                                handler.sendMessage(msg);
                                            }
                                        } else {
                                            Message msg = new Message();
                                            msg.obj = "行驶证";
                                            msg.what = 2;
                                            handler.sendMessage(msg);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onUploadProcess(int uploadSize) {
                                }

                                @Override
                                public void initUpload(int fileSize) {
                                }

                            });

                        }

                        @Override
                        public void onError(Throwable e) {
                            Message msg = new Message();
                            msg.obj = "行驶证";
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    });
                    luban.clearCache();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else if (requestCode == REQUEST_CAR) {
            // Unlike the image branches, this one checks only that data is non-null. The "carinfo"
            // extra becomes carInfo and the label text, then message 0 rechecks the submit button.
            if (data != null) {
                carInfo = data.getStringExtra("carinfo");
                carInfoView.setText(carInfo);
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Checks run in a fixed order (back image, front image, car), and only the first missing item
     * is reported. The method is reached only through the click listener that handler message 0
     * installs.
     */
    private void saveDriverAuth() {
        if (TextUtils.isEmpty(idcardImage2)) {
            ToastUtils.toastShowShort(context, "请拍摄行驶证");
        } else if (TextUtils.isEmpty(idcardImage1)) {
            ToastUtils.toastShowShort(context, "请拍摄驾驶证");
        } else if (TextUtils.isEmpty(carInfo)) {
            ToastUtils.toastShowShort(context, "请选择车辆品牌");
        } else {
            Map<String, String> map = new HashMap<>();
            // These keys match the ones requestData reads back, so a saved record reloads into the
            // same fields.
            map.put("udiJscer", idcardImage1);
            map.put("udiXscer", idcardImage2);
            map.put("userId", userId);
            map.put("udiCar", carInfo);
            ServerRequest.requestForMap(context, ServerPath.URL_SAVE_DRIVER_AUTH, map, requestQueue, new ServerRequest.RequestReturnMapSuccess() {
                @Override
                public void onResultSuccess(Map<String, String> resultMap) {
                    // A successful submit puts the screen into the same locked pending state as
                    // the final branch of requestData.
                    submitView.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText("认证中");
                    idcard1PhotoView.setVisibility(View.GONE);
                    idcard2PhotoView.setVisibility(View.GONE);
                    carInfoLayout.setOnClickListener(null);
                    carInfoRightImageView.setVisibility(View.GONE);
                    ToastUtils.toastShowShort(context, "上传成功，等待认证");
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
     * Shows both spinners, then fetches this user's record. The reply sets the status text, which
     * controls are shown, carInfo, and the two image names.
     */
    private void requestData() {
        idcard1progressBar.setVisibility(View.VISIBLE);
        idcard2progressBar.setVisibility(View.VISIBLE);
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        ServerRequest.requestForMap(context, ServerPath.URL_FIND_DRIVER_IDCARD_IMAGE, map, requestQueue, new ServerRequest.RequestReturnMapSuccess() {
            @Override
            public void onResultSuccess(Map<String, String> resultMap) {
                idcard1progressBar.setVisibility(View.GONE);
                idcard2progressBar.setVisibility(View.GONE);
                statusView.setVisibility(View.VISIBLE);
                // "1" locks the screen as approved. "2" shows the submit and photo buttons and
                // adds udiReason to the status. Any other value, including a missing one, locks
                // the screen as pending.
                if ("1".equals(resultMap.get("udiStatus"))) {
                    submitView.setVisibility(View.GONE);
                    idcard1PhotoView.setVisibility(View.GONE);
                    idcard2PhotoView.setVisibility(View.GONE);
                    carInfoLayout.setOnClickListener(null);
                    carInfoRightImageView.setVisibility(View.GONE);
                    statusView.setText("认证成功");
                } else if ("2".equals(resultMap.get("udiStatus"))) {
                    // The rejected branch keeps the car listener, so the car can be changed before
                    // resubmitting. The submit button becomes visible here, but it gets its click
                    // listener only when a later upload or car pick sends message 0.
                    submitView.setVisibility(View.VISIBLE);
                    idcard1PhotoView.setVisibility(View.VISIBLE);
                    idcard2PhotoView.setVisibility(View.VISIBLE);
                    statusView.setText("认证失败：" + resultMap.get("udiReason"));
                } else {
                    submitView.setVisibility(View.GONE);
                    carInfoLayout.setOnClickListener(null);
                    carInfoRightImageView.setVisibility(View.GONE);
                    statusView.setText("认证中");
                }
                // This may be null when the reply has no udiCar; saveDriverAuth treats null as
                // missing via TextUtils.isEmpty.
                carInfo = resultMap.get("udiCar");
                carInfoView.setText(carInfo);
                String imageUrl1 = resultMap.get("udiJscer");
                if (!TextUtils.isEmpty(imageUrl1)) {
                    // The placeholder mipmap is used both while loading and on error, so a bad URL
                    // falls back to the empty card image.
                    DisplayOptions displayOptions = new DisplayOptions();
                    displayOptions.setLoadingImage(R.mipmap.idcard_front);
                    displayOptions.setErrorImage(R.mipmap.idcard_front);
                    displayOptions.setShapeSize(ShapeSize.byViewFixedSize());
                    idcard1View.setOptions(displayOptions);
                    idcard1View.displayImage(imageUrl1);
                    // Only the file name after the last "/" is kept, and saveDriverAuth sends that
                    // name rather than the full URL. For "x/y/a.jpg" this gives "a.jpg". With no
                    // "/", lastIndexOf returns -1 and the whole string is kept.
                    int loca = imageUrl1.lastIndexOf("/");
                    idcardImage1 = imageUrl1.substring(loca + 1);
                }
                String imageUrl2 = resultMap.get("udiXscer");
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
                // Only errcode "0003" switches to the blank form: submit and photo buttons shown,
                // status hidden. Any other failure only hides the spinners.
                if ("0003".equals(errcode)) {
                    submitView.setVisibility(View.VISIBLE);
                    idcard1PhotoView.setVisibility(View.VISIBLE);
                    idcard2PhotoView.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Built with the no-argument constructor while the activity is being created, so it processes
     * messages on the main thread. Messages: 0 enables submit if complete, 1 disables it, 2
     * reports a failed image, 3 and 4 hide the front and back spinners.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:// 资料齐全时启用提交
                    // For example, after a front upload sets idcardImage1 while idcardImage2 is
                    // still empty, nothing changes. The button turns theme-coloured and clickable
                    // only when all three values are non-empty.
                    if (!StringUtils.isEmpty(carInfo) && !StringUtils.isEmpty(idcardImage1) && !StringUtils.isEmpty(idcardImage2)) {
                        submitView.setBackgroundColor(getResources().getColor(R.color.THEME_COLOR));
                        submitView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                saveDriverAuth();
                            }
                        });
                    }
                    break;
                case 1:
                    // Reverses case 0: grey background and no click listener.
                    submitView.setBackgroundColor(getResources().getColor(R.color.COLOR_cccccc));
                    submitView.setOnClickListener(null);
                    break;
                case 2:
                    ToastUtils.toastShowShort(context, msg.obj + "上传失败，请重新上传");
                    // Only the exact front label resets the front preview; any other label resets
                    // the back preview.
                    if ("驾驶证".equals(msg.obj.toString())) {
                        idcard1View.setImageResource(R.mipmap.idcard_front);
                        idcard1progressBar.setVisibility(View.GONE);
                    } else {
                        idcard2View.setImageResource(R.mipmap.idcard_back);
                        idcard2progressBar.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    idcard1progressBar.setVisibility(View.GONE);
                    break;
                case 4:
                    idcard2progressBar.setVisibility(View.GONE);
                    break;

            }
        }
    };
}
