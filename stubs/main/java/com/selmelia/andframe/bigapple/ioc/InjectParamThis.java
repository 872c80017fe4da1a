// Replacement of the maker's library (bigapple ioc), written from the app's calls: @InjectParamThis(Class).
package com.selmelia.andframe.bigapple.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注字段的参数类型。只作标记，ViewUtils不对它赋值（app在代码中自行给字段赋值）。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectParamThis {

    Class<?> value();
}
