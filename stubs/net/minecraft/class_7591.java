// Stand-in for Minecraft's MessageIndicator (class_7591): a chat line's indicator.
package net.minecraft;

public class class_7591 {}
