/*
 * Builds a filled-in ad view from a NativeMAdDetails, with the layout and binder chosen by
 * NativeType. inflateAdView returns null on every failure: a null type, a null inflater, or any
 * exception while inflating or binding. In each case it calls adListener.onError when a listener
 * is given. Each binder finds its child views by shared ids and loads images through
 * AdImageLoader. It sets the title and body, clearing each to "" when absent. It then registers
 * the clickable views with the NativeAdView, together with the details and the listener.
 */
package androidx.appsupport.madnetwork.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appsupport.madnetwork.model.NativeMAdDetails;
import androidx.appsupport.madnetwork.widget.MediaView;
import androidx.appsupport.madnetwork.widget.NativeAdView;

import java.util.Arrays;

import com.daldeza.mp3ringtones.R;
import unnamed.StringUtils;

public class NativeAdViewFactory {

    /**
     * Each branch inflates with no parent and casts the root to NativeAdView, so a layout whose
     * root is another view type throws ClassCastException, which the catch turns into a null
     * result. Any NativeType other than the two named ones falls to the default branch and gets
     * the banner layout.
     */
    static NativeAdView inflateAdView(Context context, NativeMAdDetails adDetails, NativeType nativeType, AdEventListener adListener){
        NativeAdView nativeAdView = null;
        if(nativeType != null) {
            try{
                LayoutInflater inflater = LayoutInflater.from(context);
                if(inflater != null){
                    switch (nativeType) {
                        case TYPE_NATIVE:
                            nativeAdView = (NativeAdView) inflater.inflate(R.layout.mad_layout_native, null);
                            bindNative(nativeAdView, adDetails, adListener);
                            break;
                        case TYPE_NATIVE_BANNER:
                            nativeAdView = (NativeAdView) inflater.inflate(R.layout.mad_layout_native_banner, null);
                            bindNativeBanner(nativeAdView, adDetails, adListener);
                            break;
                        default:
                            nativeAdView = (NativeAdView) inflater.inflate(R.layout.mad_layout_banner, null);
                            bindBanner(nativeAdView, adDetails, adListener);
                            break;
                    }
                }else{
                    if (adListener != null) {
                        adListener.onError("LayoutInflater is null.");
                    }
                }
            }catch (Throwable t){
                // A view whose binding failed is not returned.
                nativeAdView = null;
                if (adListener != null) {
                    // The message of the caught Throwable is passed on as is, so the listener may
                    // receive null.
                    adListener.onError(t.getMessage());
                }
            }
        }else{
            if (adListener != null) {
                adListener.onError("NativeType is null.");
            }
        }
        return nativeAdView;
    }

    /**
     * Chooses between the large image and the icon only from what is already on disk; no download
     * starts here.
     */
    private static void bindBanner(NativeAdView nativeAdView, NativeMAdDetails adDetails, AdEventListener adListener){

        ImageView iconView = nativeAdView.findViewById(R.id.mad_ad_icon);
        ImageView adMediaImage = nativeAdView.findViewById(R.id.mad_ad_image);
        TextView titleView = nativeAdView.findViewById(R.id.mad_ad_title);
        TextView bodyView = nativeAdView.findViewById(R.id.mad_ad_body);
        TextView cta = nativeAdView.findViewById(R.id.mad_ad_cta);

        // If the layout has no image view or the ad has no image URL, this is false and the icon
        // path is taken.
        boolean isImageLoaded = adMediaImage != null && adDetails.hasImage() && AdImageCache.isImageCached(nativeAdView.getContext(), adDetails.getImageUrl());

        // Show the large image when it is cached, otherwise the icon.
        if(isImageLoaded) {
            // Once the icon is hidden, the title may wrap to two lines.
            titleView.setSingleLine(false);
            titleView.setMaxLines(2);
            iconView.setVisibility(View.GONE);
            AdImageLoader.load(adDetails.getImageUrl(), adMediaImage);
            Drawable btnBackground = cta.getBackground();
            int backgroundColor;
            // Only a solid-color button background is handled. Its color moves to the text and the
            // background becomes transparent, so a red button turns into red text with no fill. A
            // background that is already transparent is left unchanged.
            if(btnBackground instanceof ColorDrawable) {
                backgroundColor = (((ColorDrawable) btnBackground).getColor());
                if(backgroundColor != Color.TRANSPARENT){
                    cta.setBackgroundColor(Color.TRANSPARENT);
                    cta.setTextColor(backgroundColor);
                }
            }
        }else{
            AdImageLoader.load(adDetails.getIconUrl(), iconView);
        }

        titleView.setText(adDetails.hasTitle() ? StringUtils.toDisplayText(adDetails.getTitle()) : "");
        bodyView.setText(adDetails.hasBody() ? StringUtils.toDisplayText(adDetails.getBody()) : "");
        // The call-to-action text is replaced only when the ad has one, so the layout's own button
        // text stays otherwise.
        if(adDetails.hasCallToAction()) {
            cta.setText(StringUtils.toDisplayText(adDetails.getCallToAction()));
        }
        // Only the icon, the title and the button are registered. The large image view is not in
        // the list.
        nativeAdView.registerViews(Arrays.asList(iconView, titleView, cta), adDetails, adListener);
    }

    /**
     * Binds the same fields as the banner but always uses the icon, with no cache check and no
     * change to the button colors.
     */
    private static void bindNativeBanner(NativeAdView nativeAdView, NativeMAdDetails adDetails, AdEventListener adListener){

        ImageView iconView = nativeAdView.findViewById(R.id.mad_ad_icon);
        TextView headlineView = nativeAdView.findViewById(R.id.mad_ad_title);
        TextView bodyView = nativeAdView.findViewById(R.id.mad_ad_body);
        TextView cta = nativeAdView.findViewById(R.id.mad_ad_cta);

        AdImageLoader.load(adDetails.getIconUrl(), iconView);

        headlineView.setText(adDetails.hasTitle() ? StringUtils.toDisplayText(adDetails.getTitle()) : "");
        bodyView.setText(adDetails.hasBody() ? StringUtils.toDisplayText(adDetails.getBody()) : "");
        if(adDetails.hasCallToAction()) {
            cta.setText(StringUtils.toDisplayText(adDetails.getCallToAction()));
        }

        nativeAdView.registerViews(Arrays.asList(iconView, headlineView, cta), adDetails, adListener);
    }

    private static void bindNative(NativeAdView nativeAdView, NativeMAdDetails adDetails, AdEventListener adListener){
        ImageView iconView = nativeAdView.findViewById(R.id.mad_ad_icon);
        MediaView mediaView = nativeAdView.findViewById(R.id.mad_media_view);
        TextView headlineView = nativeAdView.findViewById(R.id.mad_ad_title);
        TextView bodyView = nativeAdView.findViewById(R.id.mad_ad_body);
        TextView cta = nativeAdView.findViewById(R.id.mad_ad_cta);

        AdImageLoader.load(adDetails.getIconUrl(), iconView);

        // The media view is told whether the media URL, not the image URL the banner checks, is
        // already cached.
        nativeAdView.setMediaView(mediaView, AdImageCache.isImageCached(nativeAdView.getContext(), adDetails.getMediaUrl()), adDetails);

        headlineView.setText(adDetails.hasTitle() ? StringUtils.toDisplayText(adDetails.getTitle()) : "");
        bodyView.setText(adDetails.hasBody() ? StringUtils.toDisplayText(adDetails.getBody()) : "");
        if(adDetails.hasCallToAction()) {
            cta.setText(StringUtils.toDisplayText(adDetails.getCallToAction()));
        }

        // Unlike the banner binders, this one also registers the media view.
        nativeAdView.registerViews(Arrays.asList(iconView, mediaView, headlineView, cta), adDetails, adListener);
    }
}
