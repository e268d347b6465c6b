// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): handed to the connection events.
package net.minecraft;

public class class_634 {}
