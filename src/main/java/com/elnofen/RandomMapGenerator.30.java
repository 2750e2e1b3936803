package com.elnofen;

import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;

public class RandomMapGenerator {
    public int gateX;
    public int gateY;
    public int mapHeight;
    private TiledMapTileLayer mapLayerGround;
    public int mapWidth;
    private int[][] roomNumberGrid;
    private takenByTypes[][] spotTakenGrid;
    private World world;
    public Boolean gateFlipX;
    private Library library;

    public enum takenByTypes {
        NONE,
        BLOCKED,
        GATE,
        HALLWAY,
        ROOM
    }

    /**
     * Smooths the room/hallway layout in place and fills one-cell gaps between rooms and hallways.
     * The gate must sit at least one cell in from every map edge, or the blocking writes below go
     * out of range.
     */
    public void cleanUpRooms() {
        // With halls disabled the grid and tile layer are left untouched.
        if ( !world.hallsEnabled )
            return;
        // The tile choices are looked up once and reused for every gap cell filled below.
        String tileChoices = library.getMapTileIdChoices("ground_tiles", world.groundColor, "ground", "", "", "");
        Log.i("RandomMapGenerator", "cleanUpRooms()", true);

        // Block the cells in front of the gate
        if ( gateFlipX ) {
            // A flipped gate blocks the column to its left; otherwise the row below it is blocked.
            // These cells are skipped by the scan.
            spotTakenGrid[gateX -1][gateY] = takenByTypes.BLOCKED;
            spotTakenGrid[gateX -1][gateY -1] = takenByTypes.BLOCKED;
            spotTakenGrid[gateX -1][gateY + 1] = takenByTypes.BLOCKED;
        } else {
            spotTakenGrid[gateX - 1][gateY + 1] = takenByTypes.BLOCKED;
            spotTakenGrid[gateX][gateY + 1] = takenByTypes.BLOCKED;
            spotTakenGrid[gateX + 1][gateY + 1] = takenByTypes.BLOCKED;
        }

        // The scan stops one cell short of every edge so that the 3x3 neighbourhood stays inside
        // the arrays. Cells are rewritten during the scan, so later cells see earlier changes and
        // the scan order affects the result.
        for (int y = 1; y < mapHeight-1; y++) {
            for (int x = 1; x < mapWidth-1; x++) {
                // Blocked and gate cells never change. Empty cells get through, but no rule below
                // applies to them.
                if (spotTakenGrid[x][y] == takenByTypes.BLOCKED || spotTakenGrid[x][y] == takenByTypes.GATE )
                    continue;

                // Count room and hallway cells among the eight neighbours
                int roomCount = 0, hallwayCount = 0;
                takenByTypes neighborType = takenByTypes.NONE;
                for (int lookY = y-1; lookY <= y+1; lookY++)
                for (int lookX = x-1; lookX <= x+1; lookX++) {
                    if ( lookX == x && lookY == y )
                        continue;
                    if (spotTakenGrid[lookX][lookY] == takenByTypes.ROOM)
                        roomCount++;
                    if (spotTakenGrid[lookX][lookY] == takenByTypes.HALLWAY)
                        hallwayCount++;
                    neighborType = spotTakenGrid[lookX][lookY];
                }

                // Flag sides whose three cells are all hallway, or all room
                Boolean connectLeft = false, connectRight = false, connectUp = false, connectDown =false;
                Boolean hasHallwaySide = false, hasRoomSide = false;
                if ( // Any side made of three hallway cells
                        (spotTakenGrid[x-1][y+1] == takenByTypes.HALLWAY && spotTakenGrid[x ][y+1] == takenByTypes.HALLWAY && spotTakenGrid[x+1][y+1] == takenByTypes.HALLWAY)
                        || (spotTakenGrid[x-1][y-1] == takenByTypes.HALLWAY && spotTakenGrid[x ][y-1] == takenByTypes.HALLWAY && spotTakenGrid[x+1][y-1] == takenByTypes.HALLWAY)
                        || (spotTakenGrid[x-1][y-1] == takenByTypes.HALLWAY && spotTakenGrid[x-1][y ] == takenByTypes.HALLWAY && spotTakenGrid[x-1][y+1] == takenByTypes.HALLWAY)
                        || (spotTakenGrid[x+1][y-1] == takenByTypes.HALLWAY && spotTakenGrid[x+1][y ] == takenByTypes.HALLWAY && spotTakenGrid[x+1][y+1] == takenByTypes.HALLWAY)
                ) {
                    hasHallwaySide = true;
                }
                if ( // Any side made of three room cells
                        (spotTakenGrid[x-1][y+1] == takenByTypes.ROOM && spotTakenGrid[x ][y+1] == takenByTypes.ROOM && spotTakenGrid[x+1][y+1] == takenByTypes.ROOM)
                                || (spotTakenGrid[x-1][y-1] == takenByTypes.ROOM && spotTakenGrid[x ][y-1] == takenByTypes.ROOM && spotTakenGrid[x+1][y-1] == takenByTypes.ROOM)
                                || (spotTakenGrid[x-1][y-1] == takenByTypes.ROOM && spotTakenGrid[x-1][y ] == takenByTypes.ROOM && spotTakenGrid[x-1][y+1] == takenByTypes.ROOM)
                                || (spotTakenGrid[x+1][y-1] == takenByTypes.ROOM && spotTakenGrid[x+1][y ] == takenByTypes.ROOM && spotTakenGrid[x+1][y+1] == takenByTypes.ROOM)
                ) {
                    hasRoomSide = true;
                }

                // Sides whose three cells are all empty
                if (
                    spotTakenGrid[x-1][y+1] == takenByTypes.NONE
                    && spotTakenGrid[x ][y+1] == takenByTypes.NONE
                    && spotTakenGrid[x+1][y+1] == takenByTypes.NONE
                ) connectDown = true;
                if (
                    spotTakenGrid[x-1][y-1] == takenByTypes.NONE
                    && spotTakenGrid[x ][y-1] == takenByTypes.NONE
                    && spotTakenGrid[x+1][y-1] == takenByTypes.NONE
                ) connectUp = true;
                if (
                    spotTakenGrid[x-1][y-1] == takenByTypes.NONE
                    && spotTakenGrid[x-1][y ] == takenByTypes.NONE
                    && spotTakenGrid[x-1][y+1] == takenByTypes.NONE
                ) connectLeft = true;
                if (
                    spotTakenGrid[x+1][y-1] == takenByTypes.NONE
                    && spotTakenGrid[x+1][y ] == takenByTypes.NONE
                    && spotTakenGrid[x+1][y+1] == takenByTypes.NONE
                ) connectRight = true;

                // Switch cells that are mostly surrounded by the other type
                MathUtils.random(100);
                // A full side plus exactly five of the other type fills all eight neighbours. For
                // example, a room cell with three room cells above it and the other five
                // neighbours hallway becomes hallway.
                if ( spotTakenGrid[x][y] == takenByTypes.ROOM && hallwayCount == 5 && hasRoomSide )
                    spotTakenGrid[x][y] = takenByTypes.HALLWAY;
                else if ( spotTakenGrid[x][y] == takenByTypes.HALLWAY && roomCount == 5 && hasHallwaySide )
                    spotTakenGrid[x][y] = takenByTypes.ROOM;
                else if (spotTakenGrid[x][y] == takenByTypes.ROOM && hallwayCount >= 7 )
                    spotTakenGrid[x][y] = takenByTypes.HALLWAY;
                else if (spotTakenGrid[x][y] == takenByTypes.HALLWAY && roomCount >= 7)
                    spotTakenGrid[x][y] = takenByTypes.ROOM;

                // Connect isolated areas
                if ( y < mapHeight-2) {
                    // The enclosing y < mapHeight-2 check keeps y+2 in range. An empty cell with a
                    // hallway on one side and a room on the other becomes a hallway, in either
                    // order.
                    if ( spotTakenGrid[x][y+1] == takenByTypes.NONE ) {
                        if ( spotTakenGrid[x][y] == takenByTypes.HALLWAY ) {
                            if (spotTakenGrid[x][y+2] == takenByTypes.ROOM) {
                                spotTakenGrid[x][y+1] = takenByTypes.HALLWAY;
                                int tileId = library.getRandomChoiceInt(tileChoices);
                                // A tile id of 0 marks the cell as hallway in the grid but places
                                // no ground tile.
                                if ( tileId != 0)
                                    setCellTile(mapLayerGround, tileId, x, y+1, false);
                            }
                        } else if ( spotTakenGrid[x][y] == takenByTypes.ROOM ) {
                            if (spotTakenGrid[x][y+2] == takenByTypes.HALLWAY) {
                                spotTakenGrid[x][y + 1] = takenByTypes.HALLWAY;
                                int tileId = library.getRandomChoiceInt(tileChoices);
                                if ( tileId != 0)
                                    setCellTile(mapLayerGround, tileId, x, y+1, false);
                            }
                        }
                    } else if ( spotTakenGrid[x][y] == spotTakenGrid[x ][y+2] ) { // Same type neighbor
                        // A hallway cell between two cells of the same room number is absorbed
                        // into that room and takes its number. Cells of different rooms stay
                        // separated.
                        if ( spotTakenGrid[x][y] == takenByTypes.ROOM ) {
                            if (spotTakenGrid[x][y+1] == takenByTypes.HALLWAY && roomNumberGrid[x][y] == roomNumberGrid[x][y+2]) { // Connects same rooms?
                                spotTakenGrid[x][y + 1] = takenByTypes.ROOM;
                                roomNumberGrid[x][y+1] = roomNumberGrid[x][y];
                            }
                        }
                    }
                }
                // This is the same gap handling along x, guarded so that x+2 stays in range. It
                // runs after the vertical step for this cell, so it sees any change that step
                // made.
                if ( x < mapWidth-2) {
                    if ( spotTakenGrid[x+1][y] == takenByTypes.NONE ) {
                        if ( spotTakenGrid[x][y] == takenByTypes.HALLWAY ) {
                            if (spotTakenGrid[x + 2][y] == takenByTypes.ROOM) {
                                spotTakenGrid[x+1][y] = takenByTypes.HALLWAY;
                                int tileId = library.getRandomChoiceInt(tileChoices);
                                if ( tileId != 0)
                                    setCellTile(mapLayerGround, tileId, x+1, y, false);
                            }
                        } else if ( spotTakenGrid[x][y] == takenByTypes.ROOM ) {
                            if (spotTakenGrid[x + 2][y] == takenByTypes.HALLWAY) {
                                spotTakenGrid[x+1][y] = takenByTypes.HALLWAY;
                                int tileId = library.getRandomChoiceInt(tileChoices);
                                if ( tileId != 0)
                                    setCellTile(mapLayerGround, tileId, x+1, y, false);
                            }
                        }
                    } else if ( spotTakenGrid[x][y] == spotTakenGrid[x + 2][y] ) { // Same type neighbor
                        if ( spotTakenGrid[x][y] == takenByTypes.ROOM ) {
                            if (spotTakenGrid[x+1][y] == takenByTypes.HALLWAY && roomNumberGrid[x][y] == roomNumberGrid[x+2][y]) { // Connects same rooms?
                                spotTakenGrid[x + 1][y] = takenByTypes.ROOM;
                                roomNumberGrid[x+1][y] = roomNumberGrid[x][y];
                            }
                        }
                    }
                }
            }
        }
    }

}
