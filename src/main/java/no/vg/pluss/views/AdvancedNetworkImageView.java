package no.vg.pluss.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * NetworkImageView that tells when its image has been set and when its download failed. Volley
 * sets a loaded or cached bitmap through setImageBitmap and the error image through
 * setImageResource, so the listeners are called from there.
 */
public class AdvancedNetworkImageView extends NetworkImageView {
    /**
     * 0 until setErrorImageResId; 0 never counts as the error image, so no error is reported
     * without one.
     */
    private int errorImageResId;
    private OnImageErrorListener onImageErrorListener;
    private OnImageLoadedListener onImageLoadedListener;

    public AdvancedNetworkImageView(Context context) {
        super(context);
    }

    public AdvancedNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvancedNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnImageErrorListener {
        void onImageError();
    }

    public interface OnImageLoadedListener {
        void onImageLoaded();
    }

    /**
     * Kept so setImageResource can tell the error image from any other resource.
     */
    @Override
    public void setErrorImageResId(int errorImage) {
        super.setErrorImageResId(errorImage);
        errorImageResId = errorImage;
    }

    /**
     * NetworkImageView clears the image with null while a new URL loads; only a bitmap counts as
     * loaded.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Fires for every non-null bitmap, a cached one included.
        if (bm != null && onImageLoadedListener != null) {
            onImageLoadedListener.onImageLoaded();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // A default image set with another id is not an error; id 0 never is.
        if (resId != 0 && resId == errorImageResId && onImageErrorListener != null) {
            onImageErrorListener.onImageError();
        }
    }

    /**
     * One listener each; a new one replaces the old, null removes it.
     */
    public void setOnImageErrorListener(OnImageErrorListener onImageErrorListener) {
        this.onImageErrorListener = onImageErrorListener;
    }

    public void setOnImageLoadedListener(OnImageLoadedListener onImageLoadedListener) {
        this.onImageLoadedListener = onImageLoadedListener;
    }
}
