/*
 * Represents a game object placed on a map grid cell or held inside another ObjectItem acting as a
 * container, optionally wrapping an InventoryItem. Its appearance comes from a semicolon-separated
 * list of map tile ids held in mapTileId and split into ids, where each entry is one animation
 * frame. Every tile lookup goes through getCurrentMapTileID and caches the resolved MapTile in
 * mapTile. The Kryo write and read pair must keep the same field order, with later fields gated by
 * the save's build number. After reading, the container is known only by containerId, so
 * linkContainer must be called once all objects in the ObjectList exist.
 */
package com.elnofen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.Comparator;
import java.util.UUID;

public class ObjectItem implements KryoSerializable {

	
	
	private static final String TAG = "ObjectItem";
	
	public String id="";
	public InventoryItem item=null;
	public int gridX=-1;
	public int gridY=-1;
	/**
	 * Raw frame list, for example "a;b;c"; ids is always re-split from this value by the
	 * constructors, setMapTileId and read.
	 */
	public String mapTileId="";
	/**
	 * Frame chosen for non-looping objects; getCurrentMapTileID returns it when loopingAnimations
	 * is false and there is more than one frame.
	 */
	public String lastMapTileId="";
	/**
	 * Stays null for objects built with the container constructor, so getIds can return null and
	 * only getCurrentMapTileID guards against that.
	 */
	private String[] ids=null;
	public Boolean flipX=false;	
	public Boolean empty=false;
	private int animationIndex=0;
	public int numFrames=0;
	public float animationCountdown=0;
	public float animationRelativeSpeed=1;
	public float inverseAnimationRelativeSpeed=1;
	public Boolean animated=false;
	public Boolean loopingAnimations=false;
	public Boolean showOnMap=false;
	public String special="";
	public String specialParam="";
	public float lighting=0;
	
	public ObjectItem container=null;
	/**
	 * Only filled by read; it holds the saved container id until linkContainer turns it into the
	 * container reference.
	 */
	private String containerId="";
	public Boolean isContainer=false;
	public Boolean drawInFront=true;
	public Boolean visible=true;
	public float valueFactor=1;
	private String disarmedUID="";
	public int deviceIndex=-1;
	public float maxHealth=-1;
	public float health=1;
	
	/**
	 * Last MapTile resolved by any of the getMapTile* lookups; each lookup overwrites it,
	 * including with null when the library has no match.
	 */
	private MapTile mapTile=null;

	/**
	 * Sorts by upper-cased item description, so the comparison ignores case; an object with no
	 * item compares as "" and comes before every named item.
	 */
	public static Comparator<ObjectItem> NameComparator = new Comparator<ObjectItem>() {

		public int compare(ObjectItem obj1, ObjectItem obj2) {

			String itemName1 = "";
			String itemName2= "";
				
			if (obj1.item!=null)
				itemName1 = obj1.item.getDescription(ScreenManager.getInstance().getLibrary()).toUpperCase();
			if (obj2.item!=null)
				itemName2 = obj2.item.getDescription(ScreenManager.getInstance().getLibrary()).toUpperCase();
							
			//ascending order
			return itemName1.compareTo(itemName2);
	       }};  
	       
	 /**
	  * Same key as NameComparator, with the operands swapped so the order is reversed.
	  */
	 public static Comparator<ObjectItem> NameComparatorDESC = new Comparator<ObjectItem>() {

			public int compare(ObjectItem obj1, ObjectItem obj2) {

				String itemName1 = "";
				String itemName2= "";
					
				if (obj1.item!=null)
					itemName1 = obj1.item.getDescription(ScreenManager.getInstance().getLibrary()).toUpperCase();
				if (obj2.item!=null)
					itemName2 = obj2.item.getDescription(ScreenManager.getInstance().getLibrary()).toUpperCase();
								
				//descending order
				return itemName2.compareTo(itemName1);
		       }};  
	       
	/**
	 * Sorts by the item's category sorter string, upper-cased; objects without an item sort first.
	 */
	public static Comparator<ObjectItem> CategoryComparator = new Comparator<ObjectItem>() {

		public int compare(ObjectItem obj1, ObjectItem obj2) {

			String itemName1 = "";
			String itemName2= "";
				
			if (obj1.item!=null)
				itemName1 = obj1.item.getCategorySorter().toUpperCase();
			if (obj2.item!=null)
				itemName2 = obj2.item.getCategorySorter().toUpperCase();
							
			//ascending order
			return itemName1.compareTo(itemName2);
	       }}; 
	       
	/**
	 * Reverse of CategoryComparator, made by swapping the compared strings.
	 */
	public static Comparator<ObjectItem> CategoryComparatorDESC = new Comparator<ObjectItem>() {

		public int compare(ObjectItem obj1, ObjectItem obj2) {

				String itemName1 = "";
				String itemName2= "";
					
				if (obj1.item!=null)
					itemName1 = obj1.item.getCategorySorter().toUpperCase();
				if (obj2.item!=null)
					itemName2 = obj2.item.getCategorySorter().toUpperCase();
								
				//descending order
				return itemName2.compareTo(itemName1);
		}};  
		
	/**
	 * Builds a string key so that a plain string comparison matches price order, with the name
	 * breaking ties; for example, price 50 gives "0000050 SWORD" and price 1200 gives "0001200
	 * AXE", so 50 sorts first.
	 */
	public static Comparator<ObjectItem> CostComparator = new Comparator<ObjectItem>() {

			public int compare(ObjectItem obj1, ObjectItem obj2) {
	
				String itemName1 = "";
				String itemName2= "";
					
				if (obj1.item!=null)
				{
					// The cast drops any fractional part, so prices of 9.2 and 9.9 both become 9
					// and are then ordered by name.
					int val = (int)obj1.item.getPrice();
					// Logs on every comparison, so sorting a list of n items writes about n log n
					// lines.
					Log.i(TAG,"price=" + val);
					itemName1 = 
						String.format("%07d",val) + " " +
						obj1.item.getName().toUpperCase();
				}
				if (obj2.item!=null)
				{
					int val = (int)obj2.item.getPrice();
					Log.i(TAG,"price=" + val);
					itemName2 =  
						String.format("%07d", val) + " " +
						obj2.item.getName().toUpperCase();
				}
								
				//ascending order
				return itemName1.compareTo(itemName2);
		       }}; 
		       
	/**
	 * Same padded price-and-name key as CostComparator, compared in reverse.
	 */
	public static Comparator<ObjectItem> CostComparatorDESC = new Comparator<ObjectItem>() {

			public int compare(ObjectItem obj1, ObjectItem obj2) {
	
				String itemName1 = "";
				String itemName2= "";
					
				if (obj1.item!=null)
				{
					int val = (int)obj1.item.getPrice();
					Log.i(TAG,"price=" + val);
					itemName1 = 
						String.format("%07d",val) + " " +
						obj1.item.getName().toUpperCase();
				}
				if (obj2.item!=null)
				{
					int val = (int)obj2.item.getPrice();
					Log.i(TAG,"price=" + val);
					itemName2 =  
						String.format("%07d", val) + " " +
						obj2.item.getName().toUpperCase();
				}
								
				//descending order
				return itemName2.compareTo(itemName1);
		       }};  
		
	/**
	 * No-argument constructor that Kryo uses before read fills in the fields.
	 */
	public ObjectItem()
	{
	}
	    
	
	/**
	 * Places an item on the ground at a grid cell; the object is shown with the library's loot bag
	 * tile rather than the item's own art.
	 */
	public ObjectItem(InventoryItem itemToAdd, int grid_X, int grid_Y,Boolean facingRight)
	{
		
		this.id = UUID.randomUUID().toString();
		
		item = itemToAdd;
		gridX=grid_X;
		gridY=grid_Y;
	
		flipX=facingRight;
		
		//when an object is placed on the ground, it is placed within a loot bag
		mapTileId = ScreenManager.getInstance().getLibrary().getLootBagId();
		ids = mapTileId.split(";");
		mapTile = ScreenManager.getInstance().getLibrary().getMapTileFromLibrary(mapTileId);
		if (mapTile!=null)
		{
			// Hidden tiles never show on the map, storage and bag tiles always do, and any other
			// tile type uses the tile's own showOnMap flag.
			if (mapTile.hideFromMap)
				showOnMap=false;
			else if (mapTile.type.equals("storage"))
				showOnMap=true;
			else if (mapTile.type.equals("bag"))
				showOnMap=true;
			else	
				showOnMap=mapTile.showOnMap;
		
			// The blocker string must be at least five characters long; only the characters at
			// index 1 and 4 decide whether a non-forced, non-back tile is drawn in front.
			String blockers=mapTile.getBlocker(flipX);
			if (mapTile.type.equals("throwable"))
				drawInFront=true;
			else if (mapTile.forceFront==true)
				drawInFront=true;
			else if (blockers.substring(1, 2).equals("0") && blockers.substring(4, 5).equals("0") && mapTile.drawBack==false)
				drawInFront=true;
			else
				drawInFront=false;
				
			// Unlike the map tile constructor, this one does not copy the tile's lighting, so
			// lighting stays 0.
			special=mapTile.special;
			specialParam=mapTile.specialParam;
		}
	}
	
	/**
	 * Puts an item inside a container object; it takes the container's grid position and clears
	 * the container's empty flag, but has no map tile of its own.
	 */
	public ObjectItem(InventoryItem item, ObjectItem container)
	{
		this.id = UUID.randomUUID().toString();
		
		this.item=item;
		this.container = container;
		
		
		if (this.container!=null)
		{
			this.container.empty=false;
			gridX=container.gridX;
			gridY=container.gridY;
		}
	}
	
	/**
	 * Builds a map object from a frame list; for "a;b;c" numFrames is 3, animated is true, and the
	 * tile properties come only from "a".
	 */
	public ObjectItem(Library library,String mapTileIDs, int grid_X, int grid_Y, Boolean facingRight)
	{
		 this.id = UUID.randomUUID().toString();
		
		ids= mapTileIDs.split(";");
		numFrames=ids.length;
		
		if (numFrames>1)
			animated=true;
		
		
		// Only the first frame's tile is looked up, so every frame is assumed to share the first
		// frame's map, drawing and special settings.
		mapTile = library.getMapTileFromLibrary(ids[0]);
		if (mapTile!=null)
		{
			if (mapTile.hideFromMap)
				showOnMap=false;
			else if (mapTile.type.equals("storage"))
				showOnMap=true;
			else if (mapTile.type.equals("bag"))
				showOnMap=true;
			else
				showOnMap=mapTile.showOnMap;
				
			String blockers=mapTile.getBlocker(facingRight);
			if (mapTile.type.equals("throwable"))
				drawInFront=true;
			else if (mapTile.forceFront==true)
				drawInFront=true;
			else if (blockers.substring(1, 2).equals("0") && blockers.substring(4, 5).equals("0") && mapTile.drawBack==false)
				drawInFront=true;
			else
				drawInFront=false;
			
			
			lighting=mapTile.lighting;
			special=mapTile.special;
			specialParam=mapTile.specialParam;
		}
		
		mapTileId = mapTileIDs;
		// The first frame is the starting non-looping frame here; read and setMapTileId may later
		// choose a random frame instead.
		lastMapTileId = ids[0];
		gridX=grid_X;
		gridY=grid_Y;
	
		flipX=facingRight;
	}
	
	public void setInventoryItem(InventoryItem it)
	{
		item=it;
	}
	
	public String[]  getIds()
	{
		return ids;
	}
	
	/**
	 * Any out-of-range index falls back to the first frame, so getId(5) on "a;b" returns "a".
	 */
	public String  getId(int i)
	{
		if (i>=0 && i<ids.length)
			return ids[i];
		else
			return ids[0];
	}
	
	public String getLibraryId()
	{
		if (item==null)
			return "";
		
		return item.getLibraryId();
	}
	
	/**
	 * Checks run in order: an invisible object is never shown, and otherwise a container, any map
	 * tile id, or a non-zero light each make it appear on the ground.
	 */
	public  boolean isDisplayedOnGround()
	{
		
		if (visible==false)
			return false;
		
		if (isContainer==true)
		{
			return true;
		}
		else if (!mapTileId.equals(""))
		{
			return true;
		}
		else if (lighting!=0)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * When looping is off, the index is forced to 0; otherwise it is clamped to the last frame, so
	 * 5 with three frames becomes 2.
	 */
	public void setAnimationIndex(int i)
	{
		animationIndex=i;
		
		if (loopingAnimations==false || animationIndex<0)
			animationIndex=0;
		if (animationIndex>ids.length-1)
			animationIndex=ids.length-1;
	}
	
	/**
	 * Steps back one frame and wraps, so index 0 with three frames becomes 2; it does nothing
	 * unless the object loops and has at least two frames.
	 */
	public void decrementAnimationIndex()
	{
		if (loopingAnimations==true)
			if (ids.length>=2)
			{	
				animationIndex=animationIndex-1;
							
				if (animationIndex<0)
					animationIndex=ids.length-1;
			}
		
		return;
	}
	
	/**
	 * Resolves which tile id to draw: the raw id when there is no frame list or a single frame,
	 * ids[animationIndex] when looping, and otherwise the frame stored in lastMapTileId.
	 */
	public String  getCurrentMapTileID()
	{
		
		if (ids==null)
			return mapTileId;
		else if (ids.length==1 && mapTileId.contains(";")==false)
				return mapTileId;
		
		if (loopingAnimations==true)
		{
			if (ids==null)
				ids = mapTileId.split(";");
			
			return ids[animationIndex];
		}
		else
			return lastMapTileId;
	}
	
	/**
	 * Replaces the frame list and resets the animation state; a multi-frame list starts on a
	 * random frame unless looping, in which case it starts at frame 0.
	 */
	public void setMapTileId(String mapTile,Boolean looping)
	{
		mapTileId=mapTile;
		ids = mapTile.split(";");
		if (mapTile.contains(";")==true)
		{
			// MathUtils.random(n) returns an int from 0 to n inclusive, so with three frames i is
			// 0, 1 or 2.
			int i = MathUtils.random(ids.length-1);
			
			if (looping==true)
				i=0;
			
			animated=true;
			lastMapTileId=ids[i];
			animationIndex = i;
			animationCountdown=0;
			numFrames=ids.length;
			loopingAnimations=looping;
		}
		else
		{
			// In the single-frame case loopingAnimations and lastMapTileId keep their old values,
			// which is harmless because getCurrentMapTileID returns mapTileId directly for one id.
			animated=false;
			animationIndex = 0;
			animationCountdown=0;
			numFrames=1;
		} 
	}
	
	/**
	 * Returns "" when there is no current tile id or the library has no tile for it.
	 */
	public String getMapTileDescription(Library library)
	{
		String mapTile = getCurrentMapTileID();
		
		String txt="";
		if (!mapTile.equals(""))
		{

			MapTile curTile = library.getMapTileFromLibrary(mapTile);
			this.mapTile = curTile;
			if (curTile!=null)
			{
				txt=curTile.description;
			}
		}
		
		return txt;
	}
	
	
	/**
	 * Returns the current tile's name, or "" when the current id is empty or has no library tile.
	 */
	public String getMapTileName(Library library)
	{
		String mapTile = getCurrentMapTileID();
		
		String txt="";
		if (!mapTile.equals(""))
		{

			MapTile curTile = library.getMapTileFromLibrary(mapTile);
			this.mapTile = curTile;
			if (curTile!=null)
			{
				txt=curTile.getName();
			}
		}
		
		return txt;
	}
	
	/**
	 * Returns the current tile's type, or "" when the id is empty or unknown to the library.
	 */
	public String getMapTileType(Library library)
	{
		String mapTile = getCurrentMapTileID();
		
		String txt="";
		if (!mapTile.equals(""))
		{

			MapTile curTile = library.getMapTileFromLibrary(mapTile);
			this.mapTile = curTile;
			if (curTile!=null)
			{
				txt=curTile.type;
			}
		}
		
		return txt;
	}
	
	/**
	 * Returns the current tile's dir value, or "" when the id is empty or unknown to the library.
	 */
	public String getMapTileDirection(Library library)
	{
		String mapTile = getCurrentMapTileID();
		
		String txt="";
		if (!mapTile.equals(""))
		{

			MapTile curTile = library.getMapTileFromLibrary(mapTile);
			this.mapTile = curTile;
			if (curTile!=null)
			{
				txt=curTile.dir;
			}
		}
		
		return txt;
	}
	
	/**
	 * Returns null for an empty or unknown tile id; it also refreshes the cached mapTile field.
	 */
	public MapTile getMapTile(Library library)
	{
		
		String mapTile = getCurrentMapTileID();
		if (mapTile==null)
			return null;
		MapTile curTile=null;
		
		if (!mapTile.equals(""))
		{
			curTile = library.getMapTileFromLibrary(mapTile);
			this.mapTile = curTile;
			if (curTile!=null)
			{
				return curTile;
			}
			else
				return null;
		}
		else 
			return null;
	}
	
	/**
	 * Must run after every object has been read into objList, because read keeps only the
	 * container's id; the found container is marked as not empty.
	 */
	public void linkContainer(ObjectList objList)
	{
		if (!containerId.equals(""))
		{
			container = objList.getObjectItem(containerId);
			if (container!=null)
				container.empty=false;
		}
	}
	
	/**
	 * Returns the current tile's thumbnail region, or null when the tile id is empty or unknown.
	 */
	public TextureRegion getMapTileTexture(Library library)
	{
		String mapTile = getCurrentMapTileID();
		
		if (!mapTile.equals(""))
		{

			MapTile curTile = library.getMapTileFromLibrary(mapTile);
			this.mapTile = curTile;
			if (curTile!=null)
			{
				return curTile.getThumbnail(library);
			}
		}
		
		
		return null;
	}
	
	/**
	 * Crops the thumbnail according to the tile's zoom code; for a region at (0,0) of size
	 * 100x100, "N" yields x 35, y 25, 65x65, "W" yields x 0, y 25, 65x65, and "C" yields x 25, y
	 * 50, 50x50.
	 */
	public TextureRegion getCroppedMapTileTexture(Library library)
	{
		String mapTile = getCurrentMapTileID();
		
		if (!mapTile.equals(""))
		{

			MapTile curTile = library.getMapTileFromLibrary(mapTile);
			this.mapTile = curTile;
			if (curTile!=null)
			{
				TextureRegion full=curTile.getThumbnail(library);
				Vector2 pos = curTile.getThumbnailXY(library);
				Vector2 size=curTile.getThumbnailWH(library);
				
				String zoom=curTile.zoom;
				
				// An empty zoom code returns the library's region itself, while any unknown code
				// builds a new region with the same bounds.
				if (zoom.equals("")==true)
					return full;
				else if (zoom.equals("N")==true)
				{
					TextureRegion cropped = new TextureRegion(full.getTexture(),(int)(pos.x+size.x*.35f),(int)(pos.y+size.y*.25f),(int)(size.x*.65f),(int)(size.y*.65f));
					return cropped;
				}
				else if (zoom.equals("W")==true)
				{
					TextureRegion cropped = new TextureRegion(full.getTexture(),(int)pos.x,(int)(pos.y+size.y*.25f),(int)(size.x*.65f),(int)(size.y*.65f));
					return cropped;
				}
				else if (zoom.equals("C")==true)
				{
					TextureRegion cropped = new TextureRegion(full.getTexture(),(int)(pos.x+size.x*.25f),(int)(pos.y+size.y*.5f),(int)(size.x*.5f),(int)(size.y*.5f));
					return cropped;
				}
				else
				{
					TextureRegion cropped = new TextureRegion(full.getTexture(),(int)(pos.x),(int)(pos.y),(int)(size.x),(int)(size.y));
					return cropped;
				}
			}
		}
		
		
		return null;
	}
	
	/**
	 * Returns the top-left position of the current tile's thumbnail, or null when the tile cannot
	 * be resolved.
	 */
	public Vector2 getMapTileTextureXY(Library library)
	{
		String mapTile = getCurrentMapTileID();
		
		if (!mapTile.equals(""))
		{

			MapTile curTile = library.getMapTileFromLibrary(mapTile);
			this.mapTile = curTile;
			if (curTile!=null)
			{
				Vector2 rt=curTile.getThumbnailXY(library);
				return rt;
			}
		}
		
		
		return null;
	}
	
	/**
	 * Returns the width and height of the current tile's thumbnail, or null when the tile cannot
	 * be resolved.
	 */
	public Vector2 getMapTileTextureWH(Library library)
	{
		String mapTile = getCurrentMapTileID();
		
		if (!mapTile.equals(""))
		{

			MapTile curTile = library.getMapTileFromLibrary(mapTile);
			this.mapTile = curTile;
			if (curTile!=null)
			{
				Vector2 rt=curTile.getThumbnailWH(library);
				return rt;
			}
		}
		
		
		return null;
	}
	 
	/**
	 * Writes the fields in a fixed order that read mirrors exactly; adding a field means appending
	 * it here and gating its read on a new build number.
	 */
	public void write (Kryo kryo,  Output output)
    {
		try
		{	
		
			GameLoader gl = ScreenManager.getInstance().getGameLoader();
	 
			gl.getLastLoadedGameFolder();

			//write attributes for an ObjectItem
			 
			 gl.kWriteString(output, id);
			 gl.kWriteInt(output, gridX);
			 gl.kWriteInt(output, gridY);
			 gl.kWriteString(output, mapTileId);
			 gl.kWriteBoolean(output,flipX);
			 gl.kWriteInt(output,animationIndex);
			 gl.kWriteInt(output, numFrames);
			gl.kWriteFloat(output,animationCountdown);
			gl.kWriteBoolean(output, animated);
			gl.kWriteBoolean(output, showOnMap);
			gl.kWriteFloat(output, lighting);
			
			// Only the container's id is saved; read restores it into containerId for
			// linkContainer.
			if (container==null)
				gl.kWriteString(output, "");
			else
				gl.kWriteString(output, container.id);
			
			gl.kWriteBoolean(output, isContainer);
			gl.kWriteBoolean(output, drawInFront);
			
			//write flag indicating whether the object contains an item
			gl.kWriteBoolean(output, item!=null);
			
			if (item!=null)
			{
				kryo.writeObjectOrNull(output, item,InventoryItem.class);
			}
			 
			gl.kWriteFloat(output, valueFactor);
			
			gl.kWriteString(output,special);
			gl.kWriteString(output, specialParam);
			gl.kWriteBoolean(output, loopingAnimations);
			gl.kWriteBoolean(output, empty);
			gl.kWriteInt(output, deviceIndex);
			 gl.kWriteFloat(output, maxHealth);
			 gl.kWriteFloat(output, health);
			 
			 
		}
		catch (Exception e)
		{
			Log.i(TAG,"Error: " + e);
			ScreenManager.getInstance().getLibrary().exportErrorLog(e);
		}
	}
	 
	 
    /**
     * Reads fields in the same order as write, then rebuilds ids and lastMapTileId, which are not
     * stored in the stream.
     */
    public void read (Kryo kryo, Input input)
    {
    	GameLoader gl = ScreenManager.getInstance().getGameLoader();
    	String gameFolder=ScreenManager.getInstance().getGameLoader().getLastLoadedGameFolder();
    	
    	try
    	{
			 //read attributes for an ObjectItem
			 
			 id = gl.kReadString(input);
			 gridX = gl.kReadInt(input);
			 gridY = gl.kReadInt(input);
			 mapTileId = gl.kReadString(input);
			 flipX= gl.kReadBoolean(input);
			 animationIndex =gl.kReadInt(input);
			 numFrames=gl.kReadInt(input);
			 animationCountdown=gl.kReadFloat(input);
			 animated= gl.kReadBoolean(input);
			 showOnMap=gl.kReadBoolean(input);
			 lighting=gl.kReadFloat(input);
			 
			 containerId=gl.kReadString(input);
			 isContainer=gl.kReadBoolean(input);
			 drawInFront=gl.kReadBoolean(input);
			 
			 boolean hasItem=gl.kReadBoolean(input);
			 
			 if (hasItem==true)
			 {
				item = kryo.readObjectOrNull(input, InventoryItem.class);
				
				
				// Looks for a thumbnail cached for this item under the loaded game's saved_games
				// folder, named by the item id.
				String savedThumbnail= "data\\saved_games\\" + gameFolder + "\\thumbnails\\" + item.getId().toString() + ".png";
				
				Boolean success=false;
				
				if (Gdx.files.local(savedThumbnail).exists())
		        {
					Log.i(TAG,"Reading in object item texture from file");
		        	try
		        	{
		        		Texture tex=new Texture(Gdx.files.local(savedThumbnail));
		        		item.setItemThumbnail(tex);
		        		
		        		success=true;
		        		
		        	}
		        	catch (Exception e)
		    		{
		        		Log.i(TAG,"error: " + e.toString());
		        		success=false;
		    		}
		        }
				
				//no saved thumbnail could be loaded, so generate one
				if (success==false)
				{
			
					if (item.getItemType() == Item.itemTypes.ARMOR)
					{
							Palette.ColorSet cSet = ScreenManager.getInstance().getSpriterRenderer().palette.new ColorSet(item.armor.colorBaseSet,item.armor.colorDarkSet,item.armor.colorLightSet,item.armor.colorBaseID,item.armor.colorDarkID,item.armor.colorLightID);
							item.armor.generateThumbnail(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(),cSet);
		
							if (item.armor.usesAltThumbnail()==true)
							{
								item.armor.generateThumbnailAlt(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(),cSet);
							}
						
						
					}
					else if (item.getItemType() == Item.itemTypes.WEAPON)
					{
						Palette.ColorSet cSet = ScreenManager.getInstance().getSpriterRenderer().palette.new ColorSet(item.weapon.colorBaseSet,item.weapon.colorDarkSet,item.weapon.colorLightSet,item.weapon.colorBaseID,item.weapon.colorDarkID,item.weapon.colorLightID);
						item.weapon.generateThumbnail(ScreenManager.getInstance().getSpriterRenderer().getBodyReader(),cSet);
						
					}
				}
				
			 }	
			 
			// Older saves lack the later fields, so each group is read only when the save's build
			// is at least the build that added it; skipped fields keep their constructor defaults,
			// such as valueFactor 1 and deviceIndex -1.
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild>=7)
			{
				valueFactor = gl.kReadFloat(input);
			} 
			
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild>=25)
			{
				special = gl.kReadString(input);
				specialParam = gl.kReadString(input);
				loopingAnimations=gl.kReadBoolean(input);
			}
			
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild>=45)
			{
				empty=gl.kReadBoolean(input);
			}
			
			if (ScreenManager.getInstance().getGameLoader().gameBeingLoadedBuild>=76)
			{
				deviceIndex=gl.kReadInt(input);
				maxHealth = gl.kReadFloat(input);
				health = gl.kReadFloat(input);
			}
			 
			// A non-looping multi-frame object gets a random frame on every load, so "a;b;c" may
			// show "b" after one load and "c" after another; looping or single-frame objects use
			// the first id.
			int i=0;
			ids = mapTileId.split(";");
			if (ids.length>1 && !loopingAnimations)
				i = MathUtils.random((ids.length)-1);
			
			lastMapTileId=ids[i];
     	}
		catch (Exception e)
		{
			Log.i(TAG,"Error: " + e);
			ScreenManager.getInstance().getLibrary().exportErrorLog(e);
		}
      	
		
    }	
}
