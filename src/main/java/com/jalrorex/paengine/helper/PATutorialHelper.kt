/*
 * Chooses which TutorialData to present, either from a tutorial name or from the business theme
 * currently set in GeneralApi. GeneralApi and DeviceUtil are obtained from Koin rather than passed
 * in. The terminal tutorial is the fallback in every path.
 */
package com.jalrorex.paengine.helper

import com.jalrorex.api.GeneralApi
import com.jalrorex.domain.common.AppBusinessTheme
import com.jalrorex.tutorial.PATutorialModel
import com.jalrorex.tutorial.TutorialData
import com.jalrorex.util.DeviceUtil
import org.koin.java.KoinJavaComponent

class PATutorialHelper {
    companion object {
        fun getDeviceUtil(): DeviceUtil {
            return deviceUtilLazy.value
        }

        val presentationTutorial: TutorialData
            get() = PATutorialModel.terminalTutorial()

        /**
         * Matching is exact and case-sensitive. Any other string, including an empty one, yields
         * the terminal tutorial.
         */
        fun getTutorial(tutorialName: String): TutorialData {
            return when (tutorialName) {
                "terminal_tutorial" -> PATutorialModel.terminalTutorial()
                "retail_tutorial" -> PATutorialModel.retailTutorial()
                "qsr_tutorial" -> PATutorialModel.qsrTutorial(getDeviceUtil().isTablet())
                else -> PATutorialModel.terminalTutorial()
            }
        }

        /**
         * GeneralApi is looked up from Koin on every read, so each read reflects the theme in
         * effect at that moment.
         */
        val tutorialFromCurrentThemeSettings: TutorialData
            get() {
                val generalApi: GeneralApi = KoinJavaComponent.get<GeneralApi>(GeneralApi::class.java)
                val themeMode: AppBusinessTheme = generalApi.themeMode
                when (themeMode) {
                    AppBusinessTheme.RETAIL -> return PATutorialModel.retailTutorial()
                    AppBusinessTheme.QSR -> return PATutorialModel.qsrTutorial(getDeviceUtil().isTablet())
                    AppBusinessTheme.TERMINAL -> return PATutorialModel.terminalTutorial()
                }
                // This line is reached only if themeMode matches none of the three branches. The
                // when is a statement without an else branch.
                return PATutorialModel.terminalTutorial()
            }

        /**
         * The injection is lazy, so Koin resolves DeviceUtil only on the first getDeviceUtil call,
         * which happens only in the QSR branches.
         */
        private val deviceUtilLazy: Lazy<DeviceUtil> = KoinJavaComponent.inject<DeviceUtil>(DeviceUtil::class.java)

    }
}
