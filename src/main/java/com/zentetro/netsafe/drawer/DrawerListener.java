/*
 * Callback that receives the DrawerMenu item constant of a tapped drawer row.
 */
package com.zentetro.netsafe.drawer;

public interface DrawerListener {

    void onItemClick(int id);
}
