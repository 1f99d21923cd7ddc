/*
 * Declares three public string constants that other code refers to by name.
 */
package com.selnorio.sell.ui.im;

public class IMConstant {
	public static final String FGJ = "fgj";
	public static final String TF = "tf";
	public static final String SELL = "sell";
}
