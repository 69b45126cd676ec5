/*
 * Builds File objects inside a caller-given directory for each image category, returning null when
 * no name can be made. getFileForImageType switches on the type. The receipt logo, second-screen
 * logo and background cases call the three name helpers below, while the other named cases build
 * their names inline. The helpers add the merchant id for merchants (none for test-drive users)
 * and the current millisecond time, so repeated calls yield new names. A helper returns an empty
 * string when no merchant id exists or an exception is caught, and the switch treats that as no
 * file. JPEG, BMP, PNG and SIGNATURE always get null.
 */
package com.jalrorex.enums

import com.jalrorex.api.LoginApi
import com.jalrorex.api.SecondScreenUtil
import com.jalrorex.api.Util
import com.jalrorex.core.log.NABLog
import java.io.File
import java.util.Date

enum class ImageType {
    JPEG,
    BMP,
    PNG,
    SALE_ITEM,
    SIGNATURE,
    RECEIPT_LOGO,
    RECEIPT,
    SECOND_SCREEN_CUSTOM_LOGO,
    SECOND_SCREEN_BG,
    SECOND_SCREEN_BG_R,
    SECOND_SCREEN_BG_ZIP;


    companion object {
        @JvmStatic
        fun getFileForImageType(
            loginApi: LoginApi,
            imageDir: File,
            imageType: ImageType,
        ): File? {
            // Each case returns only on success; a blank name or a caught exception falls through
            // to the null return at the end.
            when (imageType) {
                RECEIPT_LOGO -> {
                    try {
                        val logoName = getReceiptLogoFileName(loginApi)
                        // A blank name means the user is neither a test-drive user nor has a
                        // merchant id, or the helper caught an exception.
                        if (logoName.isNotBlank()) {
                            return File(imageDir, logoName)
                        }
                    } catch (e: Exception) {
                        Util.logImageLoadFailure(e)
                    }
                }

                SECOND_SCREEN_CUSTOM_LOGO -> {
                    try {
                        val customLogoName = getSecondScreenCustomLogoFileName(loginApi)
                        if (customLogoName.isNotBlank()) {
                            return File(imageDir, customLogoName)
                        }
                    } catch (e: Exception) {
                        Util.logImageLoadFailure(e)
                    }
                }

                RECEIPT -> {
                    try {
                        // With a clock reading of 12345 the file is "receipt_12345.png"; two calls
                        // within the same millisecond produce the same name.
                        val timeStamp = System.currentTimeMillis()
                        return File(imageDir, "receipt_$timeStamp.png")
                    } catch (e: Exception) {
                        Util.logImageLoadFailure(e)
                    }
                }

                SECOND_SCREEN_BG -> {
                    // This call sits outside the try, so an exception from it reaches the caller;
                    // a null result makes the !! below throw, which is caught, logged, and ends in
                    // null.
                    val imageFileExt = SecondScreenUtil.getSecondScreenBGImageType()
                    try {
                        val logoName = getSecondScreenBGFileName(loginApi, imageFileExt!!)
                        if (logoName.isNotBlank()) {
                            return File(imageDir, logoName)
                        }
                    } catch (e: Exception) {
                        Util.logImageLoadFailure(e)
                    }
                }

                SECOND_SCREEN_BG_R -> {
                    try {
                        // Unlike the other background case, this name is used without a blank
                        // check.
                        val logoName = SecondScreenUtil.getSecondScreenBGImageFileName()
                        return File(imageDir, logoName)
                    } catch (e: Exception) {
                        Util.logImageLoadFailure(e)
                    }
                }

                SECOND_SCREEN_BG_ZIP -> {
                    val imageFileExt = SecondScreenUtil.getSecondScreenBGZipType()
                    try {
                        val logoName = getSecondScreenBGFileName(loginApi, imageFileExt!!)
                        if (logoName.isNotBlank()) {
                            return File(imageDir, logoName)
                        }
                    } catch (e: Exception) {
                        Util.logImageLoadFailure(e)
                    }
                }

                SALE_ITEM -> {
                    // No try here, and the name has no merchant id, for example "item12345.png".
                    val fileName = "item" + System.currentTimeMillis() + ".png"
                    return File(imageDir, fileName)
                }

                else -> {}
            }
            return null
        }

        @JvmStatic
        fun getReceiptLogoFileName(loginApi: LoginApi): String {
            try {
                // The test-drive check comes first, so a test-drive user never gets a merchant id
                // in the name; merchant 42 at time 12345 gives "logo_42_12345.png".
                if (loginApi.isTestDriveUser) {
                    return "logo_" + Date().time + ".png"
                } else if (loginApi.isLoggedInMerchantIdExist) {
                    return "logo_" + loginApi.loggedInMerchantId + "_" + Date().time + ".png"
                } else {
                    // Only this helper logs a missing merchant id; the other two helpers return an
                    // empty string silently.
                    NABLog.e("isLoggedInMerchantIdExist is false for user - " + loginApi.loggedInMerchantId, null, true)
                    return ""
                }
            } catch (e: Exception) {
                Util.logImageLoadFailure(e)
                return ""
            }
        }

        @JvmStatic
        fun getSecondScreenBGFileName(loginApi: LoginApi, imageFileType: String): String {
            try {
                if (loginApi.isTestDriveUser) {
                    // A dot is inserted before imageFileType, so "jpg" yields "bg_12345.jpg" and a
                    // value that already starts with a dot would give a double dot.
                    return "bg_" + Date().time + "." + imageFileType
                } else if (loginApi.isLoggedInMerchantIdExist) {
                    return "bg_" + loginApi.loggedInMerchantId + "_" + Date().time + "." + imageFileType
                } else {
                    return ""
                }
            } catch (e: Exception) {
                Util.logImageLoadFailure(e)
                return ""
            }
        }

        @JvmStatic
        fun getSecondScreenCustomLogoFileName(loginApi: LoginApi): String {
            try {
                // Same ordering as the other helpers: "second_screen_logo_42_12345.png" for
                // merchant 42 at time 12345.
                if (loginApi.isTestDriveUser) {
                    return "second_screen_logo_" + Date().time + ".png"
                } else if (loginApi.isLoggedInMerchantIdExist) {
                    return "second_screen_logo_" + loginApi.loggedInMerchantId + "_" + Date().time + ".png"
                } else {
                    return ""
                }
            } catch (e: Exception) {
                Util.logImageLoadFailure(e)
                return ""
            }
        }
    }

}
