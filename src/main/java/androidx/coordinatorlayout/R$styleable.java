/*
 * Attribute id arrays for CoordinatorLayout and for the layout params of its child views.
 */
package androidx.coordinatorlayout;

public final class R$styleable {
    public static final int[] CoordinatorLayout = {2130968933, 2130969184};
    public static final int[] CoordinatorLayout_Layout = {16842931, 2130968943, 2130968944, 2130968945, 2130968989, 2130968999, 2130969000};
}
