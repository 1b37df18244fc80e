package com.weldelio.curio;

/**
 * 奇遺書欄版式:以 {@link CurioSlotType#values()} 之命為序,自 0 起連號。
 *
 * <p>始於 {@code HEAD} 槽。</p>
 */
public final class CurioSlotLayout {

    private CurioSlotLayout() {}

    /**
     * Slot indices follow enum declaration order. Reordering or resizing CurioSlotType constants
     * renumbers every later slot index.
     */
    public static final CurioSlotType[] ORDER = CurioSlotType.values();

    public static final int TOTAL;

    private static final int[] START = new int[ORDER.length];
    private static final CurioSlotType[] TYPE_OF;
    private static final int[] INDEX_IN_TYPE;

    static {
        // START holds running sums of the counts. Example: HEAD 1, NECK 1, CHEST 1 put ARM at 3,
        // HAND at 5 and RING at 7, and TOTAL comes to 20.
        int acc = 0;
        for (int i = 0; i < ORDER.length; i++) {
            START[i] = acc;
            acc += ORDER[i].count();
        }
        TOTAL = acc;
        TYPE_OF = new CurioSlotType[acc];
        INDEX_IN_TYPE = new int[acc];
        for (int i = 0; i < ORDER.length; i++) {
            for (int k = 0; k < ORDER[i].count(); k++) {
                TYPE_OF[START[i] + k] = ORDER[i];
                INDEX_IN_TYPE[START[i] + k] = k;
            }
        }
    }

    /**
     * 某槽種之首索。
     *
     * @param type 槽種。
     * @return 首索。
     */
    public static int start(CurioSlotType type) {
        return START[type.ordinal()];
    }

    /**
     * 某槽索之槽種。
     *
     * @param slot 槽索。
     * @return 槽種;越界則 {@code null}。
     */
    public static CurioSlotType typeOf(int slot) {
        if (slot < 0 || slot >= TOTAL) return null;
        return TYPE_OF[slot];
    }

    /**
     * 某槽索於其種內之序。
     *
     * @param slot 槽索。
     * @return 種內序。
     */
    public static int indexInType(int slot) {
        // An out-of-range index gives 0, the same as a type's first slot. Check typeOf for null to
        // tell the two apart.
        if (slot < 0 || slot >= TOTAL) return 0;
        return INDEX_IN_TYPE[slot];
    }
}
