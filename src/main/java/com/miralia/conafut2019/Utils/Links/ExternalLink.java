/*
 * Key strings for external links, adding description and URL to Link's keys.
 */
package com.miralia.conafut2019.Utils.Links;

public interface ExternalLink extends Link {
    String DESCRIPTION  = "description";
    String NAME         = "pageName";
    String URL          = "url";
}
