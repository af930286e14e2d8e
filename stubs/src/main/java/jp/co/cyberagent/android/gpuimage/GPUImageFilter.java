// Stand-in for GPUImage 1.x's GPUImageFilter (an OpenGL filter): no OpenGL here; a filter is at most
// a colour matrix that the stand-in GPUImageView applies when it draws (none: picture unchanged).
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageFilter {
    final ColorMatrix colorMatrix;

    public GPUImageFilter() {
        this(null);
    }

    protected GPUImageFilter(ColorMatrix colorMatrix) {
        this.colorMatrix = colorMatrix;
    }
}
