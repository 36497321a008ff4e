// Stand-in for the phone maker's DeviceControl (backlight), which the emulator lacks. Each call is
// recorded as one line "setLights <light> <level>" in device/lights.txt under the directory in
// system property "standin.dir" (default <java.io.tmpdir>/standin).
package com.nokia.mid.ui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class DeviceControl {

    public static synchronized void setLights(int light, int level) {
        String dir = System.getProperty("standin.dir",
                new File(System.getProperty("java.io.tmpdir"), "standin").getPath());
        File f = new File(dir, "device");
        f.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(f, "lights.txt"), true)) {
            out.write(("setLights " + light + " " + level + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            System.err.println("lights record: " + e);
        }
    }
}
