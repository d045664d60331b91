/*
 * Maps a numeric catalog id to an Android string resource for its name and a drawable resource for
 * its icon, using two static tables filled once when the class loads. Each constructor or setter
 * that takes an id looks up both tables and overwrites nameResource and imageResource, so values
 * given earlier to setNameResource or setImageResource are lost on the next id change. Those two
 * setters change only their own field and leave the id as it was. setDataKey ignores its argument
 * and getDataKey returns null.
 */
package com.beldafen.mobile.client.beans;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.beldafen.mobile.client.R;
import com.xl.http.bean.BaseBean;

import java.util.HashMap;

public class CatalogBean implements BaseBean
{
    /**
     * Catalog id to drawable id for ids 1 to 22, where ids 1, 6, 12, 14 and 15 all share
     * game_icon_bg. The map is public, static and not final, so any caller can change or replace
     * it for every instance.
     */
    @SuppressLint("UseSparseArrays")
    public static HashMap<Integer, Integer> IMAGE_RESOURCES  = new HashMap<Integer, Integer>(20);
    /**
     * Catalog id to string id for ids 1 to 25, so ids 23, 24 and 25 have a name but no image
     * entry; ids 1, 6, 12, 14, 15 and 23 to 25 share catalog_default.
     */
    @SuppressLint("UseSparseArrays")
    public static HashMap<Integer, Integer> STRING_RESOURCES = new HashMap<Integer, Integer>(20);

    static
    {
        IMAGE_RESOURCES.put(1, R.drawable.game_icon_bg);
        IMAGE_RESOURCES.put(2, R.drawable.ic_catalog_icon_2);
        IMAGE_RESOURCES.put(3, R.drawable.ic_catalog_icon_3);
        IMAGE_RESOURCES.put(4, R.drawable.ic_catalog_icon_4);
        IMAGE_RESOURCES.put(5, R.drawable.ic_catalog_icon_5);
        IMAGE_RESOURCES.put(6, R.drawable.game_icon_bg);
        IMAGE_RESOURCES.put(7, R.drawable.ic_catalog_icon_7);
        IMAGE_RESOURCES.put(8, R.drawable.ic_catalog_icon_8);
        IMAGE_RESOURCES.put(9, R.drawable.ic_catalog_icon_9);
        IMAGE_RESOURCES.put(10, R.drawable.ic_catalog_icon_10);
        IMAGE_RESOURCES.put(11, R.drawable.ic_catalog_icon_11);
        IMAGE_RESOURCES.put(12, R.drawable.game_icon_bg);
        IMAGE_RESOURCES.put(13, R.drawable.ic_catalog_icon_13);
        IMAGE_RESOURCES.put(14, R.drawable.game_icon_bg);
        IMAGE_RESOURCES.put(15, R.drawable.game_icon_bg);
        IMAGE_RESOURCES.put(16, R.drawable.ic_catalog_icon_16);
        IMAGE_RESOURCES.put(17, R.drawable.ic_catalog_icon_17);
        IMAGE_RESOURCES.put(18, R.drawable.ic_catalog_icon_18);
        IMAGE_RESOURCES.put(19, R.drawable.ic_catalog_icon_19);
        IMAGE_RESOURCES.put(20, R.drawable.ic_catalog_icon_20);
        IMAGE_RESOURCES.put(21, R.drawable.ic_catalog_icon_21);
        IMAGE_RESOURCES.put(22, R.drawable.ic_catalog_icon_22);

        STRING_RESOURCES.put(1, R.string.catalog_default);
        STRING_RESOURCES.put(2, R.string.catalog_2);
        STRING_RESOURCES.put(3, R.string.catalog_3);
        STRING_RESOURCES.put(4, R.string.catalog_4);
        STRING_RESOURCES.put(5, R.string.catalog_5);
        STRING_RESOURCES.put(6, R.string.catalog_default);
        STRING_RESOURCES.put(7, R.string.catalog_7);
        STRING_RESOURCES.put(8, R.string.catalog_8);
        STRING_RESOURCES.put(9, R.string.catalog_9);
        STRING_RESOURCES.put(10, R.string.catalog_10);
        STRING_RESOURCES.put(11, R.string.catalog_11);
        STRING_RESOURCES.put(12, R.string.catalog_default);
        STRING_RESOURCES.put(13, R.string.catalog_13);
        STRING_RESOURCES.put(14, R.string.catalog_default);
        STRING_RESOURCES.put(15, R.string.catalog_default);
        STRING_RESOURCES.put(16, R.string.catalog_16);
        STRING_RESOURCES.put(17, R.string.catalog_17);
        STRING_RESOURCES.put(18, R.string.catalog_18);
        STRING_RESOURCES.put(19, R.string.catalog_19);
        STRING_RESOURCES.put(20, R.string.catalog_20);
        STRING_RESOURCES.put(21, R.string.catalog_21);
        STRING_RESOURCES.put(22, R.string.catalog_22);
        STRING_RESOURCES.put(23, R.string.catalog_default);
        STRING_RESOURCES.put(24, R.string.catalog_default);
        STRING_RESOURCES.put(25, R.string.catalog_default);
    }

    /**
     * Leaves id, nameResource and imageResource at 0 until a setter is called.
     */
    public CatalogBean()
    {
    }
    
    /**
     * The lookups return Integer, which is unboxed into the int fields. An id missing from a table
     * makes get return null, and unboxing it throws NullPointerException. With id 23, the name
     * lookup succeeds and the image lookup then throws, after id and nameResource have already
     * been set.
     */
    public CatalogBean(int id)
    {
        this.id = id;
        this.nameResource = STRING_RESOURCES.get(id);
        this.imageResource = IMAGE_RESOURCES.get(id);
    }
    
    public int getId()
    {
        return id;
    }

    /**
     * Same two lookups, with the same NullPointerException for ids missing from a table, as the
     * int constructor.
     */
    public void setId(int id)
    {
        this.id = id;
        this.nameResource = STRING_RESOURCES.get(id);
        this.imageResource = IMAGE_RESOURCES.get(id);
    }

    public int getImageResource()
    {
        return imageResource;
    }

    /**
     * Changes only the image; a later setId puts the table value back.
     */
    public void setImageResource(int imageResource)
    {
        this.imageResource = imageResource;
    }

    /**
     * TextUtils.isDigitsOnly accepts only digit characters, so "12" sets id 12 while "-3" or "1a"
     * throws NumberFormatException. A digit string too large for an int also throws
     * NumberFormatException, from parseInt.
     */
    public void setId(String id)
    {
        if (TextUtils.isDigitsOnly(id))
        {
            this.id = Integer.parseInt(id);
            
            this.nameResource = STRING_RESOURCES.get(this.id);
            this.imageResource = IMAGE_RESOURCES.get(this.id);
        }
        else
            throw new NumberFormatException("id 必须是数字");
    }

    @Override
    public void setDataKey(String dataKey)
    {

    }

    @Override
    public String getDataKey()
    {
        return null;
    }

    public int getNameResource()
    {
        return nameResource;
    }

    public void setNameResource(int nameResource)
    {
        this.nameResource = nameResource;
    }

    private int id;

    private int nameResource;

    private int imageResource;
}
