package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's MapPoi (the SDK is not served): a place on the map. */
public class MapPoi {
}
