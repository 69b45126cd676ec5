package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry here):
 * the chart's description. The plain charts carry no description text, so it only has the switch.
 */
public class Description extends ComponentBase {
}
