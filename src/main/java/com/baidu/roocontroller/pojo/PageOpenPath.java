package com.baidu.roocontroller.pojo;

/**
 * Ordinals follow declaration order, so reordering entries changes any value based on ordinal.
 */
public enum PageOpenPath {
    Recommend,       //热门推荐
    Tv_Series,       //电视剧
    Film,            //电影
    Variety,         //综艺
    Child,           //儿童
    Ad,              //广告
    Update_Reminder, //更新提醒
    Special_Page,    //精选专辑
    Select_Page,     //合辑页
    Splash_Screen,   //开机Logo
    Search,          //搜索
    Record,          //观看记录
    Other,
    VideoList,
}
