// Stand-in for PhotoView's PhotoViewAttacher (repackaged copy): only its tap listener interfaces,
// which the stand-in PhotoView calls.
package com.baiwo.schoolhouse.widget.photoview;

import android.view.View;

public class PhotoViewAttacher {
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
