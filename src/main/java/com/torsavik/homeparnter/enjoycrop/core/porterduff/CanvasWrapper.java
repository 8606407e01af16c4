package com.torsavik.homeparnter.enjoycrop.core.porterduff;

/**
 * The canvas that IPorterDuffShape draws through. No shape of that kind is in use, so it holds
 * nothing yet.
 */
public class CanvasWrapper {
}
