/*
 * Defines int constants, each giving the position of one attribute within a group's attribute id
 * array; the group number and the position both appear in the constant's name. The class has no
 * methods or mutable state, so no call order applies. Being abstract, it cannot be instantiated
 * directly, and its constants are read through the class name. Each field is static final with a
 * literal value, so the compiler inlines it into every class that reads it, and changing a value
 * only takes effect once those classes are recompiled.
 */
package app.resources;

/**
 * Attribute id arrays and, for single attributes, their position within those arrays.
 */
public abstract class ResourceIds {
    /**
     * In every constant except the last one in the class, the value equals the number after INDEX,
     * and the number after ATTRS names the group whose array the position belongs to. So
     * ATTRS_24_INDEX_20 is 20, which selects the twenty-first slot of group 24's array. Group 24
     * has positions only at 20 and 23 here, so its array must hold at least 24 entries for both
     * lookups to stay in bounds.
     */
    public static final int ATTRS_24_INDEX_20 = 20;
    /**
     * Many constants share a value, such as 0, 1 or 2, but they are not interchangeable. A
     * position is meaningful only in its own group's array, so pairing ATTRS_85_INDEX_0 with group
     * 86's array would read a different attribute with no error raised.
     */
    public static final int ATTRS_85_INDEX_0 = 0;
    public static final int ATTRS_115_INDEX_9 = 9;
    public static final int ATTRS_132_INDEX_6 = 6;
    /**
     * Group 132 has the widest span here: 6 through 32, then 58, 59 and 62 through 71. Because 71
     * is its largest position, group 132's array needs at least 72 entries. There are no constants
     * for 33 to 57, 60 or 61.
     */
    public static final int ATTRS_132_INDEX_58 = 58;
    /**
     * Group 20 covers every position from 0 through 21 without gaps. With 21 as its largest
     * position, its array must hold at least 22 entries.
     */
    public static final int ATTRS_20_INDEX_21 = 21;
    public static final int ATTRS_32_INDEX_0 = 0;
    public static final int ATTRS_76_INDEX_1 = 1;
    public static final int ATTRS_85_INDEX_1 = 1;
    public static final int ATTRS_132_INDEX_7 = 7;
    public static final int ATTRS_132_INDEX_59 = 59;
    public static final int ATTRS_24_INDEX_23 = 23;
    public static final int ATTRS_32_INDEX_1 = 1;
    /**
     * Group 76 starts at 1 and skips 5, so there is no constant for slot 0 or slot 5. Reading
     * those slots means writing the literal index by hand.
     */
    public static final int ATTRS_76_INDEX_2 = 2;
    public static final int ATTRS_85_INDEX_2 = 2;
    /**
     * Group 129 runs without gaps from 0 to 24, which requires at least 25 entries in its array.
     */
    public static final int ATTRS_129_INDEX_0 = 0;
    public static final int ATTRS_132_INDEX_8 = 8;
    public static final int ATTRS_132_INDEX_62 = 62;
    public static final int ATTRS_76_INDEX_3 = 3;
    public static final int ATTRS_117_INDEX_2 = 2;
    public static final int ATTRS_129_INDEX_1 = 1;
    public static final int ATTRS_132_INDEX_9 = 9;
    public static final int ATTRS_132_INDEX_63 = 63;
    public static final int ATTRS_33_INDEX_0 = 0;
    public static final int ATTRS_76_INDEX_4 = 4;
    public static final int ATTRS_86_INDEX_0 = 0;
    public static final int ATTRS_117_INDEX_3 = 3;
    public static final int ATTRS_129_INDEX_2 = 2;
    public static final int ATTRS_132_INDEX_10 = 10;
    public static final int ATTRS_132_INDEX_64 = 64;
    public static final int ATTRS_33_INDEX_1 = 1;
    public static final int ATTRS_76_INDEX_6 = 6;
    public static final int ATTRS_86_INDEX_1 = 1;
    public static final int ATTRS_117_INDEX_4 = 4;
    public static final int ATTRS_129_INDEX_3 = 3;
    public static final int ATTRS_132_INDEX_11 = 11;
    public static final int ATTRS_132_INDEX_65 = 65;
    /**
     * Constants from different groups are interleaved throughout the class. Declaration order has
     * no effect on any value, because each field is initialized from its own literal and none
     * refers to another.
     */
    public static final int ATTRS_20_INDEX_0 = 0;
    public static final int ATTRS_27_INDEX_3 = 3;
    public static final int ATTRS_33_INDEX_2 = 2;
    public static final int ATTRS_76_INDEX_7 = 7;
    public static final int ATTRS_86_INDEX_2 = 2;
    public static final int ATTRS_117_INDEX_5 = 5;
    public static final int ATTRS_129_INDEX_4 = 4;
    public static final int ATTRS_132_INDEX_12 = 12;
    public static final int ATTRS_132_INDEX_66 = 66;
    public static final int ATTRS_20_INDEX_1 = 1;
    public static final int ATTRS_76_INDEX_8 = 8;
    public static final int ATTRS_117_INDEX_6 = 6;
    public static final int ATTRS_129_INDEX_5 = 5;
    public static final int ATTRS_132_INDEX_13 = 13;
    public static final int ATTRS_132_INDEX_67 = 67;
    public static final int ATTRS_20_INDEX_2 = 2;
    public static final int ATTRS_76_INDEX_9 = 9;
    public static final int ATTRS_129_INDEX_6 = 6;
    public static final int ATTRS_132_INDEX_14 = 14;
    public static final int ATTRS_132_INDEX_68 = 68;
    public static final int ATTRS_20_INDEX_3 = 3;
    /**
     * Group 29 is gap-free from 0 through 17, so its array needs at least 18 entries.
     */
    public static final int ATTRS_29_INDEX_0 = 0;
    public static final int ATTRS_88_INDEX_0 = 0;
    /**
     * Group 118 has 0 and then 2 through 18, with no constant for position 1.
     */
    public static final int ATTRS_118_INDEX_0 = 0;
    public static final int ATTRS_129_INDEX_7 = 7;
    public static final int ATTRS_132_INDEX_15 = 15;
    public static final int ATTRS_132_INDEX_69 = 69;
    public static final int ATTRS_20_INDEX_4 = 4;
    public static final int ATTRS_29_INDEX_1 = 1;
    public static final int ATTRS_77_INDEX_0 = 0;
    public static final int ATTRS_88_INDEX_1 = 1;
    public static final int ATTRS_118_INDEX_2 = 2;
    public static final int ATTRS_129_INDEX_8 = 8;
    public static final int ATTRS_132_INDEX_16 = 16;
    public static final int ATTRS_132_INDEX_70 = 70;
    public static final int ATTRS_20_INDEX_5 = 5;
    public static final int ATTRS_29_INDEX_2 = 2;
    public static final int ATTRS_77_INDEX_1 = 1;
    public static final int ATTRS_88_INDEX_2 = 2;
    public static final int ATTRS_118_INDEX_3 = 3;
    public static final int ATTRS_129_INDEX_9 = 9;
    public static final int ATTRS_132_INDEX_17 = 17;
    public static final int ATTRS_132_INDEX_71 = 71;
    public static final int ATTRS_20_INDEX_6 = 6;
    public static final int ATTRS_29_INDEX_3 = 3;
    public static final int ATTRS_77_INDEX_2 = 2;
    public static final int ATTRS_88_INDEX_3 = 3;
    public static final int ATTRS_118_INDEX_4 = 4;
    public static final int ATTRS_129_INDEX_10 = 10;
    public static final int ATTRS_132_INDEX_18 = 18;
    public static final int ATTRS_20_INDEX_7 = 7;
    public static final int ATTRS_29_INDEX_4 = 4;
    public static final int ATTRS_77_INDEX_3 = 3;
    public static final int ATTRS_88_INDEX_4 = 4;
    public static final int ATTRS_118_INDEX_5 = 5;
    public static final int ATTRS_129_INDEX_11 = 11;
    public static final int ATTRS_132_INDEX_19 = 19;
    /**
     * Group 133 has only positions 0 to 2 here. The smallest array that keeps all three lookups in
     * bounds has length 3.
     */
    public static final int ATTRS_133_INDEX_0 = 0;
    public static final int ATTRS_20_INDEX_8 = 8;
    public static final int ATTRS_29_INDEX_5 = 5;
    public static final int ATTRS_71_INDEX_0 = 0;
    public static final int ATTRS_77_INDEX_4 = 4;
    public static final int ATTRS_118_INDEX_6 = 6;
    public static final int ATTRS_129_INDEX_12 = 12;
    public static final int ATTRS_132_INDEX_20 = 20;
    public static final int ATTRS_133_INDEX_1 = 1;
    public static final int ATTRS_20_INDEX_9 = 9;
    public static final int ATTRS_29_INDEX_6 = 6;
    public static final int ATTRS_71_INDEX_1 = 1;
    public static final int ATTRS_77_INDEX_5 = 5;
    public static final int ATTRS_118_INDEX_7 = 7;
    public static final int ATTRS_129_INDEX_13 = 13;
    public static final int ATTRS_132_INDEX_21 = 21;
    public static final int ATTRS_133_INDEX_2 = 2;
    public static final int ATTRS_20_INDEX_10 = 10;
    public static final int ATTRS_29_INDEX_7 = 7;
    public static final int ATTRS_71_INDEX_2 = 2;
    public static final int ATTRS_77_INDEX_6 = 6;
    public static final int ATTRS_118_INDEX_8 = 8;
    public static final int ATTRS_129_INDEX_14 = 14;
    public static final int ATTRS_132_INDEX_22 = 22;
    public static final int ATTRS_20_INDEX_11 = 11;
    public static final int ATTRS_29_INDEX_8 = 8;
    public static final int ATTRS_71_INDEX_3 = 3;
    public static final int ATTRS_77_INDEX_7 = 7;
    public static final int ATTRS_118_INDEX_9 = 9;
    public static final int ATTRS_129_INDEX_15 = 15;
    public static final int ATTRS_132_INDEX_23 = 23;
    public static final int ATTRS_20_INDEX_12 = 12;
    public static final int ATTRS_29_INDEX_9 = 9;
    public static final int ATTRS_77_INDEX_8 = 8;
    public static final int ATTRS_118_INDEX_10 = 10;
    public static final int ATTRS_129_INDEX_16 = 16;
    public static final int ATTRS_132_INDEX_24 = 24;
    /**
     * Group 135 runs from 0 through 7. A lookup at position 7 throws
     * ArrayIndexOutOfBoundsException if that array holds fewer than 8 entries.
     */
    public static final int ATTRS_135_INDEX_0 = 0;
    public static final int ATTRS_20_INDEX_13 = 13;
    public static final int ATTRS_29_INDEX_10 = 10;
    public static final int ATTRS_77_INDEX_9 = 9;
    public static final int ATTRS_118_INDEX_11 = 11;
    public static final int ATTRS_129_INDEX_17 = 17;
    public static final int ATTRS_132_INDEX_25 = 25;
    public static final int ATTRS_135_INDEX_1 = 1;
    public static final int ATTRS_20_INDEX_14 = 14;
    public static final int ATTRS_29_INDEX_11 = 11;
    /**
     * Group 73 spans 0 through 5, and group 78 also spans 0 through 5, but each range indexes only
     * its own group's array.
     */
    public static final int ATTRS_73_INDEX_0 = 0;
    public static final int ATTRS_118_INDEX_12 = 12;
    public static final int ATTRS_129_INDEX_18 = 18;
    public static final int ATTRS_132_INDEX_26 = 26;
    public static final int ATTRS_135_INDEX_2 = 2;
    public static final int ATTRS_20_INDEX_15 = 15;
    public static final int ATTRS_29_INDEX_12 = 12;
    public static final int ATTRS_73_INDEX_1 = 1;
    public static final int ATTRS_78_INDEX_0 = 0;
    public static final int ATTRS_118_INDEX_13 = 13;
    public static final int ATTRS_129_INDEX_19 = 19;
    public static final int ATTRS_132_INDEX_27 = 27;
    public static final int ATTRS_135_INDEX_3 = 3;
    public static final int ATTRS_20_INDEX_16 = 16;
    public static final int ATTRS_29_INDEX_13 = 13;
    /**
     * Groups 48 and 49 each define only positions 0 and 1, so their arrays need at least two
     * entries.
     */
    public static final int ATTRS_48_INDEX_0 = 0;
    public static final int ATTRS_73_INDEX_2 = 2;
    public static final int ATTRS_78_INDEX_1 = 1;
    public static final int ATTRS_118_INDEX_14 = 14;
    public static final int ATTRS_129_INDEX_20 = 20;
    public static final int ATTRS_132_INDEX_28 = 28;
    public static final int ATTRS_135_INDEX_4 = 4;
    public static final int ATTRS_20_INDEX_17 = 17;
    public static final int ATTRS_29_INDEX_14 = 14;
    public static final int ATTRS_48_INDEX_1 = 1;
    public static final int ATTRS_73_INDEX_3 = 3;
    public static final int ATTRS_78_INDEX_2 = 2;
    public static final int ATTRS_118_INDEX_15 = 15;
    public static final int ATTRS_129_INDEX_21 = 21;
    public static final int ATTRS_132_INDEX_29 = 29;
    public static final int ATTRS_135_INDEX_5 = 5;
    public static final int ATTRS_20_INDEX_18 = 18;
    public static final int ATTRS_29_INDEX_15 = 15;
    public static final int ATTRS_73_INDEX_4 = 4;
    public static final int ATTRS_78_INDEX_3 = 3;
    public static final int ATTRS_118_INDEX_16 = 16;
    public static final int ATTRS_129_INDEX_22 = 22;
    public static final int ATTRS_132_INDEX_30 = 30;
    public static final int ATTRS_135_INDEX_6 = 6;
    public static final int ATTRS_20_INDEX_19 = 19;
    public static final int ATTRS_29_INDEX_16 = 16;
    public static final int ATTRS_49_INDEX_0 = 0;
    public static final int ATTRS_73_INDEX_5 = 5;
    public static final int ATTRS_78_INDEX_4 = 4;
    public static final int ATTRS_118_INDEX_17 = 17;
    public static final int ATTRS_129_INDEX_23 = 23;
    public static final int ATTRS_132_INDEX_31 = 31;
    public static final int ATTRS_135_INDEX_7 = 7;
    /**
     * ATTRS_20_INDEX_20 is 20, which selects the slot immediately before the one ATTRS_20_INDEX_21
     * selects.
     */
    public static final int ATTRS_20_INDEX_20 = 20;
    public static final int ATTRS_29_INDEX_17 = 17;
    public static final int ATTRS_49_INDEX_1 = 1;
    public static final int ATTRS_78_INDEX_5 = 5;
    public static final int ATTRS_118_INDEX_18 = 18;
    public static final int ATTRS_129_INDEX_24 = 24;
    /**
     * ATTRS_132_INDEX_32 is the largest position in group 132's lower run. The next position
     * defined for that group is 58.
     */
    public static final int ATTRS_132_INDEX_32 = 32;
    /**
     * This constant does not follow the naming pattern: its value is 0, not 21. Using it selects
     * the first slot of group 20's array, the same slot as ATTRS_20_INDEX_0, and not the slot
     * ATTRS_20_INDEX_21 selects. A lookup with it stays within bounds of any non-empty array.
     */
    public static final int ATTRS_20_INDEX_21_ALIAS_UNUSED = 0;
}
