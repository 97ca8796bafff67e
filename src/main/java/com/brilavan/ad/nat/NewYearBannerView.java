/*
 * Builds a native banner ad pinned to the bottom of its parent, with title, description,
 * call-to-action button, close icon and a media area beside them. The media area holds either the
 * SDK's own media view or a big image, which is taken from the ad data or downloaded from a URL.
 * The flags mediaReady and showRequested let showAd be called before the image has arrived: when
 * the download finishes, addBigImage calls showAd again with the saved param and container.
 * Failures to get an image are reported through openFail with codes "-12" or "-13".
 */
package com.brilavan.ad.nat;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class NewYearBannerView extends BaseNativeView {
    /**
     * Height in dp, shared by every instance because it is static. It sets both the banner's
     * height in showAd and the media container's width in initView.
     */
    private static int bannerHeight = 100;
    /**
     * dialogLayout and dialogButton are looked up in initView; dialogButton is what the wobble
     * animation in showAd rotates.
     */
    private View dialogLayout;
    private TextView dialogButton;
    /**
     * Set true once media content is in the container. Until then showAd only records the request
     * and returns.
     */
    private boolean mediaReady;
    /**
     * Set by showAd so that an image that finishes loading later can complete the pending show.
     */
    private boolean showRequested;
    /**
     * Saved by showAd so addBigImage can replay the show with the same container.
     */
    private ADContainer container;
    /**
     * Kept so onDetachedFromWindow can cancel the infinitely repeating animation.
     */
    private AnimatorSet buttonAnimator;

    public NewYearBannerView(@NonNull Context context, NativeAdData nativeAdData) {
        super(context, nativeAdData);
    }

    /**
     * 创建背景图片
     *
     * @param context   上下文
     * @param mainImage 展示图片
     * @return 背景图片
     */
    private ImageView createBgImage(Context context, Bitmap mainImage) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setTag("bgImage");
        if (mainImage != null) {
            imageView.setImageBitmap(mainImage);
        } else {
            // With no bitmap the view shows semi-transparent black until a caller sets a bitmap on
            // it later, as the URL path in setMediaBackground does.
            imageView.setBackgroundColor(Color.parseColor("#80000000"));
        }
        return imageView;
    }

    /**
     * Layers are added in this order because FrameLayout draws later children on top: the
     * background from setMediaBackground, then the main image, then the logo and source label.
     */
    private void addBigImage(final FrameLayout mediaViewContainer, Bitmap mainImage) {
        if (mainImage != null) {
            ImageView imageView = new ImageView(context);
            imageView.setImageBitmap(mainImage);
            imageView.setId(R.id.img_big);
            //确定图片居中和大小
            int bitmapWidth = mainImage.getWidth();
            int bitmapHeight = mainImage.getHeight();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            //当宽高相同的时候,切图片尺寸小于150,保持图片原尺寸
            if (bitmapWidth == bitmapHeight && (bitmapWidth < 150F || bitmapHeight < 150F)) {
                params.width = bitmapWidth;
                params.height = bitmapHeight;
            }
            setMediaBackground(mediaViewContainer, mainImage);
            mediaViewContainer.addView(imageView, params);
            setGGLogo(mediaViewContainer);
            mediaReady = true;
            // Finishes a showAd call that came in before the image was ready, using the adParam
            // and container it stored.
            if (showRequested) {
                showAd(adParam, this.container);
            }
        } else {
            LogUtil.i("NewYearBannerView", "load img failed: bitmap is null");
            mediaReady = false;
            // This failure uses the two-argument openFail, while the download-failure path in
            // initView uses the four-argument form.
            adParam.openFail("-13", "");
        }
    }

    private void loadPicture(String url, NewPictureLoader.PictureBitmapListener listener) {
        NewPictureLoader.getInstance().downPictureBitmap(context, url, listener);
    }

    /**
     * 素材加载成功设置背景
     *
     * @param mediaLayout  显示图片的容器
     * @param mainImage    显示的图片
     */
    private void setMediaBackground(final FrameLayout mediaLayout, final Bitmap mainImage) {
        // The given bitmap is reused as a centre-cropped backdrop under the blur overlay. Without
        // a bitmap, a placeholder and overlay are added at once and the bitmap is filled in from
        // the URL when it arrives.
        if (mainImage != null) {
            ImageView bgImage = createBgImage(context, mainImage);
            mediaLayout.addView(bgImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            //添加阴影的背景图片
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(R.drawable.blur);
            mediaLayout.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            String bgImageUrl = getImageUrl();
            if (!TextUtils.isEmpty(bgImageUrl)) {
                final ImageView bgImage = createBgImage(context, null);
                mediaLayout.addView(bgImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                //添加阴影的背景图片
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageResource(R.drawable.blur);
                mediaLayout.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                loadPicture(bgImageUrl, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadSuccess(String imgUrl, Bitmap bitmap) {
                        // A success callback with a null bitmap is handled like a failure: the
                        // container gets the semi-transparent black colour.
                        if (bitmap != null) {
                            LogUtil.i("NewYearBannerView", "load bgimg Success");
                            bgImage.setImageBitmap(bitmap);
                        } else {
                            LogUtil.i("NewYearBannerView", "load bgimg failed: bitmap is null");
                            mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));
                        }
                    }

                    @Override
                    public void onLoadFail(String imgUrl, String reason) {
                        LogUtil.i("NewYearBannerView", "load bgimg failed: " + reason);
                        mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));
                    }
                });
            } else {
                // No bitmap and no URL: only a background colour is set, and no image views are
                // added.
                mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));
            }
        }
        LogUtil.i("NewYearBannerView", "setMediaBG end");
    }


    /**
     * Adds a 30x15 dp ad badge in the bottom-right corner, using the logo from the ad data or a
     * bundled drawable.
     */
    private void setGGLogo(FrameLayout parent) {
        ImageView logo = new ImageView(context);

        if (data.getAdLogo() != null) {
            logo.setImageBitmap(data.getAdLogo());
        } else {
            logo.setImageResource(R.drawable.bg_guanggao_vigame);
        }
        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(DipUtils.dip2px(context, 30), DipUtils.dip2px(context, 15));
        logoParams.gravity = Gravity.BOTTOM|Gravity.RIGHT;
        logo.setId(R.id.img_logo);
        parent.addView(logo, logoParams);
        if (!TextUtils.isEmpty(data.getAdSource())) {
            TextView source = new TextView(context);
            source.setId(R.id.tv_source);
            source.setBackgroundColor(Color.parseColor("#80000000"));
            source.setText(data.getAdSource());
            source.setPadding(DipUtils.dip2px(context, 5), 0, DipUtils.dip2px(context, 5), 0);
            source.setGravity(Gravity.CENTER);
            source.setTextColor(Color.WHITE);
            // The single-argument setTextSize is in sp, so this is 10 sp.
            source.setTextSize(10);
            source.setText(data.getAdSource());
            FrameLayout.LayoutParams sourceParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            sourceParams.gravity = Gravity.BOTTOM|Gravity.RIGHT;
            // A 35 dp right margin places the label to the left of the 30 dp badge, leaving a 5 dp
            // gap.
            sourceParams.rightMargin = DipUtils.dip2px(context, 35);
            parent.addView(source, sourceParams);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        List<View> clickViews = new ArrayList<>();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        // Inflated with no root and then added with explicit params, so it spans the full width,
        // wraps its height and sits at the bottom.
        View bannerLayout = LayoutInflater.from(context).inflate(R.layout.native_newyear_banner, null);
        addView(bannerLayout, params);

        // Setting a listener makes the view clickable, so taps on empty parts of the banner are
        // consumed here and do not pass to views underneath.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dialogLayout = findViewById(R.id.dialog_layout);
        dialogButton = findViewById(R.id.dialog_btn);
        TextView title = findViewById(R.id.dialog_title);
        TextView desc = findViewById(R.id.dialog_text);
        TextView btn = findViewById(R.id.dialog_btn);
        ImageView close = findViewById(R.id.close_view);
        final FrameLayout mediaViewContainer = findViewById(R.id.fl_mediaViewContainer);

        ViewGroup.LayoutParams container_params = mediaViewContainer.getLayoutParams();
        // Gives a 16:9 box for the banner height. At density 2, 100 dp is 200 px, and 200*16/9
        // gives 355 after integer division.
        int width = DipUtils.dip2px(context, bannerHeight) * 16 / 9;

        container_params.width = width;
        mediaViewContainer.setLayoutParams(container_params);
        // clickViews collects the views later passed to registerView. The close icon is left out
        // so it only closes the ad.
        clickViews.add(dialogLayout);
        String queryDesc = "";
        if (!TextUtils.isEmpty(data.getDesc())) {
            queryDesc = data.getDesc();
        }
        if (!TextUtils.isEmpty(queryDesc)) {
            desc.setText(queryDesc);
        } else {
            // INVISIBLE keeps the description's space in the layout, so the other views do not
            // shift when the text is empty.
            desc.setVisibility(View.INVISIBLE);
        }
        String queryButtonText = data.getButtonText();
        btn.setText(TextUtils.isEmpty(queryButtonText) ? "点击查看" : queryButtonText);
        clickViews.add(btn);
        final String queryTitle = data.getTitle();
        title.setText(!TextUtils.isEmpty(queryTitle) ? queryTitle : "猜你喜欢");
        clickViews.add(title);

        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });

        // Download events relabel the button only when the ad supplies its own button text: "open"
        // after install, "install" after download, and the original text restored on failure.
        data.setDownloadListener(new NativeData.DownloadListener() {
            @Override
            public void appInstalled() {
                if (!TextUtils.isEmpty(data.getButtonText())) {
                    if (btn != null) {
                        btn.setText("点击打开");
                    }
                }
            }

            @Override
            public void downloadActive(int percent) {

            }

            @Override
            public void downloadFailed(int percent, String des) {
                if (!TextUtils.isEmpty(data.getButtonText())) {
                    if (btn != null) {
                        btn.setText(data.getButtonText());
                    }
                }
            }

            @Override
            public void downloadFinished() {
                if (!TextUtils.isEmpty(data.getButtonText())) {
                    if (btn != null) {
                        btn.setText("点击安装");
                    }
                }
            }
        });


        // A SDK media view counts as ready at once. It is first removed from any old parent,
        // because a view with a parent cannot be added to another.
        View mediaView = data.getMediaView();
        if (mediaView != null) {
            mediaReady = true;
            if (mediaView.getParent() != null) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }
            FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            imgParams.gravity = Gravity.CENTER;
            // getBigBitmap may be null here, in which case setMediaBackground falls back to
            // loading the image URL for the backdrop.
            setMediaBackground(mediaViewContainer, data.getBigBitmap());
            mediaViewContainer.addView(mediaView, imgParams);
            setGGLogo(mediaViewContainer);
            clickViews.add(mediaView);
        } else {
            String imgUrl = getImageUrl();
            // A cached bitmap is used right away. Otherwise the URL is downloaded, and the result
            // is stored back in data so later views can reuse it.
            if (data.getBigBitmap() != null) {
                addBigImage(mediaViewContainer, data.getBigBitmap());
            } else {
                if (!TextUtils.isEmpty(imgUrl)) {
                    loadPicture(imgUrl, new NewPictureLoader.PictureBitmapListener() {
                        @Override
                        public void onLoadSuccess(String imgUrl, Bitmap bitmap) {
                            LogUtil.i("NewYearBannerView", "load img Success url:" + imgUrl);
                            data.setBigBitmap(bitmap);
                            addBigImage(mediaViewContainer, bitmap);
                        }

                        @Override
                        public void onLoadFail(String imgUrl, String reason) {
                            LogUtil.i("NewYearBannerView", "load img failed: " + reason);
                            mediaReady = false;
                            adParam.openFail("-13", reason, "", "");
                        }
                    });
                } else {
                    // Without a bitmap or a URL there is nothing to show, so the open fails with
                    // "-12" and mediaReady stays false.
                    mediaReady = false;
                    adParam.openFail("-12", "image url is null", "", "");
                }
            }
        }
        View reLayout = findViewById(R.id.re_layout);
        // Registered after all children are added, so every view in clickViews is already in the
        // hierarchy.
        data.registerView((ViewGroup) reLayout, clickViews, reLayout.getLayoutParams());
    }

    @Override
    public void showAd(ADParam param, ADContainer container) {
        // The arguments are stored before the readiness check, so a call that arrives early can be
        // replayed later from addBigImage.
        this.container = container;
        showRequested = true;
        adParam = param;
        if(mediaReady) {
            // Guards against adding the banner twice. A second call after a successful show would
            // find a parent, log and return.
            if (getParent() != null) {
                LogUtil.e("NewYearBannerView", "不知道从哪里来的parent：" + this);
                return;
            }
            // Height is bannerHeight dp and the banner sits at the bottom of the container.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DipUtils.dip2px(context, bannerHeight));
            params.gravity = Gravity.BOTTOM;
            setLayoutParams(params);
            // With a null container nothing is shown or reported, although the layout params have
            // already been set.
            if (container != null) {
                param.onADShow();
                param.openSuccess();
                container.addADView(this, "banner");
                AnimatorSet set = new AnimatorSet();
                buttonAnimator = set;
                // One 1000 ms cycle swings the button through ±15 degrees three times and repeats
                // until the banner leaves the window.
                ObjectAnimator anim = ObjectAnimator.ofFloat(dialogButton, "rotation", 0, 15, 0, -15, 0, 15, 0, -15, 0, 15, 0, -15, 0);
                anim.setRepeatCount(ValueAnimator.INFINITE);
                // setDuration on the set is pushed to its child, so each repeat of the rotation
                // lasts 1000 ms.
                set.setDuration(1000);
                set.play(anim);
                set.start();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this cancel, the INFINITE repeat would keep the animator running after the
        // banner is removed.
        if (buttonAnimator != null) {
            buttonAnimator.cancel();
        }
    }


}
