// Stand-in for com.baidu.mapapi.map.Overlay (Baidu map SDK): something added to a BaiduMap.
package com.baidu.mapapi.map;

public abstract class Overlay {

	public abstract void remove();
}
