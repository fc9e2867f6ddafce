package androidx.appsupport.madnetwork.ads;

/**
 * House-ad layouts: mad_layout_native, mad_layout_native_banner and mad_layout_banner.
 */
public enum NativeType {
    TYPE_NATIVE,
    TYPE_NATIVE_BANNER,
    TYPE_BANNER
}
