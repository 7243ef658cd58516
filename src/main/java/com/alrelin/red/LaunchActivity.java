/*
 * Start screen that checks image read permission and then opens the system content picker, passing
 * the chosen image URI to EditorActivity. Tapping the preview starts this flow. isPicking blocks a
 * second picker while one is open and is cleared when any result comes back. onCreate installs a
 * process-wide crash handler first and then wires the buttons.
 */
package com.alrelin.red;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import actions.ClickAction;

import java.util.ArrayList;
import java.util.List;

import listeners.OkListener;

import unnamed.CustomizedExceptionHandler;
import unnamed.TutorialClickListener;

public final class LaunchActivity extends Activity {
    public final int imageRequestCode = 1;
    public boolean isPicking;
    public final int permissionRequestCode = 1;
    public static final int DEFAULT_FLAG = 0;
    public final int backgroundColor = Color.argb(255, 10, 10, 10);

    /**
     * Corner radius is a quarter of the layout height, so a 120px button gets 30px corners. The
     * button must already have layout params.
     */
    public static void setRoundedBackground(Button b, int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(b.getLayoutParams().height / 4f);
        shape.setColor(color);
        b.setBackground(shape);
    }

    public final void requestImagePick() {
        boolean granted = true;
        List<String> permissions = new ArrayList<>();
        // On API 33 and later this result is replaced by the READ_MEDIA_IMAGES check, so only that
        // permission decides there.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PERMISSION_GRANTED) granted = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            granted = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PERMISSION_GRANTED;
        }
        if (!granted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
                permissions.add(Manifest.permission.POST_NOTIFICATIONS);
            } else {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        // Any permission request ends this call without opening the picker, so the user has to
        // trigger it again after answering.
        boolean request = true;
        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), permissionRequestCode);
            request = false;
        }
        if (request) {
            // isPicking stays true until onActivityResult, so repeated taps open only one picker.
            if (!isPicking) {
                isPicking = true;
                Intent img_picker = new Intent(Intent.ACTION_GET_CONTENT);
                img_picker.setType("image/*");
                if (img_picker.resolveActivity(getPackageManager()) != null) startActivityForResult(img_picker, imageRequestCode);
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and other request codes skip the editor but still clear isPicking
        // below.
        if (requestCode == imageRequestCode && resultCode == Activity.RESULT_OK) {
            Uri img = data.getData();
            Intent editorIntent = new Intent(LaunchActivity.this, EditorActivity.class);
            editorIntent.putExtra("imageUri", img);
            startActivity(editorIntent);
        }
        isPicking = false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate so crashes during the rest of startup also reach the
        // handler.
        Thread.setDefaultUncaughtExceptionHandler(new CustomizedExceptionHandler("StackTraces"));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launch);

        ImageView preview = findViewById(R.id.iv_preview);
        ConstraintLayout con_main = findViewById(R.id.con_main);
        Button openBtn = findViewById(R.id.b_openMain);

        preview.setImageResource(R.drawable.preview);

        setRoundedBackground(openBtn, backgroundColor);
        preview.setOnClickListener(v -> requestImagePick());

        con_main.setOnClickListener(new OkListener(2, this));

        openBtn.setOnClickListener(new ClickAction(2, this));

        final Button tut = findViewById(R.id.b_tutorial);
        // The label is Base64-decoded at runtime and turned into text with the platform default
        // charset, which is UTF-8 on Android.
        tut.setText(new String(Base64.decode("TW9kZGVkIHdpdGgg8J+boQ==", Base64.DEFAULT)));
        tut.setTextColor(Color.argb(238, 255, 51, 17));

        tut.setOnClickListener(new TutorialClickListener());
    }
}
