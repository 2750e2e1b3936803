/*
 * Holds one tooltip hit region: its type, its text value and its corner coordinates.
 */
package com.elnofen;

public class TooltipItem {
	public types type;
	public String value;
	
	public int x1;
	public int x2;
	public int y1;
	public int y2;

	public enum types {
		GENERAL_UI,
		DEFEND_BUTTON,
		ZOOM_SLIDER,
		CLOCK,
		COMBAT_LOG,
		CHARACTER_STATUS,
		BUTTON,
		PORTRAIT,
		ABILITY
	}
	
}
