// Stand-in for GPUImageFilterTools of GPUImage's sample app: the filter list, the nine filter types the
// app offers, one filter class per type (colour-matrix ones where a matrix does it, else a plain
// filter) and a FilterAdjuster holder.
package jp.co.cyberagent.android.gpuimage.sample;

import android.content.Context;
import android.graphics.ColorMatrix;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUImageFilterTools {
    public enum FilterType { CONTRAST, COLOR_BALANCE, HUE, GAMMA, VIGNETTE, SEPIA, GRAYSCALE, SHARPEN, EMBOSS }

    public static class FilterList {
        public List<FilterType> filters = new ArrayList<FilterType>();

        public void addFilter(String name, FilterType filter) {
            filters.add(filter);
        }
    }

    public static class FilterAdjuster {
        public FilterAdjuster(GPUImageFilter filter) {}
    }

    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        switch (type) {
            case CONTRAST: return new ContrastFilter();
            case COLOR_BALANCE: return new ColorBalanceFilter();
            case HUE: return new HueFilter();
            case GAMMA: return new GammaFilter();
            case VIGNETTE: return new VignetteFilter();
            case SEPIA: return new SepiaFilter();
            case GRAYSCALE: return new GrayscaleFilter();
            case SHARPEN: return new SharpenFilter();
            default: return new EmbossFilter();
        }
    }

    private static ColorMatrix matrix(float... m) {
        return new ColorMatrix(m);
    }

    static class ContrastFilter extends GPUImageFilter {
        ContrastFilter() {
            super(matrix(1.5f, 0, 0, 0, -64, 0, 1.5f, 0, 0, -64, 0, 0, 1.5f, 0, -64, 0, 0, 0, 1, 0));
        }
    }

    static class ColorBalanceFilter extends GPUImageFilter {
        ColorBalanceFilter() {
            super(matrix(1.15f, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0.85f, 0, 0, 0, 0, 0, 1, 0));
        }
    }

    /** A 120-degree hue turn: red becomes green, green blue, blue red. */
    static class HueFilter extends GPUImageFilter {
        HueFilter() {
            super(matrix(0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0));
        }
    }

    static class SepiaFilter extends GPUImageFilter {
        SepiaFilter() {
            super(matrix(0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0,
                    0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0));
        }
    }

    static class GrayscaleFilter extends GPUImageFilter {
        GrayscaleFilter() {
            super(matrix(0.299f, 0.587f, 0.114f, 0, 0, 0.299f, 0.587f, 0.114f, 0, 0,
                    0.299f, 0.587f, 0.114f, 0, 0, 0, 0, 0, 1, 0));
        }
    }

    /** Gamma, vignette, sharpen and emboss are no colour matrix; without OpenGL they leave the picture as is. */
    static class GammaFilter extends GPUImageFilter {}

    static class VignetteFilter extends GPUImageFilter {}

    static class SharpenFilter extends GPUImageFilter {}

    static class EmbossFilter extends GPUImageFilter {}
}
