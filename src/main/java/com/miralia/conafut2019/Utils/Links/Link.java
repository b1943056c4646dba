/*
 * Key strings for a page's name and type, inherited by other link interfaces.
 */
package com.miralia.conafut2019.Utils.Links;

public interface Link {
    String NAME = "pageName";
    String TYPE = "pageType";
}
