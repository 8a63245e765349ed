package jp.evvetro.android.obfuscated.mapper;

import java.util.ArrayList;
import java.util.List;

import jp.evvetro.android.PPiBeaconTag;
import jp.evvetro.android.obfuscated.model.BeaconTag;

/**
 * Stored beacon tags as the public tag type; null for none, so that an untagged beacon skips the
 * tag sessions.
 */
public final class BeaconTagMapper {
    private BeaconTagMapper() {
    }

    public static List<PPiBeaconTag> map(List<BeaconTag> tags) {
        if (tags == null || tags.isEmpty()) {
            return null;
        }
        List<PPiBeaconTag> result = new ArrayList<>();
        for (BeaconTag tag : tags) {
            result.add(new PPiBeaconTag(tag.beaconTagId, tag.beaconTagName, tag.beaconKind));
        }
        return result;
    }
}
