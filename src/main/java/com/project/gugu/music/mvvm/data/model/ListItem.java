package com.project.gugu.music.mvvm.data.model;

/**
 * An entry of a mixed list; its type tells the adapter which row layout to use.
 */
public interface ListItem {

    enum ItemType {
        ITEM_TYPE_PLAYLIST
    }

    ItemType getItemType();
}
