package jp.evvetro.android.obfuscated.response;

import java.util.List;

import jp.evvetro.android.obfuscated.model.GeoArea;

/**
 * An inside push condition list: the areas of one inside push, as InsidePushListRequest parses
 * them.
 */
public final class GeoAreaList {
    public String insidePushId;
    /** The list's created time, as the response gives it. */
    public String created;
    public List<GeoArea> areas;
}
