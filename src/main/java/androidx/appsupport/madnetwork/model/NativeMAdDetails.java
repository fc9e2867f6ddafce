package androidx.appsupport.madnetwork.model;

import android.text.TextUtils;

/**
 * One house ad as the ad list gives it. Only the fields the views show are kept: the cover is the
 * media image of the native layout, the small cover the image of the banner layout.
 */
public class NativeMAdDetails {

    private final String title;
    private final String iconUrl;
    private final String body;
    private final String mediaUrl;
    private final String callToAction;
    private final String clickUrl;
    private final String imageUrl;

    public NativeMAdDetails(String title, String iconUrl, String sponsored, String body, String coverUrl,
                            String callToAction, String videoUrl, String clickUrl, String packageName,
                            String smallCoverUrl, boolean adaptive) {
        this.title = title;
        this.iconUrl = iconUrl;
        this.body = body;
        this.mediaUrl = coverUrl;
        this.callToAction = callToAction;
        this.clickUrl = clickUrl;
        this.imageUrl = smallCoverUrl;
    }

    public String getTitle() {
        return title;
    }

    public boolean hasTitle() {
        return !TextUtils.isEmpty(title);
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getBody() {
        return body;
    }

    public boolean hasBody() {
        return !TextUtils.isEmpty(body);
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean hasImage() {
        return !TextUtils.isEmpty(imageUrl);
    }

    public String getCallToAction() {
        return callToAction;
    }

    public boolean hasCallToAction() {
        return !TextUtils.isEmpty(callToAction);
    }

    public String getClickUrl() {
        return clickUrl;
    }
}
