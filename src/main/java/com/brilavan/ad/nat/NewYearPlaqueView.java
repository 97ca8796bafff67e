/*
 * Builds a full-screen native plaque ad: a dialog inflated from a substyle layout and filled with
 * the ad's media view or big image, description, button and title, whose views are then registered
 * for clicks. createView prepares the content, and showAd attaches the view to the container only
 * once imageLoaded is true. When the image is still downloading, showAd saves its param and
 * container and sets adShowPending, so showBigImage can call showAd again when the bitmap arrives.
 * A missing or failed image is reported through param.openFail, and closing reports openSuccess
 * before the base close runs.
 */
package com.brilavan.ad.nat;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.mediation.ad.manager.R;

import java.util.ArrayList;
import java.util.List;

public class NewYearPlaqueView extends BaseNativeView {

    /**
     * Root of the inflated dialog; used for click registration, the size-correction listener and
     * finding the button row to animate.
     */
    private View dialogLayout;
    /**
     * Hidden in createView and revealed by showAd, either at once or after the delay from
     * getDelay.
     */
    private ImageView closeView;
    /**
     * Set at the start of createView, before formatText first runs, because formatText's line
     * split depends on it.
     */
    private int substyle;
    private int layoutRes;
    /**
     * Saved by showAd so that showBigImage can replay showAd with the same container after an
     * asynchronous image load.
     */
    private ADContainer container;
    /**
     * Set by showAd whether or not the image is ready; showBigImage checks it to decide whether to
     * display the ad as soon as the bitmap is shown.
     */
    private boolean adShowPending = false;
    /**
     * True once a media view is present or a big bitmap has been added; set to false on each image
     * failure path, which keeps showAd from attaching the view.
     */
    private boolean imageLoaded = false;

    public NewYearPlaqueView(@NonNull Context context, @NonNull NativeAdData data) {
        super(context, data);
    }

    /**
     * A negative "xdelay" becomes 1000 ms. For example, -5 gives 1000, 3000 stays 3000, and 0
     * stays 0, which makes showAd show the close button immediately.
     */
    private int getDelay(ADParam param) {
        int delay = param.getIntValue("xdelay");
        if (delay < 0) {
            delay = 1000;
        }
        return delay;
    }

    //创建背景图片
    private ImageView createBgImage(Context context, Bitmap bitmap) {
        // With a null bitmap the view falls back to a translucent black background; CENTER_CROP
        // fills the container without distorting the image.
        ImageView bgImage = new ImageView(context);
        bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bgImage.setTag("bgImage");
        if (bitmap != null) {
            bgImage.setImageBitmap(bitmap);
        } else {
            bgImage.setBackgroundColor(Color.parseColor("#80000000"));
        }
        return bgImage;
    }

    // 四个字的按钮文字在substyle 16下分成两行
    private String formatText(String textString) {
        // For example, "点击查看" under substyle 16 becomes "点击\n查看". Other lengths, substyle 17 and
        // empty or null text pass through unchanged.
        String result;
        if ((!TextUtils.isEmpty(textString)) && (textString.length() == 4) && (substyle == 16)) {
            result = textString.substring(0, 2) + "\n" + textString.substring(2);
        } else {
            result = textString;
        }
        return result;
    }

    /**
     * A null bitmap reports error "-13" and stops without adding anything. Otherwise the bitmap is
     * layered over a blurred background with the logo on top, the image is marked as loaded, and a
     * display already requested by showAd is replayed.
     */
    private void showBigImage(RatioFrameLayout mediaContainer, Bitmap bitmap) {
        if (bitmap == null) {
            LogUtil.i("NewYearPlaqueView", "load img failed: bitmap is null");
            imageLoaded = false;
            param.openFail("-13", "");
            return;
        }

        // 创建显示大图的ImageView
        ImageView bigImage = new ImageView(context);
        bigImage.setImageBitmap(bitmap);
        bigImage.setId(R.id.img_big);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        // The background is added before the big image and the logo after it, so the FrameLayout
        // draws the image above the blur and the logo above the image.
        setMediaBackground(mediaContainer, bitmap);
        mediaContainer.addView(bigImage, params);
        setGGLogo(mediaContainer);

        imageLoaded = true;
        // Covers the case where showAd ran while the download was in flight and returned early
        // because imageLoaded was false.
        if (adShowPending) {
            showAd(param, container);
        }
    }

    private void loadPicture(String url, NewPictureLoader.PictureBitmapListener listener) {
        // Results arrive only through the listener's onLoadSuccess or onLoadFail callbacks.
        NewPictureLoader.getInstance().downPictureBitmap(context, url, listener);
    }

    /**
     * With a bitmap, a center-cropped copy is stacked under a stretched blur overlay. Without one,
     * the image URL is used instead: an empty URL leaves only a translucent black background, and
     * otherwise a placeholder and the overlay are added now and the placeholder is filled when the
     * download succeeds.
     */
    private void setMediaBackground(final RatioFrameLayout layout, Bitmap bitmap) {
        if (bitmap != null) {
            ImageView bgView = createBgImage(context, bitmap);
            layout.addView(bgView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ImageView blurImage = new ImageView(context);
            blurImage.setScaleType(ImageView.ScaleType.FIT_XY);
            blurImage.setImageResource(R.drawable.blur);
            layout.addView(blurImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            final String url = getImageUrl();
            if (TextUtils.isEmpty(url)) {
                layout.setBackgroundColor(Color.parseColor("#80000000"));
            } else {
                // The placeholder is added before the download starts, so it keeps its place under
                // the overlay whenever the bitmap arrives.
                final ImageView bgImage = createBgImage(context, null);
                layout.addView(bgImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ImageView blurImage = new ImageView(context);
                blurImage.setScaleType(ImageView.ScaleType.FIT_XY);
                blurImage.setImageResource(R.drawable.blur);
                layout.addView(blurImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                loadPicture(url, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadSuccess(String imgUrl, Bitmap bitmap) {
                        // A success callback can still deliver a null bitmap; it is handled the
                        // same way as a failure.
                        if (bitmap == null) {
                            LogUtil.i("NewYearPlaqueView", "load bgimg failed: bitmap is null");
                            layout.setBackgroundColor(Color.parseColor("#80000000"));
                            return;
                        }
                        LogUtil.i("NewYearPlaqueView", "load bgimg Success");
                        bgImage.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadFail(String imgUrl, String reason) {
                        LogUtil.i("NewYearPlaqueView", "load bgimg failed: " + reason);
                        layout.setBackgroundColor(Color.parseColor("#80000000"));
                    }

                });
            }
        }
        LogUtil.i("NewYearPlaqueView", "setMediaBG end");
    }

    /**
     * Adds a 30x15 dp logo at the bottom-right, using the ad's own logo when it has one and the
     * bundled drawable otherwise.
     */
    private void setGGLogo(FrameLayout layout) {
        ImageView ggIcon = new ImageView(context);
        if (data.getAdLogo() != null) {
            ggIcon.setImageBitmap(data.getAdLogo());
        } else {
            ggIcon.setImageResource(R.drawable.bg_guanggao_vigame);
        }
        FrameLayout.LayoutParams icLayoutParams = new FrameLayout.LayoutParams(DipUtils.dip2px(context, 30), DipUtils.dip2px(context, 15));
        icLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        ggIcon.setId(R.id.img_logo);
        layout.addView(ggIcon, icLayoutParams);
        if (!TextUtils.isEmpty(data.getAdSource())) {
            TextView adSource = new TextView(context);
            adSource.setId(R.id.tv_source);
            adSource.setBackgroundColor(Color.parseColor("#80000000"));
            adSource.setText(data.getAdSource());
            adSource.setPadding(DipUtils.dip2px(context, 5), 0, DipUtils.dip2px(context, 5), 0);
            adSource.setGravity(Gravity.CENTER);
            adSource.setTextColor(Color.WHITE);
            adSource.setTextSize(10);
            adSource.setText(data.getAdSource());

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            // 35 dp is the 30 dp logo width plus a 5 dp gap, so the source label sits just left of
            // the logo.
            params.rightMargin = DipUtils.dip2px(context, 35);
            layout.addView(adSource, params);
        }
    }

    @Override
    protected void createView() {
        // Substyle 17 selects the dialog17 layout; every other value, including 16, falls back to
        // dialog16.
        substyle = param.getSubstyle();
        if (substyle == 16) {
            layoutRes = R.layout.native_plaque_dialog16;
        } else if (substyle == 17) {
            layoutRes = R.layout.native_plaque_dialog17;
        } else {
            layoutRes = R.layout.native_plaque_dialog16;
        }

        setBackgroundColor(Color.parseColor("#80000000"));
        List<View> clickViews = new ArrayList<>();

        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootParams.gravity = Gravity.CENTER;
        // Inflated with a null parent, so rootParams alone decides the size: full width, content
        // height, centered.
        addView(LayoutInflater.from(context).inflate(layoutRes, null), rootParams);
        dialogLayout = findViewById(R.id.dialog_layout);
        TextView dialogTitle = findViewById(R.id.title_text);
        closeView = findViewById(R.id.close_view);
        RatioFrameLayout mediaContainer = findViewById(R.id.fl_mediaViewContainer);
        TextView dialogText = findViewById(R.id.dialog_text);
        TextView dialogBtn = findViewById(R.id.dialog_btn);

        clickViews.add(dialogLayout);
        View mediaView = data.getMediaView();
        if (mediaView != null) {
            // A ready media view needs no download, so the image counts as loaded at once.
            imageLoaded = true;
            // A view can have only one parent, so it is detached from any previous one; otherwise
            // addView would throw.
            if (mediaView.getParent() != null) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }
            FrameLayout.LayoutParams mvParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mvParams.gravity = Gravity.CENTER;
            float ratio = 1.6f;
            mediaContainer.setRatio(ratio);
            LogUtil.i("NewYearPlaqueView", "createView has mediaView, ratio=" + ratio);
            // getBigBitmap may be null here, in which case setMediaBackground loads the background
            // from the image URL.
            setMediaBackground(mediaContainer, data.getBigBitmap());
            mediaContainer.addView(mediaView, mvParams);
            setGGLogo(mediaContainer);
            clickViews.add(mediaView);
        } else {
            // Without a media view, a cached bitmap is shown at once; otherwise the image is
            // downloaded and cached through setBigBitmap. A failed download reports "-13" with the
            // reason, and a missing URL reports "-12".
            final String imageUrl = getImageUrl();
            if (data.getBigBitmap() != null) {
                showBigImage(mediaContainer, data.getBigBitmap());
            } else {
                if (!TextUtils.isEmpty(imageUrl)) {
                    loadPicture(imageUrl, new NewPictureLoader.PictureBitmapListener() {
                        @Override
                        public void onLoadSuccess(String imgUrl, Bitmap bitmap) {
                            LogUtil.i("NewYearPlaqueView", "load img Success url:" + imgUrl);
                            data.setBigBitmap(bitmap);
                            showBigImage(mediaContainer, bitmap);
                        }

                        @Override
                        public void onLoadFail(String imgUrl, String reason) {
                            LogUtil.i("NewYearPlaqueView", "load img failed: " + reason);
                            imageLoaded = false;
                            param.openFail("-13", reason, "", "");
                        }

                    });
                } else {
                    imageLoaded = false;
                    param.openFail("-12", "image url is null", "", "");
                }
            }
        }

        String desc = "";
        if (!TextUtils.isEmpty(data.getDesc())) {
            desc = data.getDesc();
        }

        if (!TextUtils.isEmpty(desc)) {
            dialogText.setText(desc);
        } else {
            // INVISIBLE rather than GONE, so the empty text still takes up its space and the
            // dialog layout keeps its size.
            dialogText.setVisibility(INVISIBLE);
        }
        String buttonText = data.getButtonText();
        if (TextUtils.isEmpty(buttonText)) {
            buttonText = "点击查看";
        }
        dialogBtn.setText(formatText(buttonText));
        clickViews.add(dialogBtn);

        // The title view may be absent from the inflated layout, so it is filled in and made
        // clickable only when it is found.
        if (dialogTitle != null) {
            String title = "猜你喜欢";
            if (!TextUtils.isEmpty(data.getTitle())) {
                title = data.getTitle();
            }
            dialogTitle.setText(title);
            clickViews.add(dialogTitle);
        }
        // Stays hidden until showAd reveals it, so the user cannot close the ad before it is
        // shown.
        closeView.setVisibility(INVISIBLE);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAd();
            }
        });

        // Button labels change only when the ad supplied its own button text; a failed download
        // restores that text, and progress updates are ignored. formatText keeps the two-line
        // split for substyle 16.
        data.setDownloadListener(new NativeData.DownloadListener() {
            @Override
            public void appInstalled() {
                if (!TextUtils.isEmpty(data.getButtonText())) {
                    if (dialogBtn != null) {
                        dialogBtn.setText(formatText("点击打开"));
                    }
                }
            }

            @Override
            public void downloadFinished() {
                if (!TextUtils.isEmpty(data.getButtonText())) {
                    if (dialogBtn != null) {
                        dialogBtn.setText(formatText("点击安装"));
                    }
                }
            }

            @Override
            public void downloadActive(int percent) {

            }

            @Override
            public void downloadFailed(int percent, String des) {
                if (!TextUtils.isEmpty(data.getButtonText())) {
                    if (dialogBtn != null) {
                        dialogBtn.setText(formatText(data.getButtonText()));
                    }
                }
            }

        });

        // On each layout pass, the size of the constraintLayout child is compared with the
        // dialog's. While the child is smaller in either dimension, the dialog's measured width
        // and height are written into the dialog's layout-params object, which is then set on the
        // child. Once the child is at least as large as the dialog, the listener removes itself.
        dialogLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dialogLayout.getLayoutParams();
                int width = dialogLayout.getWidth();
                int height = dialogLayout.getHeight();
                View view = dialogLayout.findViewById(R.id.constraintLayout);

                int newWidth = view.getWidth();
                int newHeight = view.getHeight();
                if (newWidth < width || newHeight < height) {
                    layoutParams.width = width;
                    layoutParams.height = height;
                    view.setLayoutParams(layoutParams);
                } else {
                    dialogLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        // Registers the dialog, body, media, button and title views collected above as the
        // clickable areas of the ad.
        data.registerView((ViewGroup) dialogLayout, clickViews, dialogLayout.getLayoutParams());
    }

    @Override
    public void closeAd() {
        // Reports success on close before delegating; guarded because param may not be set yet.
        if (param != null) {
            param.openSuccess();
        }
        super.closeAd();
    }

    @Override
    public void showAd(ADParam param, ADContainer container) {
        // The container, pending flag and param are stored first, so that a call made before the
        // image loads can be replayed later from showBigImage.
        this.container = container;
        adShowPending = true;
        this.param = param;
        if (imageLoaded) {
            // A view that already has a parent cannot be added again, so the call stops and only
            // logs.
            if (getParent() != null) {
                LogUtil.e("NewYearPlaqueView", "不知道从哪里来的parent：" + this);
                return;
            }
            String y = param.getValue("y");
            int marginTop = 0;
            if (!TextUtils.isEmpty(y)) {
                marginTop = Integer.parseInt(y);
            }

            FrameLayout.LayoutParams pParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            pParams.gravity = Gravity.CENTER;
            this.setLayoutParams(pParams);
            // A clickable full-screen view consumes taps on the dimmed backdrop, so they do not
            // reach the views underneath.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // The show event, the attachment, the close-button timer and the animation all run
            // only when a container is given.
            if (container != null) {
                param.onADShow();
                container.addADView(this, "plaque");
                int delay = getDelay(param);
                if (delay > 0) {
                    // new Handler() binds to the calling thread's Looper, so showAd must be called
                    // on a thread that has one, such as the main thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeView.setVisibility(VISIBLE);
                        }
                    }, delay);
                } else {
                    closeView.setVisibility(VISIBLE);
                }
                View buttonLayout = dialogLayout.findViewById(R.id.btn_layout);
                // Pulses the button row by scaling both axes from 1.0 to 0.8 and back over 1000
                // ms; the set's duration applies to both animators, which repeat indefinitely.
                AnimatorSet btnAnimatorSet = new AnimatorSet();
                ObjectAnimator animatorX = ObjectAnimator.ofFloat(buttonLayout, "scaleX", 1.0f, 0.8f, 1.0f);
                ObjectAnimator animatorY = ObjectAnimator.ofFloat(buttonLayout, "scaleY", 1.0f, 0.8f, 1.0f);
                animatorX.setRepeatCount(ValueAnimator.INFINITE);
                animatorY.setRepeatCount(ValueAnimator.INFINITE);
                btnAnimatorSet.setDuration(1000);
                btnAnimatorSet.play(animatorX).with(animatorY);
                btnAnimatorSet.start();
            }
        }
    }

}
