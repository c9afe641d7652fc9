/*
 * Names the two Wi-Fi radio bands, 2G and 5G.
 */
package com.gallarel.luyoubao.enumeration;

public enum WifiType {
    TYPE_2G,
    TYPE_5G
}
