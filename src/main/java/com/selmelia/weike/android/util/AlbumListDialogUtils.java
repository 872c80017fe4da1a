/*
 * Empty subclass that inherits every dialog helper from AlertDialogUtils unchanged.
 */
package com.selmelia.weike.android.util;

import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;

public class AlbumListDialogUtils extends AlertDialogUtils
{
}
