/*
 * Key strings for map links: coordinate, address and description, plus Link's keys.
 */
package com.miralia.conafut2019.Utils.Links;

public interface MapLink extends Link {
    String COORDINATE   = "coordinate";
    String MAP_ADDRESS  = "address";
    String DESCRIPTION  = "description";
}
