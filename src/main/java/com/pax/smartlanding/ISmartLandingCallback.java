package com.pax.smartlanding;

/**
 * Callbacks through which SmartLanding asks the device to do its work.
 */
public interface ISmartLandingCallback {

    /**
     * Called when SmartLanding inits, so that developer could do something like register app event receiver here
     * @return result code
     */
    int onInit();

    /**
     * Called when SmartLanding finish
     */
    int onFinish();

    /**
     * Called when SmartLanding wants to reboot terminal
     */
    void onReboot();

    /**
     * Called when SmartLanding wants to get some device's parameters.
     * @param key param's name
     * @return param's value
     */
    String onGetDevParm(String key);

    /**
     * Called when SmartLanding need to install images.
     * @param packageName image's package name
     * @param size packageSize
     * @param storagePath package location
     * @return result code
     */
    int onInstall(String packageName, int size, String storagePath);

    /**
     * Called when SmartLanding need to uninstall image.
     * @param appType app type
     * @param pkgName image's package name
     * @return result code
     */
    int onUninstall(int appType, String pkgName);

    /**
     * Called when SmartLanding wants to report download progress
     *
     * @param remoteFile remote file name
     * @param packageName package name
     * @param status download status
     * @param curSize2 size downloaded so far
     * @param size total size
     * @param pkgName image's package name
     */
    void onDownloadProcess(String remoteFile, String packageName, int status, int curSize2, int size, String pkgName);

    /**
     * Called when downloaded some image need to process rki
     * @param packageName image's package name
     * @param size packageSize
     * @return result code
     */
    int onProcessRKI(String packageName, int size);

}
