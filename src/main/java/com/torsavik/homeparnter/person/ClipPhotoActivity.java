/*
 * Lets the user crop an image whose path arrives in the "filepath" extra, then returns the cropped
 * copy to the caller. onCreate loads the bitmap into EnjoyCropLayout and then installs a square
 * clip layer with a translucent mask. The "使用" title button crops the image, writes the result as
 * a JPEG under Constants.LOCAL_FILE_PATH, and finishes with result code 1, passing both the
 * original and the new path. The back title finishes without setting a result.
 */
package com.torsavik.homeparnter.person;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.enjoycrop.EnjoyCropLayout;
import com.torsavik.homeparnter.enjoycrop.core.BaseLayerView;
import com.torsavik.homeparnter.enjoycrop.core.clippath.ClipPathLayerView;
import com.torsavik.homeparnter.enjoycrop.core.clippath.ClipPathSquare;
import com.torsavik.homeparnter.enjoycrop.core.mask.ColorMask;
import com.torsavik.homeparnter.enjoycrop.utils.BitmapUtils;
import com.torsavik.homeparnter.enjoycrop.utils.FileUtils;
import com.torsavik.homeparnter.utils.Constants;
import com.torsavik.homeparnter.utils.ImageUtils;

import java.io.File;
import java.util.Calendar;

public class ClipPhotoActivity extends AppCompatActivity {

    private EnjoyCropLayout enjoyCropLayout;
    private String filepath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clip_photo);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_back);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        setTitle();

        // The extra is read before url2Bitmap is called, so if the caller did not supply it, null
        // is what gets passed to url2Bitmap.
        filepath = getIntent().getStringExtra("filepath");
        enjoyCropLayout = (EnjoyCropLayout) findViewById(R.id.enjoycroplayout);
        enjoyCropLayout.setImage(ImageUtils.url2Bitmap(filepath));
        defineCropParams();
    }

    private void setTitle() {
        ((TextView) findViewById(R.id.title_back)).setText("裁剪图片");
        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView titleOpt = (TextView) findViewById(R.id.title_opt);
        titleOpt.setText("使用");
        titleOpt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The crop runs on the main thread when the button is tapped. The folder and the
                // target file are created next, before saveBitmaps writes into that file.
                Bitmap bitmap = enjoyCropLayout.crop();
                FileUtils.createFolder(Constants.LOCAL_FILE_PATH,0);
                // The file name is the default text form of the current Date plus ".jpg". That
                // text has one-second resolution, so two saves within the same second get the same
                // file name.
                String toFile = Constants.LOCAL_FILE_PATH + File.separator + Calendar.getInstance().getTime().toString() + ".jpg";
                FileUtils.createFile(toFile,1);
                BitmapUtils.saveBitmaps(ClipPhotoActivity.this,bitmap,new File(toFile));
                Intent intent = new Intent();
                intent.putExtra("oldfile",filepath);
                intent.putExtra("newfile",toFile);
                // The caller reads "oldfile" and "newfile" from this intent. Code 1 marks a
                // finished crop, while leaving through the back title keeps the default canceled
                // result.
                setResult(1,intent);
                finish();
            }
        });
    }

    private void defineCropParams() {
        BaseLayerView layerView = new ClipPathLayerView(this);
        layerView.setMask(ColorMask.getTranslucentMask());
        layerView.setShape(new ClipPathSquare(600));

        enjoyCropLayout.setLayerView(layerView);
        enjoyCropLayout.setRestrict(true);
    }
}
