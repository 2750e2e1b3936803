package com.elnofen;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;

/**
 * Builds random map content on the ground and surface layers; mapWidth and mapHeight must be set
 * before use, because the per-cell arrays in cleanUpWater are sized from them.
 */
public class RandomMapGenerator {

	public int mapHeight = 0;
	public int mapWidth = 0;

	private Library library;

	// the ground and surface layers of the map being generated
	private TiledMapTileLayer mapLayerGround;
	private TiledMapTileLayer mapLayerSurface;

	private World world;

	// spot on the map, optionally flipped horizontally
	public class roomSpot {
		/**
		 * -1 marks a spot with no position yet; getRandomEmptySpot starts from this value.
		 */
		int x = -1;
		int y = -1;
		Boolean flipX = false;

		public roomSpot() {
			;
		}

		public roomSpot(int xx, int yy) {
			x = xx;
			y = yy;
		}

		public roomSpot(int xx, int yy, Boolean flipxx) {
			x = xx;
			y = yy;
			flipX = flipxx;
		}
	}

	// picks edge, corner and channel tiles for the water cells from their neighbours,
	// then places rocks, bridges or fallen trees on some of the straight channel sections
	public void cleanUpWater() {

		// Maps with halls get no water clean-up at all, so their water tiles stay exactly as
		// placed.
		if (world.hallsEnabled) {
			return;
		}

		Log.i("RandomMapGenerator", "   Cleaning up water edges", true);

		// the tile choices for water

		library.getMapTileIdChoices(world.waterTileSet, "", "water", "", "", "");
		String waterEdge_w = library.getMapTileIdChoices(world.waterTileSet, world.groundColor, "edge", "w", "", "");
		String waterEdge_n = library.getMapTileIdChoices(world.waterTileSet, world.groundColor, "edge", "n", "", "");
		String waterEdge_e = library.getMapTileIdChoices(world.waterTileSet, world.groundColor, "edge", "e", "", "");
		String waterEdge_s = library.getMapTileIdChoices(world.waterTileSet, world.groundColor, "edge", "s", "", "");
		String waterEdge_nw = library.getMapTileIdChoices(world.waterTileSet, world.groundColor, "edge", "nw", "", "");
		String waterEdge_ne = library.getMapTileIdChoices(world.waterTileSet, world.groundColor, "edge", "ne", "", "");
		String waterEdge_sw = library.getMapTileIdChoices(world.waterTileSet, world.groundColor, "edge", "sw", "", "");
		String waterEdge_se = library.getMapTileIdChoices(world.waterTileSet, world.groundColor, "edge", "se", "", "");
		String waterEdge_cnw = library.getMapTileIdChoices(world.waterTileSet, world.groundColor, "corner", "nw", "", "");
		String waterEdge_cne = library.getMapTileIdChoices(world.waterTileSet, world.groundColor, "corner", "ne", "", "");
		String waterEdge_csw = library.getMapTileIdChoices(world.waterTileSet, world.groundColor, "corner", "sw", "", "");
		String waterEdge_cse = library.getMapTileIdChoices(world.waterTileSet, world.groundColor, "corner", "se", "", "");
		String waterEdge_ns = library.getMapTileIdChoices(world.waterTileSet, world.groundColor, "channel", "ns", "", "");
		String waterEdge_ew = library.getMapTileIdChoices(world.waterTileSet, world.groundColor, "channel", "ew", "", "");
		String waterEdge_nw_channel = library.getMapTileIdChoices(world.waterTileSet, world.groundColor, "channel", "nw", "", "");
		String waterEdge_ne_channel = library.getMapTileIdChoices(world.waterTileSet, world.groundColor, "channel", "ne", "", "");
		String waterEdge_sw_channel = library.getMapTileIdChoices(world.waterTileSet, world.groundColor, "channel", "sw", "", "");
		String waterEdge_se_channel = library.getMapTileIdChoices(world.waterTileSet, world.groundColor, "channel", "se", "", "");
		String waterEdge_nse = library.getMapTileIdChoices(world.waterTileSet, world.groundColor, "channel", "nse", "", "");
		String waterEdge_nsw = library.getMapTileIdChoices(world.waterTileSet, world.groundColor, "channel", "nsw", "", "");
		String waterEdge_new = library.getMapTileIdChoices(world.waterTileSet, world.groundColor, "channel", "new", "", "");
		String waterEdge_sew = library.getMapTileIdChoices(world.waterTileSet, world.groundColor, "channel", "sew", "", "");
		String waterEdge_all = library.getMapTileIdChoices(world.waterTileSet, world.groundColor, "channel", "nsew", "", "");
		String waterEdge_mouth_w = library.getMapTileIdChoices(world.waterTileSet, world.groundColor, "mouth", "w", "", "");
		String waterEdge_mouth_e = library.getMapTileIdChoices(world.waterTileSet, world.groundColor, "mouth", "e", "", "");
		String waterEdge_mouth_n = library.getMapTileIdChoices(world.waterTileSet, world.groundColor, "mouth", "n", "", "");
		String waterEdge_mouth_s = library.getMapTileIdChoices(world.waterTileSet, world.groundColor, "mouth", "s", "", "");
		String waterEdge_finger_n = library.getMapTileIdChoices(world.waterTileSet, world.groundColor, "finger", "n", "", "");
		String waterEdge_finger_s = library.getMapTileIdChoices(world.waterTileSet, world.groundColor, "finger", "s", "", "");
		String waterEdge_finger_w = library.getMapTileIdChoices(world.waterTileSet, world.groundColor, "finger", "w", "", "");
		String waterEdge_finger_e = library.getMapTileIdChoices(world.waterTileSet, world.groundColor, "finger", "e", "", "");

		library.getMapTileIdChoices("cliff_tiles1", "", "tall_waterfall", "w", "", "");
		library.getMapTileIdChoices("cliff_tiles1", "", "tall_waterfall", "n", "", "");
		library.getMapTileIdChoices("cliff_tiles1", "", "short_waterfall", "w", "", "");
		library.getMapTileIdChoices("cliff_tiles1", "", "short_waterfall", "n", "", "");
		library.getMapTileIdChoices("cliff_tiles1", "", "short_waterfall", "s", "", "");
		String cliffBridge_ns = library.getMapTileIdChoices("cliff_tiles1", "", "bridge", "ns", "", "");
		String cliffBridge_ew = library.getMapTileIdChoices("cliff_tiles1", "", "bridge", "ew", "", "");
		String rocks_ns = library.getMapTileIdChoices(world.waterTileSet, world.groundColor, "channel_rocks", "ns", "", "");
		String rocks_ew = library.getMapTileIdChoices(world.waterTileSet, world.groundColor, "channel_rocks", "ew", "", "");
		library.getMapTileIdChoices("cliff_tiles", world.groundColor, "tall_cliff_cave", "n", "", "");
		String tree_ew = library.getMapTileIdChoices("object_tiles1", world.groundColor, "fallen_tree", "ew", "", "");
		String tree_ns = library.getMapTileIdChoices("object_tiles1", world.groundColor, "fallen_tree", "ns", "", "");
		String edgeCorners_wse = library.getMapTileIdChoices(world.waterTileSet, world.groundColor, "edge_corner", "wse", "", "");
		String edgeCorners_wne = library.getMapTileIdChoices(world.waterTileSet, world.groundColor, "edge_corner", "wne", "", "");

		Log.i("RandomMapGenerator", "wneEdgeCorners="+edgeCorners_wne);

		String edgeCorners_snw = library.getMapTileIdChoices(world.waterTileSet, world.groundColor, "edge_corner", "snw", "", "");
		String edgeCorners_sne = library.getMapTileIdChoices(world.waterTileSet, world.groundColor, "edge_corner", "sne", "", "");

		// per cell flags, offset by one so that neighbours of the map border can be read

        Boolean[][] hasWater = new Boolean[mapWidth+3][mapHeight+3];
        Boolean[][] hasChannel = new Boolean[mapWidth+3][mapHeight+3];
        Boolean[][] hasChannel_N = new Boolean[mapWidth+3][mapHeight+3];
        Boolean[][] hasChannel_S = new Boolean[mapWidth+3][mapHeight+3];
        Boolean[][] hasChannel_E = new Boolean[mapWidth+3][mapHeight+3];
        Boolean[][] hasChannel_W = new Boolean[mapWidth+3][mapHeight+3];
        Boolean[][] hasOpen_N = new Boolean[mapWidth+3][mapHeight+3];
        Boolean[][] hasOpen_S = new Boolean[mapWidth+3][mapHeight+3];
        Boolean[][] hasOpen_E = new Boolean[mapWidth+3][mapHeight+3];
        Boolean[][] hasOpen_W = new Boolean[mapWidth+3][mapHeight+3];

        // Fixed capacity: at most 2000 crossable sections are recorded, and any found after that
        // are ignored.
        int[] crossingX = new int[2000];
        int[] crossingY = new int[2000];
        Boolean[] crossingUsed = new Boolean[2000];
        int lastCrossing = -1;

        // Index 0 stands for x or y of -1, so cell (i,j) lives at [i+1][j+1]. The fill below runs
        // i up to mapWidth+1, so it needs mapWidth+3 slots. For example, cell (4,7) is stored at
        // [5][8].
        for (int i=0; i < mapWidth+2; i++) {
        		hasWater[i][0] = false;
        		hasChannel[i][0] = false;
        		hasChannel_N[i][0] = false;
        		hasChannel_S[i][0] = false;
        		hasChannel_E[i][0] = false;
        		hasChannel_W[i][0] = false;
        		hasOpen_N[i][0] = false;
        		hasOpen_S[i][0] = false;
        		hasOpen_E[i][0] = false;
        		hasOpen_W[i][0] = false;
        }
        for (int j=0; j < mapHeight+2; j++) {
        		hasWater[0][j] = false;
        		hasChannel[0][j] = false;
        		hasChannel_N[0][j] = false;
        		hasChannel_S[0][j] = false;
        		hasChannel_E[0][j] = false;
        		hasChannel_W[0][j] = false;
        		hasOpen_N[0][j] = false;
        		hasOpen_S[0][j] = false;
        		hasOpen_E[0][j] = false;
        		hasOpen_W[0][j] = false;
        }
        for (int i=0; i < mapWidth+2; i++) {
            for (int j=0; j < mapHeight+2; j++) {

        			hasWater[i+1][j+1] = false;
        			hasChannel[i+1][j+1] = false;
        			hasChannel_N[i+1][j+1] = false;
        			hasChannel_S[i+1][j+1] = false;
        			hasChannel_E[i+1][j+1] = false;
        			hasChannel_W[i+1][j+1] = false;
        			hasOpen_N[i+1][j+1] = false;
        			hasOpen_S[i+1][j+1] = false;
        			hasOpen_E[i+1][j+1] = false;
        			hasOpen_W[i+1][j+1] = false;

        			if (getCellTileSet(mapLayerGround, i, j).equals(world.waterTileSet)) {

        				String blockerType = getCellTileBlocker(mapLayerGround, i, j);
            			String dirs = getCellTileDir(mapLayerGround, i, j);
            			Boolean channel = (getCellTileType(mapLayerGround, i, j).equals("channel")) ? true : false;

            			// default blocker when the property is not set
            			if (blockerType.equals("")) {
            				// Frozen water sets default to impassable and closed on every side,
            				// and all other sets default to open on every side.
            				if (!world.waterTileSet.contains("frozen")) {
            					blockerType = "W00000";	// default is all sides open
            				}
            				else {
            					blockerType = "IXXXXX";	// ice is default not open
            				}
            			}
            			else if (blockerType.startsWith("I") && !blockerType.contains("X")) {
            				blockerType = "IXXXXX";	// impassable water with no sides given is all sides closed
            			}

            			// Blocker strings are read by position: characters 1 to 4 are the north,
            			// south, east and west sides, and "0" means open. A value shorter than
            			// five characters throws in the substring calls below.
            			hasWater[i+1][j+1] = true;

            			// open if the blocker side is "0", or a non-channel tile with that dir
            			if (blockerType.substring(1,2).equals("0") || (dirs.contains("n") && !channel)) {
            				hasOpen_N[i+1][j+1] = true;
            			}
            			if (blockerType.substring(2,3).equals("0") || (dirs.contains("s") && !channel)) {
            				hasOpen_S[i+1][j+1] = true;
            			}
            			if (blockerType.substring(3,4).equals("0") || (dirs.contains("e") && !channel)) {
            				hasOpen_E[i+1][j+1] = true;
            			}
            			if (blockerType.substring(4,5).equals("0") || (dirs.contains("w") && !channel)) {
            				hasOpen_W[i+1][j+1] = true;
            			}
            			if (channel) {
            				hasChannel[i+1][j+1] = true;
                    		if (getCellTileDir(mapLayerGround, i, j).contains("n")) {
                    			hasChannel_N[i+1][j+1] = true;
                    		}
                    		if (getCellTileDir(mapLayerGround, i, j).contains("s")) {
                    			hasChannel_S[i+1][j+1] = true;
                    		}
                    		if (getCellTileDir(mapLayerGround, i, j).contains("e")) {
                    			hasChannel_E[i+1][j+1] = true;
                    		}
                    		if (getCellTileDir(mapLayerGround, i, j).contains("w")) {
                    			hasChannel_W[i+1][j+1] = true;
                    		}
                    		// The channel flags of this cell must already be set above, because
                    		// the crossing test reads them. The bound keeps lastCrossing at most
                    		// 1999 after the increment.
                    		if (lastCrossing < 2000 - 1) {
                    			// a straight channel with empty land on both banks can be crossed
                    			Boolean isHalfCrossing = false;
                    			if (hasChannel_N[i+1][j+1] && hasChannel_S[i+1][j+1] && !hasChannel_E[i+1][j+1]&& !hasChannel_W[i+1][j+1] && isCellEmpty(i-1, j) && isCellEmpty(i+1, j)) {
                    				isHalfCrossing = true;
                    			}
                    			if (hasChannel_E[i+1][j+1] && hasChannel_W[i+1][j+1] && !hasChannel_N[i+1][j+1]&& !hasChannel_S[i+1][j+1] && isCellEmpty(i, j+1) && isCellEmpty(i, j-1)) {
                    				isHalfCrossing = true;
                    			}
                    			if (isHalfCrossing) {
	                    			lastCrossing++;
	                    			crossingX[lastCrossing] = i;
	                    			crossingY[lastCrossing] = j;
	                    			crossingUsed[lastCrossing] = false;
                    			}
                    		}
                    	}
            		}
			}
        }

        // choose the water tile of each cell from the water, openings and channels of its neighbours

        for (int i=0; i < mapWidth; i++) {
            for (int j=0; j < mapHeight; j++) {

            	if (!hasWater[i+1][j+1] || !getCellTileSet(mapLayerGround, i, j).startsWith(world.waterTileSet)) {
            		continue;
            	}

				Boolean flipped = false;

				// North is j+1 and south is j-1. For cell (4,7) at [5][8], the west neighbour is
				// [4][8], which is cell (3,7), and the north neighbour is [5][9], which is cell
				// (4,8).
				Boolean waterW = hasWater[i][j+1];
				Boolean waterN = hasWater[i+1][j+2];
				Boolean waterE = hasWater[i+2][j+1];
				Boolean waterS = hasWater[i+1][j];

				// Each open flag is the neighbour's side that faces this cell. For example, openE
				// is true when the west neighbour is open on its east side, and openN is true when
				// the south neighbour is open on its north side.
				Boolean openE = hasOpen_E[i][j+1];
				Boolean openS = hasOpen_S[i+1][j+2];
				Boolean openW = hasOpen_W[i+2][j+1];
				Boolean openN = hasOpen_N[i+1][j];

				Boolean waterNW = hasWater[i][j+2];
				Boolean waterSW = hasWater[i][j];
				Boolean waterNE = hasWater[i+2][j+2];
				Boolean waterSE = hasWater[i+2][j];

				// The channel flags follow the same rule: channelE means the west neighbour's
				// channel runs east into this cell.
				Boolean channelE = hasChannel_E[i][j+1];
				Boolean channelS = hasChannel_S[i+1][j+2];
				Boolean channelW = hasChannel_W[i+2][j+1];
				Boolean channelN = hasChannel_N[i+1][j];

            	// The conditions below unbox these Booleans, so a null would throw; these lines
            	// log the cell first.
            	if (waterS == null) {
            		Log.i("RandomMapGenerator", "south is null at "+i+","+j);
            	}
            	if (waterN == null) {
            		Log.i("RandomMapGenerator", "north is null at "+i+","+j);
            	}
            	if (waterE == null) {
            		Log.i("RandomMapGenerator", "east is null at "+i+","+j);
            	}
            	if (waterW == null) {
            		Log.i("RandomMapGenerator", "west is null at "+i+","+j);
            	}

            	// waterfalls count as water
            	if (getCellTileType(mapLayerSurface, i+2, j-1).contains("waterfall")) {
            		waterE = true;
            	}

            	if (getCellTileType(mapLayerSurface, i+1, j-2).contains("waterfall")) {
            		waterS = true;
            	}

            	if (getCellTileType(mapLayerSurface, i-1, j).contains("waterfall")) {
            		waterW = true;
            	}

				int selected_tile_id;
				// The first matching branch wins, so the order is part of the rules. The four-way
				// channel is tested first, and a cell with water on all four sides and no opening
				// toward it is tested next. Moving a broader pattern above a narrower one changes
				// which tiles appear.
				if (channelE && channelW && channelN && channelS) {
					selected_tile_id = library.getRandomChoiceInt(waterEdge_all);
				}
				else if (waterW && waterN && waterE && waterS && !openE && !openS && !openN && !openW) {
					if (!waterNW && !waterNE) {
						selected_tile_id = library.getRandomChoiceInt(waterEdge_mouth_n);
					}
					else if (!waterNW && !waterSW) {
						selected_tile_id = library.getRandomChoiceInt(waterEdge_mouth_w);
					}
					else if (!waterSW && !waterSE) {
						selected_tile_id = library.getRandomChoiceInt(waterEdge_mouth_s);
					}
					else if (!waterSE && !waterNE) {
						selected_tile_id = library.getRandomChoiceInt(waterEdge_mouth_e);
					}
					else if (!waterNW && waterN && waterW) {
						selected_tile_id = library.getRandomChoiceInt(waterEdge_cnw);
					}
					else if (waterN && !waterNE && waterE) {
						selected_tile_id = library.getRandomChoiceInt(waterEdge_cne);
					}
					else if (!waterSW && waterW && waterS) {
						selected_tile_id = library.getRandomChoiceInt(waterEdge_csw);
					}
					else if (!waterSE && waterE && waterS) {
						selected_tile_id = library.getRandomChoiceInt(waterEdge_cse);
					}
					else if (!waterNW && !waterNE) {
						selected_tile_id = library.getRandomChoiceInt(waterEdge_mouth_n);
					}
					else if (!waterSW && !waterSE) {
						selected_tile_id = library.getRandomChoiceInt(waterEdge_mouth_s);
					}
					else if (!waterNW && !waterSW) {
						selected_tile_id = library.getRandomChoiceInt(waterEdge_mouth_w);
					}
					else if (!waterNE && !waterSE) {
						selected_tile_id = library.getRandomChoiceInt(waterEdge_mouth_e);
					}
					else if (channelS) {
						selected_tile_id = library.getRandomChoiceInt(waterEdge_mouth_n);
					}
					else if (channelN) {
						selected_tile_id = library.getRandomChoiceInt(waterEdge_mouth_s);
					}
					else if (channelW) {
						selected_tile_id = library.getRandomChoiceInt(waterEdge_mouth_e);
					}
					else if (channelE) {
						selected_tile_id = library.getRandomChoiceInt(waterEdge_mouth_w);
					}
					else {
						selected_tile_id = 0;
					}
				}
			    else if ( channelE &&  channelW &&  channelN && !channelS) {
					selected_tile_id = library.getRandomChoiceInt(waterEdge_sew);
				}
			    else if ( channelE &&  channelW && !channelN &&  channelS) {
					selected_tile_id = library.getRandomChoiceInt(waterEdge_new);
				}
			    else if ( channelE && !channelW &&  channelN &&  channelS) {
					selected_tile_id = library.getRandomChoiceInt(waterEdge_nsw);
				}
			    else if (!channelE &&  channelW &&  channelN &&  channelS) {
					selected_tile_id = library.getRandomChoiceInt(waterEdge_nse);
				}
			    else if ( waterN &&  waterE && !waterW &&  channelN) {
			    	selected_tile_id = library.getRandomChoiceInt(edgeCorners_wse);
			    }
			    else if ( waterS &&  waterE && !waterW &&  channelS) {
			    	selected_tile_id = library.getRandomChoiceInt(edgeCorners_wne);
			    }
			    else if ( waterN &&  waterE &&  channelE && !waterS) {
			    	selected_tile_id = library.getRandomChoiceInt(edgeCorners_snw);
			    }
			    else if ( waterN &&  channelW &&  waterW && !waterS) {
			    	selected_tile_id = library.getRandomChoiceInt(edgeCorners_sne);
			    }
			    else if (!waterN &&  channelW &&  waterW &&  waterS) {
			    	// No separate tile is looked up for this shape; the mirrored edge_corner tile
			    	// is reused with the horizontal flip set.
			    	selected_tile_id = library.getRandomChoiceInt(edgeCorners_wse);
			    	flipped = true;
				}
			    else if (!waterN &&  waterE &&  channelE &&  waterS) {
			    	selected_tile_id = library.getRandomChoiceInt(edgeCorners_wne);
			    	flipped = true;
				}
			    else if ( channelS && !waterE &&  waterW &&  waterS) {
			    	selected_tile_id = library.getRandomChoiceInt(edgeCorners_snw);
			    	flipped = true;
				}
			    else if ( waterN && !waterE &&  waterW &&  channelN) {
			    	selected_tile_id = library.getRandomChoiceInt(edgeCorners_sne);
			    	flipped = true;
				}
			    else if ( waterN &&  waterE && !waterS &&  channelE) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_mouth_w);
			    }
			    else if ( channelS &&  waterE &&  waterS && !waterW) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_mouth_n);
			    }
			    else if (!waterN &&  channelW &&  waterS &&  waterW) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_mouth_e);
			    }
			    else if ( waterN && !waterE &&  channelN &&  waterW) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_mouth_s);
			    }
			    else if (!waterN && !waterE &&  channelE &&  channelN) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_sw_channel);
			    }
			    else if ( channelS && !waterE &&  channelE && !waterS) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_nw_channel);
			    }
			    else if ( channelS &&  channelW && !waterW && !waterS) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_ne_channel);
			    }
			    else if (!waterN &&  channelW && !waterW &&  channelN) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_se_channel);
			    }
			    else if ( openS &&  waterE &&  waterW &&  waterS) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_n);
			    }
			    else if ( waterN &&  openW &&  waterW &&  waterS) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_e);
			    }
			    else if ( waterN &&  waterE &&  openE &&  waterS) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_w);
			    }
			    else if ( waterN &&  waterE &&  waterW &&  openN) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_s);
			    }
			    else if ( openS &&  openW &&  waterW &&  waterS) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_ne);
			    }
			    else if ( openS &&  waterE &&  openE &&  waterS) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_nw);
			    }
			    else if ( waterN &&  openW &&  waterW &&  openN) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_se);
			    }
			    else if ( waterN &&  waterE &&  openE &&  openN) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_sw);
			    }
			    else if ( waterN &&  openW && !waterW &&  waterS) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_ns);
			    }
			    else if ( waterN && !waterE &&  openE &&  waterS) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_ns);
			    }
			    else if ( openS &&  waterE &&  waterW && !waterS) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_ew);
			    }
			    else if (!waterN &&  waterE &&  waterW &&  openN) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_ew);
			    }
			    else if (!waterN && !waterE &&  waterW &&  waterS && !waterSW) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_sw_channel);
			    }
			    else if ( waterN && !waterE &&  waterW && !waterS && !waterNW) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_nw_channel);
			    }
			    else if ( waterN &&  waterE && !waterW && !waterS && !waterNE) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_ne_channel);
			    }
			    else if (!waterN &&  waterE && !waterW &&  waterS && !waterSE) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_se_channel);
			    }
			    else if ( waterN &&  waterS &&  waterE && !waterW && !waterNE && !waterSE) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_nse);
			    }
			    else if ( waterN &&  waterS && !waterE &&  waterW && !waterNW && !waterSW) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_nsw);
			    }
			    else if ( waterN && !waterS &&  waterE &&  waterW && !waterNE && !waterNW) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_new);
			    }
			    else if (!waterN &&  waterS &&  waterE &&  waterW && !waterSE && !waterSW) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_sew);
			    }
			    else if (!waterN &&  waterE &&  channelE &&  waterS) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_n);
			    }
			    else if ( waterN &&  waterE && !waterW &&  channelN) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_w);
			    }
			    else if ( waterN &&  channelW &&  waterW && !waterS) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_s);
			    }
			    else if ( channelS && !waterE &&  waterW &&  waterS) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_e);
			    }
			    else if ( waterN && !waterE && !waterS &&  waterW) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_se);
			    }
			    else if ( waterN &&  waterE && !waterS && !waterW) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_sw);
			    }
			    else if (!waterN &&  waterE &&  waterS && !waterW) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_nw);
			    }
			    else if (!waterN && !waterE &&  waterS &&  waterW) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_ne);
			    }
			    else if ( waterN && !waterE && !waterW && !waterS) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_finger_s);
			    }
			    else if (!waterN && !waterE && !waterW &&  waterS) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_finger_n);
			    }
			    else if (!waterN &&  waterE && !waterW && !waterS) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_finger_w);
			    }
			    else if (!waterN && !waterE &&  waterW && !waterS) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_finger_e);
			    }
			    else if ( waterN && !waterE && !waterW &&  waterS) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_ns);
			    }
			    else if (!waterN &&  waterE &&  waterW && !waterS) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_ew);
			    }
			    else if ( waterN &&  waterE &&  waterW && !waterS) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_s);
			    }
			    else if (!waterN &&  waterE &&  waterW &&  waterS) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_n);
			    }
			    else if ( waterN && !waterE &&  waterW &&  waterS) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_e);
			    }
			    else if ( waterN &&  waterE && !waterW &&  waterS) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_w);
			    }
			    else if (!waterN && !waterE &&  waterW &&  waterS) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_ne);
			    }
			    else if ( waterN && !waterE &&  waterW && !waterS) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_se);
			    }
			    else if ( waterN &&  waterE && !waterW && !waterS) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_sw);
			    }
			    else if (!waterN &&  waterE && !waterW &&  waterS) {
			    	selected_tile_id = library.getRandomChoiceInt(waterEdge_nw);
			    }
			    else {
			    	selected_tile_id = 0;
			    }

				// 0 means no pattern matched, or no choice was available, and the ground tile is
				// left as it was.
				if (selected_tile_id != 0) {
					setCellTile(mapLayerGround, selected_tile_id, i, j, flipped);

					// refresh the channel flags from the new tile
					hasChannel[i+1][j+1] = false;
					hasChannel_N[i+1][j+1] = false;
					hasChannel_S[i+1][j+1] = false;
					hasChannel_E[i+1][j+1] = false;
					hasChannel_W[i+1][j+1] = false;
					if (getCellTileType(mapLayerGround, i, j).equals("channel")) {
						hasChannel[i+1][j+1] = true;
						if (getCellTileDir(mapLayerGround, i, j).contains("n")) {
							hasChannel_N[i+1][j+1] = true;
						}
						if (getCellTileDir(mapLayerGround, i, j).contains("s")) {
							hasChannel_S[i+1][j+1] = true;
						}
						if (getCellTileDir(mapLayerGround, i, j).contains("e")) {
							hasChannel_E[i+1][j+1] = true;
						}
						if (getCellTileDir(mapLayerGround, i, j).contains("w")) {
							hasChannel_W[i+1][j+1] = true;
						}
					}
				}
			}
		}

		// river crossings: a share of the crossable sections, at least a minimum per map size
		int crossings = (int) ((lastCrossing + 1) * 0.07F);
		if (crossings < mapWidth * 0.02F * (mapHeight * 0.02F)) {
			crossings = (int) (mapWidth * 0.02F * (mapHeight * 0.02F));
		}
		// The cap is lastCrossing, which is one less than the number of sections collected. With
		// none or one collected, no crossing is placed.
		if (crossings > lastCrossing) {
			crossings = lastCrossing;
		}

		Log.i("RandomMapGenerator", "   "+crossings+" river crossings, "+lastCrossing+" crossable river sections", true);

		for (int n=0; n < crossings; n++) {
			// MathUtils.random(n) includes both 0 and n. The first pick covers 0..lastCrossing-1,
			// and the retries below cover 0..lastCrossing, so every entry read has been set.
			int r = MathUtils.random(lastCrossing - 1);
			int attempts = 0;
			// After 100 retries that only hit used sections, this round places nothing. The number
			// of crossings placed can therefore be lower than the count.
			while (crossingUsed[r] && attempts < 100) {
				r = MathUtils.random(lastCrossing);
				attempts++;
			}
			if (!crossingUsed[r]) {
				// The roll covers 0..100, which is 101 values: 0-79 gives rocks (80), 80-89 gives
				// a bridge (10) and 90-100 gives a fallen tree (11).
				int roll = MathUtils.random(100);
				int selected_tile_id;
				if (roll < 80) {
					// Rocks run along the channel, so a north-south section gets the "ns" rocks.
					if (hasChannel_N[crossingX[r]+1][crossingY[r]+1]) {
						Log.i("RandomMapGenerator", "nsRocks: r="+r+" x="+crossingX[r]+" y="+crossingY[r]);
						selected_tile_id = library.getRandomChoiceInt(rocks_ns);
					}
					else {
						Log.i("RandomMapGenerator", "ewRocks: r="+r+" x="+crossingX[r]+" y="+crossingY[r]);
						selected_tile_id = library.getRandomChoiceInt(rocks_ew);
					}
				}
				else if (roll < 90) {
					// Bridges and trees lie across the channel, so a north-south section gets the
					// "ew" tile and the reverse.
					if (hasChannel_N[crossingX[r]+1][crossingY[r]+1]) {
						Log.i("RandomMapGenerator", "nsBridge: r="+r+" x="+crossingX[r]+" y="+crossingY[r]);
						selected_tile_id = library.getRandomChoiceInt(cliffBridge_ew);
					}
					else {
						Log.i("RandomMapGenerator", "ewBridge: r="+r+" x="+crossingX[r]+" y="+crossingY[r]);
						selected_tile_id = library.getRandomChoiceInt(cliffBridge_ns);
					}
				}
				else if (hasChannel_N[crossingX[r]+1][crossingY[r]+1]) {
					Log.i("RandomMapGenerator", "nsTree: r="+r+" x="+crossingX[r]+" y="+crossingY[r]);
					selected_tile_id = library.getRandomChoiceInt(tree_ew);
				}
				else {
					Log.i("RandomMapGenerator", "ewTree: r="+r+" x="+crossingX[r]+" y="+crossingY[r]);
					selected_tile_id = library.getRandomChoiceInt(tree_ns);
				}
				if (selected_tile_id != 0) {
					// The crossing goes on the surface layer without a flip, and the water tile
					// under it is kept.
					setCellTile(mapLayerSurface, selected_tile_id, crossingX[r], crossingY[r], false);
				}
				// The section is marked even when no tile was available, so it is not picked
				// again.
				crossingUsed[r] = true;
			}
		}
	}

	public roomSpot getRandomEmptySpot() {
		// Searches the whole map.
		return getRandomEmptySpot(-1, -1, -1, -1, false);
	}

	/**
	 * Draws up to 200 random spots in the inclusive box x1..x2, y1..y2 until isCellEmpty accepts
	 * one. Any bound of -1 is replaced by the map edge on that side. flipXOnly is only passed
	 * through to the check, and the returned flipX stays false.
	 */
	public roomSpot getRandomEmptySpot(int x1, int x2, int y1, int y2, Boolean flipXOnly) {

		roomSpot room;
		room = new roomSpot(-1,-1);

		// -1 means the full map range
		if (x1 == -1) { x1 = 0; }
		if (x2 == -1) { x2 = mapWidth-1; }
		if (y1 == -1) { y1 = 0; }
		if (y2 == -1) { y2 = mapHeight-1; }

		int k = 0;
		// If no empty spot is found in 200 tries, the last spot drawn is returned without a
		// further check. The caller cannot tell it apart from an empty one.
		while (!isCellEmpty(room.x, room.y, false, false, false, flipXOnly) && (k < 200)) {
			// MathUtils.random(x2-x1) returns 0..x2-x1, so both bounds can be chosen. For example,
			// x1=10 and x2=20 give 10..20.
			room.x = MathUtils.random(x2-x1)+x1;
			room.y = MathUtils.random(y2-y1)+y1;
			k++;
		}

		return room;
	}
}
