// Stand-in for Minecraft's ClientPlayerEntity (class_746): a position and the message sink.
package net.minecraft;

public class class_746 {
    private final class_310 client;
    private final double x, y, z;

    public class_746(class_310 client, double x, double y, double z) {
        this.client = client;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }

    /** overlay: the action bar above the hotbar; otherwise a chat line. */
    public void method_7353(class_2561 message, boolean overlay) {
        if (overlay) client.showActionBar(message);
        else client.chatHud.method_44811(message, null, null);
    }
}
