/*
 * Turns report domain data into configured MPAndroidChart views: a donut pie chart, vertical
 * volume bar charts and horizontal top-seller bar charts, each either single-series or paired with
 * a previous-period series. Public entry points filter the domain lists and map them to
 * NativeReportsChartInfo, which holds bar entries indexed 0..n-1 alongside matching labels and
 * colors. A private Context builder then creates the chart and runs configureBarChart, the label
 * formatter, the data setter, animation and invalidate, in that order. Data is set before
 * grouping, visible-range and axis-bound calls because those read values the data determines.
 */
package com.jalrorex.presentation.util

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.HorizontalBarChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.DefaultValueFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.reports.ReportsTopSellerCategory
import com.jalrorex.domain.reports.ReportsTopSellerItem
import com.jalrorex.domain.reports.ReportsVolumeCharts
import com.jalrorex.panywhere.presentation.R
import java.lang.reflect.Field

/**
 * Builds chart instances for the native reports screens.
 */
object NativeReportsChartsUtil {

    /**
     * Used as the tag for the debug logs written by the bar chart builders.
     */
    private val logTag = NativeReportsChartsUtil::class.simpleName

    /**
     * RGB components of PRIMARY_DEFAULT_COLOR, the fallback color used whenever a caller supplies
     * no bar colors.
     */
    private const val primaryRed = 255
    private const val primaryGreen = 107
    private const val primaryBlue = 31

    /**
     * RGB components of grayColor, which is the only color given to the previous-period series in
     * comparison charts.
     */
    private const val grayRed = 128
    private const val grayGreen = 128
    private const val grayBlue = 128

    /**
     * Applied only to the right axis grid, in setYAxisGridStyle.
     */
    private const val gridLineWidth = 0.1f
    /**
     * Bottom extra offset for the vertical volume charts, which leaves room under the bars for the
     * x-axis labels.
     */
    private const val extraOffsetBottom = 15f
    private const val cornerRadius = 12
    private const val barAnimateDuration = 500
    private const val pieAnimateDuration = 750
    private const val barValueTextSize = 12f
    /**
     * Corner radius handed to the horizontal bar renderer, which applies it through
     * setRightRadius.
     */
    private const val rightRadius = 12f
    private const val minAngleForSlices = 20f

    private const val dragDecelerationFriction = 0.95f
    private const val holeRadius = 80f
    private const val transparentCircleAlpha = 110

    /**
     * Value of the single placeholder slice drawn when the pie chart has no entries; a lone entry
     * fills the whole ring whatever its value.
     */
    private const val pieValueDefault = 100f
    private const val sliceSpace = 4f

    /**
     * Bars visible at once when a volume chart is neither compact nor wide; any further bars are
     * reached by scrolling.
     */
    private const val defaultVisibleXRange = 7f

    /**
     * labelMaxLengthShort and labelMaxLengthExpanded cap horizontal chart labels, and
     * labelMaxLengthCompact is the length at which volume chart labels get cut.
     */
    private const val labelMaxLengthShort = 15
    private const val labelMaxLengthWide = 25
    private const val labelMaxLengthExpanded = 25
    private const val labelMaxLengthCompact = 15

    /**
     * Characters kept when a volume label is cut, so a 20-character label becomes 12 characters
     * plus "...".
     */
    private const val labelTruncatedLength = 12

    /**
     * Public and mutable; every builder that defaults a color reads it at call time, so
     * reassigning it changes later charts only.
     */
    var PRIMARY_DEFAULT_COLOR = Color.rgb(primaryRed, primaryGreen, primaryBlue)
    private var grayColor = Color.rgb(grayRed, grayGreen, grayBlue)

    // ---- BarChart internal helpers ----

    private fun createPieDataSet(
        entriesColorPair: Pair<List<PieEntry>, List<Int>>
    ): PieDataSet? {
        // An empty entry list yields null, and constructPieChart then draws its placeholder slice.
        val entries = entriesColorPair.first
        if (entries.isEmpty()) return null
        val pieDataSet = PieDataSet(entries, "")
        pieDataSet.sliceSpace = sliceSpace
        // Colors pair with entries by position; the same list is later passed to the pie marker.
        pieDataSet.colors = entriesColorPair.second
        return pieDataSet
    }

    private fun Context.createComparisonVolumeBarChart(
        dataSet: List<BarEntry>,
        comparisonDataSet: List<BarEntry>,
        labels: List<String>,
        dataSetColors: List<Int>,
        compactLabels: Boolean
    ) = RoundedBarChart(this).apply {
        // Same corner setter as the single-series volume chart, applied before the data is set.
        this.setRadius(cornerRadius)
        // Puts the value labels on the left axis and turns the legend on, since two series need
        // telling apart.
        configureBarChart(this@createComparisonVolumeBarChart, true,
            true, dataSet)
        this.setDragEnabled(true)
        setVolumeChartXAxisLabels(labels)
        // Centers each label under its group of two bars rather than at the group's left edge.
        this.xAxis.setCenterAxisLabels(true)
        axisLeft.setDollarSignFormatter()
        setComparisonBarData(
            dataSet, comparisonDataSet,
            true, dataSetColors
        )
        // Runs after the data is set so the visible range is measured against the axis range that
        // grouping produced.
        setVisibleXRangeMaximum(getVisibleBarLimit(compactLabels, false))
        this.setExtraOffsets(0f, 0f, 0f, extraOffsetBottom)
        animateChart()
        this.invalidate()
    }

    private fun Context.createVolumeBarChart(
        dataSet: List<BarEntry>,
        labels: List<String>,
        dataSetColors: List<Int>,
        compactLabels: Boolean
    ) = RoundedBarChart(this).apply {
        // Logs the full entry list at debug level.
        NABLog.d(logTag, "getVolumeBarChart: $dataSet")

        // Use setRadius (not setRightRadius) for Y-axis bar-chart corners
        this.setRadius(cornerRadius)
        configureBarChart(this@createVolumeBarChart, true, false, dataSet)
        this.setVolumeChartXAxisLabels(labels)
        axisLeft.setDollarSignFormatter()
        this.setSingleBarData(
            dataSet = dataSet,
            hideValuesOnTopOfBar = true,
            dataSetColors = dataSetColors
        )
        // Limits visible bars to 3.5, 14 or 7 according to getVisibleBarLimit; bars beyond that
        // are reached by dragging.
        setVisibleXRangeMaximum(getVisibleBarLimit(compactLabels, false))
        this.setExtraOffsets(0f, 0f, 0f, extraOffsetBottom)
        animateChart()
        this.invalidate()
    }

    private fun Context.getHorizontalBarChart(
        dataSet: List<BarEntry>,
        labels: List<String>,
        dataSetColors: List<Int>,
        isCompact: Boolean
    ) = HorizontalBarChart(this).apply {
        NABLog.d(logTag, "getHorizontalBarChart: $dataSet")
        // Swaps in the rounded renderer before any data arrives, so the first draw already uses
        // it.
        applyRoundedRenderer(this, rightRadius)
        configureBarChart(this@getHorizontalBarChart, false, false, dataSet)
        // Labels longer than the cap are cut to it and get "...", so with a 15 cap a 20-character
        // name shows 15 characters plus "...".
        val labelLength = if (isCompact) labelMaxLengthExpanded else labelMaxLengthShort
        this.setTopSellersXAxisLabels(labels.map { labelItem ->
            if (labelItem.length > labelLength) labelItem.take(labelLength) + "..." else labelItem
        })
        // Forces one axis label per bar, including when there are more than 25 bars.
        xAxis.applyLabelCount(labels)
        setSingleBarData(dataSet, true, dataSetColors)
        animateChart()
        this.invalidate()
    }

    private fun Context.createComparisonHorizontalBarChart(
        dataSet: List<BarEntry>,
        comparisonDataSet: List<BarEntry>,
        labels: List<String>,
        dataSetColors: List<Int>,
        isCompact: Boolean
    ) = HorizontalBarChart(this).apply {
        // Same rounded renderer as the single-series horizontal chart.
        applyRoundedRenderer(this, rightRadius)

        configureBarChart(this@createComparisonHorizontalBarChart, false, false, dataSet)
        this.setDragEnabled(true)
        val labelLength = if (isCompact) labelMaxLengthExpanded else labelMaxLengthShort
        this.setTopSellersXAxisLabels(labels.map { labelItem ->
            if (labelItem.length > labelLength) labelItem.take(labelLength) + "..."
            else labelItem
        })
        this.xAxis.setCenterAxisLabels(true)
        xAxis.applyLabelCount(labels)
        setComparisonBarData(
            dataSet, comparisonDataSet, true,
            dataSetColors
        )

        animateChart()
        this.invalidate()
    }

    /**
     * Shared setup for every bar chart: it turns off tapping and scaling, sets the legend, label
     * sides, grid color and axis lines, and may pin the value axis at zero.
     */
    private fun BarChart.configureBarChart(
        context: Context,
        showYAxisLabelOnLeft: Boolean,
        showLegend: Boolean,
        dataSet: List<BarEntry>
    ) {
        this.setHighlightPerTapEnabled(false)
        this.setScaleEnabled(false)
        if (showLegend) {
            this.legend.setLegendHorizontal()
            this.legend.setLegendBottomLeft()
        } else {
            this.legend.hideLegend()
        }
        this.description.hideDescription()
        if (showYAxisLabelOnLeft) this.showYAxisLabelOnLeft() else this.showYAxisLabelOnRight()
        this.showXAxisLabelOnBottom()
        this.hideXYGridLines(context)
        this.hideXYAxisLines()
        // Start the value axis at zero when all values are below 1
        dataSet.maxOfOrNull { it.y }?.let { maxValue ->
            if (maxValue > 0 && maxValue < 1) {
                // Only the axis that shows labels is pinned; with a maximum of 0.4 it starts at 0
                // instead of near the smallest value, while an empty list or a maximum of 0 or
                // above 1 leaves it unchanged.
                if (showYAxisLabelOnLeft) this.axisLeft.setStartAtZero(true)
                else this.axisRight.setStartAtZero(true)
            }
        }
    }

    private fun BarChart.animateChart() {
        // Animates both axes over 500 ms.
        animateXY(barAnimateDuration, barAnimateDuration)
    }

    /**
     * Maps each bar's x position to its label; granularity 1 stops labels from repeating at
     * fractional positions.
     */
    private fun HorizontalBarChart.setTopSellersXAxisLabels(labels: List<String>) {
        this.xAxis.setGranularityOne()
        this.xAxis.valueFormatter = object : ValueFormatter() {
            override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                // Rounds to the nearest index, so 2.9 shows label 2 of a 0-based list as index 3;
                // any index outside the list gets an empty label.
                val index = kotlin.math.round(value).toInt()
                return if (index >= 0 && index < labels.size) labels[index] else ""
            }
        }
    }

    /**
     * Volume charts go through getFormattedValue, which truncates the value; 2.9 picks index 2.
     */
    private fun RoundedBarChart.setVolumeChartXAxisLabels(labels: List<String>) {
        this.xAxis.setGranularityOne()
        this.xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                val index = value.toInt()
                return if (index in labels.indices) {
                    val label = labels[index]
                    // The check is >= 15 but the cut keeps 12, so a label of exactly 15 characters
                    // still becomes 12 characters plus "...".
                    if (label.length >= labelMaxLengthCompact) label.take(labelTruncatedLength) + "..."
                    else label
                } else {
                    ""
                }
            }
        }
    }

    private fun YAxis.setDollarSignFormatter() {
        valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                // Whole values drop decimals and others keep two, so 12f gives "$12" and 12.5f
                // gives "$12.50".
                val decimals = if (value.compareTo(value.toInt()) == 0) 0 else 2
                return "$" + DefaultValueFormatter(decimals).getFormattedValue(value)
            }
        }
    }

    private fun Legend.setLegendHorizontal() {
        orientation = Legend.LegendOrientation.HORIZONTAL
    }

    private fun Legend.setLegendBottomLeft() {
        this.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        this.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
    }

    /**
     * Only one side labels the value axis at a time; the other side keeps its grid but shows no
     * numbers.
     */
    fun BarChart.showYAxisLabelOnLeft() {
        this.axisRight.setDrawLabels(false)
        this.axisLeft.setDrawLabels(true)
    }

    private fun BarChart.showYAxisLabelOnRight() {
        this.axisRight.setDrawLabels(true)
        this.axisLeft.setDrawLabels(false)
    }

    fun BarChart.showXAxisLabelOnBottom() {
        xAxis.position = XAxis.XAxisPosition.BOTTOM
    }

    fun BarChart.showXAxisLabelOnTopAndBottom() {
        xAxis.position = XAxis.XAxisPosition.BOTH_SIDED
    }

    private fun BarChart.hideXAxisLabels() {
        xAxis.setDrawLabels(false)
    }

    private fun BarChart.setXAxisGridColor(context: Context) {
        // Grid lines are not switched off here; they are given R.color.white.
        xAxis.gridColor = ContextCompat.getColor(context, R.color.white)
    }

    private fun BarChart.hideXAxisLine() {
        xAxis.setDrawAxisLine(false)
    }

    private fun BarChart.setYAxisGridStyle(context: Context) {
        axisLeft.gridColor = ContextCompat.getColor(context, R.color.white)
        axisRight.gridColor = ContextCompat.getColor(context, R.color.white)
        // Right axis grid lines are also thinned to 0.1.
        axisRight.gridLineWidth = gridLineWidth
    }

    private fun BarChart.hideYAxisLines() {
        axisLeft.setDrawAxisLine(false)
        axisRight.setDrawAxisLine(false)
    }

    fun Description.hideDescription() {
        isEnabled = false
    }

    private fun Legend.hideLegend() {
        isEnabled = false
        // Disabling alone hides the legend; drawing outside is also set so it claims no space
        // inside the chart.
        setDrawInside(false)
    }

    fun XAxis.setExtraSpaceAtTheEndOfAxis(extraSpaceAtTheEndOfAxis: Float) {
        spaceMax = 1f
    }

    fun XAxis.setExtraSpaceAtTheStartOfAxis(extraSpaceAtTheStartOfAxis: Float) {
        spaceMin = 1f
    }

    /**
     * Builds a grouped two-series chart with Previous and Current bars side by side for each x
     * index, then trims the x-axis to the groups.
     */
    private fun BarChart.setComparisonBarData(
        dataSet: List<BarEntry>,
        comparisonDataSet: List<BarEntry>,
        hideValuesOnTopOfBar: Boolean,
        dataSetColors: List<Int>
    ) {
        val set = BarDataSet(dataSet, "Current")
        // Current dataset uses the given colors, falling back to the primary color
        set.colors = dataSetColors.toMutableList().apply {
            // An empty color list would leave the set without a usable color, so the primary color
            // is added as a fallback.
            if (isEmpty()) add(PRIMARY_DEFAULT_COLOR)
        }
        val comparisonSet = BarDataSet(comparisonDataSet, "Previous")
        // Comparison dataset is drawn in gray only
        comparisonSet.colors = mutableListOf<Int>().apply {
            add(grayColor)
        }
        // Order matters for proper grouping - Previous first, then Current
        val data = BarData(comparisonSet, set)
        
        // Adjust spacing based on dataset size
        val groupSpace: Float
        val barWidth: Float
        
        // Both branches give groups exactly one x unit wide, computed as (barWidth + 0.1) × 2 +
        // groupSpace, which makes (0.1+0.1)×2+0.6 = 1.0 and (0.15+0.1)×2+0.5 = 1.0, so group i
        // starts at x = i and lines up with label index i.
        if (dataSet.size <= 3) {
            // For 1-3 items: wider gaps between items
            groupSpace = 0.6f
            barWidth = 0.1f
        } else {
            // For 4+ items: standard spacing
            groupSpace = 0.5f
            barWidth = 0.15f
        }

        // Use BarData's setBarWidth method for proper grouping
        data.barWidth = barWidth
        
        if (hideValuesOnTopOfBar) data.hideLabelOnTopOfBar() else data.setValueStyle()
        // Must come before groupBars, which repositions the entries of the data already on the
        // chart.
        this.setData(data)
        
        // Group the bars: previous and current for each item
        this.groupBars(0f, groupSpace, (0.1f)) // Small gapSpace = distinct bars within groups
        
        // Center the groups on the axis
        this.xAxis.axisMinimum = 0f - (data.barWidth / 2f)
        // With 4 items and bar width 0.15 the axis spans -0.075 to 3.925; the range follows the
        // current dataset's size only.
        this.xAxis.axisMaximum = dataSet.size - (data.barWidth / 2f)

    }

    fun BarData.hideLabelOnTopOfBar() {
        setDrawValues(false)
    }

    private fun BarData.setValueStyle() {
        setValueTypeface(Typeface.DEFAULT_BOLD)
        setValueTextSize(barValueTextSize)
    }

    fun BarChart.hideXYAxisLabels() {
        hideXAxisLabels()
        axisRight.setDrawLabels(false)
        axisLeft.setDrawLabels(false)
    }

    fun BarChart.hideXYGridLines(context: Context) {
        setXAxisGridColor(context)
        setYAxisGridStyle(context)
    }

    fun BarChart.hideXYAxisLines() {
        hideXAxisLine()
        hideYAxisLines()
    }

    fun BarChart.hideYAxisLabelBothSides() {
        axisRight.setDrawLabels(false)
        axisLeft.setDrawLabels(false)
    }

    private fun XAxis.setGranularityOne() {
        granularity = 1f
        isGranularityEnabled = true
    }

    /**
     * Sets how many labels the x-axis draws to one per label; the library setter caps the count at
     * 25, so larger lists write the field directly.
     */
    private fun XAxis.applyLabelCount(labels: List<String>) {
        if (labels.size > 25) {
            // Use reflection to bypass the 25-value limit
            try {
                // Walks up from the runtime class through its superclasses until a class declares
                // mLabelCount, then makes it writable.
                val labelCountField = this.javaClass.let { clazz ->
                    var field: Field? = null
                    var currentClass: Class<*> = clazz
                    while (true) {
                        try {
                            field = currentClass.getDeclaredField("mLabelCount")
                            field.isAccessible = true
                            break
                        } catch (e: NoSuchFieldException) {
                            currentClass = currentClass.superclass
                        }
                    }
                    field
                }

                // Writes the full count, such as 30 for 30 labels, bypassing the setter's cap; any
                // exception is logged and the axis keeps its previous count.
                labelCountField?.setInt(this, labels.size)
            } catch (e: Exception) {
                NABLog.e(e)
            }
        } else {
            // Normal behavior for <= 25 items
            labelCount = labels.size
        }
    }

    private fun BarChart.setSingleBarData(
        dataSet: List<BarEntry>,
        hideValuesOnTopOfBar: Boolean,
        dataSetColors: List<Int>
    ) {
        // Single-series version: one Current set, using the same fallback to the primary color as
        // the comparison chart.
        val set = BarDataSet(dataSet, "Current").apply {
            colors = dataSetColors.toMutableList().apply {
                if (isEmpty()) add(PRIMARY_DEFAULT_COLOR)
            }
        }
        val data = BarData(set)
        data.isHighlightEnabled = false
        // Narrow bars for up to three entries and wider ones for four or more, always centered on
        // their integer x.
        data.barWidth = if (dataSet.size <= 3) 0.1f else 0.25f
        if (hideValuesOnTopOfBar) data.hideLabelOnTopOfBar() else data.setValueStyle()
        this.setData(data)
    }

    /**
     * Replaces the chart's renderer with one that rounds the bar ends using the given radius,
     * reusing the chart's own animator and viewport.
     */
    private fun applyRoundedRenderer(chart: HorizontalBarChart, radiusDp: Float) {
        val renderer = RoundedHorizontalBarChartRenderer(
            chart,
            chart.animator,
            chart.viewPortHandler
        )
        renderer.setRightRadius(radiusDp)
        chart.renderer = renderer
    }

    // --- Helper class for chart info ---
    class NativeReportsChartInfo(
        val entries: List<BarEntry>,
        val comparisonEntries: List<BarEntry> = mutableListOf(),
        val labelNames: List<String>,
        val dataSetColors: List<Int> = mutableListOf(PRIMARY_DEFAULT_COLOR)
    )

    /**
     * Only categories with both sold and previousSold above zero are kept; indexing after
     * filtering keeps x positions contiguous and matched to labels and colors.
     */
    private fun List<ReportsTopSellerCategory>.toCategoryComparisonChartInfo(): NativeReportsChartInfo {
        val dataSet = ArrayList<BarEntry>()
        val comparisonDataSet = ArrayList<BarEntry>()
        /**
         * For example, with categories A(sold 5, prev 0) and B(sold 3, prev 2), only B is kept, at
         * index 0.
         */
        val filteredCategories = this.filter { it.sold.toFloat() > 0 && it.previousSold.toFloat() > 0 }
        val labels = filteredCategories.map { it.name }
        val dataSetColors = filteredCategories.map { it.color }

        filteredCategories.forEachIndexed { index, category ->
            dataSet.add(BarEntry(index.toFloat(), category.sold.toFloat()))
            comparisonDataSet.add(BarEntry(index.toFloat(), category.previousSold.toFloat()))
        }
        return NativeReportsChartInfo(dataSet, comparisonDataSet, labels, dataSetColors)
    }

    private fun List<ReportsTopSellerCategory>.toCategoryTotalChartInfo(): NativeReportsChartInfo {
        // Keeps categories whose totalWithModifier is above zero, each with its own color.
        val filteredCategories = this.filter { it.totalWithModifier.isGreaterThanZero() }
        val labels = filteredCategories.map { it.name }
        val dataSetColors = filteredCategories.map { it.color }
        val dataSet = ArrayList<BarEntry>()
        filteredCategories.forEachIndexed { index, category ->
            dataSet.add(BarEntry(index.toFloat(), category.totalWithModifier.toBigDecimal().toFloat()))
        }
        return NativeReportsChartInfo(dataSet, labelNames = labels, dataSetColors = dataSetColors)
    }

    private fun List<ReportsTopSellerItem>.toItemComparisonChartInfo(): NativeReportsChartInfo {
        // Unlike categories, items stay in when previousSold is zero; only sold has to be
        // positive.
        val filteredItems = this.filter { it.sold.toFloat() > 0 && it.previousSold.toFloat() >= 0 }
        val labels = filteredItems.map { it.name }
        val dataSet = ArrayList<BarEntry>()
        val comparisonDataSet = ArrayList<BarEntry>()
        filteredItems.forEachIndexed { index, item ->
            dataSet.add(BarEntry(index.toFloat(), item.sold.toFloat()))
            comparisonDataSet.add(BarEntry(index.toFloat(), item.previousSold.toFloat()))
        }
        // No colors are passed, so the info keeps its default of the primary color; the public
        // caller passes the primary color as well.
        return NativeReportsChartInfo(dataSet, comparisonDataSet, labels)
    }

    private fun List<ReportsTopSellerItem>.toItemTotalChartInfo(): NativeReportsChartInfo {
        // Items with a total of zero or less are dropped before indexing.
        val filteredItems = this.filter { it.totalWithModifier.isGreaterThanZero() }
        val labels = filteredItems.map { it.name }
        val dataSet = ArrayList<BarEntry>()
        filteredItems.forEachIndexed { index, item ->
            dataSet.add(BarEntry(index.toFloat(), item.totalWithModifier.toBigDecimal().toFloat()))
        }
        return NativeReportsChartInfo(dataSet, labelNames = labels)
    }

    /**
     * The compact flag wins over wide: compact gives 3.5 visible bars, otherwise wide gives 14,
     * otherwise 7.
     */
    private fun getVisibleBarLimit(
        isCompact: Boolean,
        isWide: Boolean
    ): Float {
        return when {
            isCompact -> 3.5f
            isWide -> 14f
            else -> defaultVisibleXRange
        }
    }

    // ---- Public creators ----

    fun constructPieChart(
        context: Context,
        entriesColorPair: Pair<List<PieEntry>, List<Int>>
    ): PieChart = PieChart(context).apply {
        val pieDataSet: PieDataSet
        val isNoData: Boolean
        // A null result means there were no entries, which selects the placeholder path below.
        val ds = createPieDataSet(entriesColorPair)
        if (ds == null) {
            isNoData = true
            val emptyEntry = PieEntry(pieValueDefault)
            val emptyEntries = listOf(emptyEntry)
            pieDataSet = PieDataSet(emptyEntries, "")
            // The placeholder slice is drawn in solid red, and the center text is shown only in
            // this case.
            pieDataSet.color = Color.RED
        } else {
            isNoData = false
            pieDataSet = ds
        }
        val pieData = PieData(pieDataSet)
        this.setDrawEntryLabels(false)
        // Neither slice labels nor values are drawn on the ring; per-slice details come from the
        // marker instead.
        pieData.setDrawValues(false)
        this.data = pieData
        this.description.hideDescription()
        this.setDragDecelerationFrictionCoef(dragDecelerationFriction)
        this.setDrawHoleEnabled(true)
        this.setHoleRadius(NativeReportsChartsUtil.holeRadius)
        this.legend.isEnabled = false
        // Keeps tiny slices at a minimum of 20 degrees so that they stay visible and tappable.
        this.setMinAngleForSlices(NativeReportsChartsUtil.minAngleForSlices)
        this.setCenterText(
            context.getString(R.string.native_reports_payment_types_empty_pie_chart)
        )
        // Side offsets use the larger dimension and top and bottom use the smaller one, which
        // shrinks the ring horizontally.
        val margin = this.resources.getDimension(R.dimen.small)
        val outerMargin = this.resources.getDimension(R.dimen.tens_large)
        this.setExtraOffsets(outerMargin, margin, outerMargin, margin)
        this.setHoleColor(Color.WHITE)
        this.setTransparentCircleColor(Color.WHITE)
        this.setTransparentCircleAlpha(NativeReportsChartsUtil.transparentCircleAlpha)
        this.setDrawCenterText(isNoData)

        // Tap highlighting and the marker are attached only when there is real data, so the
        // placeholder slice cannot be selected.
        if (!isNoData) {
            this.setHighlightPerTapEnabled(true)
            this.setDrawMarkers(true)
            val marker = CustomMarkerView(
                context,
                R.layout.customer_marker_view_layout,
                entriesColorPair.second
            )
            this.marker = marker
        }
        // The ring grows along the Y axis over 750 ms with ease-in-out.
        this.animateY(pieAnimateDuration, Easing.EaseInOutQuad)
        this.invalidate()
    }

    // TOP SELLERS
    fun getTopSellersCategoriesChart(
        categories: List<ReportsTopSellerCategory>,
        isComparePeriod: Boolean,
        context: Context,
        isCompact: Boolean
    ): HorizontalBarChart {
        // Comparison mode uses per-category colors and drops categories that sold nothing in
        // either period.
        return if (isComparePeriod) {
            categories.toCategoryComparisonChartInfo().run {
                context.createComparisonHorizontalBarChart(
                    entries,
                    comparisonEntries,
                    labelNames,
                    dataSetColors,
                    isCompact
                )
            }
        } else {
            categories.toCategoryTotalChartInfo().run {
                context.getHorizontalBarChart(
                    entries,
                    labelNames,
                    dataSetColors,
                    isCompact
                )
            }
        }
    }

    fun getTopSellersItemsChart(
        items: List<ReportsTopSellerItem>,
        isComparePeriod: Boolean,
        context: Context,
        isCompact: Boolean
    ): HorizontalBarChart {
        // Item charts ignore any per-item color and always draw the current series in the primary
        // color.
        return if (isComparePeriod) {
            items.toItemComparisonChartInfo().run {
                context.createComparisonHorizontalBarChart(
                    entries, comparisonEntries, labelNames,
                    mutableListOf(PRIMARY_DEFAULT_COLOR), isCompact
                )
            }
        } else {
            items.toItemTotalChartInfo().run {
                context.getHorizontalBarChart(
                    entries, labelNames,
                    mutableListOf(PRIMARY_DEFAULT_COLOR), isCompact
                )
            }
        }
    }

    fun getVolumeBarChart(
        context: Context,
        chartReports: ReportsVolumeCharts,
        isComparePeriod: Boolean,
        isWide: Boolean
    ): RoundedBarChart {
        // Labels are filled as a side effect of the mapping, so label i always belongs to bar i.
        val labels = ArrayList<String>()
        val dataSet = chartReports.volumeChartData.mapIndexed { index, entry ->
            labels.add(entry.name)
            // Volume entries are not filtered, so zero amounts stay in as zero-height bars.
            BarEntry(index.toFloat(), entry.amount.toFloat())
        }
        return if (!isComparePeriod) {
            context.createVolumeBarChart(
                dataSet, labels,
                mutableListOf(PRIMARY_DEFAULT_COLOR), isWide
            )
        } else {
            // Align previous dataset to current range for comparison mode
            val comparisonDataSet = chartReports.previousVolumeChartData
                .mapIndexed { index, entry -> BarEntry(index.toFloat(), entry.amount.toFloat()) }
                .take(dataSet.size) // Match current dataset size

            // The previous series is cut to the current length but not padded, so a shorter
            // previous list leaves later groups with only a current bar.
            context.createComparisonVolumeBarChart(
                dataSet, comparisonDataSet,
                labels, mutableListOf(PRIMARY_DEFAULT_COLOR),
                isWide
            )
        }
    }

    /**
     * Only compact labels when not wide and explicitly tight.
     */
    fun shouldShortenXLabels(isWide: Boolean, isTight: Boolean): Boolean {
        return !isWide && isTight
    }

    fun showShowScrollIndicator(
        isWide: Boolean,
        isTight: Boolean,
        dataSetsSize: Int
    ): Boolean {
        // True when there are more bars than the limit for these flags fits on screen; with both
        // flags false the limit is 7, so 8 bars returns true.
        return dataSetsSize > getVisibleBarLimit(isWide, isTight)
    }
}
