package com.weldelio.curio;

/**
 * 奇遺書槽之種別。每種有定槽數({@link #count()})。
 *
 * <p>凡物件欲裝入某槽種,加入對應之 tag 於 {@code data/echo_of_nothingness/tags/items/curio/<id>.json}。
 * 物件亦可繼承 {@link ICurioItem} 以自定可裝之槽種。</p>
 */
public enum CurioSlotType {

    /**
     * Declaration order fixes slot indices in CurioSlotLayout, and the counts add up to the total
     * slot number. Adding, removing or reordering constants shifts later indices.
     */
    HEAD("head", 1),
    NECK("neck", 1),
    CHEST("chest", 1),
    ARM("arm", 2),
    HAND("hand", 2),
    RING("ring", 4),
    BELT("belt", 1),
    LEG("leg", 2),
    FOOT("foot", 2),
    SPECIAL("special", 4);

    /**
     * The id forms both the tag path curio/<id> and the translation key, so it must match the data
     * pack files.
     */
    private final String id;
    private final int count;

    CurioSlotType(String id, int count) {
        this.id = id;
        this.count = count;
    }

    /**
     * 槽種之字符標識。
     *
     * @return 標識。
     */
    public String id() { return id; }

    /**
     * 此槽種之槽數。
     *
     * @return 槽數。
     */
    public int count() { return count; }

    /**
     * 此槽種於介面所示之譯鍵。
     *
     * @return 譯鍵。
     */
    public String translationKey() {
        return "gui.echo_of_nothingness.curio.slot." + id;
    }

    /**
     * 以字符標識得槽種。
     *
     * @param id 標識。
     * @return 槽種;無則 {@code null}。
     */
    public static CurioSlotType byId(String id) {
        // This is a linear search with case-sensitive matching. A null or unknown id gives null.
        for (CurioSlotType type : values()) {
            if (type.id.equals(id)) {
                return type;
            }
        }
        return null;
    }
}
