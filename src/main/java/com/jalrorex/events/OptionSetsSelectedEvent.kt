/*
 * Event carrying the mutable list of option sets that were selected.
 */
package com.jalrorex.events

import com.jalrorex.api.model.DbOptionSets

data class OptionSetsSelectedEvent(val optionSetList: ArrayList<DbOptionSets>)
