/*
 * Links a quickpoint to a quickpoint tag by their ids.
 */
package com.brarefen.downloads;

class QuickpointTagMapping {
    public Integer id;
    public Integer quickpoint_id;
    public Integer quickpoint_tag_id;
}
