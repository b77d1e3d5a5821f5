package com.ixmetia.wixme.ui;

/**
 * The quick action popup of the home screen (not shown yet).
 */
public class QuickAction {
}
