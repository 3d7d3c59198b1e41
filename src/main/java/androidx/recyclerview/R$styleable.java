/*
 * Attribute id array that is read when styling a RecyclerView from layout attributes.
 */
package androidx.recyclerview;

public final class R$styleable {
    public static final int[] RecyclerView = {16842948, 16842993, 2130968857, 2130968858, 2130968859, 2130968860, 2130968861, 2130968942, 2130969127, 2130969171, 2130969177};
}
