/* Stand-in for the Baidu map SDK's OverlayOptions (outside map service, not served): what BaiduMap.addOverlay takes. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
