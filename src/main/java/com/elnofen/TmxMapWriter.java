/*
 * Writes map data to text files through a libGDX FileHandle. One output is a Tiled TMX XML
 * document built from a TiledMap's properties, tilesets and named tile layers, with tile ids taken
 * from caller arrays. The others are plain one-line-per-row grids for fog, room numbers and
 * interaction strings. Each writer begins with one non-appending write, which replaces any earlier
 * content, and appends every later piece, so the order of writes is the order in the file. When
 * the library's DRAW_DEBUG flag is set, each piece is also sent to Log.
 */
package com.elnofen;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TiledMapTileSet;

import java.util.HashMap;

public class TmxMapWriter {
	private static final String TAG = TmxMapWriter.class.getSimpleName();
	
	/**
	 * Value for if a tile is flipped horizontally and original value.
	 */
	public static String FLIPPED_HORIZONTALLY_FLAG = "2147483648";
	
	/**
	 * Assembles XML map files
	 */
	TmxMapWriter () {
	}

	/**
	 * Writes each layer named ground, surface, walls, objects or placement as CSV, taking ids from
	 * the array that matches the layer name; all four arrays are indexed [x][y] and must cover
	 * width by height.
	 */
	public void writeMapToFile(FileHandle file, TiledMap map, int[][] ground, int[][] surface, int[][] walls, int[][] objects) {
		Boolean debug = ScreenManager.getInstance().getLibrary().DRAW_DEBUG;
		String string = "";
		int nextLayerId = 1;
		// Width and height must exist in the map properties, since unboxing a missing Integer into
		// an int throws.
		int width = map.getProperties().get("width", Integer.class);
		int height = map.getProperties().get("height", Integer.class);
		
		if (debug) Log.i(TAG, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		file.writeString("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n", false);
		string = "<map version=\"1.2\" ";
		string += "tiledversion=\"1.2.4\" ";
		string += "orientation=\""+map.getProperties().get("orientation", String.class)+"\" ";
		string += "renderorder=\"right-down\" ";
		string += "width=\""+width+"\" ";
		string += "height=\""+height+"\" ";
		string += "tilewidth=\""+String.valueOf(map.getProperties().get("tilewidth", Integer.class))+"\" ";
		string += "tileheight=\""+String.valueOf(map.getProperties().get("tileheight", Integer.class))+"\" ";
		string += "infinite=\"0\" ";
		string += "nextlayerid=\"5\" ";
		string += "nextobjectid=\"1\" ";
		string += ">\n";
		if (debug) Log.i(TAG, string);
		file.writeString(string, true);
		
		HashMap<String, Integer> tileSetFirstIds = new HashMap<String, Integer>(); 
		int nextTileId = 1;
		// Each tileset's firstgid is one plus the tile count of the tilesets before it, so sets of
		// 100 and 50 tiles get 1 and 101.
		for(TiledMapTileSet tileSet : map.getTileSets()) {
			string = "<tileset firstgid=\""+nextTileId+"\" ";
			// Every occurrence of objects in the tileset name becomes object_tiles, so a set named
			// objects points to data/maps/object_tiles.tsx.
			string += "source=\"data/maps/"+tileSet.getName().replace("objects", "object_tiles")+".tsx\" ";
			string += "/>\n";
			if (debug) Log.i(TAG, string);
			file.writeString(string, true);
			tileSetFirstIds.put(tileSet.getName(), nextTileId);
			nextTileId += tileSet.size();
		}
		
		String layerName = "";
		for (int layerCount=0; layerCount<map.getLayers().size(); layerCount++) {
			// The cast happens before the name check, so any layer that is not a TiledMapTileLayer
			// throws here even if its name would be skipped.
			TiledMapTileLayer tiledMapTileLayer = (TiledMapTileLayer)map.getLayers().get(layerCount);
			
			layerName = map.getLayers().get(layerCount).getName();
			if ((layerName.equals("ground")) || (layerName.equals("surface")) || (layerName.equals("walls")) || (layerName.equals("objects")) || (layerName.equals("placement"))) {
				string = "<layer id=\""+nextLayerId+"\" ";
				string += "name=\""+tiledMapTileLayer.getName()+"\" ";
				string += "width=\""+width+"\" ";
				string += "height=\""+height+"\" ";
				string += ">\n";
				if (debug) Log.i(TAG, string);
				file.writeString(string, true);
				if (debug) Log.i(TAG, "  <data encoding=\"csv\">\n");
				file.writeString("  <data encoding=\"csv\">\n", true);
				// Rows run from the top down to y = 0 because libGDX tile layers put y = 0 at the
				// bottom, while TMX CSV lists the top row first.
				for (int y=height-1; y>=0; y--) {
					string = "";
					for (int x=0; x<width; x++) {
						int index = 0;
						String indexS = "";
						// A placement layer matches no branch and keeps index 0.
						if (layerName.equals("ground")) {
							index = ground[x][y];
						} else
						if (layerName.equals("surface")) {
							index = surface[x][y];
						} else
						if (layerName.equals("walls")) {
							index = walls[x][y];
						} else
						if (layerName.equals("objects")) {
							index = objects[x][y];
						}
						// On every layer except ground, the value 515 is written as 0.
						if ((!layerName.equals("ground")) && (index == 515)) index = 0;
						indexS = "" + index;
						// Flip state comes from the map's own cell at the same x and y, not from
						// the arrays; a null cell counts as not flipped.
						TiledMapTileLayer.Cell cell = tiledMapTileLayer.getCell(x, y);
						if ((cell != null) && (cell.getFlipHorizontally())) {
							// For index 5, the first six digits 214748 are joined to 3648 + 5 =
							// 3653, giving 2147483653; the sum holds only while 3648 + index stays
							// four digits, that is, for an index below 6352.
							int added = Integer.valueOf(FLIPPED_HORIZONTALLY_FLAG.substring(6, 10));
							indexS = FLIPPED_HORIZONTALLY_FLAG.substring(0, 6)+(added+index);
						}
						// An id with no tile in the library is written as 0; the check uses the
						// unflipped id, so a flipped cell survives only when that id exists.
						if (ScreenManager.getInstance().getLibrary().getMapTileFromLibrary(index) != null) {
							string += indexS;
						} else {
							string += "0";
						}
						// A comma follows every cell except the last cell of the last row, so each
						// earlier row ends with a comma before its newline.
						if ((y != 0) || (x != width-1)) string += ",";
					}
					string += "\n";
					if (debug) Log.i(TAG, string);
					file.writeString(string, true);
				}
				if (debug) Log.i(TAG, "  </data>\n");
				file.writeString("  </data>\n", true);
				if (debug) Log.i(TAG, "</layer>\n");
				file.writeString("</layer>\n", true);
				nextLayerId += 1;
			}
		}

		if (debug) Log.i(TAG, "</map>\n");
		file.writeString("</map>\n", true);
	}
	
	/**
	 * Writes one line per outer index y, prefixed with y padded to three digits (7 gives 007:, 42
	 * gives 042:), followed by map[y][0..] joined with no separator; map needs at least one row
	 * because map[0] is read.
	 */
	public void writeFogMapToFile(FileHandle file, int[][] map) {
		Boolean debug = ScreenManager.getInstance().getLibrary().DRAW_DEBUG;
		String string = "";
		int width = map.length;
		int height = map[0].length;
		
		for (int y=0; y<width; y++) {
			if(y<10) {
				string = "00"+y+":";
			} else if(y<100) {
				string = "0"+y+":";
			} else {
				string = y+":";
			}
			for (int x=0; x<height; x++) {
				string += map[y][x];
			}
			string += "\n";
			Boolean append = true;
			// Only the first line truncates the file; every later line appends.
			if (y==0) append = false;
			if (debug) Log.i(TAG, string);
			file.writeString(string, append);
		}
	}

	/**
	 * Gives the same output as writeMapToFile, except each array value is remapped first: values
	 * of 265 and up drop by 24, values 233 to 264 rise by 872, and lower values stay the same. For
	 * example, 300 becomes 276, 240 becomes 1112 and 100 stays 100.
	 */
	public void writeMapToFileAdjust(FileHandle file, TiledMap map, int[][] ground, int[][] surface, int[][] walls, int[][] objects) {
		Boolean debug = ScreenManager.getInstance().getLibrary().DRAW_DEBUG;
		String string = "";
		int nextLayerId = 1;
		int width = map.getProperties().get("width", Integer.class);
		int height = map.getProperties().get("height", Integer.class);
		
		if (debug) Log.i(TAG, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		file.writeString("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n", false);
		string = "<map version=\"1.2\" ";
		string += "tiledversion=\"1.2.4\" ";
		string += "orientation=\""+map.getProperties().get("orientation", String.class)+"\" ";
		string += "renderorder=\"right-down\" ";
		string += "width=\""+width+"\" ";
		string += "height=\""+height+"\" ";
		string += "tilewidth=\""+String.valueOf(map.getProperties().get("tilewidth", Integer.class))+"\" ";
		string += "tileheight=\""+String.valueOf(map.getProperties().get("tileheight", Integer.class))+"\" ";
		string += "infinite=\"0\" ";
		string += "nextlayerid=\"5\" ";
		string += "nextobjectid=\"1\" ";
		string += ">\n";
		if (debug) Log.i(TAG, string);
		file.writeString(string, true);
		
		HashMap<String, Integer> tileSetFirstIds = new HashMap<String, Integer>(); 
		int nextTileId = 1;
		for(TiledMapTileSet tileSet : map.getTileSets()) {
			string = "<tileset firstgid=\""+nextTileId+"\" ";
			string += "source=\"data/maps/"+tileSet.getName().replace("objects", "object_tiles")+".tsx\" ";
			string += "/>\n";
			if (debug) Log.i(TAG, string);
			file.writeString(string, true);
			tileSetFirstIds.put(tileSet.getName(), nextTileId);
			nextTileId += tileSet.size();
		}
		
		String layerName = "";
		for (int layerCount=0; layerCount<map.getLayers().size(); layerCount++) {
			TiledMapTileLayer tiledMapTileLayer = (TiledMapTileLayer)map.getLayers().get(layerCount);
			
			layerName = map.getLayers().get(layerCount).getName();
			if ((layerName.equals("ground")) || (layerName.equals("surface")) || (layerName.equals("walls")) || (layerName.equals("objects")) || (layerName.equals("placement"))) {
				string = "<layer id=\""+nextLayerId+"\" ";
				string += "name=\""+tiledMapTileLayer.getName()+"\" ";
				string += "width=\""+width+"\" ";
				string += "height=\""+height+"\" ";
				string += ">\n";
				if (debug) Log.i(TAG, string);
				file.writeString(string, true);
				if (debug) Log.i(TAG, "  <data encoding=\"csv\">\n");
				file.writeString("  <data encoding=\"csv\">\n", true);
				for (int y=height-1; y>=0; y--) {
					string = "";
					for (int x=0; x<width; x++) {
						int index = 0;
						int tileNumber = 1;
						String indexS = "";
						if (layerName.equals("ground")) {
							index = ground[x][y];
						} else
						if (layerName.equals("surface")) {
							index = surface[x][y];
						} else
						if (layerName.equals("walls")) {
							index = walls[x][y];
						} else
						if (layerName.equals("objects")) {
							index = objects[x][y];
						}
						if ((!layerName.equals("ground")) && (index == 515)) index = 0;
						// The 265 test comes first, so the 233 branch only sees values from 233 to
						// 264.
						if (index >= 265) tileNumber=(index-(265-241)); else
							if (index >= 233) tileNumber=(index+(1137-265)); else tileNumber=index;
						indexS = "" + tileNumber;
						TiledMapTileLayer.Cell cell = tiledMapTileLayer.getCell(x, y);
						if ((cell != null) && (cell.getFlipHorizontally())) {
							int added = Integer.valueOf(FLIPPED_HORIZONTALLY_FLAG.substring(6, 10));
							indexS = FLIPPED_HORIZONTALLY_FLAG.substring(0, 6)+(added+tileNumber);
						}
						// Both the library lookup and the written id, flipped or not, use the
						// remapped number.
						if (ScreenManager.getInstance().getLibrary().getMapTileFromLibrary(tileNumber) != null) {
							string += indexS;
						} else {
							string += "0";
						}
						if ((y != 0) || (x != width-1)) string += ",";
					}
					string += "\n";
					if (debug) Log.i(TAG, string);
					file.writeString(string, true);
				}
				if (debug) Log.i(TAG, "  </data>\n");
				file.writeString("  </data>\n", true);
				if (debug) Log.i(TAG, "</layer>\n");
				file.writeString("</layer>\n", true);
				nextLayerId += 1;
			}
		}

		if (debug) Log.i(TAG, "</map>\n");
		file.writeString("</map>\n", true);
	}
	
	/**
	 * Writes room numbers read as map[x][y] as comma-separated lines, top row first, each prefixed
	 * with its three-digit row number; map must have at least one column.
	 */
	public void writeRoomNumbersMapToFile(FileHandle file, int[][] map) {
		Boolean debug = ScreenManager.getInstance().getLibrary().DRAW_DEBUG;
		String string = "";
		int width = map.length;
		int height = map[0].length;

		if (debug) Log.i(TAG, "writeRoomNumbersMapToFile(): height="+height+" width="+width);
		for (int y=height-1; y>=0; y--) {
			if(y<10) {
				string = "00"+y+":";
			} else if(y<100) {
				string = "0"+y+":";
			} else {
				string = y+":";
			}
			for (int x=0; x<width; x++) {
				if (x != 0) string += ",";
				// -2 marks a cell that belongs to no room
				if (map[x][y] == -2) {
					string += "XX";
				} else {
					// Values 0 to 9 get a leading zero (3 becomes 03), while negatives other than
					// -2 and values of 10 or more are written unchanged.
					if ((map[x][y] < 10) && (map[x][y] >= 0)) string += "0";
					string += map[x][y];
				}
			}
			string += "\n";
			Boolean append = true;
			// The top row is written first, so it is the one that truncates the file.
			if (y==height-1) append = false;
			if (debug) Log.i(TAG, string);
			file.writeString(string, append);
		}
	}

	public void writeInteractMapToFile(FileHandle file, String[][] map) {
		Boolean debug = ScreenManager.getInstance().getLibrary().DRAW_DEBUG;
		String string = "";
		int width = map.length;
		int height = map[0].length;
		
		for (int y=height-1; y>=0; y--) {
			if(y<10) {
				string = "00"+y+":";
			} else if(y<100) {
				string = "0"+y+":";
			} else {
				string = y+":";
			}
			for (int x=0; x<width; x++) {
				if (x != 0) string += ",";
				// A null entry or the text null leaves an empty field between the commas.
				if ((map[x][y] != null) && (!map[x][y].equals("null"))) {
					string += map[x][y];
				}
			}
			string += "\n";
			Boolean append = true;
			if (y==height-1) append = false;
			if (debug) Log.i(TAG, string);
			file.writeString(string, append);
		}
	}

}
