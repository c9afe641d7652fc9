/*
 * Stand-in for Trinea android-common's ImageCache (cn.trinea.android.common.service.impl), which no registry
 * here serves. The image cache the app's adapters create; it works as the memory cache it extends (the app keeps
 * its own copies on the sdcard).
 */
package cn.trinea.android.common.service.impl;

/**
 * Memory only in this stub; the library's ImageCache also keeps images on the sdcard.
 */
public class ImageCache extends ImageMemoryCache {
}
