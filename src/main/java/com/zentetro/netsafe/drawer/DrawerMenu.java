/*
 * Holds drawer item ids as int constants and one static list of them. The list is built on the
 * first call and edited in place on later calls, so the notify entry sits first only while
 * notifications are not allowed.
 */
package com.zentetro.netsafe.drawer;

import java.util.ArrayList;
import java.util.List;

public class DrawerMenu {

    public static final int ITEM_UNUSED = 0;
    public static final int ITEM_APPS_USING_VPN = 1;
    public static final int ITEM_FEEDBACK = 2;
    public static final int ITEM_RATE = 3;
    public static final int ITEM_SHARE = 4;
    public static final int ITEM_FAQ = 5;
    public static final int ITEM_ABOUT = 6;
    public static final int ITEM_NOTIFY = 7;

    /**
     * Shared by all callers; the same list instance is returned and changed on each call.
     */
    private static List<Integer> menuItems;

    public static List<Integer> updateNotifyItem(boolean isNotifyAllowed) {
        if (menuItems != null) {
            if (!isNotifyAllowed) {
                // The contains check keeps repeated calls from adding the notify entry twice.
                if (!menuItems.contains(ITEM_NOTIFY)) menuItems.add(0, ITEM_NOTIFY);
            } else {
                menuItems.remove((Integer)ITEM_NOTIFY);
            }
        } else {
            menuItems = new ArrayList<>();
            if (!isNotifyAllowed) {
                menuItems.add(ITEM_NOTIFY);
            }
            menuItems.add(ITEM_APPS_USING_VPN);
            menuItems.add(ITEM_FEEDBACK);
            menuItems.add(ITEM_RATE);
            menuItems.add(ITEM_SHARE);
            menuItems.add(ITEM_FAQ);
            menuItems.add(ITEM_ABOUT);
        }
        return menuItems;
    }
}
