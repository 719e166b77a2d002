/*
 * Shows one image full-screen, loaded from the "url" extra through Universal Image Loader, or from
 * the "uri" extra when no url is given. A FlingLayout wraps the photo: dragging fades the
 * background, and a fling-dismiss finishes the activity. A long press asks for write-storage
 * permission. The permission result then either queues a DownloadManager download of the "url"
 * image into DCIM under the app's name, or shows a toast asking for access.
 */
package com.ixnolio.afaq.activities;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.ixnolio.afaq.R;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chuross.flinglayout.FlingLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

/**
 * عرض الصورة
 */
public class ImageViewActivity extends AppCompatActivity  {

    private PhotoView photoView;

    /**
     * The download source is always the "url" extra, not the "uri" one.
     */
    private void downloadImage() {
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(getIntent().getStringExtra("url")));
        request.setTitle("صورة");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file goes to DCIM/<app name>/<current millis>.png, so each download gets a distinct
        // name.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DCIM, getResources().getString(R.string.app_name) +
                "/" + System.currentTimeMillis() + ".png");


        // getSystemService can return null, in which case nothing is queued.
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

        // A long press on the photo asks for storage access; onRequestPermissionsResult downloads
        // the image once it is granted.
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Request code 1 is sent, but onRequestPermissionsResult checks only the first
                // grant result, not the code.
                ActivityCompat.requestPermissions(ImageViewActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                // Returning true consumes the long press so no click is delivered after it.
                return true;
            }
        });

/**
 *تحديد وضعية الصحيح للصورة وموضع الظل
 */
        lay.setDismissListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {


                // A fling-dismiss simply closes the viewer.
                finish();
                return null;
            }
        });
        lay.setPositionChangeListener(new Function3<Integer, Integer, Float, Unit>() {
            @Override
            public Unit invoke(Integer top, Integer left, Float dragFraction) {
                // Background opacity falls as the drag grows: fraction 0 gives alpha 1, 0.5 gives
                // 0.5, and 1 makes it fully transparent.
                backGround.setAlpha(1- dragFraction);
                return null;
            }
        });


// طريقة عرض الصور
        if (getIntent().hasExtra("url")) {

            String url = getIntent().getStringExtra("url");

            com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

            float densityinfo=ImageViewActivity.this.getResources().getDisplayMetrics().density;


            // The gray logo shows while loading, for an empty url and on failure. Images are
            // cached in memory only, never on disk.
            com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.logo_afaq_gray)
                    .showImageForEmptyUri(R.drawable.logo_afaq_gray)
                    .showImageOnFail(R.drawable.logo_afaq_gray)
                    .resetViewBeforeLoading(true)
                    .delayBeforeLoading(0)
                    .cacheInMemory(true)
                    .cacheOnDisk(false)
                    .considerExifParams(false)
                    .build();


            new ImageLoaderConfiguration.Builder(this)
                    .threadPoolSize(5)
                    .diskCacheFileCount(1000)
                    .defaultDisplayImageOptions(options)
                    .build();
          imageLoader.displayImage(url, photoView, options);
        } else {
            // Used only when there is no "url" extra.
            Uri uri = getIntent().getParcelableExtra("uri");
            photoView.setImageURI(uri);
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults array, which Android gives when the request is interrupted, is
        // treated the same as a denial.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadImage();
        } else {

            Toast.makeText(ImageViewActivity.this, "يجب السماح للتطبيق بالوصول لملفات الجهاز", Toast.LENGTH_SHORT).show();
        }
    }
}
