/*
 * Shows a scaled panel of ability icons that slides into view. Icons sit in columns under a spells
 * button, and the panel turns clicks or directional moves into an ability id. setScale picks the
 * fonts and sizes, and setStartEndPosition fixes where the slide starts and which way it goes.
 * fillList then builds one IconBox per usable ability from the player's state and grows the panel
 * to fit. draw moves the panel one step per call and renders every box, then refills the shared
 * tooltip list once the slide has stopped. Box and button coordinates are stored relative to the
 * panel's right and top edges, so hit tests and drawing both add the current x, y, w and h back
 * in.
 */
package com.elnofen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;

public class AbilitiesPanel implements Disposable {
    /**
     * Pixel sizes at scale 1; setScale overwrites MARGIN and ICON_SIZE with scaled values and
     * LINESPACING with a measured font height.
     */
    public int MARGIN=8;
    public int LINESPACING=16;
    public int ICON_SIZE=96;
    ArrayList<GlyphLayout> layoutList = new ArrayList<GlyphLayout>();
    TooltipItemList tooltipList = new TooltipItemList();
    /**
     * Set false by fillList and true by draw once the slide ends, so tooltip rectangles are
     * rebuilt on the first finished frame after each refill.
     */
    Boolean tooltipListSetup = false;

    /**
     * Only h gets 200 here; x and w start at zero until setStartEndPosition or fillList sets them.
     * x is the panel's left edge, while y is its vertical centre.
     */
    private float x,w,h = 200.0f;
    private float y;
    private float scale = 1.0f;
    private Boolean visible = false;

    private float startX,startY;
    private float endX,endY;
    /**
     * Number of draw calls a slide takes; directionX and directionY are the whole distance divided
     * by this.
     */
    private int numMoves = 2;
    private int moveIndex;
    private float directionX,directionY;
    /**
     * buttonsPerColumn stays zero until fillList runs, and moveSelection divides by it.
     */
    private int buttonsPerColumn,rows,cols;
    private slideDirections slide;

    /**
     * Spells button rectangle, with X and Y relative to the panel's right and top edges, like
     * IconBox positions.
     */
    private float spellsButtonX,spellsButtonY,spellsButtonW,spellsButtonH;

    public Boolean positionSet = false;
    /**
     * Index into iconBoxes in column-major order; -1 selects the spells button.
     */
    public int selectedAbilityIndex = 0;

    private static final String TAG = "AbilitiesPanel";


    ArrayList<IconBox> iconBoxes = new ArrayList<IconBox>();
    Library library;
    TextureRegion dimmedIcon,activeIcon,selectedIcon,logWindowTexture,notAvail;
    TextureRegion quantity0,quantity1,quantity2,quantity3,quantity4,quantity5,quantity6,quantity7,quantity8,quantity9,quantity10;
    TextureRegion quantity1X,quantityx,quantityx1,corner_check;
    TextureRegion spellsTX,spellsTXHighlight;
    BitmapFont logFont,smallLogFont;
    NinePatch patch;
    NinePatchDrawable ninePatch;

    public enum slideDirections {
        LEFT, RIGHT, UP, DOWN
    }

    private class IconBox {
        String abilityId;
        /**
         * x and y are the icon's lower-left corner relative to the panel's right and top edges, so
         * both are negative; x1 and y1 add ICON_SIZE.
         */
        float x,y,x1,y1; // positions
        Boolean meetsRequirement,enabled,active,checked;
        TextureRegion txRegion = null;
        TextureRegion txFactorRegion = null;
        /**
         * Raw remaining cooldown; draw converts it with a ceiling of cooldown divided by 60 when
         * timers are hidden.
         */
        int cooldown=0;
        String label="";
        String stats="";
        int staminaCost=-1;
        /**
         * -1 means unlimited uses, so no use count is drawn.
         */
        int numUsesLeft=-1;

        public IconBox() {


        }

    }

    public AbilitiesPanel(Library library, float scale) {
        visible = false;
        this.library =library;

        setScale(scale);

        dimmedIcon  = library.getEffectThumbnailTR("small_frame_dimmed");
        activeIcon  = library.getUITR("activity_active");
        selectedIcon  = library.getUITR("selected_frame");
        logWindowTexture  = library.getUITR("paper window");
        notAvail = library.getUITR("not_available");

        quantity0 = library.getUITR("count",0);
        quantity1 = library.getUITR("count",1);
        quantity2 = library.getUITR("count",2);
        quantity3 = library.getUITR("count",3);
        quantity4 = library.getUITR("count",4);
        quantity5 = library.getUITR("count",5);
        quantity6 = library.getUITR("count",6);
        quantity7 = library.getUITR("count",7);
        quantity8 = library.getUITR("count",8);
        quantity9 = library.getUITR("count",9);
        quantity10 = library.getUITR("count",10);
        quantity1X = library.getUITR("count_1X");
        quantityx = library.getUITR("count_x");
        quantityx1 = library.getUITR("count_x1");
        corner_check = library.getUITR("corner_check");


        // A border of 14 pixels on each side stays unscaled while the paper texture stretches to
        // the panel size.
        patch = new NinePatch(logWindowTexture,14,14,14,14);
        ninePatch = new NinePatchDrawable(patch);

    }

    public float getX() {
        return x;
    }

    public float getX1() {
        return x+w;
    }

    public float getY() {
        return y;
    }

    public float getY1() {
        return y+h;
    }

    public void setScale(float saveScale) {
        scale = saveScale;
        Log.i(TAG,"abPanel set Scale: "+scale);
        // now scale fonts
        int fontSize = (int)(18*scale); // recalc font size

        // Any exception while loading fonts is caught and dropped, so the sizing below still runs.
        try {

                if (fontSize <= 14) {
                    logFont = library.getAssetManagerFont("data/fonts/ibmplexitalic_12.fnt");
                    smallLogFont = library.getAssetManagerFont("data/fonts/ibmplexitalic_12.fnt");
                    if (scale < 0.52f) {
                        scale = 0.52f;
                        Log.i(TAG, "scale set to minimum of 0.52");
                    }
                    Log.i(TAG,"abPanel font sizes: 12/12");
                } else if (fontSize <= 17) {
                    logFont = library.getAssetManagerFont("data/fonts/ibmplexitalic_16.fnt");
                    smallLogFont = library.getAssetManagerFont("data/fonts/ibmplexitalic_12.fnt");
                    Log.i(TAG,"abPanel font sizes: 16/12");
                } else if (fontSize <= 21) {
                    logFont = library.getAssetManagerFont("data/fonts/ibmplexitalic_18.fnt");
                    smallLogFont = library.getAssetManagerFont("data/fonts/ibmplexitalic_16.fnt");
                    Log.i(TAG,"abPanel font sizes: 18/16");
                } else if (fontSize <= 26) {
                    logFont = library.getAssetManagerFont("data/fonts/ibmplexitalic_24.fnt");
                    smallLogFont = library.getAssetManagerFont("data/fonts/ibmplexitalic_18.fnt");
                    Log.i(TAG,"abPanel font sizes: 24/18");
                } else if (fontSize <= 30) {
                    logFont = library.getAssetManagerFont("data/fonts/ibmplexitalic_28.fnt");
                    smallLogFont = library.getAssetManagerFont("data/fonts/ibmplexitalic_24.fnt");
                    Log.i(TAG,"abPanel font sizes: 28/24");
                } else {
                    logFont = library.getAssetManagerFont("data/fonts/ibmplexitalic_32.fnt");
                    smallLogFont = library.getAssetManagerFont("data/fonts/ibmplexitalic_28.fnt");
                    Log.i(TAG,"abPanel font sizes: 32/28");
                }
            logFont.setColor(Color.BLACK);
        } catch (Exception e) {

        }

        // These use the clamped scale. At 0.52 MARGIN is (int)4.16 = 4 and ICON_SIZE is (int)49.92
        // = 49; at 1.0 they are 8 and 96.
        MARGIN = (int)(8*scale);
        ICON_SIZE = (int)(96*scale); // reset icon sizes

        spellsTX = library.getUITR("small_spells_button");
        spellsTXHighlight = library.getUITR("small_spells_button_highlighted");


        // The button is one icon wide and keeps the texture's aspect ratio; a 200x100 region at
        // ICON_SIZE 96 gives a height of 48.
        spellsButtonW = ICON_SIZE;
        float proportion = spellsTX.getRegionHeight();
        proportion /= (float)spellsTX.getRegionWidth();
        spellsButtonH = spellsButtonW*proportion;

        // LINESPACING is the height of one measured line of logFont, stretched by 1.33 on desktop,
        // and every row height in fillList is built from it.
        GlyphLayout layout = new GlyphLayout();
        layout.setText(logFont, "oneline");

        if (ScreenManager.getInstance().getGame().getPlatformType() == MyGdxGame.platformTypes.DESKTOP) {
            LINESPACING = (int) (layout.height * 1.33f);
        }
        else LINESPACING = (int)(layout.height*1.0f);


    }


    /**
     * Width is raised to at least one icon plus three margins, 96+24 = 120 at scale 1. The panel
     * is then placed at its start point, and positionSet records that fillList and the hit tests
     * now have a geometry.
     */
    public void setStartEndPosition(float startXtoSet,float startYtoSet,float wToSet,float hToSet,slideDirections slideIn) {
        if (wToSet < ICON_SIZE+MARGIN*3) wToSet = ICON_SIZE+MARGIN*3; // ensure min width
        w = wToSet;
        h = hToSet;
        startX = startXtoSet;
        startY = startYtoSet;
        slide = slideIn;
        Log.i(TAG,"set start/end: w="+w+" h="+h+" startX="+startX+" startY="+startY);

        adjustSlide();

        resetPosition();

        positionSet = true;
    }

    /**
     * Sets the slide's end point one panel size plus half a margin away from the start, in the
     * chosen direction. With LEFT, startX 1000, w 120 and MARGIN 8, endX is 876 and each of the
     * two steps moves -62. slide must already have been set by setStartEndPosition.
     */
    public void adjustSlide() {

        switch (slide) {
            case LEFT: endX = startX - w-MARGIN*0.5f;
                endY = startY;
                break;
            case RIGHT: endX = startX + w+MARGIN*0.5f;
                endY = startY;
                break;
            case UP: endX = startX;
                endY = startY + h+MARGIN*0.5f;
                break;
            case DOWN: endX = startX;
                endY = startY - h-MARGIN*0.5f;
                break;
        }

        // Re-arming moveIndex makes the next numMoves draw calls animate the panel again.
        moveIndex = numMoves;
        directionX = (endX-startX)/numMoves;
        directionY = (endY-startY)/numMoves;
        Log.i(TAG,"adjust slide: endX="+endX+" endY="+endY+" dirX="+directionX+" dirY="+directionY);

    }

    public void resetPosition() {
        x = startX;
        y = startY;
    }

    /**
     * Indices run down each column and then across, so a horizontal move shifts by
     * buttonsPerColumn. With 4 per column, a move left from 5 gives 1, and a move up from 4 gives
     * -1, the spells button. From -1, a move down gives 0 because -1 % 4 is -1 in Java; a move
     * right gives 3, and a move left or up ends at -2 and is blocked.
     */
    public void moveSelection(int dx,int dy) {
        int newIndex = selectedAbilityIndex;

        if (dx < 0) {
            newIndex -= buttonsPerColumn;
            if (newIndex < 0) {
                newIndex = -2;
            }
        } else if (dx > 0) {
            newIndex += buttonsPerColumn;
        } else  if (dy < 0) {
            if ((newIndex % buttonsPerColumn) ==0)  {
                newIndex = -1; // spells button
            } else {
                newIndex--;
            }
        } else if (dy > 0){
            if ((newIndex % buttonsPerColumn) != buttonsPerColumn-1) {
                newIndex++;
            } else {
                newIndex = -2; // out of range, blocked
            }
        }

        // Only -1 through the last box index is accepted; otherwise the selection stays put and
        // the blocked sound plays.
        if (newIndex >= -1 && newIndex < iconBoxes.size()) {
            selectedAbilityIndex = newIndex;
            library.playSound("boop");
        } else {
            library.playSound("blocked");
        }
    }

    public void setWidth(float wToSet) {
        w = wToSet;
    }

    public void setHeight(float hToSet) {
        h = hToSet;

    }

    /**
     * Rebuilds every box from the ability list and the player's current state, and resizes the
     * panel to hold them. Rows are ICON_SIZE plus five line spacings tall.
     */
    public void fillList(ArrayList<AbilityPointer> abBookPar,CharacterRenderer playerToCheckAbilities) {
        tooltipListSetup=false;
        // For example, h 800, MARGIN 8, button height 48, ICON_SIZE 96 and LINESPACING 20 give
        // 688/196 = 3. That is raised to the minimum of 4, which needs h = 784+112 = 896, so h
        // grows.
        buttonsPerColumn = (int)((h-MARGIN*8-spellsButtonH)/((ICON_SIZE*1.0f)+(LINESPACING*5.0f)));
        if (buttonsPerColumn == 0) Log.i(TAG,"fillList(): no buttons per column");
        if (buttonsPerColumn < 4) buttonsPerColumn = 4;
        float proposedH = (int)((ICON_SIZE+LINESPACING*5.0f)*(float)buttonsPerColumn)+(MARGIN*8+spellsButtonH);
        if (h < proposedH) {
            Log.i(TAG,"oldH="+h+" newH="+proposedH);
            h = proposedH;
        }
        // Columns are the ceiling of list size over buttonsPerColumn, counted over the whole input
        // list before any entry is skipped below. Ten entries at four per column give three
        // columns and w = 104*3+24 = 336.
        cols = abBookPar.size()/buttonsPerColumn;
        if (abBookPar.size()%buttonsPerColumn != 0) cols++;// if remainder, add column
        // determine new width
        w = (ICON_SIZE+MARGIN)*cols+MARGIN*3;
        // Recomputes the slide end and step for the new w and h; this also resets moveIndex.
        adjustSlide(); // update in case window is resized

        rows = buttonsPerColumn;
        Boolean inCombat = playerToCheckAbilities.inCombat;
        Log.i(TAG,"fillList(): "+cols+" cols "+rows+" rows h="+h+" w="+w);
        iconBoxes.clear();
        // now layout rows/cols
        int col=0;
        int row=0;

        for (AbilityPointer ap:abBookPar) {
            ap.setCooldownCounterCombatMode(inCombat);

            Ability ability = library.getAbilityFromLibrary(ap.getId());
            // Entries with no library ability, or whose ability the player holds an upgrade to,
            // get no box and do not advance row or col.
            if (ability != null && !playerToCheckAbilities.stats.hasUpgradeToAbility(ability.UID)) {
                IconBox ib = new IconBox();
                int factor = ap.getFactor();

                ib.abilityId = ap.getId();
                ib.meetsRequirement = playerToCheckAbilities.meetsAbilityRequirement(ability);
                ib.numUsesLeft = ap.getNumUsesLeft();
                ib.checked = ap.isChecked();
                ib.active = ability.autoActive(playerToCheckAbilities.inCombat,playerToCheckAbilities.stats.isCountering()) ||
                            (playerToCheckAbilities.stats.isCountering() && playerToCheckAbilities.stats.counterAbilityId.equals(ability.UID)); // is this the preset counter ability
                // Usable only if the pointer is enabled, requirements and the player's checks
                // pass, and stamina covers the cost. Damage-triggered and automatic abilities
                // never qualify, and neither does an opportunity attack while the player is
                // already countering.
                ib.enabled = (ap.enabled() && ib.meetsRequirement && playerToCheckAbilities.canUseAbility(ability) &&
                        ability.getStaminaCost(playerToCheckAbilities,factor) <= playerToCheckAbilities.stats.stamina) &&  // enabled, and meets stats requirement
                        (!ability.autoActivateWhenDamaged && !ability.automatic &&       // not a passive (damage activated) or automatic ability
                        (!ability.opportunityAttack || !playerToCheckAbilities.stats.isCountering()));   // and not an opportunity attack when already countering


                // The mode checks below can only switch enabled off, so they run after the main
                // test.
                if (!ability.nonCombat && inCombat == false) {
                    ib.enabled = false; // do not allow combat items during exploration mode
                }
                if (!ability.combat && inCombat == true) {
                    ib.enabled = false; // do not allow non-combat items during combat mode
                }
                if (playerToCheckAbilities.getAIMode() == CharacterRenderer.aiModes.ASLEEP) {
                    ib.enabled = false; // disable abilities while asleep
                }

                ib.label = filterName(ability.name);
                ib.staminaCost = ability.getStaminaCost(playerToCheckAbilities,factor);
                String stats = "";
                // Stamina 5 and cooldown 3 give "(SP5/CD3)"; cooldown alone gives "(CD3)"; with
                // neither, stats stays empty.
                if (ib.staminaCost > 0) {
                    stats = "SP"+ib.staminaCost;
                }
                if (ability.getCooldownPeriod(inCombat,factor)>0) {
                    if (!stats.equals("")) stats+="/";
                    stats+="CD"+ability.getCooldownPeriod(inCombat,factor);
                }
                if (!stats.equals("")) ib.stats = "("+stats+")";
                ib.cooldown = ap.getCooldownLeft();
                // Columns grow leftward from the right edge and rows downward from the top. With
                // MARGIN 8, ICON_SIZE 96 and LINESPACING 20, column 0 is at x -112, column 1 at
                // -216, and row 0 at y -196.
                ib.x = -MARGIN-(ICON_SIZE+MARGIN)*(col+1);
                ib.y = -(ICON_SIZE+(int)(LINESPACING*5.0f))*(row+1);
                ib.x1 = ib.x+ICON_SIZE;
                ib.y1 = ib.y+ICON_SIZE;


                Log.i(TAG,"adding ability "+ap.getId()+" "+ability.name+" x="+ib.x+" y="+ib.y+" cooldown:"+ap.getCooldownLeft()+" ap.enabled="+ap.enabled()+" meetsReq="+ib.meetsRequirement+" ib.enabled="+ib.enabled+" ap.getNumUsesLeft()="+ap.getNumUsesLeft()+" ib.autoActive="+ib.active);
                ib.txRegion = library.getEffectThumbnailTR(ability.thumbnail);

                // A factor of 1 picks the overlay thumbnail "_f2"; factor 0 draws no overlay.
                if (factor > 0) {
                    ib.txFactorRegion = library.getEffectThumbnailTR("_f"+(factor+1));
                }
                iconBoxes.add(ib);

                row++;
                // Once a column holds buttonsPerColumn boxes, filling moves to the top of the next
                // column to the left.
                if (row == buttonsPerColumn) {
                    // next bunch of icons
                    row = 0;
                    col++;
                }


            }

        }

        // Relative to the right edge, this puts the button's left side at (w-W)/2 from the left
        // edge, centring it horizontally two margins below the top.
        spellsButtonX = -(w-spellsButtonW)*0.5f-spellsButtonW;
        spellsButtonY = -MARGIN*2-spellsButtonH;

        adjustSlide(); // realign exact position

        Log.i(TAG,"adding spellsButton x="+spellsButtonX+" y="+spellsButtonY+" w="+spellsButtonW+" h="+spellsButtonH);

    }

    /**
     * Shortens some long words and puts a line break after every hyphen so labels wrap inside the
     * icon width. "Svadhisthana" becomes "Svadhis-\nthana", while "Quick-Growing" is replaced
     * first and keeps no hyphen.
     */
    private String filterName(String nameToFill) {
        return nameToFill.replace("Moderate","Mod.").replace("Quick-Growing","QuikGrow").replace("Carniverous","Carn.").replace("Svadhisthana","Svadhis-thana").replace("-","-\n").trim();
    }

    public void setTooltipList(TooltipItemList tooltipListToSet) {
        tooltipList=tooltipListToSet;
    }

    public void show() {
        Log.i(TAG,"show()");
        visible=true;
        // Position is not reset here; hide() has already moved the panel back to the start, so the
        // next two draws slide it out again.
        moveIndex = numMoves; // so user can see panel come out
    }

    public void hide()  {
        Log.i(TAG,"hide()");
        visible=false;
        resetPosition();
    }

    public Boolean isVisible()  {
        return(visible);
    }

    /**
     * Converts the point to the panel's right-edge and top-edge frame used by the boxes, since
     * y+h/2 is the top. It returns "spellsButton", the id of the first enabled box under the
     * point, or "" for anything else, including disabled boxes. Visibility is not checked.
     */
    public String isOverButton(float px,float py) {
        float cx = px-(x+w);
        float cy = py-(y+h*0.5f);
        Log.i(TAG,"isOverButton() x="+cx+" y="+cy);

        Log.i(TAG,"spellsButton: x:"+spellsButtonX+"<"+cx+"<"+(spellsButtonX+spellsButtonW)+" y:"+spellsButtonY+"<"+cy+"<"+(spellsButtonY+spellsButtonH));
        if (cx >= spellsButtonX && cx <= spellsButtonX+spellsButtonW && cy >= spellsButtonY && cy <= spellsButtonY+spellsButtonH) {
            return("spellsButton");
        }

        for (IconBox iconBox:iconBoxes) {
            Log.i(TAG,"IconBox: x:"+iconBox.x+"<"+cx+"<"+iconBox.x1+" y:"+iconBox.y+"<"+cy+"<"+iconBox.y1);
            if (cx >= iconBox.x && cx <= iconBox.x1 && cy >= iconBox.y && cy <= iconBox.y1 && iconBox.enabled) {
                return(iconBox.abilityId);
            }
        }

        return("");
    }

    /**
     * Returns "" for an index outside the list or a disabled box, so callers get an id only when
     * it can be used.
     */
    public String getSelectedAbility() {
        if (selectedAbilityIndex == -1) {
            return("spellsButton");
        }
        else if (selectedAbilityIndex < 0 || selectedAbilityIndex >= iconBoxes.size() || iconBoxes.get(selectedAbilityIndex) == null || !iconBoxes.get(selectedAbilityIndex).enabled) return("");
        else {
            return (iconBoxes.get(selectedAbilityIndex).abilityId);
        }
    }

    /**
     * The panel spans x to x+w and y-h/2 to y+h/2, since y is its vertical centre.
     */
    public Boolean isOverPanel(float px, float py) {
       if (!visible) {
           return(false);
       }

        Log.i(TAG,"isOverPanel() h="+h+" "+x+"<"+px+"<"+(x+w)+" and "+(y-h*0.5f)+"<"+py+"<"+(y+h*0.5f));
        if (px < x || px > x+w) return(false);
        if (py < y-h*0.5f || py > y+h*0.5f) return(false);
        Log.i(TAG,"clicked on Panel");
        return(true);
    }

    /**
     * Each visible call moves the panel one slide step until moveIndex reaches zero, then draws
     * the frame, every box with its overlays and text, and the spells button. Exceptions are
     * logged and swallowed.
     */
    public void draw(Batch batch, float stateTime, Boolean showCooldownTimers) {
        if (!visible) return;
        // ycopy is the bottom edge, which is where the nine-patch and the box positions are
        // measured from.
        float ycopy = y-h*0.5f;

        try {
            if (!batch.isDrawing()) batch.begin();
            if (moveIndex > 0) {
                // x and y keep the step permanently, and ycopy follows y for this call.
                x+=directionX;
                y+=directionY;
                ycopy+=directionY;
                moveIndex--;

            } else if (tooltipListSetup == false && tooltipList != null)  tooltipList.clear(TooltipItem.types.ABILITY); // only clear once animation is done

            ninePatch.draw(batch,x,ycopy,w,h);
            int selectCheck=0; // selectCheck checking index
            for (IconBox iconBox:iconBoxes) {
                float xdraw = iconBox.x+w+x;
                float ydraw = iconBox.y+h+ycopy;
                // Tooltip rectangles are recorded only once the slide has stopped, so they match
                // where the icons rest. Boxes with id "abPanel" are left out.
                if (moveIndex <= 0 && tooltipListSetup == false && tooltipList != null && !iconBox.abilityId.equals("abPanel")) {
                    tooltipList.add(TooltipItem.types.ABILITY,iconBox.abilityId,(int)(xdraw),(int)(ydraw),(int)(xdraw+ICON_SIZE),(int)(ydraw+ICON_SIZE));
                }


                if (iconBox.txRegion != null) {
                    batch.draw(iconBox.txRegion, xdraw, ydraw, ICON_SIZE, ICON_SIZE);
                }
                if (iconBox.txFactorRegion != null) {
                    batch.draw(iconBox.txFactorRegion, xdraw, ydraw, ICON_SIZE, ICON_SIZE);
                }

                // The active frame shows only while no cooldown remains; otherwise a disabled box
                // is dimmed instead.
                if (iconBox.active && iconBox.cooldown<=0) {
                    batch.draw(activeIcon, xdraw, ydraw, ICON_SIZE, ICON_SIZE);
                }
                else if (!iconBox.enabled) {
                    batch.draw(dimmedIcon,xdraw,ydraw,ICON_SIZE, ICON_SIZE);
                } // dim out not enabled icons

                // selectCheck counts boxes in list order, so it matches selectedAbilityIndex's
                // column-major numbering.
                if (selectCheck == selectedAbilityIndex) {
                    batch.draw(selectedIcon,xdraw,ydraw,ICON_SIZE, ICON_SIZE);
                }

                // add text
                GlyphLayout layout = new GlyphLayout();

                // The label is wrapped to the icon width and centred, drawn just under the icon;
                // the stats line goes below it, two margins plus the label's height down.
                layout.setText(logFont, iconBox.label,0,iconBox.label.length(),Color.BLACK, ICON_SIZE, 1, true, null);
                float fontWidth=layout.width;
                logFont.draw(batch, layout, xdraw, ydraw - LINESPACING *0.3f);

                int lineSpaceSmall = (int)(MARGIN*2.0f+layout.height*1.0f);

                layout.setText(smallLogFont, iconBox.stats,0,iconBox.stats.length(),Color.BLACK, ICON_SIZE, 1, false, null);
                smallLogFont.draw(batch, layout, xdraw, ydraw - lineSpaceSmall);

                if (!iconBox.meetsRequirement) {
                    batch.draw(notAvail,xdraw,ydraw,ICON_SIZE, ICON_SIZE);
                }

                // With timers hidden, the raw cooldown is shown as a ceiling over 60: 61 shows 2,
                // 60 shows 1, and 0 shows nothing.
                int cooldownLeft = iconBox.cooldown;
                if (showCooldownTimers == false) {
                    cooldownLeft=(int)Math.ceil(iconBox.cooldown/60.0f);
                }

                if (cooldownLeft > 0) {
                    // Values from 1 to 9 use their digit image, and anything larger uses the 10
                    // image. The badge is shifted a third of an icon left and up.
                    switch (cooldownLeft) {
                        case 1: batch.draw(quantity1,xdraw-ICON_SIZE*0.33f,ydraw+ICON_SIZE*0.33f,ICON_SIZE, ICON_SIZE); break;
                        case 2: batch.draw(quantity2,xdraw-ICON_SIZE*0.33f,ydraw+ICON_SIZE*0.33f,ICON_SIZE, ICON_SIZE); break;
                        case 3: batch.draw(quantity3,xdraw-ICON_SIZE*0.33f,ydraw+ICON_SIZE*0.33f,ICON_SIZE, ICON_SIZE); break;
                        case 4: batch.draw(quantity4,xdraw-ICON_SIZE*0.33f,ydraw+ICON_SIZE*0.33f,ICON_SIZE, ICON_SIZE); break;
                        case 5: batch.draw(quantity5,xdraw-ICON_SIZE*0.33f,ydraw+ICON_SIZE*0.33f,ICON_SIZE, ICON_SIZE); break;
                        case 6: batch.draw(quantity6,xdraw-ICON_SIZE*0.33f,ydraw+ICON_SIZE*0.33f,ICON_SIZE, ICON_SIZE); break;
                        case 7: batch.draw(quantity7,xdraw-ICON_SIZE*0.33f,ydraw+ICON_SIZE*0.33f,ICON_SIZE, ICON_SIZE); break;
                        case 8: batch.draw(quantity8,xdraw-ICON_SIZE*0.33f,ydraw+ICON_SIZE*0.33f,ICON_SIZE, ICON_SIZE); break;
                        case 9: batch.draw(quantity9,xdraw-ICON_SIZE*0.33f,ydraw+ICON_SIZE*0.33f,ICON_SIZE, ICON_SIZE); break;
                        default:batch.draw(quantity10,xdraw-ICON_SIZE*0.33f,ydraw+ICON_SIZE*0.33f,ICON_SIZE, ICON_SIZE); break;
                    }
                }
                else if (iconBox.numUsesLeft != -1 && iconBox.meetsRequirement) { // if numUsesLeft==-1, then is unlimited and no need to show (and meetsRequirement)
                    // The use count is drawn only when no cooldown is shown. Counts up to 10 use
                    // their digit and more than 10 use the 1X image. Counts below 10 pair with the
                    // "x" mark, and 10 or more with the "x1" mark.
                    if (iconBox.numUsesLeft == 0) batch.draw(quantity0,xdraw,ydraw,ICON_SIZE, ICON_SIZE);
                    else if (iconBox.numUsesLeft == 1) batch.draw(quantity1,xdraw,ydraw,ICON_SIZE, ICON_SIZE);
                    else if (iconBox.numUsesLeft == 2) batch.draw(quantity2,xdraw,ydraw,ICON_SIZE, ICON_SIZE);
                    else if (iconBox.numUsesLeft == 3) batch.draw(quantity3,xdraw,ydraw,ICON_SIZE, ICON_SIZE);
                    else if (iconBox.numUsesLeft == 4) batch.draw(quantity4,xdraw,ydraw,ICON_SIZE, ICON_SIZE);
                    else if (iconBox.numUsesLeft == 5) batch.draw(quantity5,xdraw,ydraw,ICON_SIZE, ICON_SIZE);
                    else if (iconBox.numUsesLeft == 6) batch.draw(quantity6,xdraw,ydraw,ICON_SIZE, ICON_SIZE);
                    else if (iconBox.numUsesLeft == 7) batch.draw(quantity7,xdraw,ydraw,ICON_SIZE, ICON_SIZE);
                    else if (iconBox.numUsesLeft == 8) batch.draw(quantity8,xdraw,ydraw,ICON_SIZE, ICON_SIZE);
                    else if (iconBox.numUsesLeft == 9) batch.draw(quantity9,xdraw,ydraw,ICON_SIZE, ICON_SIZE);
                    else if (iconBox.numUsesLeft == 10) batch.draw(quantity10,xdraw,ydraw,ICON_SIZE, ICON_SIZE);
                    else batch.draw(quantity1X,xdraw,ydraw,ICON_SIZE, ICON_SIZE); // more than 10 left
                    if (iconBox.numUsesLeft < 10)  batch.draw(quantityx,xdraw,ydraw,ICON_SIZE, ICON_SIZE);
                    else batch.draw(quantityx1,xdraw,ydraw,ICON_SIZE, ICON_SIZE); // 10 or more left

                }

                if (iconBox.checked) {
                    batch.draw(corner_check,xdraw,ydraw,ICON_SIZE, ICON_SIZE);

                    }

                selectCheck++; // mark next box
            }



            // add spells icon
            if (selectedAbilityIndex == -1) { // highlighted spells button
                // The button is placed with the same right-edge and top-edge offsets as
                // isOverButton, so the drawn and clickable areas match.
                batch.draw(spellsTXHighlight,x+w+spellsButtonX,ycopy+h+spellsButtonY,spellsButtonW,spellsButtonH);
            } else {
                batch.draw(spellsTX,x+w+spellsButtonX,ycopy+h+spellsButtonY,spellsButtonW,spellsButtonH);
            }

            // The batch is ended whenever it is drawing, including a batch the caller had already
            // begun.
            if (batch.isDrawing()) batch.end();

            // Locks the tooltip list until fillList clears the flag, so rectangles are not added
            // again every frame.
            if (moveIndex <= 0)  tooltipListSetup=true;
        } catch (Exception e) {
            Log.i(TAG,"error in draw(): "+e.toString());
        }
    }


    /**
     * Releases nothing; the textures and fonts used here are all obtained through library.
     */
    @Override
    public void dispose() {

    }
}
