package com.elnofen;
import com.badlogic.gdx.utils.Disposable;

/**
 * Full screen character info dialog.
 * Provides pages for attributes, skills, inventory, spells and the beastiary.
 */
public class CharacterInfoDialog implements Disposable {


    /**
     * Possible actions that can be performed on an inventory item.
     */
    public enum inventoryActions {
        /** Move item between equipment and backpack */
        MOVE,
        /** Drop item on the ground */
        DROP,
        /** Use the item */
        USE,
        /** Give item to another character */
        GIVE
    }

    /**
     * The different pages available in the character info dialog
     */
    public enum displayPages {
        /** Character attributes and stats page */
        ATTRIBUTES,
        /** Character skills page */
        SKILLS,
        /** Inventory management page */
        INVENTORY,
        SPELLS,
        BEASTIARY
    }


    /**
     * Holds a slot name or a backpack item id. Every MOVE, DROP and GIVE resets it to "".
     */
    private String selectedInventoryId;              // Slot or item id currently selected in the inventory
    private GridSelectionStack selectionStack;       // Grid selection, used to check for water cells
    private CharacterRenderer currentCharacter;         // Character whose info is being displayed
    private Library library;                         // Sound library
    private ObjectList objectList;                   // Object list for dropping items



    /**
     * Handles an action taken on an inventory item.
     *
     * This method processes the selected action (MOVE, DROP, GIVE) on the specified
     * inventory item. It manages equipment slots, item transfers between characters,
     * and updates the character's inventory appropriately.
     *
     * @param inventoryId The ID of the inventory item to act upon
     * @param action The action to perform (MOVE, DROP, GIVE)
     * @param targetCharacter Character receiving the item for the GIVE action
     */
    public void inventoryClicked(String inventoryId, inventoryActions action, CharacterRenderer targetCharacter) {
        Log.i("CharacterInfoDialog", "====================================================================================");
        // action must be non-null, because it is dereferenced here before the switch.
        Log.i("CharacterInfoDialog", "inventoryClicked(): id=" + inventoryId + ", action=" + action.toString());
        Log.i("CharacterInfoDialog", "====================================================================================");

        // USE has no case, so it only recalculates lighting and carry weight at the end.
        switch(action) {
            case MOVE: {
                // Get current equipped weapons for various slots
                Weapon backWeapon = currentCharacter.getWeapon("back_weapon");
                // These three are read once before any unequip, so every test below sees the slots
                // as they were at the time of the click. The branches fetch again by slot name
                // only to get the UID.
                Weapon back2Weapon = currentCharacter.getWeapon("back2_weapon");
                Weapon hipWeapon = currentCharacter.getWeapon("hip_weapon");

                // Plays for every MOVE, even when no slot changes.
                library.playSound("click3");  // Play movement sound

                // Handle primary weapon equipping logic
                if(inventoryId.contains("primary_weapon")) {
                    // Only the first matching case runs, so one click frees at most one item,
                    // except in the back-weapon branch further down. Example: the hip weapon is
                    // AVAILABLE and the back weapon is a SHIELD, so the hip weapon is unequipped
                    // through the nested back-weapon branch.
                    if (currentCharacter.getWeapon(inventoryId) != null) {
                        // Primary weapon slot occupied - unequip current weapon
                        String weaponUID = currentCharacter.getWeapon(inventoryId).UID;
                        currentCharacter.unequipInventoryItem(weaponUID);
                    }
                    else if (hipWeapon != null) {
                        // Handle hip weapon migration based on weapon type
                        if (hipWeapon.getWeaponSlot() == Weapon.weaponSlots.PRIMARY) {
                            // Hip weapon is primary type - unequip to make room
                            String weaponUID = currentCharacter.getWeapon("hip_weapon").UID;
                            currentCharacter.unequipInventoryItem(weaponUID);
                        }
                        else if (hipWeapon.getWeaponSlot() == Weapon.weaponSlots.AVAILABLE && backWeapon == null) {
                            // Hip weapon is flexible and no back weapon - unequip hip weapon
                            String weaponUID = currentCharacter.getWeapon("hip_weapon").UID;
                            currentCharacter.unequipInventoryItem(weaponUID);
                        }
                        else if (backWeapon != null) {
                            if (backWeapon.getWeaponSlot() == Weapon.weaponSlots.PRIMARY || backWeapon.getWeaponSlot() == Weapon.weaponSlots.AVAILABLE) {
                                // Back weapon is primary/flexible - unequip to make room
                                String weaponUID = currentCharacter.getWeapon("back_weapon").UID;
                                currentCharacter.unequipInventoryItem(weaponUID);
                            }
                            else if (backWeapon.getWeaponSlot() == Weapon.weaponSlots.SHIELD && hipWeapon.getWeaponSlot() == Weapon.weaponSlots.AVAILABLE) {
                                // Back weapon is shield and hip weapon is flexible - unequip hip weapon
                                String weaponUID = currentCharacter.getWeapon("hip_weapon").UID;
                                currentCharacter.unequipInventoryItem(weaponUID);
                            }
                        }
                    }
                    else if (backWeapon != null) {
                        // Check if shield should be unequipped to free up primary slots
                        if(backWeapon.weaponType == Weapon.weaponTypes.SHIELD && back2Weapon != null &&
                                (back2Weapon.getWeaponSlot() == Weapon.weaponSlots.PRIMARY || back2Weapon.getWeaponSlot() == Weapon.weaponSlots.AVAILABLE)) {
                            // Second back weapon can take primary position - unequip it
                            String weaponUID = currentCharacter.getWeapon("back2_weapon").UID;
                            currentCharacter.unequipInventoryItem(weaponUID);
                        }

                        // Not an else: when back2_weapon was just unequipped above, back_weapon
                        // may also be unequipped in the same click. The check above reads
                        // weaponType, while this one reads getWeaponSlot.
                        if (backWeapon.getWeaponSlot() == Weapon.weaponSlots.PRIMARY || backWeapon.getWeaponSlot() == Weapon.weaponSlots.AVAILABLE) {
                            // Back weapon is primary - unequip to make room
                            String weaponUID = currentCharacter.getWeapon("back_weapon").UID;
                            currentCharacter.unequipInventoryItem(weaponUID);
                        }
                    }
                }
                // Handle secondary weapon/shield equipping logic
                else if(inventoryId.equals("secondary_weapon")) {
                    // First match wins: the slot's own weapon, then an equipped shield, then the
                    // hip weapon, then the back weapon. A hip weapon whose slot is PRIMARY frees
                    // room only through the back-weapon check.
                    if (currentCharacter.getWeapon(inventoryId) != null) {
                        // Secondary weapon slot occupied - unequip current weapon
                        String weaponUID = currentCharacter.getWeapon(inventoryId).UID;
                        currentCharacter.unequipInventoryItem(weaponUID);
                    }
                    else if (currentCharacter.getShield() != null) {
                        // Shield currently equipped - unequip to make room
                        String shieldUID = currentCharacter.getShield().UID;
                        currentCharacter.unequipInventoryItem(shieldUID);
                    }
                    else if (hipWeapon != null) {
                        // Handle hip weapon migration for secondary weapon placement
                        if (hipWeapon.getWeaponSlot() == Weapon.weaponSlots.SECONDARY) {
                            // Hip weapon is secondary type - unequip to make room
                            String weaponUID = currentCharacter.getWeapon("hip_weapon").UID;
                            currentCharacter.unequipInventoryItem(weaponUID);
                        }
                        else if (hipWeapon.getWeaponSlot() == Weapon.weaponSlots.AVAILABLE) {
                            // Hip weapon is flexible - safe to unequip
                            String weaponUID = currentCharacter.getWeapon("hip_weapon").UID;
                            currentCharacter.unequipInventoryItem(weaponUID);
                        }
                        else if (backWeapon != null) {
                            // Back weapon can hold secondary weapons - unequip to make room
                            if (backWeapon.getWeaponSlot() == Weapon.weaponSlots.SECONDARY || backWeapon.getWeaponSlot() == Weapon.weaponSlots.SHIELD) {
                                String weaponUID = currentCharacter.getWeapon("back_weapon").UID;
                                currentCharacter.unequipInventoryItem(weaponUID);
                            }
                        }
                    }
                    else if (backWeapon != null) {
                        // Back weapon can hold secondary weapons - unequip to make room
                        if (backWeapon.getWeaponSlot() == Weapon.weaponSlots.SECONDARY || backWeapon.getWeaponSlot() == Weapon.weaponSlots.SHIELD) {
                            String weaponUID = currentCharacter.getWeapon("back_weapon").UID;
                            currentCharacter.unequipInventoryItem(weaponUID);
                        }
                    }
                }
                // Handle armor equipping - simple unequip existing armor
                else if(inventoryId.equals("torso")) {
                    if (currentCharacter.getArmor(inventoryId) != null) {
                        String armorUID = currentCharacter.getArmor(inventoryId).UID;
                        currentCharacter.unequipInventoryItem(armorUID);
                    }
                }
                else if(inventoryId.equals("pants")) {
                    if (currentCharacter.getArmor(inventoryId) != null) {
                        String armorUID = currentCharacter.getArmor(inventoryId).UID;
                        currentCharacter.unequipInventoryItem(armorUID);
                    }
                }
                else if(inventoryId.equals("gloves")) {
                    if (currentCharacter.getArmor(inventoryId) != null) {
                        String armorUID = currentCharacter.getArmor(inventoryId).UID;
                        currentCharacter.unequipInventoryItem(armorUID);
                    }
                }
                else if(inventoryId.equals("boots")) {
                    if (currentCharacter.getArmor(inventoryId) != null) {
                        String armorUID = currentCharacter.getArmor(inventoryId).UID;
                        currentCharacter.unequipInventoryItem(armorUID);
                    }
                }
                else if(inventoryId.equals("head")) {
                    if (currentCharacter.getArmor(inventoryId) != null) {
                        String armorUID = currentCharacter.getArmor(inventoryId).UID;
                        currentCharacter.unequipInventoryItem(armorUID);
                    }
                }
                else {
                    // Regular inventory item - attempt to equip it
                    InventoryItem targetItem = currentCharacter.getInventoryItem(inventoryId);
                    if(targetItem != null) {
                        // An id with no backpack item changes nothing here, yet the sound, the
                        // combat cost and the animation refresh still happen.
                        currentCharacter.equipInventoryItem(targetItem.getId());
                    }
                }

                // If in combat, end turn after inventory action
                if(currentCharacter.inCombat) {
                    // Any MOVE in combat spends all attacks, even when nothing was equipped or
                    // unequipped.
                    currentCharacter.stats.useAllAttacks();
                    currentCharacter.setMode(CharacterRenderer.tapSelectionModes.FORCE_STATUS_CHANGE, 0.0f);
                }

                // Clear animation cache since equipment changed and refresh
                Log.i("CharacterInfoDialog", "Clearing all stored animations from Character Info Dialog (moved inventory)");
                // Cached animations are cleared before the pre-render so the new texture region
                // reflects the changed equipment.
                currentCharacter.animations.clearAllStoredAnimations();
                currentCharacter.animations.preRenderTextureRegion();
                // Cleared so the selection no longer points at the slot or item that just moved.
                selectedInventoryId = "";  // Clear selection

                // Mark inventory as changed to refresh UI
                currentCharacter.inventoryChanged = true;

                // Reset to inventory page view
                changePage(displayPages.INVENTORY);
                break;
            }

            case DROP: {
                // Stays null when the chosen slot is empty, and then nothing is placed on the
                // grid.
                InventoryItem targetItem = null;
                library.playSound("click3");  // Play drop sound
                // Starts true and only the backpack branch clears it, so dropping from an
                // equipment slot refreshes animations and the portrait even when that slot was
                // empty.
                Boolean wasEquipped = true;     // Track if item was equipped before dropping

                // Handle weapon dropping (primary weapons)
                if(inventoryId.contains("primary_weapon")) {
                    if (currentCharacter.getWeapon(inventoryId) != null) {
                        String weaponUID = currentCharacter.getWeapon(inventoryId).UID;
                        currentCharacter.unequipInventoryItem(inventoryId);  // Unequip first, then get from inventory
                        targetItem = currentCharacter.getInventoryItem(inventoryId);
                    }
                }
                // Handle secondary weapon/shield dropping
                else if(inventoryId.equals("secondary_weapon")) {
                    // A shield takes precedence over a secondary weapon, the same order
                    // getSelectedInventoryItemId uses.
                    if (currentCharacter.getShield() != null) {
                        // Shield is equipped - drop shield
                        targetItem = new InventoryItem(currentCharacter.getWeapon("shield"));
                        String shieldUID = currentCharacter.getShield().UID;
                        currentCharacter.removeFromInventory(shieldUID, true);  // Remove from equipped
                    }
                    else if (currentCharacter.getWeapon(inventoryId) != null) {
                        // Secondary weapon is equipped - drop weapon
                        targetItem = new InventoryItem(currentCharacter.getWeapon(inventoryId));
                        String weaponUID = currentCharacter.getWeapon(inventoryId).UID;
                        currentCharacter.removeFromInventory(weaponUID, true);  // Remove from equipped
                    }
                }
                // Handle armor dropping - each slot separately
                else if(inventoryId.equals("torso")) {
                    if (currentCharacter.getArmor(inventoryId) != null) {
                        // The item is wrapped before removeFromInventory, while getArmor still
                        // returns the piece.
                        targetItem = new InventoryItem(currentCharacter.getArmor(inventoryId));
                        String armorUID = currentCharacter.getArmor(inventoryId).UID;
                        currentCharacter.removeFromInventory(armorUID, true);
                    }
                }
                else if(inventoryId.equals("pants")) {
                    if (currentCharacter.getArmor(inventoryId) != null) {
                        targetItem = new InventoryItem(currentCharacter.getArmor(inventoryId));
                        String armorUID = currentCharacter.getArmor(inventoryId).UID;
                        currentCharacter.removeFromInventory(armorUID, true);
                    }
                }
                else if(inventoryId.equals("gloves")) {
                    if (currentCharacter.getArmor(inventoryId) != null) {
                        targetItem = new InventoryItem(currentCharacter.getArmor(inventoryId));
                        String armorUID = currentCharacter.getArmor(inventoryId).UID;
                        currentCharacter.removeFromInventory(armorUID, true);
                    }
                }
                else if(inventoryId.equals("boots")) {
                    if (currentCharacter.getArmor(inventoryId) != null) {
                        targetItem = new InventoryItem(currentCharacter.getArmor(inventoryId));
                        String armorUID = currentCharacter.getArmor(inventoryId).UID;
                        currentCharacter.removeFromInventory(armorUID, true);
                    }
                }
                else if(inventoryId.equals("head")) {
                    if (currentCharacter.getArmor(inventoryId) != null) {
                        targetItem = new InventoryItem(currentCharacter.getArmor(inventoryId));
                        String armorUID = currentCharacter.getArmor(inventoryId).UID;
                        currentCharacter.removeFromInventory(armorUID, true);
                    }
                }
                else {
                    // Regular inventory item - remove from backpack
                    wasEquipped = false;
                    // Fetched before removal, and only an item that was found is removed.
                    targetItem = currentCharacter.getInventoryItem(inventoryId);
                    if(targetItem != null) {
                        currentCharacter.removeFromInventory(inventoryId, true);
                    }
                }

                // Drop item on grid if we have a valid item and object list
                if(objectList != null && targetItem != null) {
                    // Reached only when an object list exists. Without one, the item has already
                    // left the inventory and is not placed on the grid.
                    Log.i("CharacterInfoDialog", "dropping item " + targetItem.getName() + " (id:" + inventoryId + ")");
                    Boolean isWaterTile = false;

                    // Check if dropping on water tile for splash sound
                    if(selectionStack!= null) {
                        // The int cast truncates toward zero, e.g. 4.8 becomes 4 and -0.6 becomes
                        // 0.
                        if(selectionStack.isCellWater((int)currentCharacter.getGridX(), (int)currentCharacter.getGridY())) {
                            isWaterTile = true;
                            // Plays on top of the click3 sound already played above.
                            library.playSound("splash");
                        }
                    }

                    // Add item to objects at character's position
                    objectList.addInventoryItem(targetItem, (int)currentCharacter.getGridX(), (int)currentCharacter.getGridY(), isWaterTile);

                    // Update rendering to show dropped item
                    ScreenManager.getInstance().getLibrary().getRenderer().updateObjectPositions();
                }

                // End turn if in combat
                if(currentCharacter.inCombat) {
                    currentCharacter.stats.useAllAttacks();
                    currentCharacter.setMode(CharacterRenderer.tapSelectionModes.FORCE_STATUS_CHANGE, 0.0f);
                }

                // Clear animation cache and portraits if equipped item was dropped
                if(wasEquipped) {
                    Log.i("CharacterInfoDialog", "Clearing all stored animations from Character Info Dialog (dropped inventory)");
                    currentCharacter.animations.clearAllStoredAnimations();
                    currentCharacter.animations.preRenderTextureRegion();
                    // Only a drop from an equipment slot refreshes the full body portrait; MOVE
                    // does not.
                    currentCharacter.retrieveFullBodyPortrait();
                }

                selectedInventoryId = "";  // Clear selection
                changePage(displayPages.INVENTORY);
                break;
            }

            case GIVE: {
                // Transfer item from this character to target character (party member)
                InventoryItem targetItem = currentCharacter.getInventoryItem(inventoryId);
                if(targetItem != null) {
                    // Removed from this character before the recipient receives it.
                    currentCharacter.removeFromInventory(inventoryId, true);  // Remove from this character

                    // Handle armor gender compatibility for thumbnails
                    if(targetItem.armor != null && !currentCharacter.stats.gender.equals(targetCharacter.stats.gender) &&
                            targetItem.armor.usesAltThumbnail()) {
                        // Generate new thumbnails for different gender recipient
                        Palette.ColorSet colorSet = currentCharacter.animations.getSpriterRenderer().palette.new ColorSet(
                                targetItem.armor.colorBaseSet, targetItem.armor.colorDarkSet,
                                targetItem.armor.colorLightSet, targetItem.armor.colorBaseID,
                                targetItem.armor.colorDarkID, targetItem.armor.colorLightID);
                        // Thumbnails are regenerated only for armor that uses an alt thumbnail
                        // when the genders differ. The body reader and palette come from the
                        // giving character's renderer.
                        targetItem.armor.generateThumbnail(currentCharacter.animations.getSpriterRenderer().getBodyReader(), colorSet);
                        targetItem.armor.generateThumbnailAlt(currentCharacter.animations.getSpriterRenderer().getBodyReader(), colorSet);
                    }

                    // targetCharacter must be non-null whenever the item is found. It is
                    // dereferenced here and, for armor, in the gender check.
                    targetCharacter.addToInventory(targetItem, true);  // Add to recipient character
                }

                // End turn if in combat
                if(currentCharacter.inCombat) {
                    // The combat cost is paid even when no item with this id was found.
                    currentCharacter.stats.useAllAttacks();
                    currentCharacter.setMode(CharacterRenderer.tapSelectionModes.FORCE_STATUS_CHANGE, 0.0f);
                }

                selectedInventoryId = "";  // Clear selection
                changePage(displayPages.INVENTORY);
                break;
            }
        }

        // Recalculate character's lighting value and carry weight after inventory changes
        currentCharacter.lightingValue = currentCharacter.calculateLightingValue();
        currentCharacter.calculateCarryWeight();
    }

    /**
     * Gets the currently selected inventory item object.
     */
    public InventoryItem getSelectedInventoryItem() {
        String itemId = getSelectedInventoryItemId();
        // Returns null both for an empty selection and for an equipped slot with nothing in it,
        // since both resolve to "".
        if(itemId.equals("")) {
            return null;  // No item selected or equipped slot empty
        }
        // For equipment slots, the id here is the equipped item's UID resolved above.
        return currentCharacter.getInventoryItem(itemId);
    }

    /**
     * Gets the ID of the currently selected item, accounting for equipped items.
     * Handles the complexity of mapping UI slot IDs to actual item IDs for equipped items.
     */
    public String getSelectedInventoryItemId() {
        // selectedInventoryId must not be null, since equals is called on it; "" means nothing is
        // selected.
        if(selectedInventoryId.equals("")) {
            return "";  // No item selected
        }

        // This is a contains check, so every id holding "primary_weapon" is treated as a primary
        // slot. Backpack item ids must not contain that text or equal one of the slot names below.
        if(selectedInventoryId.contains("primary_weapon")) {
            // Check for equipped primary weapon first
            if (currentCharacter.getWeapon(selectedInventoryId) != null) {
                // Fallback order for a primary slot: the slot itself, then hip_weapon, then
                // back_weapon.
                return currentCharacter.getWeapon(selectedInventoryId).UID;
            }
            // Check hip weapon (acts as backup primary)
            else if (currentCharacter.getWeapon("hip_weapon") != null) {
                return currentCharacter.getWeapon("hip_weapon").UID;
            }
            // Check back weapon (acts as backup primary)
            else if (currentCharacter.getWeapon("back_weapon") != null) {
                return currentCharacter.getWeapon("back_weapon").UID;
            }
        }
        else if(selectedInventoryId.equals("secondary_weapon")) {
            // Shield takes priority in secondary slot
            if (currentCharacter.getShield() != null) {
                // The shield is checked before the secondary weapon and back_weapon. The DROP case
                // checks the shield first in the same way.
                return currentCharacter.getShield().UID;
            }
            // Then check secondary weapon
            else if (currentCharacter.getWeapon(selectedInventoryId) != null) {
                return currentCharacter.getWeapon(selectedInventoryId).UID;
            }
            // Finally check back weapon as backup
            else if (currentCharacter.getWeapon("back_weapon") != null) {
                return currentCharacter.getWeapon("back_weapon").UID;
            }
        }
        else if(selectedInventoryId.equals("torso")) {
            if (currentCharacter.getArmor(selectedInventoryId) != null) {
                return currentCharacter.getArmor(selectedInventoryId).UID;
            }
        }
        else if(selectedInventoryId.equals("pants")) {
            if (currentCharacter.getArmor(selectedInventoryId) != null) {
                return currentCharacter.getArmor(selectedInventoryId).UID;
            }
        }
        else if(selectedInventoryId.equals("gloves")) {
            if (currentCharacter.getArmor(selectedInventoryId) != null) {
                return currentCharacter.getArmor(selectedInventoryId).UID;
            }
        }
        else if(selectedInventoryId.equals("boots")) {
            if (currentCharacter.getArmor(selectedInventoryId) != null) {
                return currentCharacter.getArmor(selectedInventoryId).UID;
            }
        }
        else if(selectedInventoryId.equals("head")) {
            if (currentCharacter.getArmor(selectedInventoryId) != null) {
                return currentCharacter.getArmor(selectedInventoryId).UID;
            }
        }
        else {
            // Regular inventory item - return the item's ID
            return currentCharacter.getInventoryItem(selectedInventoryId).getId();
        }

        // Reached when the selected slot is empty and, for weapon slots, every fallback slot is
        // empty too.
        return "";  // No valid item found
    }

    /**
     * Splits text into multiple lines if it exceeds a maximum length.
     * Breaks at word boundaries to avoid splitting words mid-way.
     */
    private String splitText(String inputText, int maxChars) {
        // letterCount never changes, so every line except the last holds at most maxChars - 1
        // characters. Example: splitText("the quick brown", 10) checks index 9, finds the space
        // there and returns "the quick\nbrown".
        int letterCount = maxChars;
        String newText = "";
        int indexBreak;

        // Break text into chunks at word boundaries
        while(inputText.length() > letterCount) {
            // maxChars must be at least 1 when the text is longer than it; 0 gives index -1 and
            // substring throws StringIndexOutOfBoundsException.
            indexBreak = letterCount - 1;

            // Find nearest word boundary (space) before max length
            while(!inputText.substring(indexBreak, indexBreak + 1).equals(" ") && indexBreak > 0) {
                indexBreak--;
            }
            // A space at index 0 counts as no break point.
            if(indexBreak == 0) {
                // The lines already built are returned and the unbroken remainder is not appended.
                // For example, a first word longer than maxChars gives "".
                return newText;  // Can't find suitable break point
            }

            // Add chunk to result and continue with remaining text after the space
            newText += inputText.substring(0, indexBreak) + "\n";
            // Starts after the space, so the break space appears in neither line.
            inputText = inputText.substring(indexBreak + 1, inputText.length());
        }

        newText += inputText;
        return newText;
    }

    /**
     * Returns "s" for plural forms based on count.
     */
    public String getS(Float count) {
        // The Float is unboxed and compared as a float: 1.0 gives "", while 0 and 1.5 give "s". A
        // null count throws NullPointerException.
        if(count != 1) {
            return "s";
        }
        return "";
    }

    /**
     * Counts characters, skipping those after an opening bracket up to and
     * including the closing bracket. The opening bracket itself is counted.
     */
    private int getLetterCount(String theText) {
        int numberOfLetters = 0;
        Boolean insideBrackets = false;

        // Count characters, ignoring those inside [brackets] for markup
        for(int c = 0; c < theText.length(); c++) {
            // Example: "[b]Hi[/b]" counts 4, namely each "[" plus "H" and "i". An unclosed "["
            // stops counting for the rest of the text.
            String theChar = theText.substring(c, c + 1);
            if(theChar.equals("[")) {
                insideBrackets = true;
                numberOfLetters++;
            }
            else if(theChar.equals("]")) {
                insideBrackets = false;
            }
            else {
                if(!insideBrackets) {
                    numberOfLetters++;
                }
            }
        }
        return numberOfLetters;
    }

    /**
     * Returns "s" for plural forms based on count.
     */
    public String getS(int count) {
        // Zero and negative counts also get "s".
        if(count != 1) {
            return "s";
        }
        return "";
    }

}
