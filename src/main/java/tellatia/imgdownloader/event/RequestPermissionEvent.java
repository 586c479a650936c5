/*
 * Describes a permission request: the permission names, a request code and a Num category, where
 * each Num maps through a static table to a string resource id that getResourceId looks up.
 */
package tellatia.imgdownloader.event;

import tellatia.imgdownloader.R;

import java.util.HashMap;

/**
 * permissionを要求するイベント
 */
public class RequestPermissionEvent {
    private String[] permissions;
    private int requestCode;
    private Num num;
    private static final HashMap<Num, Integer> resourceIdByNum = new HashMap<>();

    static {
        resourceIdByNum.put(Num.WALLPAPER, R.string.permission_wallpaper);
        resourceIdByNum.put(Num.SHARE, R.string.permission_share_button);
        resourceIdByNum.put(Num.DOWNLOAD, R.string.permission_download);
    }


    public enum Num {
        WALLPAPER,
        SHARE,
        DOWNLOAD
    }

    /**
     * Returns null for a null num or any Num missing from the table, since HashMap accepts a null
     * key; all three current values are mapped.
     */
    public static Integer getResourceId(Num num) {
        return resourceIdByNum.get(num);
    }

    public RequestPermissionEvent(String permission, int requestCode, Num num) {
        this.permissions = new String[]{permission};
        this.requestCode = requestCode;
        this.num = num;
    }

    /**
     * The array is stored as passed, so later changes by the caller show through getPermissions.
     */
    public RequestPermissionEvent(String[] permissions, int requestCode, Num num) {
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.num = num;
    }

    public String[] getPermissions() {
        return permissions;
    }

    /**
     * Throws NullPointerException if the event was built with a null num.
     */
    public int getNumOrdinal() {
        return num.ordinal();
    }
}
