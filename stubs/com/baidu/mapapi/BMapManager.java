/* Stand-in for the Baidu map SDK's BMapManager (outside map service, not served): only named as a field type. */
package com.baidu.mapapi;

public class BMapManager {
}
