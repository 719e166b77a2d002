/*
 * Supplies images for HTML shown in a TextView. getDrawable returns an empty placeholder drawable
 * at once and asks Universal Image Loader to fetch the source in the background. The placeholder
 * is also the load listener. When the bitmap arrives, or a gray logo on failure or cancellation,
 * the placeholder wraps it and scales it to the TextView's inner width with the aspect ratio kept.
 * It then re-sets the text so the layout picks up the new height.
 */
package com.ixnolio.afaq.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ixnolio.afaq.R;

public class HtmlImageGetter implements Html.ImageGetter {

    private Context context;
    private TextView textView;

    public HtmlImageGetter(TextView target, Context c){
        this.context = c;
        this.textView = target;
    }

    @Override
    public Drawable getDrawable(String source) {
        AutoSizeDrawable autoSizeDrawable = new AutoSizeDrawable();
        // Uses the disk cache only, with no memory cache. ARGB_4444 halves bitmap memory compared
        // with ARGB_8888, at the cost of color depth.
        com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_4444).build();

        com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(source, options, autoSizeDrawable);

        return autoSizeDrawable;
    }

    /**
     * The outer bounds span the full TextView width, so the span reserves a whole line; the
     * wrapped image is drawn centered inside them.
     */
    private class AutoSizeDrawable extends BitmapDrawable implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {

        protected Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            // Nothing is drawn until a loader callback has supplied an image.
            if (drawable != null) {
                adjustBounds();
                drawable.draw(canvas);
            }
        }

        public void setDrawable(Drawable drawable) {
            if (drawable != null) {
                this.drawable = drawable;
                adjustBounds();
            }
        }

        /**
         * Example: an 800x400 image gives an aspect of 2.0. In a 1080-pixel view with 20 pixels of
         * padding on each side, w is 1040 and h is 520. The outer bounds become 0,0,1080,520, and
         * with a centre of 540 the image spans 20..1060 across and 0..520 down.
         */
        private void adjustBounds() {

            Drawable drawable = this.drawable;

            float aspect = (float) drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight();


            int w = (textView.getWidth()-textView.getPaddingLeft()-textView.getPaddingRight());
            Log.e("width",textView.getWidth()+"   "+drawable.getIntrinsicWidth()+"  "+ w);
            int h = (int) (w/aspect);

            // This early return, taken once the bounds already match, ends the cycle in which draw
            // calls adjustBounds, which re-sets the text, which causes another draw.
            if(getBounds().right == textView.getWidth() && getBounds().bottom == h)return;

            setBounds(0, 0, textView.getWidth(), h);
            int cX = (int)( getBounds().right/2.0f);
            int cY =  0;
            drawable.setBounds(cX - (int)(w/2.0f), cY, cX + (int)(w/2.0f), h);

            // Setting the same text again forces the TextView to lay out again, so the span's new
            // height is used.
            textView.setText(textView.getText());

        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            setDrawable(new BitmapDrawable(context.getResources(), bitmap));
        }
        // on load if set default image
        @Override
        public void onLoadingCancelled(String s, View view) {
            // Cancellation and failure both fall back to the gray logo, which is then scaled like
            // any loaded image.
            setDrawable(context.getResources().getDrawable(R.drawable.logo_afaq_gray));
        }
        // on error
        @Override
        public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
            setDrawable(context.getResources().getDrawable(R.drawable.logo_afaq_gray));
        }

        @Override
        public void onLoadingStarted(String s, View view) {

        }
    }

}
