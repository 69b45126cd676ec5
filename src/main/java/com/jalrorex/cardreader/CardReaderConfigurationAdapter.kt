/*
 * Shows a fixed list of ConfigUpdateDevice rows, each with a name and either a plain version or a
 * current-to-new version pair with a status icon. Icons and colours are loaded from the parent's
 * context into adapter fields when a view holder is created, and bind then reads those fields, so
 * creation has to come before any bind. The list passed in is kept as given and returned by
 * getItems.
 */
package com.jalrorex.cardreader

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.panywhere.presentation.databinding.CardReaderConfigurationRowBinding
import com.jalrorex.presentation.util.getCompatColor
import com.jalrorex.presentation.util.getCompatDrawable

class CardReaderConfigurationAdapter(private val deviceItems: List<ConfigUpdateDevice>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * These stay null until the first onCreateViewHolder call fills them.
     */
    private var currentIcon: Drawable? = null
    private var updateIcon: Drawable? = null
    private var failedIcon: Drawable? = null

    /**
     * These hold -1 until loadCommonVariables runs.
     */
    private var failedColor: Int = -1
    private var updateColor: Int = -1
    private var currentColor: Int = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Runs on every holder creation and reloads the same resources each time.
        parent.context.loadCommonVariables()

        val binding = CardReaderConfigurationRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CardReaderConfigurationHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A position outside the list leaves the holder unchanged instead of throwing.
        if (position in deviceItems.indices) (holder as CardReaderConfigurationHolder).bind(deviceItems[position])
    }

    override fun getItemCount(): Int {
        return deviceItems.size
    }

    fun getItems(): List<ConfigUpdateDevice> {
        return deviceItems
    }

    private inner class CardReaderConfigurationHolder(private val binding: CardReaderConfigurationRowBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(deviceVersion: ConfigUpdateDevice) {
            binding.fileExt.text = deviceVersion.name

            // Every visibility is set on each bind because holders are reused between rows, and
            // the info-only label is shown exactly when the version pair is hidden.
            binding.infoOnly.visibility = if (!deviceVersion.isUpdatable) View.VISIBLE else View.GONE
            binding.currentVersion.visibility = if (deviceVersion.isUpdatable) View.VISIBLE else View.GONE
            binding.newVersion.visibility = if (deviceVersion.isUpdatable) View.VISIBLE else View.GONE

            if (deviceVersion.isUpdatable) {
                binding.statusIcon.visibility = View.VISIBLE
                binding.currentVersion.text = deviceVersion.currentVersion
                binding.newVersion.text = deviceVersion.newVersion
                //update status
                when (deviceVersion.updatedStatus) {
                    DeviceUpdateStatus.UpdateFailed -> {
                        binding.statusIcon.setImageDrawable(failedIcon)
                        binding.statusIcon.setColorFilter(failedColor)
                    }
                    DeviceUpdateStatus.NeedsUpdate -> {
                        binding.statusIcon.setImageDrawable(updateIcon)
                        binding.statusIcon.setColorFilter(updateColor)
                    }
                    DeviceUpdateStatus.Current -> {
                        binding.statusIcon.setImageDrawable(currentIcon)
                        binding.statusIcon.setColorFilter(currentColor)
                    }
                }
            } else {
                //just show the current device version
                binding.infoOnly.text = deviceVersion.currentVersion
                // INVISIBLE rather than GONE keeps the icon's space in the layout.
                binding.statusIcon.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * As an extension on Context, the resource helpers resolve against the caller's context while
     * writing this adapter's fields.
     */
    private fun Context.loadCommonVariables(){
        currentIcon = getCompatDrawable(R.drawable.ic_check_circle_outline_24)
        updateIcon = getCompatDrawable(R.drawable.ic_cloud_download_24)
        failedIcon = getCompatDrawable(R.drawable.ic_not_interested_24)

        failedColor = getCompatColor(R.color.red)
        updateColor = getCompatColor(R.color.sky_blue)
        currentColor = getCompatColor(R.color.green)
    }
}
