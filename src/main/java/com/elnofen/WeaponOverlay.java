/*
 * Keeps a weapon overlay's display settings and its parts, indexed both by part name and by
 * fxIndex text so that a single part can be picked by its effect index. showIndexPart hides every
 * part and then unhides the match, while getOverlayParts hands out new Part objects built from the
 * stored ones.
 */
package com.elnofen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WeaponOverlay
{
	private static final String TAG = "WeaponOverlay";
	public String name = "";
	public Effect.cycleTypes cycleType;
	public String path = "";
	public float opacity = 1.0f;
	public float thumbnailOpacity = 1.0f;
	public Boolean hideWhenPutAway = true;
	public int w;
	public int h;
	private HashMap<String, Part> overlayParts = new HashMap<String, Part>();
	private HashMap<String, Part> overlayPartsByFXIndex = new HashMap<String, Part>();

	public WeaponOverlay()
	{
		
	}

	/**
	 * A new part replaces any stored one with the same name and, separately, any stored under the
	 * same fxIndex, which must be a String to serve as the second map's key.
	 */
	public void addPart(Part part)
	{
		if (overlayParts.get(part.name) != null)
			overlayParts.remove(part.name);
		if (overlayPartsByFXIndex.get(part.fxIndex) != null)
			overlayPartsByFXIndex.remove(part.fxIndex);
		overlayParts.put(part.name, part);
		overlayPartsByFXIndex.put(part.fxIndex, part);
	}

	public ArrayList<Part> getOverlayParts()
	{
		ArrayList<Part> partsList = new ArrayList<Part>();

		Map.Entry<String,Part> entry;
		Iterator<Map.Entry<String,Part>> iterator = overlayParts.entrySet().iterator();
		while (iterator.hasNext())
		{
			entry = iterator.next();
			// List order follows HashMap iteration, not the order parts were added.
			partsList.add(new Part(entry.getValue()));
		}

		return partsList;
	}

	public int getNumParts()
	{
		return overlayParts.size();
	}

	public void hideAllParts()
	{
		Map.Entry<String,Part> entry;
		Iterator<Map.Entry<String,Part>> iterator = overlayParts.entrySet().iterator();
		while (iterator.hasNext())
		{
			entry = iterator.next();
			entry.getValue().hidden = "true";
		}
	}

	public void showIndexPart(int fxIndex)
	{
		hideAllParts();
		// The int becomes its decimal text, so showIndexPart(3) finds the part added with fxIndex
		// "3"; with no match every part stays hidden after hideAllParts.
		Part thisPart = overlayPartsByFXIndex.get("" + fxIndex);
		if (thisPart != null)
			thisPart.hidden = "false";
	}

}
