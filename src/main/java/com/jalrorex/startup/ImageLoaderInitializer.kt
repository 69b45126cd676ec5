/*
 * Configures the global Universal Image Loader singleton from an IO coroutine, after
 * MainAppInitializer has run. The defaults cache images on disk, show a gray placeholder while
 * loading and a gallery icon for empty URIs, clear the view before each load, and fade images in
 * over 300 ms.
 */
package com.jalrorex.startup

import android.content.Context
import android.graphics.Bitmap
import androidx.startup.Initializer
import com.jalrorex.domain.util.AppCoroutineDispatchers
import com.jalrorex.domain.util.ApplicationScope
import com.jalrorex.paengine.R
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.ImageScaleType
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer
import kotlinx.coroutines.launch

/**
 * Initializes applicationImageLoader
 */
class ImageLoaderInitializer : Initializer<Unit> {

    override fun create(context: Context) {
        // create returns once the coroutine is launched, so ImageLoader.init may finish after App
        // Startup has completed.
        ApplicationScope.launch(AppCoroutineDispatchers.io) {
            val options = DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .showImageOnLoading(R.color.placeholder_gray)
                .showImageForEmptyUri(android.R.drawable.ic_menu_gallery)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(FadeInBitmapDisplayer(300))
                .resetViewBeforeLoading(true)
                .build()

            val config = ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(2)
                .defaultDisplayImageOptions(options)
                .build()

            ImageLoader.getInstance().init(config)
        }
    }

    override fun dependencies() = listOf(MainAppInitializer::class.java)
}
