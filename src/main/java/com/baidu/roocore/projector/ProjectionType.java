/*
 * Names three projection kinds, with no behavior attached here.
 */
package com.baidu.roocore.projector;

public enum  ProjectionType {
    MyBdYunNormal,
    MyBdYunHD,
    RecommendResBdYun;
}
