package com.daldaza.hotgame;

/**
 * Parameter type of the IDaldaZaListener and HGSDKProxy signatures; it carries nothing.
 */
public class HGRoleInfo {
}
