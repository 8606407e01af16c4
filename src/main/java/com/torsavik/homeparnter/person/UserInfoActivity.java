/*
 * Shows the signed-in user's profile (avatar, name, sex, age and two verification flags) from
 * values cached in SharedPreferences, and lets the user change them. onCreate loads the cached
 * strings into fields, then bindView fills the views and bindClick wires each row to a picker
 * dialog. Name, sex and age edits all go through editInfo, which posts only the changed value and,
 * on success, updates both the view and the cache. A new avatar takes a longer path: image picker,
 * Luban compression, ClipPhotoActivity, then upload, whose outcome is passed to the Handler so the
 * view and cache are updated there.
 */
package com.torsavik.homeparnter.person;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.driver.DriverAuthActivity;
import com.torsavik.homeparnter.setting.RealAuthActivity;
import com.torsavik.homeparnter.utils.Constants;
import com.torsavik.homeparnter.utils.ExitApplication;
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
import me.panpf.sketch.shaper.CircleImageShaper;
import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnCompressListener;

import org.json.JSONObject;

/**
 * 个人基本信息
 */
public class UserInfoActivity extends AppCompatActivity {

    /**
     * Created once in onCreate and shared by every editInfo call.
     */
    private RequestQueue requestQueue;
    private Context context;
    /**
     * Preferences file named after the package. It is both the source of the displayed profile and
     * the cache that each successful edit writes back to.
     */
    private SharedPreferences localInfo;

    private SketchImageView photoImageView;
    private TextView sexTextView, usernameTextView, ageTextView, nameAuthView, driverAuthView;

    /**
     * Raw string codes read from preferences. An absent key yields an empty string, which the
     * display code treats as unset.
     */
    private String userSex, userId, userImage, userName, userAge, userIsReal, userIsCar;

    /**
     * Request codes that let onActivityResult tell the picker's result from the cropper's. They
     * only need to differ from each other.
     */
    private int REQUEST_IMAGE = 0x6f;
    private int REQUEST_IMAGE_CLIP = 0x70;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_back);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        requestQueue = Volley.newRequestQueue(this);
        context = this;
        localInfo = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // All values are read before bindView runs, because bindView and the click handlers mostly
        // read these fields rather than the preferences.
        userId = localInfo.getString(LocalInfo.USER_ID, "");
        userSex = localInfo.getString(LocalInfo.USER_SEX, "");
        userImage = localInfo.getString(LocalInfo.USER_IMAGE, "");
        userName = localInfo.getString(LocalInfo.USER_NAME, "");
        userAge = localInfo.getString(LocalInfo.USER_AGE, "");
        userIsReal = localInfo.getString(LocalInfo.USER_IS_REAL, "");
        userIsCar = localInfo.getString(LocalInfo.USER_IS_CAR, "");

        setTitle();
        bindView();
        bindClick();
        ExitApplication.getInstance().addActivity(this);
    }

    private void setTitle() {
        ((TextView) findViewById(R.id.title_back)).setText("基本信息");
        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Fills each row from the fields loaded in onCreate. A value it does not recognise leaves the
     * layout's default text in place.
     */
    private void bindView() {
        photoImageView = (SketchImageView) findViewById(R.id.user_image_view);
        usernameTextView = (TextView) findViewById(R.id.user_name);
        usernameTextView.setText(userName);
        sexTextView = (TextView) findViewById(R.id.sex);
        ageTextView = (TextView) findViewById(R.id.age);
        nameAuthView = (TextView) findViewById(R.id.name_auth);
        driverAuthView = (TextView) findViewById(R.id.driver_auth);
        // This local shadows the userImage field with a fresh read of the same key, so both hold
        // the same value here. With no stored URL the view keeps its layout image.
        String userImage = localInfo.getString(LocalInfo.USER_IMAGE, "");
        if (!StringUtils.isEmpty(userImage)) {
            DisplayOptions options = new DisplayOptions();
            options.setLoadingImage(R.mipmap.photo_default);
            options.setErrorImage(R.mipmap.photo_default);
            options.setShapeSize(ShapeSize.byViewFixedSize());
            options.setShaper(new CircleImageShaper());
            photoImageView.setOptions(options);
            photoImageView.displayImage(userImage);
        }
        // Sex is stored as a code, and "0", "1" and "2" each pick a label. Any other value,
        // including empty, leaves the text untouched. editInfo repeats this mapping after a
        // successful change.
        if ("0".equals(userSex)) {
            sexTextView.setText("保密");
        } else if ("1".equals(userSex)) {
            sexTextView.setText("男");
        } else if ("2".equals(userSex)) {
            sexTextView.setText("女");
        }
        // Age holds a decade code such as "90", which is shown with a suffix as "90后". Empty means
        // it was never set.
        if (!"".equals(userAge)) {
            ageTextView.setText(userAge + "后");
        }
        // Only the exact string "1" counts as verified. Anything else, empty included, shows the
        // not-verified text and colour.
        if ("1".equals(userIsReal)) {
            nameAuthView.setText(R.string.auth_yes);
            nameAuthView.setTextColor(getResources().getColor(R.color.THEME_COLOR));
            findViewById(R.id.name_auth_image).setVisibility(View.GONE);
        } else {
            nameAuthView.setText(R.string.auth_no);
            nameAuthView.setTextColor(getResources().getColor(R.color.COLOR_ff5733));
            findViewById(R.id.name_auth_image).setVisibility(View.VISIBLE);
            // The row becomes tappable only in the unverified branch, where it opens the real-name
            // verification screen. A verified row gets no listener here.
            findViewById(R.id.name_auth_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, RealAuthActivity.class);
                    startActivity(intent);
                }
            });
        }

        // Same rule as the real-name row: "1" means verified, and only the other branch links the
        // row to DriverAuthActivity.
        if ("1".equals(userIsCar)) {
            driverAuthView.setText(R.string.auth_yes);
            driverAuthView.setTextColor(getResources().getColor(R.color.THEME_COLOR));
            findViewById(R.id.driver_auth_image).setVisibility(View.GONE);
        } else {
            driverAuthView.setText(R.string.auth_no);
            driverAuthView.setTextColor(getResources().getColor(R.color.COLOR_ff5733));
            findViewById(R.id.driver_auth_image).setVisibility(View.VISIBLE);
            findViewById(R.id.driver_auth_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DriverAuthActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Attaches a handler to each editable row. Every dialog button hands exactly one non-empty
     * value to editInfo and leaves the other two empty.
     */
    private void bindClick() {
        findViewById(R.id.photo_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single-selection picker. Its result comes back to onActivityResult under
                // REQUEST_IMAGE.
                MultiImageSelector.create().single().start(UserInfoActivity.this, REQUEST_IMAGE);
            }
        });

        findViewById(R.id.name_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View dialogView = LayoutInflater.from(UserInfoActivity.this).inflate(R.layout.dialog_username_set, null);
                final AlertDialog dialog = new AlertDialog.Builder(context).setView(dialogView).create();
                final EditText editText = (EditText) dialogView.findViewById(R.id.set_name);
                dialogView.findViewById(R.id.set_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // An empty entry keeps the dialog open and sends nothing. Any non-empty
                        // text, even text made only of spaces, is sent as the new name.
                        if (!TextUtils.isEmpty(editText.getText())) {
                            editInfo(editText.getText().toString(), "", "");
                            dialog.dismiss();
                        }
                    }
                });
                dialogView.findViewById(R.id.set_cancle).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        findViewById(R.id.sex_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View dialogView = LayoutInflater.from(UserInfoActivity.this).inflate(R.layout.dialog_user_sex, null);
                final AlertDialog dialog = new AlertDialog.Builder(context).setView(dialogView).create();
                dialogView.findViewById(R.id.sex_man).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The codes sent by these three buttons are 1, 2 and 0, the same codes
                        // that bindView maps to labels.
                        editInfo("", "1", "");
                        dialog.dismiss();
                    }
                });
                dialogView.findViewById(R.id.sex_woman).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editInfo("", "2", "");
                        dialog.dismiss();
                    }
                });
                dialogView.findViewById(R.id.sex_no).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editInfo("", "0", "");
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        findViewById(R.id.age_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View dialogView = LayoutInflater.from(UserInfoActivity.this).inflate(R.layout.dialog_user_age, null);
                final AlertDialog dialog = new AlertDialog.Builder(context).setView(dialogView).create();
                dialogView.findViewById(R.id.age_00).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each age button sends one decade code, from "00" to "50". On success
                        // editInfo shows it with the age suffix.
                        editInfo("", "", "00");
                        dialog.dismiss();
                    }
                });
                dialogView.findViewById(R.id.age_90).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editInfo("", "", "90");
                        dialog.dismiss();
                    }
                });
                dialogView.findViewById(R.id.age_80).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editInfo("", "", "80");
                        dialog.dismiss();
                    }
                });dialogView.findViewById(R.id.age_70).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editInfo("", "", "70");
                        dialog.dismiss();
                    }
                });
                dialogView.findViewById(R.id.age_60).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editInfo("", "", "60");
                        dialog.dismiss();
                    }
                });
                dialogView.findViewById(R.id.age_50).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editInfo("", "", "50");
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Handles both steps of the avatar flow, told apart by request code. The picked image is
     * compressed and sent to the cropper, and the cropper's output is uploaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) {
            if(resultCode== Activity.RESULT_OK){
                // The picker returns its choice as a list under "select_result". In single mode
                // only the first entry is used.
                List<String> path = data.getStringArrayListExtra("select_result");

                // Compressed output is written into this directory, so it is created first if
                // absent. mkdir creates only the last segment of the path.
                final File dirFile = new File(Constants.LOCAL_FILE_PATH);
                if(!dirFile.exists()){
                    dirFile.mkdir();
                }

                // THIRD_GEAR and setMaxSize(1000) set Luban's compression mode and size cap.
                // Compression runs asynchronously and only its success callback moves the flow on.
                // On error nothing happens and the avatar stays as it was.
                Luban luban = Luban.compress(new File(path.get(0)), dirFile);
                luban.putGear(Luban.THIRD_GEAR);
                luban.setMaxSize(1000);
                luban.launch(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        // The compressed file's absolute path goes to ClipPhotoActivity under
                        // "filepath". Its result returns here as REQUEST_IMAGE_CLIP.
                        Intent intent = new Intent(context, ClipPhotoActivity.class);
                        intent.putExtra("filepath", file.getAbsolutePath());
                        startActivityForResult(intent, REQUEST_IMAGE_CLIP);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
                luban.clearCache();
            }
        } else if (requestCode == REQUEST_IMAGE_CLIP){
            // The cropper's result is used only when it returned data. resultCode is not checked
            // on this branch.
            if (data != null) {
                // The cropper reports two paths. The input under "oldfile" is deleted here because
                // cropping is done, and the cropped image under "newfile" is uploaded.
                File oldFile = new File(data.getStringExtra("oldfile"));
                oldFile.delete();
                String newfilepath = data.getStringExtra("newfile");
                final File newFile = new File(newfilepath);
                // The upload sends the user id as a form field and the image under the "pic" key.
                Map<String, String> params = new HashMap<>();
                params.put("userId", userId);
                String fileKey = "pic";
                UploadUtil uploadUtil = UploadUtil.getInstance();
                uploadUtil.uploadFile(newFile,fileKey, ServerPath.URL_UPLOAD_IMAGE, params);
                uploadUtil.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener(){

                    @Override
                    public void initUpload(int fileSize) {

                    }

                    @Override
                    public void onUploadProcess(int uploadSize) {

                    }

                    @Override
                    public void onUploadDone(int responseCode, String message) {
                        try {
                            // A responseCode of 1 counts as a completed request. The body must
                            // then be JSON whose "success" flag is true and whose "userImage"
                            // holds the new avatar URL. Every other outcome, including a JSON
                            // parse error, becomes message 1.
                            if (responseCode == 1) {
                                JSONObject jsonObject = new JSONObject(message);
                                boolean success = jsonObject.getBoolean("success");
                                if (success) {
                                    String userImage = jsonObject.getString("userImage");
                                    Message msg = new Message();
                                    msg.obj = userImage;
                                    msg.what = 0;
                                    handler.sendMessage(msg);
                                    // The cropped local file is removed only after a confirmed
                                    // upload. On failure it stays on disk.
                                    newFile.delete();
                                } else {
                                    handler.sendEmptyMessage(1);
                                }
                            } else {
                                handler.sendEmptyMessage(1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(1);
                        }
                    }
                });
            }
        }
    }

    /**
     * Carries upload results back as messages: what 0 with the new URL in obj, or what 1 for any
     * failure. A Handler built without arguments binds to the looper of the thread that constructs
     * the activity. The view changes below therefore run there, whatever thread sent the message.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    String userImage = msg.obj.toString();
                    // commit() writes synchronously, so the new URL is stored before it is
                    // displayed. The field keeps it for a later failed upload.
                    UserInfoActivity.this.userImage = userImage;
                    localInfo.edit().putString(LocalInfo.USER_IMAGE, userImage).commit();
                    downloadImage(userImage);
                } break;
                case 1: {
                    ToastUtils.toastShowShort(context, "上传头像失败，请重新上传");
                    // userImage here is the field: the avatar read in onCreate or last uploaded.
                    if (!StringUtils.isEmpty(userImage)) {
                        downloadImage(userImage);
                    } else {
                        photoImageView.setImageResource(R.mipmap.photo_default);
                    }
                } break;
            }
        }
    };

    /**
     * Loads a URL into the avatar with the same circular, placeholder-backed options that bindView
     * uses. An empty URL leaves the view unchanged.
     */
    private void downloadImage(String userImage) {
        if (!TextUtils.isEmpty(userImage)) {
            DisplayOptions options = new DisplayOptions();
            options.setLoadingImage(R.mipmap.photo_default);
            options.setErrorImage(R.mipmap.photo_default);
            options.setShapeSize(ShapeSize.byViewFixedSize());
            options.setShaper(new CircleImageShaper());
            photoImageView.setOptions(options);
            photoImageView.displayImage(userImage);
        }
    }

    /**
     * An empty string means the field is left alone. Only non-empty arguments are sent, and only
     * they are applied on success. For example, editInfo("", "2", "") posts userId and sex=2, then
     * sets the sex label and stores "2".
     */
    private void editInfo(final String name, final String sex, final String age) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        if (!"".equals(name)) {
            params.put("name", name);
        }
        if (!"".equals(sex)) {
            params.put("sex", sex);
        }
        if (!"".equals(age)) {
            params.put("age", age);
        }

        // Views and preferences change only in the success callback, so a failed request leaves
        // both showing the old value. The failure path only shows the server's message as a toast.
        ServerRequest.requestForMap(context, ServerPath.URL_UPDATE_USER, params, requestQueue, new ServerRequest.RequestReturnMapSuccess() {
            @Override
            public void onResultSuccess(Map<String, String> result) {
                if (!"".equals(name)) {
                    usernameTextView.setText(name);
                    localInfo.edit().putString(LocalInfo.USER_NAME, name).commit();
                }
                if (!"".equals(sex)) {
                    if ("0".equals(sex)) {
                        sexTextView.setText("保密");
                    } else if ("1".equals(sex)) {
                        sexTextView.setText("男");
                    } else if ("2".equals(sex)) {
                        sexTextView.setText("女");
                    }
                    // The code is stored even when it is none of 0, 1 or 2. In that case the label
                    // stays as it was.
                    localInfo.edit().putString(LocalInfo.USER_SEX, sex).commit();
                }
                if (!"".equals(age)) {
                    ageTextView.setText(age + "后");
                    localInfo.edit().putString(LocalInfo.USER_AGE, age).commit();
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
