/*
 * Immutable carrier handed to ToolClickHandler.handleClick, which builds the click report from
 * these three fields.
 */
package com.daldato.common.toolbox.v2.ui;

import com.daldato.common.toolbox.v2.ToolData;

/**
 * A clicked tool with the entry and level of the screen it was clicked on.
 */
public class ToolDataWrapper {
    public final String entry;
    public final int level;
    public final ToolData td;

    public ToolDataWrapper(String entry, int level, ToolData td) {
        this.entry = entry;
        this.level = level;
        this.td = td;
    }
}
