/*
 * Holds the permission name that BaseActivity requires of anyone sending its "red" and "out"
 * broadcasts.
 */
package com.garlanix.taozhubao;

public final class Manifest { 
    public static final class permission {
        public static final String taozhubao="getui.permission.GetuiService.com.jzg.taozhubao";
    }
}
