package com.welneto.economy.challenge;

/** The trackable activities a challenge can require. */
public enum ChallengeType {
    /** Mine / destroy blocks. */
    MINE_BLOCK    ("mine_block",     "Добыть"),
    /** Kill mobs. */
    KILL_MOB      ("kill_mob",       "Убить"),
    /** Kill another player. */
    KILL_PLAYER   ("kill_player",    "Убить игроков"),
    /** Reel in fish (any catch). */
    CATCH_FISH    ("catch_fish",     "Поймать рыбу"),
    /** Craft items in the crafting grid. */
    CRAFT_ITEM    ("craft_item",     "Скрафтить"),
    /** Smelt / cook items. */
    COOK_ITEM     ("cook_item",      "Приготовить"),
    /** Break blocks. */
    BREAK_SPECIFIC("break_specific", "Сломать"),
    /** Place new blocks. */
    PLACE_BLOCK   ("place_block",    "Поставить");

    /**
     * This is the string stored in the DB "type" column and read back by fromId. Renaming it stops
     * stored rows from resolving.
     */
    private final String id;
    private final String actionVerb;

    ChallengeType(String id, String actionVerb) {
        this.id = id;
        this.actionVerb = actionVerb;
    }

    public String getId()         { return id; }
    public String getActionVerb() { return actionVerb; }

    /**
     * Returns null for an unknown or null id. A challenge with a null type never matches any
     * progress event.
     */
    public static ChallengeType fromId(String id) {
        for (ChallengeType type : values()) {
            if (type.getId().equals(id)) return type;
        }
        return null;
    }
}
