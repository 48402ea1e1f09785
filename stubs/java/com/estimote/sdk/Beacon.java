// Stand-in for the Estimote SDK's Beacon, which no registry serves: one sighted beacon's UUID, major and minor.
package com.estimote.sdk;

import java.util.UUID;

public class Beacon {
    private final UUID proximityUUID;
    private final int major, minor;

    public Beacon(UUID proximityUUID, int major, int minor) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    public int getMajor() { return major; }

    public int getMinor() { return minor; }

    @Override
    public String toString() {
        return "Beacon[" + proximityUUID + ", " + major + ", " + minor + "]";
    }
}
