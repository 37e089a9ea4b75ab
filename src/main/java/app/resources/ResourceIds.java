/*
 * Holds fixed integer resource identifiers for a menu drawer: attribute IDs, view IDs, style IDs,
 * and one styleable array with its index constants. The MenuDrawer array lists the eight AttrIds
 * values from mdArrowDrawable through mdMenuWidth in declaration order, and each MenuDrawer_*
 * constant gives the position of its attribute in that array.
 */
package app.resources;

public final class ResourceIds {
    public static final class AttrIds {
        public static final int menuDrawerStyle = 0x7f040165;
        public static final int mdArrowDrawable = 0x7f04015b;
        public static final int mdContentBackground = 0x7f04015c;
        public static final int mdDropShadow = 0x7f04015d;
        public static final int mdDropShadowColor = 0x7f04015e;
        public static final int mdDropShadowEnabled= 0x7f04015f;
        public static final int mdDropShadowWidth = 0x7f040160;
        public static final int mdMenuBackground = 0x7f040161;
        public static final int mdMenuWidth = 0x7f040162;
    }

    public static final class ViewIds {
        public static final int mdActiveViewPosition = 0x7f0902c9;
        public static final int md__content = 0x7f0902ca;
        public static final int md__layout = 0x7f0902cb;
        public static final int md__menu = 0x7f0902cc;
    }

    public static final class WidgetStyles {
        public static final int Widget = 0x7f0f0121;
        public static final int Widget_MenuDrawer = 0x7f0f016f;
    }

    public final static class MenuDrawerStyleable {
        /**
         * Positions must match the index constants below. For example, MenuDrawer_mdDropShadow is
         * 2 because the third entry equals AttrIds.mdDropShadow. menuDrawerStyle is not in the
         * array.
         */
        public static final int[] MenuDrawer = { 0x7f04015b, 0x7f04015c, 0x7f04015d, 0x7f04015e, 0x7f04015f, 0x7f040160, 0x7f040161, 0x7f040162 };
        public static final int MenuDrawer_mdArrowDrawable = 0;
        public static final int MenuDrawer_mdContentBackground = 1;
        public static final int MenuDrawer_mdDropShadow = 2;
        public static final int MenuDrawer_mdDropShadowColor = 3;
        public static final int MenuDrawer_mdDropShadowEnabled = 4;
        public static final int MenuDrawer_mdDropShadowWidth = 5;
        public static final int MenuDrawer_mdMenuBackground = 6;
        public static final int MenuDrawer_mdMenuWidth = 7;
    }
}
