package com.ixnolio.afaq.activities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import c.b.a.b.e_2;

import com.ixnolio.afaq.R;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chuross.flinglayout.FlingLayout;

import e.f;
import e.i.a.a_2;
import e.i.a.d_2;

/**
 * عرض الصورة
 */
public class ImageViewActivity extends AppCompatActivity  {

    private PhotoView photoView;

    /**
     * Runs only after storage permission is granted. The current time in milliseconds keeps each
     * file name in DCIM unique, and the extension is always .png.
     */
    private void downloadImage() {
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // Reads the "url" extra even when the screen was opened with a "uri".
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(getIntent().getStringExtra("url")));
        request.setTitle("صورة");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DCIM, getResources().getString(R.string.app_name) +
                "/" + System.currentTimeMillis() + ".png");


        // getSystemService may return null, in which case nothing is downloaded.
        if (downloadManager != null) {
            downloadManager.enqueue(request);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        photoView = findViewById(R.id.imageView);
        View backGround = findViewById(R.id.backView);
        FlingLayout lay = findViewById(R.id.flingLayout);

/**
 *تحديد وضعية الصحيح للصورة وموضع الظل
 */
        lay.setDismissListener(new a_2<f>() {
            @Override
            public f b() {


                // Flinging the image away closes the screen.
                finish();
                return null;
            }
        });
        lay.setPositionChangeListener(new d_2<Integer, Integer, Float, f>() {
            @Override
            public f a(Integer integer, Integer integer2, Float aFloat) {
                // The backdrop alpha is one minus the reported float, e.g. 0.25 gives 0.75.
                backGround.setAlpha(1- aFloat);
                return null;
            }
        });


// طريقة عرض الصور
        if (getIntent().hasExtra("url")) {

            // A remote "url" goes through the image loader; otherwise a local "uri" extra is shown
            // directly.
            String url = getIntent().getStringExtra("url");

            c.b.a.b.d_2 imageLoader = c.b.a.b.d_2.f();

            float densityinfo=ImageViewActivity.this.getResources().getDisplayMetrics().density;


            c.b.a.b.c_2 options = new c.b.a.b.c_2.b_2()
                    .F(R.drawable.logo_afaq_gray)
                    .D(R.drawable.logo_afaq_gray)
                    .E(R.drawable.logo_afaq_gray)
                    .C(true)
                    .z(0)
                    .v(true)
                    .w(false)
                    .y(false)
                    .u();


            new e_2.b_2(this)
                    .x(5)
                    .v(1000)
                    .u(options)
                    .t();
          imageLoader.d(url, photoView, options);
        } else {
            Uri uri = getIntent().getParcelableExtra("uri");
            photoView.setImageURI(uri);
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result, as when the request is cancelled, counts as denied. Only the first
        // permission is checked.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadImage();
        } else {

            Toast.makeText(ImageViewActivity.this, "يجب السماح للتطبيق بالوصول لملفات الجهاز", Toast.LENGTH_SHORT).show();
        }
    }
}
