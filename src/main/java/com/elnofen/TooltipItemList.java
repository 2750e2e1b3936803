/*
 * Keeps tooltip regions in insertion order and finds the one covering a point. The corner-taking
 * add overloads order the corners so that x1 <= x2 and y1 <= y2. getCurrentTooltip then tests
 * those bounds inclusively and returns the first match, or null.
 */
package com.elnofen;

import java.util.ArrayList;

public class TooltipItemList {
	public ArrayList<TooltipItem> tooltipItems = new ArrayList<TooltipItem>();
	private TooltipItem tempTooltipItem = new TooltipItem();
	
	public int size() {
		return tooltipItems.size();
	}
	
	public void clear() {
		tooltipItems.clear();
	}
	
	/**
	 * After a removal, i steps back so the item shifted into slot i is also tested.
	 */
	public void clear(TooltipItem.types type) {
		for (int i=0; i<tooltipItems.size(); i++) {
			tempTooltipItem = tooltipItems.get(i);
			if ((tempTooltipItem != null) && (tempTooltipItem.type == type)) {
				tooltipItems.remove(i);
				i -= 1;
			}
		}
	}
	
	/**
	 * An index at or past the end returns null, while a negative index still throws from
	 * ArrayList.
	 */
	public TooltipItem get(int index) {
		if (index < tooltipItems.size()) {
			return tooltipItems.get(index);
		}
		return null;
	}
	
	/**
	 * Stores the item as given, without ordering its corners.
	 */
	public void add(TooltipItem tooltipItem) {
		tooltipItems.add(tooltipItem);
	}
	
	public void add(TooltipItem.types type, String value, int x1, int y1, int x2, int y2) {
		TooltipItem tooltipItem = new TooltipItem();
		tooltipItem.type = type;
		tooltipItem.value = value;
		if (x1 <= x2) {
			tooltipItem.x1 = x1;
			tooltipItem.x2 = x2;
		} else {
			tooltipItem.x2 = x1;
			tooltipItem.x1 = x2;
		}
		if (y1 <= y2) {
			tooltipItem.y1 = y1;
			tooltipItem.y2 = y2;
		} else {
			tooltipItem.y2 = y1;
			tooltipItem.y1 = y2;
		}
		tooltipItems.add(tooltipItem);
	}
	
	/**
	 * Corners are compared as floats and then truncated toward zero, so x values 10.7 and 3.2 give
	 * x1 = 3 and x2 = 10.
	 */
	public void add(TooltipItem.types type, String value, float x1f, float y1f, float x2f, float y2f) {
		TooltipItem tooltipItem = new TooltipItem();
		tooltipItem.type = type;
		tooltipItem.value = value;
		if (x1f <= x2f) {
			tooltipItem.x1 = (int)x1f;
			tooltipItem.x2 = (int)x2f;
		} else {
			tooltipItem.x2 = (int)x1f;
			tooltipItem.x1 = (int)x2f;
		}
		if (y1f <= y2f) {
			tooltipItem.y1 = (int)y1f;
			tooltipItem.y2 = (int)y2f;
		} else {
			tooltipItem.y2 = (int)y1f;
			tooltipItem.y1 = (int)y2f;
		}
		tooltipItems.add(tooltipItem);
	}
	
	public TooltipItem getCurrentTooltip(float x, float y) {
		for (int i=0; i<tooltipItems.size(); i++) {
			tempTooltipItem = tooltipItems.get(i);
			if ((tempTooltipItem != null) && (x >= tempTooltipItem.x1) && (x <= tempTooltipItem.x2) && (y >= tempTooltipItem.y1) && (y <= tempTooltipItem.y2))
			{
				return tempTooltipItem;
			}
		}
		return null;
	}
	
	/**
	 * Skips items of other types, so an earlier overlapping region of another type does not hide a
	 * match.
	 */
	public TooltipItem getCurrentTooltip(TooltipItem.types type, float x, float y) {
		for (int i=0; i<tooltipItems.size(); i++) {
			tempTooltipItem = tooltipItems.get(i);
			if ((tempTooltipItem != null) && (tempTooltipItem.type == type) && 
					(x >= tempTooltipItem.x1) && (x <= tempTooltipItem.x2) && 
					(y >= tempTooltipItem.y1) && (y <= tempTooltipItem.y2))
			{
				return tempTooltipItem;
			}
		}
		return null;
	}
}
