package app.splash.base

import app.splash.view.SplashAdView

/**
 * What the loader asks of the splash view: show an SDK splash by flag, or a self-served image ad
 * with its click target.
 */
interface SplashView : SplashAdView {
    fun loadSdkSplash(flag: String)

    fun bindDownloadClick(fileUrl: String, titleName: String, packageName: String, iconUrl: String, splashIndex: Int, adIdPrefix: String)

    fun bindWebClick(url: String, splashIndex: Int, adIdPrefix: String)

    fun loadImageAd(url: String, adIdPrefix: String)
}
