// Stand-in for Fabric API's PacketSender: handed to the JOIN event.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {}
