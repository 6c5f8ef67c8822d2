/*
 * Stream kinds, each with a caption that toString returns and fromString matches back to the
 * constant.
 */
package com.jaltatia.oceanalytics.openinterface.websocketclient.subscription;

import java.util.Arrays;

public enum StreamType {

    SOD("SoD"), MW("MW");

    private String caption;

    StreamType(String caption) {
        this.caption = caption;
    }

    @Override
    public String toString() {
        return caption;
    }

    public static StreamType fromString(String streamType) {
        // Matching ignores case, so "sod" gives SOD. An unknown or null caption gives null rather
        // than throwing.
        return Arrays.stream(StreamType.values())
                .filter(s -> s.caption.equalsIgnoreCase(streamType))
                .findFirst().orElse(null);
    }
}
