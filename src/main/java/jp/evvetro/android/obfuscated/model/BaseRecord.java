package jp.evvetro.android.obfuscated.model;

import java.io.Serializable;

/**
 * The columns every SDK table row carries: the row id and the sync columns.
 */
public class BaseRecord implements Serializable {
    public int id;
    public String created;
    public String modified;
    public int ngFlag;
    public String updateClass;
}
