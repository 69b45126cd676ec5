/*
 * Builds one page of a tutorial from resource ids passed in as fragment arguments. newInstance
 * packs a layout id, image id, header and subtitle string ids and two flags into a Bundle.
 * onCreate reads them back into fields, so the arguments must be set before the fragment is
 * created. onCreateView inflates the layout and fills each view in its own try block, so one
 * failure is logged while the other views still load. Tapping the action view finishes the hosting
 * activity.
 */
package com.jalrorex.tutorial

import android.os.Bundle
import android.text.Html
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jalrorex.R
import com.jalrorex.core.UICoreFragment
import com.jalrorex.core.log.NABLog

class TutorialFragment : UICoreFragment() {
    /**
     * These keep their defaults of 0 and false when the matching argument key is absent.
     */
    private var layoutResId: Int = 0
    private var imageId: Int = 0
    private var headerTextId: Int = 0
    private var subtitleTextId: Int = 0
    private var skips: Boolean = false
    private var ends: Boolean = false

    private var nextActionView: TextView? = null
    private var introImageView: ImageView? = null
    private var headerView: TextView? = null
    private var subtitleView: TextView? = null

    /**
     * Does nothing when the fragment is not attached to an activity.
     */
    private fun finishActivity() {
        activity?.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each key is checked first, so a missing key leaves the field's default instead of
        // overwriting it.
        arguments?.let {
            if (it.containsKey(KEY_LAYOUT_RES_ID)) {
                layoutResId = it.getInt(KEY_LAYOUT_RES_ID)
            }

            if (it.containsKey(KEY_IMAGE_ID)) {
                imageId = it.getInt(KEY_IMAGE_ID)
            }

            if (it.containsKey(KEY_HEADER_TEXT)) {
                headerTextId = it.getInt(KEY_HEADER_TEXT)
            }

            if (it.containsKey(KEY_SUBTITLE_TEXT)) {
                subtitleTextId = it.getInt(KEY_SUBTITLE_TEXT)
            }

            if (it.containsKey(KEY_SKIPS)) {
                skips = it.getBoolean(KEY_SKIPS)
            }

            if (it.containsKey(KEY_ENDS)) {
                ends = it.getBoolean(KEY_ENDS)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment's view is added to the container by the
        // fragment machinery, not here.
        val view = inflater.inflate(layoutResId, container, false)

        // A layout without this view id makes the cast throw, and an id of 0 makes getString
        // throw; either is caught and logged here.
        try {
            headerView = view.findViewById(R.id.mTextViewHeader) as TextView
            val headerTextString = getString(headerTextId)
            // Long headers use a smaller text size
            if (headerTextString.length > 41) {
                // Example: a 42-character header is shown at 20sp, while one of exactly 41
                // characters keeps the size from the layout.
                headerView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f)
            }
            headerView?.text = headerTextString
        } catch (e: Exception) {
            NABLog.e(TAG, "Unable to set header", e)
        }

        try {
            subtitleView = view.findViewById(R.id.mTextViewSubtitle) as TextView
            // The subtitle string is parsed as HTML; from Android N the legacy mode is passed
            // explicitly, and older versions use the single-argument form.
            val htmlText = getString(subtitleTextId)
            val content = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(htmlText)
            }
            subtitleView?.text = content
        } catch (e: Exception) {
            NABLog.e(TAG, "Unable to set subtitle", e)
        }

        try {
            introImageView = view.findViewById(R.id.mImageViewIntro) as ImageView
            introImageView?.setImageResource(imageId)
        } catch (e: Exception) {
            NABLog.e(TAG, "Unable to set image", e)
        }

        try {
            nextActionView = view.findViewById(R.id.mTextViewNextAction) as TextView
            // Only the last page swaps in the end label; other pages keep the text from the
            // layout.
            if (ends) {
                nextActionView?.text = getString(R.string.tutorial_action_end)
            }

            // Every page, final or not, routes the tap to onActionClick, which finishes the
            // activity.
            nextActionView?.setOnClickListener({ v -> onActionClick(this@TutorialFragment, v) })
        } catch (e: Exception) {
            NABLog.e(TAG, "Unable to set click action", e)
        }

        return view
    }

    companion object {

        /**
         * newInstance and onCreate both use these keys, so a change here must hold for both.
         */
        private val KEY_LAYOUT_RES_ID = "layoutResId"

        private val KEY_IMAGE_ID = "imageId"

        private val KEY_HEADER_TEXT = "headerText"

        private val KEY_SUBTITLE_TEXT = "subtitleText"

        private val KEY_SKIPS = "skips"

        private val KEY_ENDS = "ends"

        private val TAG = TutorialFragment::class.simpleName

        /**
         * Passing the values as arguments, not constructor parameters, lets them survive when the
         * system recreates the fragment.
         */
        fun newInstance(
            layoutResId: Int,
            imageResId: Int,
            headerTextId: Int,
            subtitleTextId: Int,
            skips: Boolean,
            ends: Boolean
        ): TutorialFragment {
            val tutorialFragment = TutorialFragment()

            val args = Bundle()
            args.putInt(KEY_LAYOUT_RES_ID, layoutResId)
            args.putInt(KEY_IMAGE_ID, imageResId)
            args.putInt(KEY_HEADER_TEXT, headerTextId)
            args.putInt(KEY_SUBTITLE_TEXT, subtitleTextId)
            args.putBoolean(KEY_SKIPS, skips)
            args.putBoolean(KEY_ENDS, ends)
            tutorialFragment.arguments = args

            return tutorialFragment
        }

        /**
         * The clicked view is not consulted; any tap finishes the fragment's activity.
         */
        private fun onActionClick(fragment: TutorialFragment, v: View) {
            fragment.finishActivity()
        }
    }
}
