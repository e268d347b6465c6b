// Stand-in for Minecraft's MessageSignatureData (class_7469): a chat line's signature.
package net.minecraft;

public class class_7469 {}
