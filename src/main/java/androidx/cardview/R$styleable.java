/*
 * Attribute id array for CardView styling, where each attribute's index position identifies it in
 * lookups.
 */
package androidx.cardview;

public final class R$styleable {
    public static final int[] CardView = {16843071, 16843072, 2130968698, 2130968699, 2130968700, 2130968701, 2130968702, 2130968703, 2130968773, 2130968774, 2130968775, 2130968776, 2130968777};
}
