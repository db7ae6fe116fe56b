/*
 * Defines a color for most job states, plus olive and background shades, and maps state strings to
 * those colors in color_map. The static block fills the map once. getClr returns null for any
 * state that has no entry, such as STRT, DELE or NULL.
 */
package com.valsaza.sypbatch.common;

import java.awt.Color;
import java.util.HashMap;

public class MyColor {

	/**
	 * The arguments are hue, saturation and brightness, each in 0..1; REDY and SUCC share hue 0.33
	 * and saturation 0.5 and differ only in brightness.
	 */
	public static final Color REDY_CLR = Color.getHSBColor(0.33f, 0.5f, 0.9f);
	public static final Color SUCC_CLR = Color.getHSBColor(0.33f, 0.5f, 0.6f);
	public static final Color DEAD_CLR = Color.getHSBColor(0.11f, 0.89f, 0.89f);
	public static final Color RUNN_CLR = Color.getHSBColor(0.66f, 0.5f, 0.99f);
	public static final Color FAIL_CLR = Color.getHSBColor(0.0f, 0.7f, 0.89f);
	public static final Color PEND_CLR = Color.getHSBColor(0.66f, 0.72f, 0.72f);
	public static final Color DEAC_CLR = Color.GRAY;
	public static final Color SUSP_CLR = Color.getHSBColor(0.86f, 0.8f, 0.6f);
	public static final Color WSTR_CLR = Color.getHSBColor(0.89f, 0.41f, 0.91f);
	/**
	 * WKIL reuses the WSTR color, so the two states are drawn alike.
	 */
	public static final Color WKIL_CLR = WSTR_CLR;
	
    public static final Color OLIVE = Color.getHSBColor(0.28f, 0.15f, 0.80f);

    /**
     * SLATE and BKGD_DK hold the same RGB value, 0xa7bbd9.
     */
    public static final Color SLATE = new Color(0xa7bbd9);
    public static final Color BKGD = new Color(0xe2edff); 
    public static final Color BKGD_LT = new Color(0xd6d9df);
    public static final Color BKGD_DK = new Color(0xa7bbd9);

	/**
	 * Keyed by the State string constants; HashMap compares keys with equals, so any string with
	 * the same text finds the color.
	 */
	public static HashMap color_map = new HashMap();
	static {
	
		color_map.put(State.REDY, REDY_CLR);
		color_map.put(State.SUCC, SUCC_CLR);
		color_map.put(State.DEAD, DEAD_CLR);
		color_map.put(State.RUNN, RUNN_CLR);
		color_map.put(State.FAIL, FAIL_CLR);
		color_map.put(State.PEND, PEND_CLR);
		color_map.put(State.DEAC, DEAC_CLR);
		color_map.put(State.SUSP, SUSP_CLR);
		color_map.put(State.WSTR, WSTR_CLR);
		color_map.put(State.WKIL, WKIL_CLR);
	};

	public static Color getClr(String state) {
		
		return (Color) color_map.get(state);
	}

}
