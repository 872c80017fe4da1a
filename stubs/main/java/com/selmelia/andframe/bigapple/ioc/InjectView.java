// Replacement of the maker's library (bigapple ioc), written from the app's calls: @InjectView(R.id.x) on fields.
package com.selmelia.andframe.bigapple.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注字段对应的控件id，由ViewUtils.inject按id查找控件并赋值给字段。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {

    int value();
}
