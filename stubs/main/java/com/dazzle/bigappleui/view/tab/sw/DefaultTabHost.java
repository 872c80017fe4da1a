// Stand-in for com.dazzle.bigappleui (not served): supplies the indicator view and the divider view
// that SwTabHost puts between its tab row and its contents.
package com.dazzle.bigappleui.view.tab.sw;

import android.content.Context;
import android.view.View;

public abstract class DefaultTabHost {

    /** 指示条视图，宽度由SwTabHost设为一个tab的宽度 */
    public abstract View getIndicator(Context context);

    /** 指示条与内容区之间的分隔视图 */
    public abstract View getDividerFromIndicatorToTabContents(Context context);
}
