/*
 * Plain holder for a newer version string and its download path.
 */
package com.calvilin.lent.maike.entities;

/**
 * Description:app信息
 */

public class AppInfo {
    public String newVersion;
    public String downloadPath;
}
