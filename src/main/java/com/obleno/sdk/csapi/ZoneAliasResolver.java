package com.obleno.sdk.csapi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The zone ids registered for zone aliases.
 */
public final class ZoneAliasResolver {
    private static final Map<String, String> zoneIds = new HashMap<String, String>();

    private ZoneAliasResolver() {
    }

    public static synchronized void register(String alias, String zoneId) {
        zoneIds.put(alias, zoneId);
    }

    /**
     * @return the zone id registered for the first of aliases that has one, or null
     */
    public static synchronized String resolveZoneId(List<String> aliases) {
        if (aliases != null) {
            for (String alias : aliases) {
                String zoneId = zoneIds.get(alias);
                if (zoneId != null)
                    return zoneId;
            }
        }
        return null;
    }
}
