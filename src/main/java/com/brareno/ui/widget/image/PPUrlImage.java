/*
 * Wraps an image at a URL as a drawable that starts out as the given loading icon and is replaced
 * once a background fetch ends. The first getIcon call starts the fetch through ImageGetter; later
 * calls, and getImage, just return whatever drawable is current. On success the bitmap is resized
 * and stored, and on error the default icon is stored. In both cases the completion flag is set
 * and the caller's callback, if any, receives the new drawable.
 */
package com.brareno.ui.widget.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.ui.R;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class PPUrlImage implements PPImage {
    /**
     * Read from the app resources when the class is initialized, so PPCore's context must be ready
     * before this class is first used; both entries use the same dimension, giving a square target
     * size.
     */
    static final int[]       defaultImgCoord = new int[] {
                                                     PPCore
                                                             .getInstance().getCtx().getResources()
                                                             .getDimensionPixelSize(R.dimen.pp_img_profile_small),
                                                     PPCore
                                                             .getInstance().getCtx().getResources()
                                                             .getDimensionPixelSize(R.dimen.pp_img_profile_small) };

    /**
     * Set on the first getIcon call so that later calls do not start another fetch.
     */
    private AtomicBoolean    loading         = new AtomicBoolean(false);
    private AtomicBoolean    isloadingCompleted = new AtomicBoolean(false);
    // null이면 defaultImgCoord 크기로 리사이즈
    int[]                    customImgCoord  = null;

    final BitmapDrawable     defaultIcon;
    final AtomicReference<BitmapDrawable> loadingIcon;
    final String             imgUrl;

    public PPUrlImage(BitmapDrawable loadingIcon, BitmapDrawable defaultIcon, String imgurl) {
        this.loadingIcon = new AtomicReference<BitmapDrawable>(loadingIcon);
        this.defaultIcon = defaultIcon;
        this.imgUrl = imgurl;
    }

    public BitmapDrawable getImage() {
        return loadingIcon.get();
    }

    public String getImageUrl() {
        return imgUrl;
    }

    public boolean isLoadingComplete() {
        return isloadingCompleted.get();
    }

    public BitmapDrawable getIcon(final PPImageCallback callback) {
        // only first time loading detected.
        if (loading.get() == false) {
            // 로딩시작
            loading.set(true);
            ImageGetter.getImage(new ImageCallbackAdapter() {
                @Override
                public void onLoad(Bitmap img) {
                    isloadingCompleted.set(true);
                    // Uses the custom size if one was set before the load finished, otherwise the
                    // square default.
                    Bitmap icon = ImageGetter.resize(img, null, customImgCoord != null ? customImgCoord : defaultImgCoord);
                    // The stored drawable and the one handed to the callback are separate objects
                    // wrapping the same resized bitmap.
                    loadingIcon.set(new BitmapDrawable(icon));
                    if (callback != null) {
                        // callback이 있을 경우만 설정
                        callback.onImageLoaded(new BitmapDrawable(icon));
                    }
                }

                // on error일때 응답에 따른 분기처리하지 않고 기본 디폴트아이콘 처리.
                @Override
                public void onError(Throwable e) {
                    isloadingCompleted.set(true);
                    loadingIcon.set(defaultIcon);
                    if (callback != null) {
                        callback.onImageLoaded(defaultIcon);
                    }
                }

            }, imgUrl, true);
        }
        // If the fetch has not completed yet, this is still the loading icon; the loaded image
        // then arrives only through the callback or a later call.
        return loadingIcon.get();
    }

    /**
     * Returns this for chaining; only loads that finish after this call use the new size.
     */
    public PPUrlImage setCustomImageCoord(int[] imgcoord) {
        customImgCoord = imgcoord;
        return this;
    }
}
