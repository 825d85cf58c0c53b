/*
 * A plain holder: instance starts null and nothing here creates it, so callers assign both it and
 * popup themselves.
 */
package app.common.permission;

import app.permission.ui.PermissionPopup;

/**
 * Holds the one permission hint popup of the process, so a new hint can replace the shown one.
 */
public class PermissionPopupManager {

    public static PermissionPopupManager instance;

    public PermissionPopup popup;
}
