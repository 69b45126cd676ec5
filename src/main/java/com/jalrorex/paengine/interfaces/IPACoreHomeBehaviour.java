/*
 * Empty marker interface that gives implementers no methods to supply.
 */
package com.jalrorex.paengine.interfaces;

public interface IPACoreHomeBehaviour {
}
