package com.elnofen;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;

/**
 * Furnishes each generated room according to its room type. It then decorates some hallway cells
 * that sit against north or west walls.
 */
public class RandomMapGenerator
{

	private World world;
	private Library library;

	private TiledMapTileLayer mapLayerWalls;

	private Library.roomTypes[] roomType;
	/**
	 * This is added to the chance value of loot-bearing pieces, and to the 75 threshold for crypt
	 * coffins.
	 */
	public int lootBonus;

	private int numRooms = 0;
	private int[] roomWidth;
	private int[] roomHeight;
	/**
	 * roomX and roomY are room centres, since the code reaches the edges with ± width * 0.5 and ±
	 * height * 0.5. All room arrays are parallel and indexed by room number, up to numRooms.
	 */
	private int[] roomX;
	private int[] roomY;

	/**
	 * In this method, mapBlocks only sets the crypt coffin and upright sarcophagus counts.
	 */
	private int mapBlocks;

	public int mapWidth;

	public int mapHeight;

	/**
	 * Tile choice lists are looked up once, before the room loop, and reused for every room.
	 */
	public void doFurniture()
	{
		// When halls are disabled, nothing is placed: neither the room furniture nor the hallway
		// decoration.
		if (!world.hallsEnabled)
		{
			return;
		}

		Log.i( "RandomMapGenerator","doFurniture()", true );

		// ===== [ Tile choices ] ========================================================

		String bookcaseTall = library.getMapTileIdChoices( "","","","w","","","bookcase_tall",false );
		String bookcaseShort = library.getMapTileIdChoices( "","","","w","","","bookcase_short",false );
		String table = library.getMapTileIdChoices( "","","","","","","table",false );
		String fancyTable = library.getMapTileIdChoices( "","","","","","","fancy_table",false );
		String kitchenTable = library.getMapTileIdChoices( "","","","","","","kitchen_table",false );
		String plainTable = library.getMapTileIdChoices( "","","","","","","plain_table",false );
		library.getMapTileIdChoices( "","","","","","","study_table",false );
		String wallCase = library.getMapTileIdChoices( "","","","w","","","case",false );
		String displayCase = library.getMapTileIdChoices( "","","","w","","","display_case",false );
		String bookstand = library.getMapTileIdChoices( "","","","w","","","bookstand",false );
		String candlestand = library.getMapTileIdChoices( "","","","w","","","candlestand",false );
		library.getMapTileIdChoices( "","","","w","","","chest",false );
		String barrels = library.getMapTileIdChoices( "","","","w","","","barrels",false );
		String crate = library.getMapTileIdChoices( "","","","w","","","crate",false );
		String barrelsStack = library.getMapTileIdChoices( "","","","w","","","barrels_stack",false );
		String sacks = library.getMapTileIdChoices( "","","","","","","sacks",false );
		library.getMapTileIdChoices( "","","","w","","","decor",false );
		String wallDecor = library.getMapTileIdChoices( "","","wall_decor","w","","","",false );
		library.getMapTileIdChoices( "","","","","","","cauldron",false );
		String hearth = library.getMapTileIdChoices( "","","","","","","hearth",false );
		String oven = library.getMapTileIdChoices( "","","","","","","oven",false );
		String fireplace = library.getMapTileIdChoices( "","","","","","","fireplace",false );
		String statue = library.getMapTileIdChoices( "","","","","","","statue",false );

		String fancyBed = library.getMapTileIdChoices( "","","","","","","fancy_bed",false );
		String closedChest = library.getMapTileIdChoices( "","","","","","closed","chest",false );
		String closedFootlocker = library.getMapTileIdChoices( "","","","","","closed","footlocker",false );
		String closedStand = library.getMapTileIdChoices( "","","","","","closed","stand",false );
		String closedStand2 = library.getMapTileIdChoices( "","","","","","closed","stand",false );
		String fancyRug = library.getMapTileIdChoices( "","","","","","","fancy_rug",false );
		String fancyChair = library.getMapTileIdChoices( "","","chair","","","","fancy_chair",false );
		String plainChair = library.getMapTileIdChoices( "","","","","","","plain_chair",false );
		library.getMapTileIdChoices( "","","","","","closed","nightstand",false );
		String closedWardrobe = library.getMapTileIdChoices( "","","","","","closed","wardrobe",false );
		String fancyDresser = library.getMapTileIdChoices( "","","","","","","fancy_dresser",false );
		String plainRug = library.getMapTileIdChoices( "","","","","","","plain_rug",false );
		String plainBed = library.getMapTileIdChoices( "","","","","","","plain_bed",false );
		String poorBed = library.getMapTileIdChoices( "","","","","","","poor_bed",false );
		String kitchenShelf = library.getMapTileIdChoices( "","","","","","","kitchen_shelf",false );
		String bucket = library.getMapTileIdChoices( "","","","","","","bucket",false );
		String churn = library.getMapTileIdChoices( "","","","","","","churn",false );
		String spices = library.getMapTileIdChoices( "","","","","","","spices",false );
		String hangingPots = library.getMapTileIdChoices( "","","","","","","hanging_pots",false );
		String stool = library.getMapTileIdChoices( "","","","","","","stool",false );
		String timber = library.getMapTileIdChoices( "","","","","","","timber",false );
		String coal = library.getMapTileIdChoices( "","","","","","","coal",false );
		String target = library.getMapTileIdChoices( "","","","","","","target",false );
		String dummy = library.getMapTileIdChoices( "","","","","","","dummy",false );
		String weaponsRack = library.getMapTileIdChoices( "","","","","","","weapons_rack",false );
		String weaponsTable = library.getMapTileIdChoices( "","","","","","","weapons_table",false );
		String armorTable = library.getMapTileIdChoices( "","","","","","","armor_table",false );
		String pedestalVase = library.getMapTileIdChoices( "","","","","","","pedestal_vase",false );
		String sarcophagus = library.getMapTileIdChoices( "","","","","","closed","sarcophagus",false );
		String uprightSarcophagus = library.getMapTileIdChoices( "","","","","","closed","upright_sarcophagus",false );
		String fountain = library.getMapTileIdChoices( "","","","","","","fountain",false );
		String altar = library.getMapTileIdChoices( "","","","","","","altar",false );
		String demonAltar = library.getMapTileIdChoices( "","","","","","","demon_altar",false );
		String evilThrone = library.getMapTileIdChoices( "","","","","","","evil_throne",false );
		String evilPillar = library.getMapTileIdChoices( "","","","","","","evil_pillar",false );
		String magicCircle = library.getMapTileIdChoices( "","","","","","","magic_circle",false );
		String bench = library.getMapTileIdChoices( "","","","","","","bench",false );
		String columns = library.getMapTileIdChoices( "cliff_tiles","tile","column","","","","",false );
		String throne = library.getMapTileIdChoices( "","","","","","","throne",false );
		String rugRunner = library.getMapTileIdChoices( "","","","ew","","","rug_runner",false );
		String rugRunnerWest = library.getMapTileIdChoices( "","","","w","","","rug_runner",false );
		String rugRunnerEast = library.getMapTileIdChoices( "","","","e","","","rug_runner",false );
		String forge = library.getMapTileIdChoices( "","","","","","","forge",false );
		String anvil = library.getMapTileIdChoices( "","","","","","","anvil",false );
		String toolRack = library.getMapTileIdChoices( "","","","","","","tool_rack",false );
		String forgeTable = library.getMapTileIdChoices( "","","","","","","forge_table",false );
		String spinningWheel = library.getMapTileIdChoices( "","","","","","","spinning_wheel",false );
		String tortureChair = library.getMapTileIdChoices( "","","","","","","torture_chair",false );
		String torturePole = library.getMapTileIdChoices( "","","","","","","torture_pole",false );
		String tortureTable = library.getMapTileIdChoices( "","","","","","","torture_table",false );
		String ironMaiden = library.getMapTileIdChoices( "","","","","","","iron_maiden",false );
		String stocks = library.getMapTileIdChoices( "","","","","","","stocks",false );
		String rack = library.getMapTileIdChoices( "","","","","","","rack",false );
		String bloodBucket = library.getMapTileIdChoices( "","","","","","","blood_bucket",false );
		String wallRing = library.getMapTileIdChoices( "","","","","","","wall_ring",false );
		String wallSkeleton = library.getMapTileIdChoices( "","","","","","","wall_skeleton",false );
		String armorDecor = library.getMapTileIdChoices( "","","","","","","armor_decor",false );
		library.getMapTileIdChoices( "","","","","","","shield_decor",false );
		String statuette = library.getMapTileIdChoices( "","","","","","","statuette",false );
		String troth = library.getMapTileIdChoices( "","","","","","","troth",false );
		String ceramicPots = library.getMapTileIdChoices( "","","","","","","ceramic pots",false );
		String sandpile = library.getMapTileIdChoices( "","","","","","","sandpile",false );
		String brazier = library.getMapTileIdChoices( "","","","","","","brazier",false );
		String chair = library.getMapTileIdChoices( "","","chair","","","","chair",false );
		String roundTable = library.getMapTileIdChoices( "","","","","","","round_table",false );
		library.getMapTileIdChoices( "","","","","","","desk",false );
		String couch = library.getMapTileIdChoices( "","","","","","","couch",false );

		Log.i( "RandomMapGenerator", "columns=" + columns );

		// Add the closed stands to a single set
		String closedStands = closedStand + ";" + closedStand2;

		String chairDown = library.getMapTileIdFromLibraryByName( "chair_down" );
		String chair7 = library.getMapTileIdFromLibraryByName( "chair7" );
		String chair8 = library.getMapTileIdFromLibraryByName( "chair8" );
		// These are semicolon-separated tile ids, the same form used for closedStands above.
		String chairSet = chairDown + ";" + chair7 + ";" + chair8;

		// carried over from room to room once set
		Boolean rotateFurnitureSurface = false;

		// Room 0 is never furnished, because the loop starts at index 1. rotateFurnitureSurface is
		// declared outside the loop, so a value set by one room carries into the next. The CRYPT
		// wide branch and the DINING_HALL tall branch never assign it, so they inherit whatever an
		// earlier room left.
		for (int i = 1; i < numRooms; i++){
			Log.i( "RandomMapGenerator","doing furniture for room #" + i + " (" + roomType[i].toString( ) + ") at " + roomX[i] + ", " + roomY[i] );

			// COMMON VARIABLES
			float div = 1.0f;
			// Only DINING_HALL changes stepX.
			int stepX = 2;
			String bedDir = "n";
			// Only ARMORY changes targetDir.
			String targetDir = "w";

			switch (roomType[i])
			{
				case STUDY:
				{
					// scale by room area, at least 1
					float area = roomWidth[i] * roomHeight[i] / 25.0f;
					// div is never below 1. area is the int product w*h divided as a float, so
					// 10x6 gives 2.4 and 4x4 gives 0.64, which keeps div at 1.0. A div-scaled
					// chance such as 60 * div then grows with the room: 60 * 2.4 = 144, plus
					// lootBonus.
					if (!( area < 1.0f )) div = area;

					MathUtils.random( 100 );
					placeFurniture( fireplace,i,"wnx", false );

					placeFurniture( 60 + lootBonus,joinString( displayCase,wallCase ),i,"nw", false );
					placeFurniture( ( 60.0f * div ) + lootBonus,joinString( displayCase,wallCase ),i,"nw", false );
					placeFurniture( bookcaseTall,i,"nw", false );
					placeFurniture( bookcaseTall,i,"nw", false );
					placeFurniture( ( 60.0f * div ) + lootBonus,bookcaseTall,i,"nw", false );
					placeFurniture( lootBonus + 35.0f * div,bookcaseTall,i,"nw", false );
					placeFurniture( lootBonus + 15.0f * div,bookcaseTall,i,"nw", false );

					// candle, chairs, and other small furniture
					placeFurniture( 80 + lootBonus,closedStands,i,"", false );
					placeFurniture( ( 50.0f * div ) + lootBonus,closedStands,i,"", false );

					placeFurniture( fancyChair,i,"", false );
					placeFurniture( 50.0f,fancyChair,i,"", false );

					placeFurniture( 75.0f,candlestand,i,"", false );
					placeFurniture( 25 + lootBonus,pedestalVase,i,"", false );
					String rug = library.getRandomChoice( fancyRug );
					placeFurniture( 80.0f,rug,i,"", false );
					placeFurniture( div * 40.0f,rug,i,"", false );
					placeFurniture( 75 + lootBonus,bookstand,i,"", false );

					// add lighting
					placeFurniture( getLightingTile( i,"" ),i,"", false );
					break;
				}

				case BEDROOM_FANCY:
				{
					float area = roomWidth[i] * roomHeight[i] / 25.0f;
					if (!( area < 1.0f )) div = area;

					// MathUtils.random(100) returns 0..100, so "w" wins 51 times in 101.
					if (MathUtils.random( 100 ) >= 50) bedDir = "w";

					// The bed tile is chosen once, so a second bed matches the first and faces the
					// same way.
					String bed = library.getRandomChoice( fancyBed );
					placeFurniture( bed,i,bedDir, false );
					placeFurniture( div * 30.0f,bed,i,bedDir, false );

					placeFurniture( 60.0f,fireplace,i,"wnx", false );

					// The rug is chosen once, so every rug placed in this room is the same tile.
					String rug = library.getRandomChoice( fancyRug );
					placeFurniture( 80.0f,rug,i,"", false );
					placeFurniture( div * 40.0f,rug,i,"", false );
					placeFurniture( div * 10.0f,rug,i,"", false );

					placeFurniture( joinString( bookcaseShort,bookcaseTall ),i,"nw", false );
					placeFurniture( 50 + lootBonus,joinString( bookcaseShort,bookcaseTall ),i,"nw", false );
					placeFurniture( ( div * 15.0f ) + lootBonus,joinString( bookcaseShort,bookcaseTall ),i,"nw", false );

					placeFurniture( 50 + lootBonus,closedChest,i,"nw", false );
					placeFurniture( 75.0f,wallDecor,i,"n", false );
					placeFurniture( div * 40.0f,wallDecor,i,"w", false );
					placeFurniture( div * 10.0f,wallDecor,i,"w", false );

					placeFurniture( 50 + lootBonus,closedStands,i,"", false );
					placeFurniture( 50.0f,fancyChair,i,"", false );
					placeFurniture( 75.0f,candlestand,i,"", false );
					// The chair is chosen once, so the extra chairs in this room match.
					String chairChoice = library.getRandomChoice( fancyChair );
					placeFurniture( 25 + lootBonus,pedestalVase,i,"", false );
					placeFurniture( div * 20.0f,chairChoice,i,"", false );
					placeFurniture( div * 10.0f,chairChoice,i,"", false );

					String wardrobe = library.getRandomChoice( closedWardrobe );
					placeFurniture( 50 + lootBonus,wardrobe,i,"wn", false );
					placeFurniture( 50 + lootBonus,fancyDresser,i,"wn", false );
					placeFurniture( ( div * 15.0f ) + lootBonus,wardrobe,i,"wn", false );
					placeFurniture( ( div * 15.0f ) + lootBonus,fancyTable,i,"", false );

					// add lighting
					placeFurniture( getLightingTile( i,"" ),i,"", false );

					break;
				}

				case STOREROOM:
				{
					// Storerooms and armories divide by 36 instead of 25, so the same room yields
					// a smaller div. For example, 12x6 gives 2.0 here against 2.88 with 25.
					float area = roomWidth[i] * roomHeight[i] / 36.0f;
					if (!( area < 1.0f )) div = area;

					// Here the rotation is only set, never cleared, so it stays true for later
					// rooms.
					if (MathUtils.random( 100 ) < 50) rotateFurnitureSurface = true;

					placeFurniture( 50.0f * div + lootBonus,bookcaseTall,i,"nw", false );
					placeFurniture( 50.0f * div,plainTable,i,"nw", false );

					placeFurniture( ( 50.0f * div ) + lootBonus,sacks,i,"", false );
					placeFurniture( lootBonus + 35.0f * div,sacks,i,"", false );
					placeFurniture( lootBonus + 10.0f * div,sacks,i,"", false );
					placeFurniture( ( 40.0f * div ) + lootBonus,closedChest,i,"nw", false );

					placeFurniture( 75.0f,bucket,i,"", false );
					placeFurniture( 75.0f,barrels,i,"", false );
					placeFurniture( ( 50.0f * div ) + lootBonus,barrels,i,"", false );
					placeFurniture( ( div * 25.0f ) + lootBonus,barrels,i,"", false );

					placeFurniture( 75 + lootBonus,crate,i,"", false );
					placeFurniture( ( 50.0f * div ) + lootBonus,crate,i,"", false );

					placeFurniture( 50 + lootBonus,sacks,i,"nw", false );
					placeFurniture( ( div * 25.0f ) + lootBonus,sacks,i,"nw", false );

					placeFurniture( 65.0f,timber,i,"", false );
					placeFurniture( 65.0f,coal,i,"", false );

					break;
				}

				case SECRET_ROOM:
				{
					// Secret rooms do not scale by area, so there are always exactly seven rolls
					// at 75 + lootBonus.
					placeFurniture( 75 + lootBonus,closedChest,i,"", false );
					placeFurniture( 75 + lootBonus,crate,i,"", false );
					placeFurniture( 75 + lootBonus,crate,i,"", false );
					placeFurniture( 75 + lootBonus,crate,i,"", false );
					placeFurniture( 75 + lootBonus,barrels,i,"", false );
					placeFurniture( 75 + lootBonus,barrels,i,"", false );
					placeFurniture( 75 + lootBonus,barrels,i,"", false );

					break;
				}

				case CRYPT:
				{
					// MathUtils.random(2) returns 0, 1 or 2, so with mapBlocks 4 this is 3, 4 or
					// 5.
					int maxCoffins = mapBlocks - 1 + MathUtils.random( 2 );

					float area = roomWidth[i] * roomHeight[i] / 25.0f;
					if (!( area < 1.0f )) div = area;

					int offset = MathUtils.random( 1 );

					// The offset sits inside the cast here but outside it for x2, y1 and y2. For
					// example, roomX 20, width 10, offset 1 gives x1 = 20 - (int)4.0 = 16 and x2 =
					// 20 + 5 - 4 - 1 = 20. y1 and y2 both move up by the offset.
					int x1 = roomX[i] - (int)( roomWidth[i] * 0.5f - offset );
					int x2 = roomX[i] + (int)( roomWidth[i] * 0.5f ) - 4 - offset;
					int y1 = roomY[i] - (int)( roomHeight[i] * 0.5f ) + 2 + offset;
					int y2 = roomY[i] + (int)( roomHeight[i] * 0.5f ) - 2 + offset;

					int coinFlip = MathUtils.random( 1 );

					// Rooms taller than wide take the tall pattern. A square room picks either
					// pattern on coinFlip.
					if (roomWidth[i] <= roomHeight[i] && ( roomWidth[i] != roomHeight[i] || coinFlip != 0 ))
					{
						// pattern in tall room
						rotateFurnitureSurface = true;
						// The tall pattern narrows the columns to the middle half of the width.
						// For example, roomX 20 and width 10 give 18 to 22.
						x1 = roomX[i] - (int)( roomWidth[i] * 0.25f );
						x2 = roomX[i] + (int)( roomWidth[i] * 0.25f );
					} else
					{
						// pattern in wide room
						y1 = roomY[i] - (int)( roomHeight[i] * 0.25f );
						y2 = roomY[i] + (int)( roomHeight[i] * 0.25f );
						x1--;
						x2--;
					}

					// keep inside the room walls
					if (x1 < getRoomLeft( i ) + 1) x1 = getRoomLeft( i ) + 1;
					if (x2 > getRoomRight( i ) - 1) x2 = getRoomRight( i ) - 1;
					if (y1 < getRoomBottom( i ) + 1) y1 = getRoomBottom( i ) + 1;
					if (y2 > getRoomTop( i ) - 1) y2 = getRoomTop( i ) - 1;

					int maxCrawlSpace = 5;

					// Above-ground crypts get one upright sarcophagus, a second when mapBlocks is
					// at least 4, and a third at 6 or more.
					if (world.aboveGroundDungeons)
					{
						placeFurniture( 75 + lootBonus,uprightSarcophagus,i,"nw", false );

						if (mapBlocks >= 4)
							placeFurniture( 75 + lootBonus,uprightSarcophagus,i,"nw", false );

						if (mapBlocks >= 6)
							placeFurniture( 75 + lootBonus,uprightSarcophagus,i,"nw", false );
					}

					// The body runs at most five times, limited by maxCrawlSpace. maxCoffins is
					// only tested here, never changed, so any positive value gives five passes. A
					// value of zero or less, such as mapBlocks 1 with a roll of 0, gives no floor
					// coffins at all.
					while (maxCoffins > 0 && maxCrawlSpace > 0)
					{
						maxCrawlSpace--;

						// The grid steps by 2 in both axes, filling from the top row down. Each
						// cell rolls 0..100 against 75 + lootBonus.
						for (int x = x1; x <= x2; x += 2)
							for (int y = y2; y >= y1; y -= 2)
							{
								if (MathUtils.random( 100 ) < lootBonus + 75)
									placeFurniture( sarcophagus,i,x,y, rotateFurnitureSurface );
							}
					}

					placeFurniture( 80 + lootBonus,pedestalVase,i,"", false );
					placeFurniture( 80 + lootBonus,pedestalVase,i,"", false );
					placeFurniture( wallDecor,i,"wn", false );
					placeFurniture( div * 40.0f,wallDecor,i,"wn", false );
					placeFurniture( div * 40.0f,wallDecor,i,"wn", false );
					break;
				}

				case KITCHEN:
				{
					float area = roomWidth[i] * roomHeight[i] / 25.0f;
					if (!( area < 1.0f )) div = area;

					if (MathUtils.random( 100 ) < 50) rotateFurnitureSurface = true;

					placeFurniture( hearth,i,"wn", false );
					placeFurniture( oven,i,"wn", false );
					placeFurniture( kitchenTable,i,"", false );
					placeFurniture( kitchenTable,i,"", false );
					placeFurniture( kitchenShelf,i,"nw", false );
					placeFurniture( div * 50.0f,kitchenShelf,i,"nw", false );
					placeFurniture( div * 20.0f,kitchenShelf,i,"nw", false );
					placeFurniture( lootBonus + 30.0f * div,kitchenTable,i,"", false );

					placeFurniture( 75 + lootBonus,barrels,i,"wn", false );
					placeFurniture( 75 + lootBonus,crate,i,"wn", false );

					placeFurniture( 75.0f,plainChair,i,"", false );
					placeFurniture( 75.0f,plainChair,i,"", false );
					placeFurniture( div * 50.0f,plainChair,i,"", false );
					placeFurniture( div * 25.0f,plainChair,i,"", false );

					placeFurniture( 75.0f,churn,i,"", false );
					placeFurniture( 75.0f,bucket,i,"", false );
					placeFurniture( 75.0f,spices,i,"", false );

					placeFurniture( 75 + lootBonus,sacks,i,"nw", false );

					// ceiling clutter
					placeFurniture( 80.0f,hangingPots,i,"wn", false );

					break;
				}

				case BEDROOM_POOR:
				{
					float area = roomWidth[i] * roomHeight[i] / 25.0f;
					if (!( area < 1.0f )) div = area;

					if (MathUtils.random( 100 ) >= 50) bedDir = "w";

					String bed = library.getRandomChoice( joinString( plainBed,poorBed ) );
					placeFurniture( bed,i,bedDir, false );
					placeFurniture( div * 50.0f,bed,i,bedDir, false );

					placeFurniture( 30.0f,fireplace,i,"wnx", false );

					String rug = library.getRandomChoice( plainRug );
					placeFurniture( 60.0f,rug,i,"", false );

					placeFurniture( 50 + lootBonus,bookcaseShort,i,"nw", false );

					String chairChoice = library.getRandomChoice( plainChair );
					placeFurniture( 50.0f,chairChoice,i,"", false );
					placeFurniture( div * 30.0f,chairChoice,i,"", false );
					placeFurniture( div * 15.0f,plainTable,i,"", false );
					placeFurniture( 75.0f,bucket,i,"", false );
					placeFurniture( 50.0f,stool,i,"", false );
					placeFurniture( 75 + lootBonus,closedFootlocker,i,"nw", false );

					break;
				}

				case SITTING_ROOM:
				{
					float area = roomWidth[i] * roomHeight[i] / 25.0f;
					if (!( area < 1.0f )) div = area;

					MathUtils.random( 100 );
					placeFurniture( fireplace,i,"wnx", false );

					// table in the middle with a chair on each side
					placeFurniture( fancyTable,i,roomX[i],roomY[i], false );
					placeFurniture( library.getMapTileIdFromLibraryByName( "chair5" ),i,roomX[i] - 1,roomY[i], false );
					placeFurniture( library.getMapTileIdFromLibraryByName( "chair5" ),i,roomX[i],roomY[i] + 1, true );
					placeFurniture( library.getMapTileIdFromLibraryByName( "chair6" ),i,roomX[i] + 1,roomY[i], false );
					placeFurniture( library.getMapTileIdFromLibraryByName( "chair6" ),i,roomX[i],roomY[i] - 1, true );

					placeFurniture( 60 + lootBonus,joinString( displayCase,wallCase ),i,"nw", false );
					placeFurniture( 80.0f,bench,i,"nw", false );
					placeFurniture( 80.0f,bench,i,"nw", false );
					placeFurniture( wallDecor,i,"wn", false );
					placeFurniture( wallDecor,i,"wn", false );
					placeFurniture( 80.0f,spinningWheel,i,"", false );
					placeFurniture( 25 + lootBonus,pedestalVase,i,"", false );
					placeFurniture( 80 + lootBonus,closedStands,i,"", false );
					placeFurniture( ( 50.0f * div ) + lootBonus,closedStands,i,"", false );
					placeFurniture( 75.0f,candlestand,i,"", false );

					String rug = library.getRandomChoice( fancyRug );
					placeFurniture( 80.0f,rug,i,"", false );
					placeFurniture( div * 40.0f,rug,i,"", false );

					// add lighting
					placeFurniture( getLightingTile( i,"" ),i,"", false );
					placeFurniture( getLightingTile( i,"" ),i,"", false );
					break;
				}

				case TEMPLE:
				{
					int roll = MathUtils.random( 100 );
					if (roll < 50) rotateFurnitureSurface = true;

					// These bounds sit one tile inside the half-width and half-height edges. For
					// example, roomX 10 and width 9 give left 7 and right 13, since (int)4.5 is 4.
					int left = roomX[i] - (int)( roomWidth[i] * 0.5f ) + 1;
					int right = roomX[i] + (int)( roomWidth[i] * 0.5f ) - 1;
					int bottom = roomY[i] - (int)( roomHeight[i] * 0.5f ) + 1;
					int top = roomY[i] + (int)( roomHeight[i] * 0.5f ) - 1;

					placeFurniture( magicCircle,i,roomX[i],roomY[i], false );

					// The same roll that set the rotation picks the layout. A roll of 50 or more
					// puts the seat north of the circle with pillar columns at left and right. A
					// lower roll puts it west of the circle with pillar rows at bottom and top,
					// and sets rotation.
					if (roll >= 50)
					{
						// One tile is drawn from the combined throne, altar and demon altar
						// choices.
						placeFurniture( joinString( evilThrone,joinString( altar,demonAltar ) ),i,roomX[i],roomY[i] + 1, true );

						// pillars along the left and right walls
						for (int y = bottom; y <= top; y++)
						{
							placeFurniture( evilPillar,i,left,y, false );
							placeFurniture( evilPillar,i,right,y, false );
						}
					} else
					{
						placeFurniture( joinString( evilThrone,joinString( altar,demonAltar ) ),i,roomX[i] - 1,roomY[i], false );

						// pillars along the bottom and top walls
						for (int x = left; x <= right; x++)
						{
							placeFurniture( evilPillar,i,x,bottom, false );
							placeFurniture( evilPillar,i,x,top, false );
						}
					}
					break;
				}

				case WORKSHOP:
				{
					if (MathUtils.random( 100 ) < 50) rotateFurnitureSurface = true;

					placeFurniture( forge,i,"c", false );
					placeFurniture( troth,i,"", false );
					placeFurniture( anvil,i,"", false );
					placeFurniture( toolRack,i,"wn", false );
					placeFurniture( forgeTable,i,"", false );
					placeFurniture( timber,i,"", false );
					placeFurniture( coal,i,"", false );
					placeFurniture( coal,i,"", false );
					placeFurniture( stool,i,"", false );
					placeFurniture( 75 + lootBonus,barrels,i,"wn", false );
					placeFurniture( 75 + lootBonus,crate,i,"wn", false );
					placeFurniture( 75.0f,bucket,i,"", false );
					placeFurniture( 75 + lootBonus,sacks,i,"nw", false );
					break;
				}

				case COLUMNED_HALL:
				{
					if (MathUtils.random( 100 ) < 50) rotateFurnitureSurface = true;

					int left = roomX[i] - (int)( roomWidth[i] * 0.5f ) + 1;
					int right = roomX[i] + (int)( roomWidth[i] * 0.5f ) - 1;
					int bottom = roomY[i] - (int)( roomHeight[i] * 0.5f ) + 1;
					int top = roomY[i] + (int)( roomHeight[i] * 0.5f ) - 1;

					library.getMapTileIdFromLibraryByName( "rug" );
					String decorChoice = library.getRandomChoice( wallDecor );

					// A wide room runs the hall along x with the throne at the left end. Benches
					// go one row above the top column row, at top + 1.
					if (roomWidth[i] > roomHeight[i])
					{
						// throne on the left end, runner along the middle row
						placeFurniture( throne,i,left,roomY[i], true );
						// The runner's west and east end pieces go down before the loop. The loop
						// lays the plain runner from left to right - 1.
						placeFurniture( rugRunnerWest,i,left + 1,roomY[i], false );
						placeFurniture( rugRunnerEast,i,right - 1,roomY[i], false );

						for (int x = left; x <= right; x++)
						{
							placeFurniture( columns,i,x,bottom, false );
							placeFurniture( columns,i,x,top, false );
							if (x != right)
								placeFurniture( rugRunner,i,x,roomY[i], false );
							placeFurniture( bench,i,x,top + 1, true );
						}

						placeFurniture( decorChoice,i,left - 1,roomY[i] + 1, false );
						placeFurniture( decorChoice,i,left - 1,roomY[i] - 1, false );
						// This set is not used again in this room. It only carries into later
						// rooms.
						rotateFurnitureSurface = true;
					} else
					{
						// throne on the top end, runner along the middle column
						placeFurniture( throne,i,roomX[i],top, false );
						placeFurniture( rugRunnerWest,i,roomX[i],top - 1, true );
						placeFurniture( rugRunnerEast,i,roomX[i],bottom + 1, true );

						// A tall room runs the hall along y with the throne at the top. Benches go
						// one column outside the left column line, at left - 1.
						for (int y = bottom; y <= top; y++)
						{
							placeFurniture( columns,i,left,y, false );
							placeFurniture( columns,i,right,y, false );
							if (y != bottom)
								placeFurniture( rugRunner,i,roomX[i],y, true );
							placeFurniture( bench,i,left - 1,y, false );
						}

						placeFurniture( decorChoice,i,roomX[i] + 1,top + 1, true );
						placeFurniture( decorChoice,i,roomX[i] - 1,top + 1, true );
					}
					break;
				}

				case ARMORY:
				{
					float area = roomWidth[i] * roomHeight[i] / 36.0f;
					if (!( area < 1.0f )) div = area;

					String rackDir;
					// A tall room puts the racks on the west wall and the targets on the north
					// wall. Otherwise racks face north and targets keep the default "w".
					if (roomHeight[i] > roomWidth[i])
					{
						rotateFurnitureSurface = true;
						rackDir = "w";
						targetDir = "n";
					} else
					{
						rackDir = "n";
					}

					placeFurniture( target,i,targetDir, false );
					placeFurniture( target,i,targetDir, false );
					placeFurniture( dummy,i,"", false );
					placeFurniture( dummy,i,"", false );

					placeFurniture( ( div * 50.0f ) + lootBonus,weaponsRack,i,rackDir, false );
					placeFurniture( ( div * 50.0f ) + lootBonus,weaponsRack,i,rackDir, false );
					placeFurniture( ( div * 50.0f ) + lootBonus,weaponsTable,i,rackDir, false );
					placeFurniture( ( div * 50.0f ) + lootBonus,armorTable,i,rackDir, false );
					placeFurniture( wallDecor,i,"wn", false );
					placeFurniture( wallDecor,i,"wn", false );
					break;
				}

				case DINING_HALL:
				{
					float area = roomWidth[i] * roomHeight[i] / 25.0f;
					if (!( area < 1.0f )) div = area;

					String diningTable = joinString( table,plainTable );

					int stepY;
					// In a wide room, tables are spaced 3 apart along x and 2 along y, and
					// rotated. In a tall room they are 2 along x and 3 along y.
					if (roomWidth[i] > roomHeight[i])
					{
						rotateFurnitureSurface = true;
						stepY = 2;
						stepX = 3;
					} else
					{
						stepY = 3;
					}

					// grid of tables
					int startX = roomX[i] - (int)( roomWidth[i] * 0.5f ) + ( stepX - 1 );
					// Tables start and end stepX - 1 tiles in from the half-width edges. For
					// example, roomX 20, width 12 and stepX 3 give x = 16, 19, 22, with the loop
					// stopping at endX 24.
					int endX = roomX[i] + (int)( roomWidth[i] * 0.5f ) - ( stepX - 1 );
					int startY = roomY[i] - (int)( roomHeight[i] * 0.5f ) + ( stepY - 1 );
					int endY = roomY[i] + (int)( roomHeight[i] * 0.5f ) - ( stepY - 1 );

					for (int x = startX; x <= endX; x += stepX)
						for (int y = startY; y <= endY; y += stepY)
							placeFurniture( diningTable,i,x,y, rotateFurnitureSurface );

					// The number of chair attempts is a twelfth of the room area, truncated. For
					// example, 12x8 gives 96 / 12 = 8 attempts, and 5x2 gives 0.
					for (int n = 0; n < (int)( roomHeight[i] * roomWidth[i] / 12.0f ); n++)
					{
						placeFurniture( chairSet,i,"", false );
					}

					placeFurniture( fireplace,i,"wnx", false );
					placeFurniture( wallDecor,i,"wn", false );
					placeFurniture( wallDecor,i,"wn", false );
					placeFurniture( div * 30.0f,wallDecor,i,"wn", false );
					placeFurniture( 75.0f,barrelsStack,i,"wn", false );
					placeFurniture( div * 30.0f,barrelsStack,i,"wn", false );
					placeFurniture( 75 + lootBonus,crate,i,"wn", false );
					placeFurniture( div * 25.0f + lootBonus,crate,i,"wn", false );
					break;
				}

				case TORTURE_CHAMBER:
				{
					float area = roomWidth[i] * roomHeight[i] / 25.0f;
					if (!( area < 1.0f )) div = area;

					if (MathUtils.random( 100 ) < 50) rotateFurnitureSurface = true;

					placeFurniture( 80.0f,wallSkeleton,i,"wn", false );
					placeFurniture( 40.0f * div,wallSkeleton,i,"wn", false );
					placeFurniture( wallRing,i,"wn", false );
					placeFurniture( wallRing,i,"wn", false );
					placeFurniture( div * 80.0f,wallRing,i,"wn", false );
					placeFurniture( div * 50.0f,wallRing,i,"wn", false );
					placeFurniture( div * 20.0f,wallRing,i,"wn", false );
					placeFurniture( div * 10.0f,wallRing,i,"wn", false );
					placeFurniture( tortureTable,i,"", false );
					placeFurniture( 80.0f,tortureChair,i,"", false );
					placeFurniture( 80.0f,torturePole,i,"", false );
					placeFurniture( 40.0f * div,torturePole,i,"", false );
					placeFurniture( 80 + lootBonus,ironMaiden,i,"", false );
					placeFurniture( ( 40.0f * div ) + lootBonus,ironMaiden,i,"", false );
					placeFurniture( 80.0f,stocks,i,"", false );
					placeFurniture( 80.0f,rack,i,"", false );
					placeFurniture( bloodBucket,i,"", false );
					break;
				}

				case STATUARY:
				{
					float area = roomWidth[i] * roomHeight[i] / 25.0f;
					if (!( area < 1.0f )) div = area;

					if (roomWidth[i] > roomHeight[i]) rotateFurnitureSurface = true;
					if (roomWidth[i] > roomHeight[i]) rotateFurnitureSurface = true;

					placeFurniture( fountain,i,roomX[i],roomY[i], false );

					// one statue in each quarter
					int left = roomX[i] - (int)( roomWidth[i] * 0.25f );
					// Statues sit at the quarter points around the central fountain. For example,
					// width 12 gives roomX ± 3. Each statue rolls its own rotation.
					int right = roomX[i] + (int)( roomWidth[i] * 0.25f );
					int bottom = roomY[i] - (int)( roomHeight[i] * 0.25f );
					int top = roomY[i] + (int)( roomHeight[i] * 0.25f );
					placeFurniture( statue,i,left,bottom, MathUtils.random( 100 ) < 50 );
					placeFurniture( statue,i,right,top, MathUtils.random( 100 ) < 50 );
					placeFurniture( statue,i,left,top, MathUtils.random( 100 ) < 50 );
					placeFurniture( statue,i,right,bottom, MathUtils.random( 100 ) < 50 );

					placeFurniture( 80 + lootBonus,pedestalVase,i,"wn", false );
					placeFurniture( 40.0f * div + lootBonus,pedestalVase,i,"wn", false );
					placeFurniture( div * 20.0f + lootBonus,pedestalVase,i,"wn", false );
					break;
				}

				case GENERIC:
				{
					float area = roomWidth[i] * roomHeight[i] / 25.0f;
					if (!( area < 1.0f )) div = area;

					if (MathUtils.random( 100 ) < 50) rotateFurnitureSurface = true;

					placeFurniture( 75.0f,brazier,i,"", false );
					placeFurniture( 75.0f,candlestand,i,"", false );
					placeFurniture( 50.0f,candlestand,i,"", false );
					placeFurniture( 50.0f,bookcaseTall,i,"nw", false );
					placeFurniture( 25.0f,bookcaseShort,i,"nw", false );
					placeFurniture( 10.0f * div + 40.0f,roundTable,i,"", false );
					placeFurniture( div * 5.0f + 20.0f,roundTable,i,"", false );
					placeFurniture( 65.0f,chair,i,"", false );
					placeFurniture( div * 5.0f + 40.0f,chair,i,"", false );
					placeFurniture( 65.0f,couch,i,"", false );
					placeFurniture( 65.0f,roundTable,i,"", false );
					placeFurniture( 25 + lootBonus,pedestalVase,i,"", false );
					placeFurniture( 50 + lootBonus,ceramicPots,i,"", false );
					placeFurniture( 35 + lootBonus,ceramicPots,i,"", false );
					placeFurniture( 35 + lootBonus,bookstand,i,"", false );
					placeFurniture( 75 + lootBonus,sandpile,i,"nw", false );
					placeFurniture( 10 + lootBonus,uprightSarcophagus,i,"nw", false );
					placeFurniture( 10 + lootBonus,sarcophagus,i,"", false );
					break;
				}

				case LIBRARY:
				{
					int offset = MathUtils.random( 1 );
					int coinFlip = MathUtils.random( 1 );

					// rows of bookcases, spaced along the longer side
					Boolean verticalShelves;
					int shelfStepX;
					int shelfStepY;
					int shiftX;
					int shiftY;
					// This uses the same tall, wide or coin-flip rule as the crypt. A tall room
					// gets rows spaced 2 or 3 apart in y, each row continuous along x. A wide room
					// gets columns spaced 2 or 3 apart in x, each continuous along y.
					if (roomWidth[i] <= roomHeight[i] && ( roomWidth[i] != roomHeight[i] || coinFlip != 0 ))
					{
						verticalShelves = true;
						shelfStepY = offset + 2;
						shiftX = 0;
						shiftY = 1;
						shelfStepX = 1;
					} else
					{
						verticalShelves = false;
						shelfStepX = offset + 2;
						shiftX = 1;
						shiftY = 0;
						shelfStepY = 1;
					}

					int x1 = roomX[i] - (int)( roomWidth[i] * 0.5f ) + shelfStepX - shiftX;
					int x2 = roomX[i] + (int)( roomWidth[i] * 0.5f ) - shelfStepX;
					int y1 = roomY[i] - (int)( roomHeight[i] * 0.5f ) + shelfStepY;
					int y2 = roomY[i] + (int)( roomHeight[i] * 0.5f ) - shelfStepY + shiftY;

					if (verticalShelves)
					{
						// For an odd width, x2 is pulled back one tile before both ends shift
						// right by one.
						if (library.idOddNumber( roomWidth[i] )) x2--;
						x1++;
						x2++;
					} else
					{
						// For an odd height, both x ends shift right by one. The y range always
						// shifts up by one.
						if (library.idOddNumber( roomHeight[i] ))
						{
							x1++;
							x2++;
						}
						y1++;
						y2++;
					}

					// keep inside the room walls
					if (x1 < getRoomLeft( i ) + 1) x1 = getRoomLeft( i ) + 1;
					if (x2 > getRoomRight( i ) - 1) x2 = getRoomRight( i ) - 1;
					if (y1 < getRoomBottom( i ) + 1) y1 = getRoomBottom( i ) + 1;
					if (y2 > getRoomTop( i ) - 1) y2 = getRoomTop( i ) - 1;

					for (int x = x1; x <= x2; x += shelfStepX)
						for (int y = y1; y <= y2; y += shelfStepY)
							placeFurniture( bookcaseTall,i,x,y, verticalShelves );

					placeFurniture( wallDecor,i,"wn", false );
					placeFurniture( wallDecor,i,"wn", false );
					placeFurniture( displayCase,i,"wn", false );
					placeFurniture( fancyChair,i,"wn", false );
					placeFurniture( fancyChair,i,"wn", false );
					// This rotation state passes on to the rooms after this one.
					rotateFurnitureSurface = verticalShelves;
					break;
				}

				default:
					break;
			}

		}

		// ========== [ Random contextual decoration ] =================================

		// scan the tiles for walls
		for (int x = 0; x <= mapWidth - 1; x++)
		{
			// y starts at 1 because a north wall checks the cell at y - 1 below, and that index
			// must stay at 0 or above.
			for (int y = 1; y <= mapHeight - 1; y++)
			{

				// only interested in hallways with north or west walls
				if (isHallway( x,y ) && ( getCellTileDir( mapLayerWalls,x,y ).equals( "n" ) || getCellTileDir( mapLayerWalls,x,y ).equals( "w" ) ))
				{
					// object must be empty
					if (!isGroundEmpty( x,y ) && isObjectsEmpty( x,y ) && isSurfaceEmpty( x,y ) && !isDoorway( x,y ))
					{
						// decorate 1 in 10 if on wall
						if (MathUtils.random( 9 ) == 0)
						{
							int px = 0;
							int py = 0;

							Boolean placeFacingNorth = false;

							// determine the tile direction
							if (getCellTileDir( mapLayerWalls,x,y ).equals( "n" ))
							{
								py = -1;
								placeFacingNorth = true;
							} else
							{
								px = 1;
								placeFacingNorth = false;
							}

							// the neighbouring tile must be hallway with ground
							if (!isGroundEmpty( x + px,y + py ) && isHallway( x + px,y + py ))
							{
								// The roll covers 0..100, so the weights are 20, 20, 40 and 21 out
								// of 101.
								int n = MathUtils.random( 100 );

								// Room index -1 is passed because these cells come from the
								// hallway scan, not from a room in the lists.
								if (n < 20) placeFurniture( armorDecor,-1,x,y, placeFacingNorth );
								else if (n < 40) placeFurniture( statuette,-1,x,y, placeFacingNorth );
								else if (n < 80) placeFurniture( wallDecor,-1,x,y, placeFacingNorth );
								else placeFurniture( pedestalVase,-1,x,y, placeFacingNorth );

							}

						}
					}

				}
			}
		}
	}
}
