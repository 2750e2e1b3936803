package com.elnofen;

import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;

public class RandomMapGenerator {

    private Library library;
    private World world;

    /**
     * Indexed [x][y]. The doorway and torch checks read wall ids from this grid and only test
     * mapLayerWalls for null, so both must describe the same walls.
     */
    private int[][] wallsIdGrid;

    public int mapWidth;
    public int mapHeight;

    private TiledMapTileLayer mapLayerGround;
    private TiledMapTileLayer mapLayerSurface;
    private TiledMapTileLayer mapLayerObjects;
    private TiledMapTileLayer mapLayerWalls;

    /**
     * Any arch or door tile counts, whatever its direction. No walls layer, an out-of-range cell
     * or an unknown id gives false.
     */
    private Boolean isDoorway(int x, int y) {
        Boolean r = false;
        if (mapLayerWalls == null) return r;
        if (x < 0 || x > (mapWidth - 1) || y < 0 || y > (mapHeight - 1)) return r;

        int id = wallsIdGrid[x][y];
        MapTile mapTile = library.getMapTileFromLibrary(id);
        if (mapTile != null) {
            if (mapTile.type.contains("arch") || mapTile.type.contains("door")) {
                r = true;
            }
        }
        return r;
    }


    /**
     * A SOUTH torch needs a north wall on the cell above or a west wall on the cell to the right.
     * Every other direction needs an intact, non-door wall on the cell itself, and only NORTH and
     * WEST also check which side it faces.
     */
    private Boolean canPlaceTorch(int x, int y, GridSelectionStack.direction dir) {
        Boolean r = false;
        if (mapLayerWalls == null) return r;
        if (x < 0 || x > (mapWidth - 1) || y < 0 || y > (mapHeight - 1)) return r;

        // Cell must be empty, walls aside.
        if (!isCellEmpty(x, y, false, true, false, false)) return r;

        int wallId = wallsIdGrid[x][y];
        if (dir == GridSelectionStack.direction.SOUTH) {
            if (!hasNorthWall(x, y-1) && !hasWestWall(x+1, y)) return r;
            // Can't place a 'south torch' next to a door.
            wallId = wallsIdGrid[x][y-1];
            MapTile mapTileN = library.getMapTileFromLibrary(wallId);
            if (mapTileN != null) {
                if (mapTileN.type.contains("arch") || mapTileN.type.contains("door")) {
                    if (mapTileN.dir.contains("n")) return r;
                }
                if (mapTileN.noTorchWall) return r;
                if (isBrokenWallNorth(x, y-1)) return r;
            }
            wallId = wallsIdGrid[x+1][y];
            MapTile mapTileE = library.getMapTileFromLibrary(wallId);
            if (mapTileE != null) {
                if (mapTileE.type.contains("arch") || mapTileE.type.contains("door")) {
                    if (mapTileE.dir.contains("w")) return r;
                }
                if (isBrokenWallWest(x+1, y)) return r;
            }
        }
        else {
            MapTile mapTile = library.getMapTileFromLibrary(wallId);
            if (mapTile == null) return r;
            if (mapTile.type.contains("arch") || mapTile.type.contains("door")) return r;
            if (!mapTile.type.contains("wall")) return r;
            if (mapTile.noTorchWall) return r;
            if (mapTile.type.contains("broken")) return r;
            if (dir == GridSelectionStack.direction.NORTH) {
                if (!mapTile.dir.contains("n")) return r;
            }
            if (dir == GridSelectionStack.direction.WEST) {
                if (!mapTile.dir.contains("w")) return r;
            }
        }
        r = true;
        return r;
    }


    private Boolean isDoorwayWest(int x, int y) {
        Boolean r = false;
        if (mapLayerWalls == null) return r;
        if (x < 0 || x > (mapWidth - 1) || y < 0 || y > (mapHeight - 1)) return r;

        int id = wallsIdGrid[x][y];
        MapTile mapTile = library.getMapTileFromLibrary(id);
        if (mapTile != null) {
            if (mapTile.type.contains("arch") || mapTile.type.contains("door")) {
                if (mapTile.dir.contains("w")) r = true;
            }
        }
        return r;
    }


    private Boolean isDoorwayNorth(int x, int y) {
        Boolean r = false;
        if (mapLayerWalls == null) return r;
        if (x < 0 || x > (mapWidth - 1) || y < 0 || y > (mapHeight - 1)) return r;

        int id = wallsIdGrid[x][y];
        MapTile mapTile = library.getMapTileFromLibrary(id);
        if (mapTile != null) {
            if (mapTile.type.contains("arch") || mapTile.type.contains("door")) {
                if (mapTile.dir.contains("n")) r = true;
            }
        }
        return r;
    }


    /**
     * Out-of-range cells count as blank, and so do ground ids 0, 513 and 515.
     */
    private Boolean isCellBlank(int x, int y) {
        Boolean r = true;
        if (x < 0 || x > (mapWidth - 1) || y < 0 || y > (mapHeight - 1)) return r;
        int id = getCellTileId(mapLayerGround, x, y);
        if (id != 0 && id != 513 && id != 515) r = false;
        return r;
    }


    /**
     * True only when a surface tile's blocker starts with "X"; an empty blocker never blocks.
     */
    private Boolean isSurfaceBlocking(int x, int y) {
        if (getCellTileId(mapLayerSurface, x, y) != 0) {
            String blocker = getCellTileBlocker(mapLayerSurface, x, y);
            if (!blocker.equals("")) {
                if (blocker.substring(0, 1).equals("X")) return true;
            }
        }
        return false;
    }


    private Boolean isCellEmpty(int x, int y) {
        return isCellEmpty(x, y,  false, false);
    }

    /**
     * Argument order differs from the six-argument form: this passes ignoreWalls and allowTrees as
     * false.
     */
    private Boolean isCellEmpty(int x, int y, Boolean ignoreSurface, Boolean allowWater) {
        return isCellEmpty(x, y, ignoreSurface, false, allowWater, false);
    }


    /**
     * Only the first character of a ground blocker matters; this rejects more codes than
     * isCellPassable does, and rejects all water unless allowWater is set. Walls are skipped only
     * with ignoreWalls, but objects always count.
     */
    private Boolean isCellEmpty(int x, int y, Boolean ignoreSurface, Boolean ignoreWalls, Boolean allowWater, Boolean allowTrees) {
        Boolean r = false;
        if (x < 0 || x > (mapWidth - 1) || y < 0 || y > (mapHeight - 1)) return r;

        int id = getCellTileId(mapLayerGround, x, y);
        if (id != 0) {
            MapTile mapTile = library.getMapTileFromLibrary(id);
            if (mapTile != null) {
                if (!mapTile.blocker.equals("")) {
                    if (mapTile.blocker.substring(0, 1).equals("X")) return r;
                    if (mapTile.blocker.substring(0, 1).equals("B")) return r;
                    if (!allowWater && mapTile.blocker.substring(0, 1).equals("W")) return r;
                    if (mapTile.blocker.substring(0, 1).equals("L")) return r;
                    if (mapTile.blocker.substring(0, 1).equals("I")) return r;
                    if (mapTile.blocker.substring(0, 1).equals("E")) return r;
                    if (mapTile.blocker.substring(0, 1).equals("G")) return r;
                    if (mapTile.blocker.substring(0, 1).equals("P")) return r;
                    if (mapTile.blocker.substring(0, 1).equals("C")) return r;
                }
            }
        }
        // Check the surface layer at this cell and at the cell up and to the right.
        // A cliff or ruin tile there means the cell is not empty.
        if (getCellTileType(mapLayerSurface, x, y).startsWith("short_cliff_corner")) return r;
        if (getCellTileType(mapLayerSurface, x+1, y-1).startsWith("short_cliff")) return r;
        if (getCellTileType(mapLayerSurface, x+1, y-1).startsWith("tall_cliff")) return r;
        if (getCellTileType(mapLayerSurface, x+1, y-1).equals("cliff")) return r;
        if (getCellTileType(mapLayerSurface, x+1, y-1).startsWith("solid_cliff")) return r;
        if (getCellTileType(mapLayerSurface, x, y).equals("ruin_wall")) return r;
        // With allowTrees set, a surface tile is accepted only from a tileset named with
        // "tree_tiles"; ignoreSurface skips this whole check.
        if (!ignoreSurface && getCellTileId(mapLayerSurface, x, y) != 0) {
            if (!allowTrees) {
                return r;
            }
            if (!getCellTileSet(mapLayerSurface, x, y).startsWith("tree_tiles")) return r;
        }
        if (getCellTileId(mapLayerWalls, x, y) != 0 && !ignoreWalls) return r;
        if (getCellTileId(mapLayerObjects, x, y) != 0) return r;

        return true;
    }

    // This returns the darkness factor for the given cell, as a value between 0 (black) to 1 (brightest).
    // Note that overlay can override any ground tile factor.
    private float cellDarkness(int x, int y, Boolean ignoreSurface) {
        float r = 1;
        if (x < 0 || x > (mapWidth - 1) || y < 0 || y > (mapHeight - 1)) return r;

        int id = getCellTileId(mapLayerGround, x, y);
        if (id != 0) {
            MapTile mapTile = library.getMapTileFromLibrary(id);
            if (mapTile != null) {
                r = mapTile.getAmbientLighting();
            }
        }
        if (!ignoreSurface) {
            // Check for overlays.
            id = getCellTileId(mapLayerSurface, x, y);
            if (id != 0) {
                MapTile mapTile = library.getMapTileFromLibrary(id);
                if (mapTile != null) {
                    if (mapTile.getAmbientLighting() < 1f) r = mapTile.getAmbientLighting();
                }
            }
        }
        return r;
    }

    // (Water tile)
    public Boolean isCellWater(int x, int y) {
        Boolean r = false;
        if (x < 0 || x > (mapWidth - 1) || y < 0 || y > (mapHeight - 1)) return r;

        int id = getCellTileId(mapLayerGround, x, y);
        MapTile mapTile = library.getMapTileFromLibrary(id);
        if (mapTile != null) {
            if (mapTile.blocker.startsWith("W")) r = true;
        }
        return r;
    }

    // Is cell a non-blocking water tile in the brown ground color.
    public Boolean isCellBeach(int x, int y) {
        Boolean r = false;
        if (x < 0 || x > (mapWidth - 1) || y < 0 || y > (mapHeight - 1)) return r;

        int id = getCellTileId(mapLayerGround, x, y);
        MapTile mapTile = library.getMapTileFromLibrary(id);
        if (mapTile != null) {
            if (mapTile.atlasName.equals("water_tiles")) {
                if (mapTile.wx.equals(library.getLoadedWorld().brownGroundColor)) {
                    if (mapTile.blocker.startsWith("0")) r = true;
                }
            }
        }
        return r;
    }

    /**
     * A cell with no ground tile, or a ground id missing from the library, is impassable. On the
     * surface, walls and objects layers only an "X" blocker stops movement, and unknown ids there
     * do not.
     */
    private Boolean isCellPassable(int x, int y) {
        Boolean r = false;
        if (x < 0 || x > (mapWidth - 1) || y < 0 || y > (mapHeight - 1)) return r;

        int id = getCellTileId(mapLayerGround, x, y);
        if (id != 0) {
            MapTile mapTile = library.getMapTileFromLibrary(id);
            if (mapTile == null) return r;
            if (!mapTile.blocker.equals("")) {
                if (mapTile.blocker.substring(0, 1).equals("X")) return r;
                if (mapTile.blocker.substring(0, 1).equals("B")) return r;
                // Blockers beginning "W0000" pass, but any other "W" code blocks.
                if (mapTile.blocker.startsWith("W0000")) {
                    // "W0000" water tiles stay passable.
                } else {
                    if (mapTile.blocker.substring(0, 1).equals("W")) return r;
                }
                if (mapTile.blocker.substring(0, 1).equals("L")) return r;
                if (mapTile.blocker.substring(0, 1).equals("E")) return r;
                if (mapTile.blocker.substring(0, 1).equals("G")) return r;
            }
        } else {
            return r;
        }
        id = getCellTileId(mapLayerSurface, x, y);
        if (id != 0) {
            MapTile mapTile = library.getMapTileFromLibrary(id);
            if (mapTile != null) {
                if (!mapTile.blocker.equals("")) {
                    if (mapTile.blocker.substring(0, 1).equals("X")) return r;
                }
            }
        }
        id = getCellTileId(mapLayerWalls, x, y);
        if (id != 0) {
            MapTile mapTile = library.getMapTileFromLibrary(id);
            if (mapTile != null) {
                if (!mapTile.blocker.equals("")) {
                    if (mapTile.blocker.substring(0, 1).equals("X")) return r;
                }
            }
        }
        id = getCellTileId(mapLayerObjects, x, y);
        if (id != 0) {
            MapTile mapTile = library.getMapTileFromLibrary(id);
            if (mapTile != null) {
                if (!mapTile.blocker.equals("")) {
                    if (mapTile.blocker.substring(0, 1).equals("X")) return r;
                }
            }
        }

        return true;
    }

    private Boolean isSurfaceEmpty(int x, int y) {
        Boolean r = false;
        if (x < 0 || x > (mapWidth - 1) || y < 0 || y > (mapHeight - 1)) return r;

        if (getCellTileId(mapLayerSurface, x, y) != 0) return r;

        return true;
    }

    private Boolean isObjectsEmpty(int x, int y) {
        Boolean r = false;
        if (x < 0 || x > (mapWidth - 1) || y < 0 || y > (mapHeight - 1)) return r;

        if (getCellTileId(mapLayerObjects, x, y) != 0) return r;

        return true;
    }

    /**
     * With no walls layer every cell is empty, in range or not; with a layer, out-of-range cells
     * are not.
     */
    private Boolean isWallsEmpty(int x, int y) {
        Boolean r = true;
        if (mapLayerWalls == null) return r;
        if (x < 0 || x > (mapWidth - 1) || y < 0 || y > (mapHeight - 1)) return false;

        if (getCellTileId(mapLayerWalls, x, y) != 0) return false;

        return r;
    }

    /**
     * Out-of-range cells count as empty. Only the "ground_tiles" set and the world's water tileset
     * count as filled; any other tileset is empty.
     */
    private Boolean isGroundEmpty(int x, int y) {
        Boolean r = true;
        if (x < 0 || x > (mapWidth - 1) || y < 0 || y > (mapHeight - 1)) return r;
        String tileSet = getCellTileSet(mapLayerGround, x, y);
        if (tileSet.equals("ground_tiles")) return false;
        if (tileSet.equals(world.waterTileSet)) return false;

        return r;
    }


    /**
     * Only cells with no ground cell get a tile, so ground already painted is kept. A choice of 0
     * leaves the cell empty.
     */
    public void doGround() {
        Log.i("RandomMapGenerator", "doGround()", true);

        String grassTiles = library.getMapTileIdChoices("ground_tiles", world.groundColor, "ground", "", "", "", false);
        Log.i("RandomMapGenerator", "grassTiles=" + grassTiles);

        for (int y = 0; y < mapHeight; y++) {
            for (int x = 0; x < mapWidth; x++) {
                TiledMapTileLayer.Cell cell = mapLayerGround.getCell(x, y);
                if (cell == null) {
                    int tile = library.getRandomChoiceInt(grassTiles);
                    // With paintGround off, every empty cell gets 515 instead of a random grass
                    // tile.
                    if (!world.paintGround) tile = 515;
                    if (tile != 0) {
                        setCellTile(mapLayerGround, tile, x, y, false);
                    }
                }
            }
        }
    }


}
