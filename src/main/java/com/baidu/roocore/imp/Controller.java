/*
 * ControllerFactory reads this annotation through getAnnotation at run time, which requires
 * runtime retention; a registered class without it would make that lookup return null and the
 * factory throw.
 */
package com.baidu.roocore.imp;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 具体的控制类必须加上该注解；
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})//在类上注解
public @interface Controller {

    String[] brandModules() default {"default"};//表示该控制类支持的品牌；
    String[] modules() default {""};//表示该控制类支持的型号;
    int installTime() default 0;//表示推荐的安装时间,单位毫秒,0表示默认安装时间,即不启动计时器
    int launcherConnectDelay() default 0;//表示连接创建后延迟多久连接launcher,单位毫秒,默认为0表示不延迟
    boolean supportReLink() default true;//表示是否支持重新链接

}
